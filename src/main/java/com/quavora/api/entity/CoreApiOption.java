package com.quavora.api.entity;

import java.util.List;

/**
 * The request options of an API, read from QINGQXX: the declared parameters, the resIds that may
 * call it, and whether a caller must be signed in.
 */
public class CoreApiOption {

	/**
	 * Null when the options declare no parameters.
	 */
	private List<CoreApiParam> param;

	private List<String> right;

	/**
	 * A Boolean, so an undeclared option reads null, which is not the same as false.
	 */
	private Boolean isLogin;

	public List<CoreApiParam> getParam() {
		return param;
	}

	public void setParam(List<CoreApiParam> param) {
		this.param = param;
	}

	public List<String> getRight() {
		return right;
	}

	public void setRight(List<String> right) {
		this.right = right;
	}

	public Boolean getIsLogin() {
		return isLogin;
	}

	public void setIsLogin(Boolean isLogin) {
		this.isLogin = isLogin;
	}
}
