package com.quavora.z1.core.security.exception;

/**
 * Thrown where a call needs a signed-in user and nobody is signed in.
 */
public class NoLoginException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public NoLoginException() {
		// This message becomes the msg of the 401 answer that BaseShiroFilter writes.
		super("未登录");
	}
}
