/*
 * Holds one record as a plain bean extending BaseEntity. Every String setter trims its argument
 * and keeps null as null, while the Integer, BigDecimal and Date setters store the value
 * unchanged. No method checks or derives anything, so each field holds exactly what callers set.
 */
package com.quavora.api.entity;

import com.quavora.z1.core.base.BaseEntity;

import java.math.BigDecimal;
import java.util.Date;

/**
 * API管理表
 */
public class CoreApigl extends BaseEntity{

	private String RWID;

	/**
	 * Stored as an Integer object, so it may be null as well as any number; nothing limits it to
	 * particular values.
	 */
	private Integer SHIFXYDL;

	private String QINGQXX;

	private String MIAOS;

	private String LUJ;

	private String MINGC;

	private String SYS_CREATOR;

	private Date SYS_CREATETIME;

	private String SYS_MODIFYBY;

	private Date SYS_MODIFYTIME;

	/**
	 * SYS_PARENTID and SYS_PARENTS are plain strings; nothing here keeps them consistent with each
	 * other.
	 */
	private String SYS_PARENTID;
	
	/**
	 * BigDecimal keeps the sort value exact, so ordering never suffers floating-point rounding.
	 */
	private BigDecimal SYS_SORT;
	
	private String SYS_PARENTS;
	
	/**
	 * Like the other Integer fields, this may be null, and its setter adds no range check.
	 */
	private Integer SYS_ISLEAF;
	
	private Integer SYS_STATUS;
	
	private String JIEKNR;

	/**
	 * @return RWID
	 */
	public String getRWID() {
		return RWID;
	}

	/**
	 * @param RWID
	 */
	public void setRWID(String RWID) {
		// Trimming means "  x  " is stored as "x", and an all-blank string becomes "" rather than
		// null.
		this.RWID = RWID == null ? null : RWID.trim();
	}

	/**
	 * @return SHIFXYDL
	 */
	public Integer getSHIFXYDL() {
		return SHIFXYDL;
	}

	/**
	 * @param SHIFXYDL
	 */
	public void setSHIFXYDL(Integer SHIFXYDL) {
		this.SHIFXYDL = SHIFXYDL;
	}

	/**
	 * @return QINGQXX
	 */
	public String getQINGQXX() {
		return QINGQXX;
	}

	/**
	 * @param QINGQXX
	 */
	public void setQINGQXX(String QINGQXX) {
		this.QINGQXX = QINGQXX == null ? null : QINGQXX.trim();
	}

	/**
	 * @return MIAOS
	 */
	public String getMIAOS() {
		return MIAOS;
	}

	/**
	 * @param MIAOS
	 */
	public void setMIAOS(String MIAOS) {
		this.MIAOS = MIAOS == null ? null : MIAOS.trim();
	}

	/**
	 * @return LUJ
	 */
	public String getLUJ() {
		return LUJ;
	}

	/**
	 * @param LUJ
	 */
	public void setLUJ(String LUJ) {
		this.LUJ = LUJ == null ? null : LUJ.trim();
	}

	/**
	 * @return MINGC
	 */
	public String getMINGC() {
		return MINGC;
	}

	/**
	 * @param MINGC
	 */
	public void setMINGC(String MINGC) {
		this.MINGC = MINGC == null ? null : MINGC.trim();
	}

	/**
	 * @return SYS_CREATOR
	 */
	public String getSYS_CREATOR() {
		return SYS_CREATOR;
	}

	/**
	 * @param SYS_CREATOR
	 */
	public void setSYS_CREATOR(String SYS_CREATOR) {
		this.SYS_CREATOR = SYS_CREATOR == null ? null : SYS_CREATOR.trim();
	}

	/**
	 * @return SYS_CREATETIME
	 */
	public Date getSYS_CREATETIME() {
		return SYS_CREATETIME;
	}

	/**
	 * @param SYS_CREATETIME
	 */
	public void setSYS_CREATETIME(Date SYS_CREATETIME) {
		// The caller's Date object is kept by reference, so changing it afterwards also changes
		// this record.
		this.SYS_CREATETIME = SYS_CREATETIME;
	}

	/**
	 * @return SYS_MODIFYBY
	 */
	public String getSYS_MODIFYBY() {
		return SYS_MODIFYBY;
	}

	/**
	 * @param SYS_MODIFYBY
	 */
	public void setSYS_MODIFYBY(String SYS_MODIFYBY) {
		this.SYS_MODIFYBY = SYS_MODIFYBY == null ? null : SYS_MODIFYBY.trim();
	}

	/**
	 * @return SYS_MODIFYTIME
	 */
	public Date getSYS_MODIFYTIME() {
		return SYS_MODIFYTIME;
	}

	/**
	 * @param SYS_MODIFYTIME
	 */
	public void setSYS_MODIFYTIME(Date SYS_MODIFYTIME) {
		this.SYS_MODIFYTIME = SYS_MODIFYTIME;
	}

	/**
	 * @return SYS_PARENTID
	 */
	public String getSYS_PARENTID() {
		return SYS_PARENTID;
	}

	/**
	 * @param SYS_PARENTID
	 */
	public void setSYS_PARENTID(String SYS_PARENTID) {
		this.SYS_PARENTID = SYS_PARENTID == null ? null : SYS_PARENTID.trim();
	}

	/**
	 * @return SYS_SORT
	 */
	public BigDecimal getSYS_SORT() {
		return SYS_SORT;
	}

	/**
	 * @param SYS_SORT
	 */
	public void setSYS_SORT(BigDecimal SYS_SORT) {
		// Stored without rescaling, so 1.0 and 1.00 keep different scales and are not equal under
		// BigDecimal.equals.
		this.SYS_SORT = SYS_SORT;
	}

	/**
	 * @return SYS_PARENTS
	 */
	public String getSYS_PARENTS() {
		return SYS_PARENTS;
	}

	/**
	 * @param SYS_PARENTS
	 */
	public void setSYS_PARENTS(String SYS_PARENTS) {
		this.SYS_PARENTS = SYS_PARENTS == null ? null : SYS_PARENTS.trim();
	}

	/**
	 * @return SYS_ISLEAF
	 */
	public Integer getSYS_ISLEAF() {
		return SYS_ISLEAF;
	}

	/**
	 * @param SYS_ISLEAF
	 */
	public void setSYS_ISLEAF(Integer SYS_ISLEAF) {
		this.SYS_ISLEAF = SYS_ISLEAF;
	}

	/**
	 * @return SYS_STATUS
	 */
	public Integer getSYS_STATUS() {
		return SYS_STATUS;
	}

	/**
	 * @param SYS_STATUS
	 */
	public void setSYS_STATUS(Integer SYS_STATUS) {
		this.SYS_STATUS = SYS_STATUS;
	}

	public String getJIEKNR() {
		return JIEKNR;
	}

	public void setJIEKNR(String JIEKNR) {
		// JIEKNR gets the same trimming as the other strings, so any leading or trailing
		// whitespace in its content is lost.
		this.JIEKNR = JIEKNR == null ? null : JIEKNR.trim();
	}
	
}
