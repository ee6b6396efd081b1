/*
 * Shiro asks isAccessAllowed first and, on false, calls onAccessDenied. That method writes a 401
 * whose body is an ERROR RetVo in JSON with the not-signed-in message, then stops the chain. A
 * NoLoginException thrown during the normal pre-handling gets the same answer.
 */
package com.quavora.z1.core.security.shiro.filter;

import com.quavora.z1.core.base.RetVo;
import com.quavora.z1.core.security.exception.NoLoginException;

import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletResponse;

import org.apache.shiro.web.filter.AccessControlFilter;
import org.springframework.http.MediaType;

/**
 * Lets a signed-in session pass and answers any other call 401 with an ERROR RetVo.
 */
public class BaseShiroFilter extends AccessControlFilter {

	@Override
	protected boolean isAccessAllowed(ServletRequest request, ServletResponse response, Object mappedValue) {
		return getSubject(request, response).isAuthenticated();
	}

	@Override
	public boolean onPreHandle(ServletRequest request, ServletResponse response, Object mappedValue) throws Exception {
		try {
			return super.onPreHandle(request, response, mappedValue);
		} catch (NoLoginException e) {
			// AccessControlFilter's three-argument onAccessDenied delegates to the two-argument
			// one below, so both paths give the same answer.
			return onAccessDenied(request, response, mappedValue);
		}
	}

	@Override
	protected boolean onAccessDenied(ServletRequest request, ServletResponse response) throws Exception {
		OutputStream out;
		try {
			// getOutputStream throws IllegalStateException once getWriter has been used on this
			// response, and that is how an earlier answer is detected.
			out = response.getOutputStream();
		} catch (IllegalStateException e) {
			// a subclass has already written its own answer through the writer
			return false;
		}
		HttpServletResponse httpResponse = (HttpServletResponse) response;
		httpResponse.setStatus(HttpServletResponse.SC_UNAUTHORIZED);
		httpResponse.setContentType(MediaType.APPLICATION_JSON_VALUE);
		// The JSON is written as UTF-8 bytes.
		out.write(RetVo.getNewInstance(RetVo.retstate.ERROR, new NoLoginException().getMessage(), null).toString().getBytes(StandardCharsets.UTF_8));
		// False tells Shiro not to continue the filter chain.
		return false;
	}
}
