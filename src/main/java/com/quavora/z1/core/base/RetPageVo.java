package com.quavora.z1.core.base;

import com.github.pagehelper.Page;

/**
 * An answer that also carries the total count of a paged query.
 */
public class RetPageVo extends RetVo {

	private Long total;

	/**
	 * The total is taken from a paged query's Page.
	 */
	public static RetPageVo getNewInstance(retstate state, String msg, Object obj) {
		// fill hands back the RetPageVo itself, so setTotal can be called on it.
		RetPageVo ret = fill(new RetPageVo(), state, msg, obj);
		// Any other obj, such as a list from an unpaged query, leaves total null.
		if (obj instanceof Page) {
			ret.setTotal(((Page<?>) obj).getTotal());
		}
		return ret;
	}

	public Long getTotal() {
		return total;
	}

	public void setTotal(Long total) {
		this.total = total;
	}
}
