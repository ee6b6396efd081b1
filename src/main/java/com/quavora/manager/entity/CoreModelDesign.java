package com.quavora.manager.entity;

/**
 * A page model: its name and its JSON.
 */
public class CoreModelDesign {

	/**
	 * The field names are the property names that bind, so they keep their case.
	 */
	private String OBJNAME;

	private String JSON;

	public String getOBJNAME() {
		return OBJNAME;
	}

	public void setOBJNAME(String OBJNAME) {
		this.OBJNAME = OBJNAME;
	}

	public String getJSON() {
		return JSON;
	}

	public void setJSON(String JSON) {
		this.JSON = JSON;
	}
}
