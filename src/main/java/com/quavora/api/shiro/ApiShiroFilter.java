/*
 * Gates API requests in a Shiro filter by logging each request's client IP and URI, letting
 * authenticated subjects through, and otherwise asking a CoreApiService bean whether the request's
 * API url needs login. A failed lookup writes an error RetVo to the response and denies access,
 * while a required login throws NoLoginException rather than returning false.
 */
package com.quavora.api.shiro;

import com.quavora.api.service.CoreApiService;
import com.quavora.z1.core.base.RetVo;
import com.quavora.z1.core.context.Context;
import com.quavora.z1.core.security.exception.NoLoginException;
import com.quavora.z1.core.security.shiro.filter.BaseShiroFilter;
import com.quavora.z1.core.util.WebUtils;

import java.io.IOException;

import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;

import org.apache.shiro.subject.Subject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ApiShiroFilter extends BaseShiroFilter {

    private static final Logger log = LoggerFactory.getLogger(ApiShiroFilter.class);

    protected boolean isAccessAllowed(ServletRequest request, ServletResponse response, Object mappedValue) {
        HttpServletRequest httpRequest = (HttpServletRequest) request;
        String requestURI = httpRequest.getRequestURI();
        String ip = WebUtils.getRemoteAddr(httpRequest);
        log.info("[{}] {}", ip, requestURI);
        Subject subject = getSubject(request, response);
        // Authenticated subjects pass without any service lookup.
        Boolean isLogined = subject.isAuthenticated();
        if(isLogined){
            return true;
        }
        CoreApiService coreApiService = Context.getInstance().getBean(CoreApiService.class);
        String url =  coreApiService.getApiUrl(httpRequest);

        // Defaults to requiring login, though an exception from requireLogin returns before this
        // value is read.
        Boolean requireLogin =true;
        try {
             requireLogin =coreApiService.requireLogin(url);
        } catch (Exception e) {
            try {
                response.getWriter().write(RetVo.getNewInstance(RetVo.retstate.ERROR,"api调用出错误:"+e.toString(),null).toString());
            } catch (IOException e1) {
                e1.printStackTrace();
            }
            e.printStackTrace();
            // Denies access once the error text is written to the response.
            return false;
        }
        if(requireLogin){ //如果为true则需要登录
            throw new NoLoginException();
        }

        return true;
    }

    /**
     * Adds no behaviour and defers entirely to BaseShiroFilter.
     */
    @Override
    protected boolean onAccessDenied(ServletRequest request, ServletResponse response, Object mappedValue)
            throws Exception {
        return super.onAccessDenied(request, response, mappedValue);
    }

}
