package com.quavora.api.filter;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.io.IOUtils;

public class HttpContextUtils {

	/**
	 * The request's body as it was sent.
	 */
	public static byte[] getBodyBytes(HttpServletRequest request) {
		try {
			// This consumes the input stream. On a plain request, a later read or form parameters
			// from the body find nothing.
			return IOUtils.toByteArray(request.getInputStream());
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/**
	 * Every parameter of the request with its first value.
	 */
	public static Map<String, String> getParameterMapAll(HttpServletRequest request) {
		Map<String, String> params = new HashMap<>();
		// Only the first value of a repeated parameter is kept: ?a=1&a=2 gives a=1.
		request.getParameterMap().forEach((name, values) -> params.put(name, values[0]));
		return params;
	}
}
