package com.quavora.z1.core.security.entity;

/**
 * The signed-in user. Sign-in knows only the user name, which is the id and the user code; the
 * role, department and organisation getters give null.
 */
public class UserVo {

	private final String id;

	/**
	 * id is the user name. A null id is not checked.
	 */
	public UserVo(String id) {
		this.id = id;
	}

	public String getId() {
		return id;
	}

	/**
	 * The same value as getId.
	 */
	public String getCurrentUserCode() {
		return id;
	}

	public String getCurrentRoleId() {
		return null;
	}

	public String getCurrentDeptId() {
		return null;
	}

	public String getCurrentOrgId() {
		return null;
	}

	public String getCurrentOrgCode() {
		return null;
	}

	public String getCurrentDeptCode() {
		return null;
	}

	public String getCurrentRoleCode() {
		return null;
	}

	public String getRoleIds() {
		return null;
	}

	public String getRoleCodes() {
		return null;
	}

	public String getDetptIds() {
		return null;
	}

	public String getDetptCodes() {
		return null;
	}
}
