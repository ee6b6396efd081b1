/*
 * Spring builds the Context bean and hands it the application context, and that call stores the
 * bean in the static instance. Code outside Spring reaches beans through getInstance().getBean.
 * Before that call, getInstance returns null.
 */
package com.quavora.z1.core.context;

import com.quavora.z1.core.script.ScriptEngineService;
import com.quavora.z1.core.security.SecurityService;

import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.stereotype.Component;

/**
 * Gives code that Spring does not build access to the beans and the platform services.
 */
@Component
public class Context implements ApplicationContextAware {

	private static Context instance;

	private ApplicationContext applicationContext;

	/**
	 * These are plain objects created along with the Context, not Spring beans.
	 */
	public SecurityService securityService = new SecurityService();

	public ScriptEngineService scriptEngineService = new ScriptEngineService();

	public static Context getInstance() {
		return instance;
	}

	public <T> T getBean(Class<T> type) {
		return applicationContext.getBean(type);
	}

	@Override
	public void setApplicationContext(ApplicationContext applicationContext) {
		this.applicationContext = applicationContext;
		instance = this;
	}
}
