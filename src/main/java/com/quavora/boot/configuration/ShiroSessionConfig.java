/*
 * Stand-in for the platform's sign-in: the platform's user service is not part of this module, so
 * the users and their passwords come from the settings (security.users.<name>=<password>), and a
 * user signs in by a form POST of username and password to /login.
 */
package com.quavora.boot.configuration;

import com.quavora.z1.core.security.shiro.filter.BaseShiroFilter;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.servlet.Filter;

import org.apache.shiro.realm.SimpleAccountRealm;
import org.apache.shiro.spring.web.ShiroFilterFactoryBean;
import org.apache.shiro.web.mgt.DefaultWebSecurityManager;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.boot.context.properties.bind.Bindable;
import org.springframework.boot.context.properties.bind.Binder;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.env.Environment;

@Configuration
public class ShiroSessionConfig {

	/**
	 * Filters that modules add, by name.
	 */
	public static Map<String, Filter> filters = new LinkedHashMap<>();

	/**
	 * Chain rules that modules add; they come before the rules of this class.
	 */
	public static Map<String, String> otherChainDefinitionMap = new LinkedHashMap<>();

	@Bean
	public DefaultWebSecurityManager securityManager(Environment environment) {
		SimpleAccountRealm realm = new SimpleAccountRealm();
		// Each entry becomes an account keyed by user name, with the value as its password and no
		// roles. Without the setting, nobody can sign in.
		Binder.get(environment).bind("security.users", Bindable.mapOf(String.class, String.class))
				.orElse(Collections.emptyMap()).forEach(realm::addAccount);
		return new DefaultWebSecurityManager(realm);
	}

	@Bean
	public ShiroFilterFactoryBean shiroFilter(DefaultWebSecurityManager securityManager,
			@Qualifier("apiFilters") Map<String, Filter> apiFilters) {
		ShiroFilterFactoryBean factory = new ShiroFilterFactoryBean();
		factory.setSecurityManager(securityManager);
		factory.setLoginUrl("/login");
		// This is put into the injected apiFilters map itself, so other holders of that map see
		// signedIn as well.
		apiFilters.put("signedIn", new BaseShiroFilter());
		factory.setFilters(apiFilters);
		Map<String, String> chain = new LinkedHashMap<>(otherChainDefinitionMap);
		// authc takes the form POST of username and password at the login URL.
		chain.put("/login", "authc");
		chain.put("/**", "signedIn");
		factory.setFilterChainDefinitionMap(chain);
		return factory;
	}
}
