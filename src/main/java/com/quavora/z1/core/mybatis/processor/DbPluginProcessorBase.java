package com.quavora.z1.core.mybatis.processor;

import com.quavora.z1.core.common.PageParams;

import java.util.Map;

/**
 * Keeps the paging of the current thread's query.
 */
public class DbPluginProcessorBase {

	private static final ThreadLocal<PageParams> PAGE_PARAMS = new ThreadLocal<>();

	/**
	 * Starts paging when the parameters hold page and limit, and returns the thread's page; null
	 * when the query is not paged.
	 */
	public static PageParams startPage(Map<String, Object> params) {
		Object page = params.get("page");
		Object limit = params.get("limit");
		// Without both values the query is not paged.
		if (page == null || limit == null) {
			return null;
		}
		// A value that is not a whole number throws NumberFormatException. "2" and 2 both parse.
		PageParams pageParams = new PageParams(Integer.parseInt(page.toString()), Integer.parseInt(limit.toString()));
		// Kept per thread until clearPageParams, so a pooled thread otherwise keeps this page.
		PAGE_PARAMS.set(pageParams);
		return pageParams;
	}

	public static PageParams getPageParams() {
		return PAGE_PARAMS.get();
	}

	public static void clearPageParams() {
		PAGE_PARAMS.remove();
	}
}
