package com.quavora;

import com.github.pagehelper.PageInterceptor;
import com.quavora.boot.configuration.dbs.DynamicRoutingDataSource;

import java.util.Collections;
import java.util.Properties;

import javax.sql.DataSource;

import org.mybatis.spring.annotation.MapperScan;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.autoconfigure.jdbc.DataSourceProperties;
import org.springframework.boot.context.properties.bind.Bindable;
import org.springframework.boot.context.properties.bind.Binder;
import org.springframework.cache.annotation.EnableCaching;
import org.springframework.context.annotation.Bean;
import org.springframework.core.env.Environment;
import org.springframework.jdbc.datasource.LazyConnectionDataSourceProxy;
import org.springframework.web.multipart.commons.CommonsMultipartResolver;

@SpringBootApplication
@EnableCaching
@MapperScan("com.quavora.api.mapper")
public class Application {

	public static void main(String[] args) {
		SpringApplication.run(Application.class, args);
	}

	/**
	 * The default data source (spring.datasource) and the named ones (api.dbs.<name>), routed by
	 * DataSourceHolder. A connection is taken at the first statement, so a script's db.use still
	 * chooses the data source inside a transaction.
	 */
	@Bean
	public DataSource dataSource(DataSourceProperties properties, Environment environment) {
		// Named data sources must be in DynamicRoutingDataSource.dbs before the router is built on
		// the next line, because its constructor copies the map. A name added later is never
		// routed. Without api.dbs there are no named sources.
		Binder.get(environment).bind("api.dbs", Bindable.mapOf(String.class, DataSourceProperties.class))
				.orElse(Collections.emptyMap())
				.forEach((name, db) -> DynamicRoutingDataSource.dbs.put(name, db.initializeDataSourceBuilder().build()));
		// The lazy proxy means the router reads DataSourceHolder only when a statement first needs
		// a connection, not when the transaction begins.
		return new LazyConnectionDataSourceProxy(new DynamicRoutingDataSource(properties.initializeDataSourceBuilder().build()));
	}

	/**
	 * Pages a mapper query whose parameters hold page and limit.
	 */
	@Bean
	public PageInterceptor pageInterceptor() {
		Properties properties = new Properties();
		// Page and limit found in mapper method arguments start paging, and params maps
		// PageHelper's pageNum and pageSize to those names.
		properties.setProperty("supportMethodsArguments", "true");
		properties.setProperty("params", "pageNum=page;pageSize=limit");
		PageInterceptor interceptor = new PageInterceptor();
		interceptor.setProperties(properties);
		return interceptor;
	}

	/**
	 * Parses multipart bodies from the request's own input stream, which ApiRequestWrapper serves
	 * from its cached body.
	 */
	@Bean
	public CommonsMultipartResolver multipartResolver() {
		return new CommonsMultipartResolver();
	}
}
