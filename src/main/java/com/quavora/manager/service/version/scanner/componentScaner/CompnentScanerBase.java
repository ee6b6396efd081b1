package com.quavora.manager.service.version.scanner.componentScaner;

import com.quavora.manager.service.version.VerionResourceBase;
import com.quavora.manager.service.version.scanner.PageModelScaner;
import com.quavora.z1.core.context.Context;
import com.quavora.z1.core.util.SqlExecutor;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * A scanner of one kind of resource that a page model uses.
 */
public abstract class CompnentScanerBase {

	protected PageModelScaner pageModelScaner;

	public CompnentScanerBase(PageModelScaner pageModelScaner) {
		this.pageModelScaner = pageModelScaner;
	}

	public abstract List<VerionResourceBase> doScan() throws Exception;

	/**
	 * Null when the model has no JSON.
	 */
	public String getJsonStr() {
		return pageModelScaner.coreModelDesign.getJSON();
	}

	/**
	 * A resource for each row, with RWID in ids, of the table that the table model names.
	 */
	public List<VerionResourceBase> getTableModelVerionResource(String tableId, List<String> ids) throws Exception {
		SqlExecutor executor = Context.getInstance().getBean(SqlExecutor.class);
		// The physical table name for the table model id, or null when no row has that RWID.
		String tableName = executor.selectOneResult("SELECT BIAOM FROM core_biaomx WHERE RWID = :tableId", String.class, Map.of("tableId", tableId));
		List<Map<String, Object>> rows = executor.selectList("SELECT * FROM " + tableName + " WHERE RWID IN (:ids)", Map.of("ids", ids));
		// Gives one resource per row found, so ids without a row add nothing. Each resource
		// carries tableId, not the table name.
		return rows.stream().map(row -> new VerionResourceBase(tableId, row)).collect(Collectors.toList());
	}
}
