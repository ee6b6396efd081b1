/*
 * Holds one record as a plain bean extending BaseEntity: each String setter trims its argument and
 * keeps null as null, while the Date and Integer setters store values unchanged.
 */
package com.quavora.api.entity;

import com.quavora.z1.core.base.BaseEntity;

import java.util.Date;

/**
 * 接口版本管理表
 */
public class CoreApibbgl extends BaseEntity {

	private String RWID;

	private String MINGC;

	private String IPDZ;

	private String BANBMS;
	/**
	 * BANBXW is an Integer, so it may be null; its setter adds no trim or range check.
	 */
	private Integer BANBXW;
	private String APIID;

	private String SYS_CREATOR;

	private Date SYS_CREATETIME;

	private String SYS_MODIFYBY;

	private Date SYS_MODIFYTIME;
	
	private String JIEKNR;
	
	public String getRWID() {
		return RWID;
	}

	public void setRWID(String RWID) {
		this.RWID = RWID == null ? null : RWID.trim();
	}

	public String getMINGC() {
		return MINGC;
	}

	public void setMINGC(String MINGC) {
		this.MINGC = MINGC == null ? null : MINGC.trim();
	}

	public String getIPDZ() {
		return IPDZ;
	}

	public void setIPDZ(String IPDZ) {
		this.IPDZ = IPDZ == null ? null : IPDZ.trim();
	}

	public String getBANBMS() {
		return BANBMS;
	}

	public void setBANBMS(String BANBMS) {
		this.BANBMS = BANBMS == null ? null : BANBMS.trim();
	}

	public String getAPIID() {
		return APIID;
	}

	public void setAPIID(String APIID) {
		this.APIID = APIID == null ? null : APIID.trim();
	}

	public String getSYS_CREATOR() {
		return SYS_CREATOR;
	}

	public void setSYS_CREATOR(String SYS_CREATOR) {
		this.SYS_CREATOR = SYS_CREATOR == null ? null : SYS_CREATOR.trim();
	}

	public Date getSYS_CREATETIME() {
		return SYS_CREATETIME;
	}

	public void setSYS_CREATETIME(Date SYS_CREATETIME) {
		// The Date is kept by reference, so a caller that changes it later changes this record
		// too.
		this.SYS_CREATETIME = SYS_CREATETIME;
	}

	public String getSYS_MODIFYBY() {
		return SYS_MODIFYBY;
	}

	public void setSYS_MODIFYBY(String SYS_MODIFYBY) {
		this.SYS_MODIFYBY = SYS_MODIFYBY == null ? null : SYS_MODIFYBY.trim();
	}

	public Date getSYS_MODIFYTIME() {
		return SYS_MODIFYTIME;
	}

	public void setSYS_MODIFYTIME(Date SYS_MODIFYTIME) {
		this.SYS_MODIFYTIME = SYS_MODIFYTIME;
	}

	public String getJIEKNR() {
		return JIEKNR;
	}

	public void setJIEKNR(String JIEKNR) {
		// JIEKNR is trimmed like the other strings, so " a " is stored as "a" and an all-blank
		// value becomes "" rather than null.
		this.JIEKNR = JIEKNR == null ? null : JIEKNR.trim();
	}

	public Integer getBANBXW() {
		return BANBXW;
	}

	public void setBANBXW(Integer bANBXW) {
		// The parameter name differs from the field in the case of its first letter, which is why
		// the assignment needs no this qualifier.
		BANBXW = bANBXW;
	}
	
}
