package com.quavora.z1.core.common;

/**
 * The page asked for (page counted from 1, limit rows a page) and the total row count.
 */
public class PageParams {

	/**
	 * page counts from 1. Page 1 with limit 20 starts at row offset 0.
	 */
	private int page;

	private int limit;

	/**
	 * Null until the count query of a paged select has run.
	 */
	private Long total;

	public PageParams(int page, int limit) {
		this.page = page;
		this.limit = limit;
	}

	public int getPage() {
		return page;
	}

	public int getLimit() {
		return limit;
	}

	public Long getTotal() {
		return total;
	}

	public void setTotal(Long total) {
		this.total = total;
	}
}
