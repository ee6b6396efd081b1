/*
 * Checked exception carrying only a message, so callers must declare or catch it.
 */
package com.quavora.api.exception;

public class ApiException extends Exception{

	private static final long serialVersionUID = 1L;

	public ApiException(String err) {
		super(err);
	}
}
