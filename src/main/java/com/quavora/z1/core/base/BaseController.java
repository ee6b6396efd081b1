/*
 * Helpers for controllers that write their answer straight to the servlet response.
 */
package com.quavora.z1.core.base;

import com.alibaba.fastjson.JSON;

import java.io.IOException;

import javax.servlet.http.HttpServletResponse;

import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;

public class BaseController {

	protected void setResponseContentTypeAndStatus(HttpServletResponse response, MediaType contentType, HttpStatus status) {
		response.setContentType(contentType.toString());
		response.setStatus(status.value());
	}

	/**
	 * Call setResponseContentTypeAndStatus first, because a content type set after getWriter does
	 * not change the writer's charset.
	 */
	protected void writeJsonToResponse(HttpServletResponse response, Object value) throws IOException {
		response.getWriter().write(JSON.toJSONString(value));
	}
}
