package com.quavora.z1.core.util;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class CookieUtil {

	/**
	 * Sets a cookie for the application's path that lives maxAge seconds.
	 */
	public static void setCookie(String name, String value, int maxAge, HttpServletRequest request, HttpServletResponse response) {
		Cookie cookie = new Cookie(name, value);
		// maxAge 0 deletes the cookie. A negative value keeps it only until the browser closes.
		cookie.setMaxAge(maxAge);
		// The root context path is the empty string, so / is used there instead.
		cookie.setPath(request.getContextPath().isEmpty() ? "/" : request.getContextPath());
		response.addCookie(cookie);
	}
}
