package com.quavora.z1.core.base;

/**
 * An answer that also carries the total count of a paged query.
 */
public class RetPageVo extends RetVo {

	private Long total;

	public static RetPageVo getNewInstance(retstate state, String msg, Object obj) {
		return fill(new RetPageVo(), state, msg, obj);
	}

	public Long getTotal() {
		return total;
	}

	public void setTotal(Long total) {
		this.total = total;
	}
}
