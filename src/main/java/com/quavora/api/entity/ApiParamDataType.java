/*
 * Enumerates parameter value types, including single or multiple uploaded files and arrays.
 */
package com.quavora.api.entity;

public enum ApiParamDataType {
	String,
	Boolean,
	Integer,
	Date,
	Double,
	Long,
	Short,
	Float,
	Byte,
	MultipartFile,
	MultipartFiles,
	Array
}
