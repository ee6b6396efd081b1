/*
 * Lists the kinds of parameter check: none, regex or script.
 */
package com.quavora.api.entity;

public enum ApiParamCheckType {
	none,regex,script
}
