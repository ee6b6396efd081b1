package com.quavora.api.configuration;

import com.quavora.api.filter.ApiRequestWrapper;
import com.quavora.api.scaner.ApiScaner;
import com.quavora.api.shiro.ApiShiroFilter;
import com.quavora.boot.configuration.ShiroSessionConfig;
import com.quavora.manager.service.version.scanner.PageModelScaner;

import java.util.Map;

import javax.servlet.Filter;
import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.boot.web.servlet.FilterRegistrationBean;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Primary;

@Configuration
public class ApiConfiguration {

	/**
	 * The registrations run once, when Spring instantiates this configuration, and they change the
	 * static maps of ShiroSessionConfig in place.
	 */
	ApiConfiguration() {
		PageModelScaner.ScanerBuilder.regeditScaner(ApiScaner.class);
		ShiroSessionConfig.filters.put("apiAuthc", new ApiShiroFilter());
		ShiroSessionConfig.otherChainDefinitionMap.put("/apigl/run/**", "apiAuthc");
	}
	
	@Primary
	@Bean
	@Qualifier("apiFilters")
	Map<String, Filter> getFilters() {
		return ShiroSessionConfig.filters;
	}

	/**
	 * Wraps each request under /apigl/run/ in ApiRequestWrapper, which fills PARAMS for runApi.
	 */
	@Bean
	FilterRegistrationBean<Filter> apiRequestFilter() {
		FilterRegistrationBean<Filter> registration = new FilterRegistrationBean<>((request, response, chain) -> {
			ApiRequestWrapper wrapper = new ApiRequestWrapper((HttpServletRequest) request);
			// doProcess must run before the chain continues, so PARAMS is already filled on this
			// thread when runApi reads it.
			wrapper.doProcess();
			chain.doFilter(wrapper, response);
		});
		registration.addUrlPatterns("/apigl/run/*");
		return registration;
	}

}
