/*
 * Spring AOP aspect that AES-encrypts and AES-decrypts the JIEKNR field around two controller
 * endpoints, using the same configured key and IV for both. After query runs, it encrypts JIEKNR
 * in each returned record as Base64. Before modify runs, it decrypts JIEKNR in the incoming body,
 * so the controller and service only see plaintext. Both pieces of advice do nothing extra when
 * the enable property is false. processArgs drops servlet and multipart arguments, so the first
 * remaining argument is taken to be the request model.
 */
package com.quavora.api.aspect;

import com.quavora.api.entity.CoreApigl;
import com.quavora.z1.core.base.RetVo;
import com.quavora.z1.core.util.AesUtils;

import java.beans.PropertyDescriptor;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

import org.apache.commons.lang3.StringUtils;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;
import org.springframework.web.multipart.MultipartFile;

/**
 *
 * <描述> 用切面实现AES加解密 
 */
@Component
@Aspect
public class ApidAspectEncryption {
	
	/**
	 * Defaults to true. When set to false, both pieces of advice pass results and arguments
	 * through untouched.
	 */
	@Value("${api.encrypt.enable:true}")
	Boolean enable;
	@Value("${security.encrypt.aesKey:CHANGE_ME_AESKEY}")
    String aesKey;
	@Value("${security.encrypt.aesIv:CHANGE_ME_AES_IV}")
    String aesIv;

	@Around("execution(* com.quavora.api.contoller.CoreApiglController.query(..))")
	public Object getJson(ProceedingJoinPoint joinPoint) throws Throwable{
		// Encryption happens on the returned value, so the query itself runs on stored content.
		Object obj = joinPoint.proceed();
		if(enable) {
			// Relies on query returning a RetVo whose payload is a list of CoreApigl.
			RetVo ret=(RetVo)obj;
			@SuppressWarnings("unchecked")
			List<CoreApigl> apis = (List<CoreApigl>)ret.getObj();
			if(apis!=null&&apis.size()>0) {
				for(CoreApigl api : apis) {
					// Null or empty content is left as is rather than encrypted.
					if(StringUtils.isNoneEmpty(api.getJIEKNR())) {
						api.setJIEKNR(AesUtils.aesEncodeBase64(api.getJIEKNR(),aesKey,aesIv));
					}
				}
			}
		}
		return obj;
	}
	
	private ArrayList<Object> processArgs(Object[] args) {
		ArrayList<Object> arguments = new ArrayList<Object>(args.length);
    	for(int i=0;i<args.length;i++) {
    		Object obj = args[i];
    		if(!( obj instanceof ServletRequest || obj instanceof ServletResponse ||  obj instanceof MultipartFile ))
    		{
    			arguments.add(args[i]);
    		}
    	}
    	return arguments;
	}
	
	@Around("execution(* com.quavora.api.contoller.CoreApiglController.modify(..))")
	public Object modify(ProceedingJoinPoint joinPoint) throws Throwable{
		if(enable) {
			List<Object> body = processArgs(joinPoint.getArgs());
			if(body.size()>0) {
				Object model = body.get(0);
				if(null!=model) {
					// The model is read and written reflectively through its JIEKNR getter and
					// setter. The setter is called even when the value is unchanged.
					PropertyDescriptor valueProperty = BeanUtils.getPropertyDescriptor(model.getClass(), "JIEKNR");
					String modelValue = (String)valueProperty.getReadMethod().invoke(model);
					if(modelValue!=null&&StringUtils.isNotBlank(modelValue)) {
						modelValue = AesUtils.aesDecodeBase64(modelValue,aesKey,aesIv);
					}
					valueProperty.getWriteMethod().invoke(model,modelValue);
				}
			}
		}
		// Proceeds only after decryption, so modify receives the decrypted model.
		return joinPoint.proceed();
	}
}
