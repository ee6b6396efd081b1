package com.quavora.z1.core.security.permission;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Names the resource that a controller method belongs to.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface ResourceCode {

	/**
	 * Kept at run time, so it can be read by reflection on the method.
	 */
	String resId();
}
