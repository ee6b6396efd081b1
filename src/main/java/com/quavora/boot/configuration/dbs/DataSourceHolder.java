package com.quavora.boot.configuration.dbs;

/**
 * The name of the data source that the current thread's statements use; none means the default.
 */
public class DataSourceHolder {

	/**
	 * The name is kept per thread, so a pooled thread keeps it until clearDb. Clear it after each
	 * use.
	 */
	private static final ThreadLocal<String> DB_NAME = new ThreadLocal<>();

	public static void setDbName(String dbName) {
		DB_NAME.set(dbName);
	}

	public static String getDbName() {
		return DB_NAME.get();
	}

	public static void clearDb() {
		DB_NAME.remove();
	}
}
