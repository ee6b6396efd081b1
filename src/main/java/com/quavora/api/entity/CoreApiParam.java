package com.quavora.api.entity;

/**
 * A declared parameter of an API. require is 1 for a required parameter; a parameter declared
 * without it is not required. regex holds the pattern, or the Groovy check script.
 */
public class CoreApiParam {

	private String name;

	private ApiParamDataType type;

	/**
	 * An int, so a parameter declared without require reads 0, which means not required.
	 */
	private int require;

	/**
	 * The bound property is named defalut, so renaming the field or its accessors changes what
	 * binds.
	 */
	private String defalut;

	private ApiParamCheckType isCheck;

	private String regex;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public ApiParamDataType getType() {
		return type;
	}

	public void setType(ApiParamDataType type) {
		this.type = type;
	}

	public int getRequire() {
		return require;
	}

	public void setRequire(int require) {
		this.require = require;
	}

	public String getDefalut() {
		return defalut;
	}

	public void setDefalut(String defalut) {
		this.defalut = defalut;
	}

	public ApiParamCheckType getIsCheck() {
		return isCheck;
	}

	public void setIsCheck(ApiParamCheckType isCheck) {
		this.isCheck = isCheck;
	}

	public String getRegex() {
		return regex;
	}

	public void setRegex(String regex) {
		this.regex = regex;
	}
}
