package com.quavora.api.entity;

/**
 * An API ready to run: its request options (QINGQXX) and its script (JIEKNR).
 */
public class CoreApiItem {

	/**
	 * Both fields start null and are set separately, so an item may hold either one without the
	 * other.
	 */
	private CoreApiOption options;

	private String script;

	public CoreApiOption getOptions() {
		return options;
	}

	public void setOptions(CoreApiOption options) {
		this.options = options;
	}

	public String getScript() {
		return script;
	}

	public void setScript(String script) {
		this.script = script;
	}
}
