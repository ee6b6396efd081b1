package com.quavora.z1.core.script;

import com.quavora.z1.core.base.RetVo;

import groovy.lang.Binding;
import groovy.lang.GroovyShell;

import java.util.Map;

public class ScriptEngineService {

	/**
	 * Runs the Groovy script with the map as its variables. A RetVo that the script returns passes
	 * through; any other value is the obj of an OK RetVo.
	 */
	public RetVo evalGroovyScript(String script, Map<String, Object> params) {
		// A new shell per call, so no state carries between scripts. The binding works on the map
		// itself, so variables the script sets land in params.
		Object ret = new GroovyShell(new Binding(params)).evaluate(script);
		if (ret instanceof RetVo) {
			return (RetVo) ret;
		}
		// A null result gives an OK answer whose obj is null.
		return RetVo.getNewInstance(RetVo.retstate.OK, null, ret);
	}
}
