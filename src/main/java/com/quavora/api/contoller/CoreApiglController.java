/*
 * Spring MVC controller under /apigl that manages stored API definitions and runs them. Add,
 * remove, query and modify delegate to CoreApiService. Download exports a record as a JSON .api
 * file, and upload reads such a file back into an existing record. query and modify are wrapped by
 * ApidAspectEncryption, so JIEKNR travels encrypted between client and server. runApi executes a
 * stored API by its request URL. It reads parameters that the request wrapper filter left in a
 * thread-local, and it reads paging and multipart state that the script sets in other
 * thread-locals.
 */
package com.quavora.api.contoller;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.quavora.api.entity.CoreApigl;
import com.quavora.api.filter.ApiRequestWrapper;
import com.quavora.api.service.CoreApiService;
import com.quavora.z1.core.base.BaseController;
import com.quavora.z1.core.base.RetPageVo;
import com.quavora.z1.core.base.RetVo;
import com.quavora.z1.core.common.PageParams;
import com.quavora.z1.core.context.Context;
import com.quavora.z1.core.mybatis.processor.DbPluginProcessorBase;
import com.quavora.z1.core.script.ScriptContext;
import com.quavora.z1.core.security.permission.ResourceCode;
import com.quavora.z1.core.util.CookieUtil;
import com.quavora.z1.core.util.WebUtils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.compress.utils.Charsets;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.multipart.MultipartFile;
import org.springframework.web.multipart.MultipartHttpServletRequest;
import org.springframework.web.multipart.MultipartResolver;

/**
 * <p>
 * API 管理表  前端控制器
 * </p>
 */
@Controller
@RequestMapping("/apigl")
public class CoreApiglController extends BaseController {

	private static final Logger logger = LoggerFactory.getLogger(CoreApiglController.class);

	@Autowired
	private CoreApiService coreApiService;

	@ResourceCode(resId = "F1CE2CBD1A4B11EE92EE309C23AF4765" )
	@ResponseBody
	@RequestMapping(value = "add",method = RequestMethod.PUT)
    public RetVo add(@RequestBody CoreApigl coreApigl) throws Exception {
		// Returns OK with no payload; service failures surface only as thrown exceptions.
		this.coreApiService.addEntity(coreApigl);
		return RetVo.getNewInstance(RetVo.retstate.OK,null,null);
	}

	 
    @ResourceCode(resId = "F1CE2CBD1A4B11EE92EE309C23AF4765" )
	@ResponseBody
    @RequestMapping(value = "remove",method = RequestMethod.DELETE)
    public RetVo remove(@RequestBody ArrayList<String> list) throws Exception {
		// The body is a JSON array of record ids to delete.
		this.coreApiService.removeByIds(list);
		return RetVo.getNewInstance(RetVo.retstate.OK,null,null);
	}

	@ResourceCode(resId = "F1CE2CBD1A4B11EE92EE309C23AF4765" )
	@ResponseBody
	@RequestMapping(value = "query",method = RequestMethod.POST)
	public RetPageVo query(@RequestParam Map<String,Object> params) throws Exception {
		// The list from findList becomes the payload, and the encryption aspect then rewrites
		// JIEKNR in each entry.
		return RetPageVo.getNewInstance(RetVo.retstate.OK,null,coreApiService.findList(params));
	}  
	@ResourceCode(resId = "F1CE2CBD1A4B11EE92EE309C23AF4765" )
	@ResponseBody
	@RequestMapping(value = "modify",method = RequestMethod.POST)
    public RetVo modify(@RequestBody CoreApigl coreApigl) throws Exception {
		// By the time this runs, the aspect has already replaced JIEKNR with its decrypted value.
		this.coreApiService.modify(coreApigl);
		return RetVo.getNewInstance(RetVo.retstate.OK,"",null);
	}


    @ResourceCode(resId = "F1CE2CBD1A4B11EE92EE309C23AF4765" )
    @RequestMapping(value = "design",method = RequestMethod.POST)
    public String design(
            HttpServletRequest request,
            @RequestParam(value="apiId",required = true) String apiId
            ) {
    	// No @ResponseBody here, so the return value is a view name, and the view reads apiId from
    	// the request attribute.
    	request.setAttribute("apiId",apiId);
        return "core/apigl/design";
    }
    
    @SuppressWarnings("deprecation")
	@ResourceCode(resId = "F1CE2CBD1A4B11EE92EE309C23AF4765" )
    @ResponseBody
    @RequestMapping(value = "download",method = RequestMethod.GET )
 	public void downLoad(
 			@RequestParam String id,
 	        HttpServletRequest request, HttpServletResponse response) throws Exception  {
    	CoreApigl model=coreApiService.getEntity(id);
    	// The error result is prepared up front, and each failure branch only swaps in its own
    	// message before writing it.
    	RetVo retVo =RetVo.getNewInstance(RetVo.retstate.ERROR, "下载失败",null);
        boolean isIE = WebUtils.isIEBrowser(request);
  		// Errors go out as plain text to IE and as UTF-8 JSON to other browsers. The same choice
  		// is reused in the catch block.
  		setResponseContentTypeAndStatus(response, isIE ? MediaType.TEXT_PLAIN : MediaType.APPLICATION_JSON_UTF8, HttpStatus.OK);
  		// A blank id or an unknown record both give the same error response.
  		if(null==model||StringUtils.isBlank(id)) {
           logger.error("无法获取API信息：id = {}",id);
           retVo.setMsg("导出失败：无法获取报表信息");
           writeJsonToResponse(response,retVo);
        	return ;
   		 }
        	File file = null;
        	// A record with no JIEKNR is not exported.
        	if (model.getJIEKNR() == null) {
        		retVo.setMsg("页面无数据,无法导出");
        		writeJsonToResponse(response, retVo);
        		return ;
        	}
        	// The whole entity is serialized as UTF-8 JSON, and this is the format that upload
        	// parses back.
        	byte[] bytes = JSON.toJSONString(model).getBytes("UTF-8");
        	InputStream is = null ;
        	if (bytes != null) {
        		is = new ByteArrayInputStream(bytes);
        	} else {
                is = new FileInputStream(file);
        	}
        	try {
        		String downloadId=request.getParameter("_downloadid");
	            String fileName =model.getMINGC()+ ".api";
	  			String downloadFileName = WebUtils.getEncodeFileName(fileName);
	            response.setHeader("Content-Disposition", "attachment; filename="+downloadFileName);
	            // On success the status is 201 for non-IE browsers and 200 for IE.
	            setResponseContentTypeAndStatus(response, MediaType.APPLICATION_OCTET_STREAM,isIE ? HttpStatus.OK : HttpStatus.CREATED);
	            if(StringUtils.isNotBlank(downloadId)){
	                // The cookie name carries the supplied id, so download id 42 gives cookie
	                // "_downloadid42" with value "42".
	                String cookieName = "_downloadid"+downloadId;
	                CookieUtil.setCookie(cookieName, downloadId, 5, request, response);
	            }
	            IOUtils.copyLarge(is,response.getOutputStream());  //拷贝文件输入流到输出流
				// The stream is closed and nulled here, so the finally block does not close it a
				// second time.
				is.close();
				is = null;
				response.flushBuffer();
	        } catch (Exception e) {
	            logger.error("API导出异常：rwid = {}" , id,e);
	            retVo.setMsg("API导出异常");
	      		// The content type is switched back from octet-stream before the error body is
	      		// written.
	      		setResponseContentTypeAndStatus(response,  isIE ? MediaType.TEXT_PLAIN : MediaType.APPLICATION_JSON_UTF8, HttpStatus.OK);
	            writeJsonToResponse(response,retVo);
	        }finally{
	            if(null!=is) {
	                is.close();
	            }
	        }
 	}
    
    
    
    
	/**
	 * Returns the input stream of the first non-null uploaded file and appends that file's
	 * extension to suffix. It returns null when the request is not multipart or holds no file.
	 */
	protected InputStream getFileInputStream(HttpServletRequest request,HttpServletResponse response,StringBuilder suffix) throws IOException {
	 	MultipartResolver multipartResolver =Context.getInstance().getBean(MultipartResolver.class);
		if(multipartResolver.isMultipart(request)) {
        	MultipartHttpServletRequest multiRequest = (MultipartHttpServletRequest)request;
        	//获取multiRequest 中所有的文件名
            Iterator<String> iter=multiRequest.getFileNames();
            while(iter.hasNext()) 
            {
                //返回第一个有效文件的输入流
                MultipartFile multiFile=multiRequest.getFile(iter.next());
                if(multiFile!=null)
                {
                	String fileName=multiFile.getOriginalFilename();
                	if(fileName.contains(".")) {
                		// lastIndexOf takes only the final extension, so "orders.v2.api" appends
                		// ".api" to suffix.
                		suffix.append(fileName.substring(fileName.lastIndexOf(".")));
                	}
                	return multiFile.getInputStream();
                }
            }
		}
        return null;
	}
	
	
	@ResourceCode(resId = "F1CE2CBD1A4B11EE92EE309C23AF4765" )
	@ResponseBody
	@RequestMapping(value = "upload",method = RequestMethod.POST)
    public RetVo upload(@RequestParam  Map<String, Object> params,
            HttpServletRequest request,
            HttpServletResponse response) throws Exception {
		//解析上传的API文件并更新接口内容
       String id = request.getParameter("id");
       // The target record must already exist; upload never creates one.
       CoreApigl entity = coreApiService.getEntity(id);
       if(entity == null) {
           throw new Exception("无法找到对应的API");
       }
       StringBuilder suffix = new StringBuilder();
       InputStream ins = getFileInputStream(request,  response,suffix);
       if(ins!=null)
       {
	  	  byte[] bytes = new byte[ins.available()];
	  	  ins.read(bytes);
	  	  ins.close();
	  	  // The file is decoded as UTF-8 and parsed into the same CoreApigl JSON shape that
	  	  // download writes.
	  	  String content=new String(bytes,Charsets.UTF_8);
	   	  CoreApigl upEnt = JSON.parseObject(content, CoreApigl.class);
	   	  
	   	  // Only JIEKNR and QINGQXX are taken from the file, and LUJ is cleared. Every other
	   	  // stored field is kept.
	   	  entity.setJIEKNR(upEnt.getJIEKNR());
	   	  entity.setQINGQXX(upEnt.getQINGQXX());
	   	  entity.setLUJ(null);
       }
	   // This calls the service directly, which the aspect's pointcut on the controller's modify
	   // does not match, so uploaded JIEKNR is saved without decryption. modify also runs when no
	   // file was sent.
	   this.coreApiService.modify(entity);
	   return RetVo.getNewInstance(RetVo.retstate.OK,null,null);
	}

    /**
     * Returns true when the stored JIEKNR is blank or its "id" differs from the "id" in the new
     * JSON. For example, stored id "a" and new id "a" give false, while "a" and "b" give true.
     */
    private Boolean canChangeId(String json,String rwid) throws Exception {
 	  	CoreApigl api=coreApiService.getEntity(rwid);
 	  	String oldjson=api.getJIEKNR();
 	  	if(StringUtils.isBlank(oldjson)) return true;
    	JSONObject jsonObject =  JSONObject.parseObject(json);
  	  	String id=jsonObject.getString("id");
  	  	JSONObject oldjsonObject =  JSONObject.parseObject(oldjson);
  	  	String oldid=oldjsonObject.getString("id");
 	  	if(oldid.equals(id))
 	  	{
 	  		return false;
 	  	}
 	  	return true;
 	  	 
    }
    
    @ResourceCode(resId = "F1CE2CBD1A4B11EE92EE309C23AF4765" )
    @ResponseBody
    @RequestMapping("version/rolback")
    public RetVo rollBack(@RequestParam("apiId") String apiId,@RequestParam("revisionId") String revisionId) throws Exception{
   	 // Restores the API to the given revision through the service and returns OK with no payload.
   	 coreApiService.rollBack(apiId,revisionId);
   	 return RetVo.getNewInstance(RetVo.retstate.OK,null,null);
    }
    

    @ResourceCode(resId = "F1CE2CBD1A4B11EE92EE309C23AF4765" )
    @ResponseBody
    @RequestMapping(value="version/getlogs",method = RequestMethod.POST)
    public RetPageVo getLogs(@RequestBody Map<String, Object> params) throws Exception{
   	 // The service builds the paged result itself, so it is returned unchanged.
   	 return coreApiService.getLogs(params);
    }
    
    
    
    @RequestMapping("/run/**")
    @ResponseBody
    public RetVo runApi( HttpServletRequest request, HttpServletResponse response) throws Exception {
    	// Both thread-locals are reset first, because values left by an earlier request on a
    	// pooled worker thread would otherwise leak into this one.
    	ScriptContext.isMultipartResponse.set(false);
    	DbPluginProcessorBase.clearPageParams();
    	// PARAMS was filled by ApiRequestWrapper.doProcess in the run filter. The response is
    	// added so the script can write to it directly.
    	Map<String, Object> param=ApiRequestWrapper.PARAMS.get();
    	param.put("response", response);
    	String url= coreApiService.getApiUrl(request);
    	RetVo scrRet=coreApiService.runApi(url,param);
    	// When the script marked the response as multipart, it has already written the response,
    	// so returning null leaves it untouched.
    	if(ScriptContext.isMultipartResponse.get()) return null;  //如果是multipart ,则不需要写响应内容
    	PageParams pageParam=DbPluginProcessorBase.getPageParams();
    	// Page params are present only if paging happened during the script. In that case the
    	// result is rewrapped as a RetPageVo carrying the total.
    	if(pageParam!=null)
    	{
        	RetPageVo pageRet=	RetPageVo.getNewInstance(scrRet.getState(),scrRet.getMsg(),scrRet.getObj());
        	pageRet.setTotal(pageParam.getTotal());
    		return pageRet;
    	}
  		return scrRet;
    }
      
}
