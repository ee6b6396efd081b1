/*
 * Holds a fixed table identifier shared as a constant by the API module.
 */
package com.quavora.api;

public class Global {
	public static final String CORE_APIGL_TABLE_ID = "690A4A84D0A04BA6A3A0E0EAD8C48A40";

}
