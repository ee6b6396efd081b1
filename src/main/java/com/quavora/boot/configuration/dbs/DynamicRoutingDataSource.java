package com.quavora.boot.configuration.dbs;

import java.util.HashMap;
import java.util.Map;

import javax.sql.DataSource;

import org.springframework.jdbc.datasource.lookup.AbstractRoutingDataSource;

/**
 * Routes each new connection to the data source that DataSourceHolder names, or to the default.
 */
public class DynamicRoutingDataSource extends AbstractRoutingDataSource {

	/**
	 * The named data sources, filled from the settings.
	 */
	public static Map<String, DataSource> dbs = new HashMap<>();

	public DynamicRoutingDataSource(DataSource defaultDataSource) {
		setDefaultTargetDataSource(defaultDataSource);
		// This is a copy of dbs taken now. Entries added to dbs afterwards are not routed.
		setTargetDataSources(new HashMap<>(dbs));
		// Called here because this instance is wrapped by the proxy and is not a Spring bean, so
		// Spring never calls it.
		afterPropertiesSet();
	}

	@Override
	protected Object determineCurrentLookupKey() {
		// A null key, and by default a name not in the map, use the default source.
		return DataSourceHolder.getDbName();
	}
}
