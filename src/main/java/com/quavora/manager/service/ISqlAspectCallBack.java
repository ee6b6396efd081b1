package com.quavora.manager.service;

/**
 * A handler that SqlAspect calls before a statement runs; throwing refuses the statement.
 */
public interface ISqlAspectCallBack {

	/**
	 * tableName is one table of the statement. values are the parameters as given to SqlExecutor.
	 */
	void doCheck(String tableName, Object values) throws Exception;
}
