package com.quavora.z1.core.base;

import java.io.Serializable;

/**
 * Common base of the entities.
 */
public class BaseEntity implements Serializable {

	/**
	 * Fixed, so the serialized form of this class does not depend on a computed id.
	 */
	private static final long serialVersionUID = 1L;
}
