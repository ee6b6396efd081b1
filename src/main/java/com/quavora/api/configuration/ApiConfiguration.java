package com.quavora.api.configuration;

import com.quavora.api.scaner.ApiScaner;
import com.quavora.api.shiro.ApiShiroFilter;
import com.quavora.boot.configuration.ShiroSessionConfig;
import com.quavora.manager.service.version.scanner.PageModelScaner;

import java.util.Map;

import javax.servlet.Filter;

import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Primary;

@Configuration
public class ApiConfiguration {

	/**
	 * Registers the scanner, the API Shiro filter and its chain rule once, when Spring builds this
	 * configuration.
	 */
	ApiConfiguration() {
		PageModelScaner.ScanerBuilder.regeditScaner(ApiScaner.class);
		ShiroSessionConfig.filters.put("apiAuthc", new ApiShiroFilter());
		// Every request under /apigl/run/ goes through the apiAuthc filter instead of the default
		// chain.
		ShiroSessionConfig.otherChainDefinitionMap.put("/apigl/run/**", "apiAuthc");
	}
	
	/**
	 * Exposes the shared filter map as the primary filter map bean, so the apiAuthc entry added
	 * above is included.
	 */
	@Primary
	@Bean
	@Qualifier("apiFilters")
	Map<String, Filter> getFilters() {
		return ShiroSessionConfig.filters;
	}

}
