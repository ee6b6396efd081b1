/*
 * Static helpers for servlet requests: spotting Internet Explorer by its User-Agent, encoding a
 * file name for a download header and reading the client address.
 */
package com.quavora.z1.core.util;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import javax.servlet.http.HttpServletRequest;

public class WebUtils {

	public static boolean isIEBrowser(HttpServletRequest request) {
		String userAgent = request.getHeader("User-Agent");
		return userAgent != null && (userAgent.contains("MSIE") || userAgent.contains("Trident"));
	}

	/**
	 * The file name URL-encoded in UTF-8, for a Content-Disposition header.
	 */
	public static String getEncodeFileName(String fileName) {
		// URLEncoder writes a space as '+', which would stay a plus sign in a header, so it
		// becomes %20: 'a b.api' gives 'a%20b.api'.
		return URLEncoder.encode(fileName, StandardCharsets.UTF_8).replace("+", "%20");
	}

	public static String getRemoteAddr(HttpServletRequest request) {
		return request.getRemoteAddr();
	}
}
