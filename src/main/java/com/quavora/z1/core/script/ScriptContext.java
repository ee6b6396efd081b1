package com.quavora.z1.core.script;

/**
 * The script's context (cxt); a script that writes a multipart answer itself sets
 * isMultipartResponse.
 */
public class ScriptContext {

	/**
	 * Starts false on each thread. A pooled thread keeps a true value until it is set again or
	 * removed.
	 */
	public static ThreadLocal<Boolean> isMultipartResponse = ThreadLocal.withInitial(() -> false);
}
