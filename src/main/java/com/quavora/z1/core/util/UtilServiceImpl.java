package com.quavora.z1.core.util;

import java.util.UUID;

public class UtilServiceImpl {

	/**
	 * A new id of 32 upper-case hex characters.
	 */
	public static String getUUID() {
		// Dropping the four dashes from the 36-character UUID text leaves 32 hex digits.
		return UUID.randomUUID().toString().replace("-", "").toUpperCase();
	}
}
