package com.quavora.manager.service.version;

import java.util.Map;

/**
 * One versioned resource: a row of the table that the table model id names.
 */
public class VerionResourceBase {

	private final String tableId;

	private final Map<String, Object> values;

	/**
	 * values is kept as given, so later changes to the map show through getValues.
	 */
	public VerionResourceBase(String tableId, Map<String, Object> values) {
		this.tableId = tableId;
		this.values = values;
	}

	public String getTableId() {
		return tableId;
	}

	public Map<String, Object> getValues() {
		return values;
	}
}
