/*
 * Parses each SQL text with JSqlParser, picks the handler list for the kind of statement, and
 * calls every handler in that list once for each table the statement names, passing the same
 * values each time. Handlers run in the order they were added. The first handler that throws stops
 * the rest, and its exception leaves doCheck.
 */
package com.quavora.manager.service.impl;

import com.quavora.manager.service.ISqlAspectCallBack;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.sf.jsqlparser.parser.CCJSqlParserUtil;
import net.sf.jsqlparser.statement.Statement;
import net.sf.jsqlparser.statement.delete.Delete;
import net.sf.jsqlparser.statement.insert.Insert;
import net.sf.jsqlparser.statement.select.Select;
import net.sf.jsqlparser.statement.update.Update;
import net.sf.jsqlparser.util.TablesNamesFinder;

import org.springframework.stereotype.Component;

/**
 * Keeps the handlers of inserts, updates, deletes and selects, and calls them for each statement
 * with the names of its tables and its values.
 */
@Component
public class SqlAspect {

	/**
	 * Copy-on-write lists let a handler be added while doCheck iterates in another thread, because
	 * each loop walks a snapshot of the list.
	 */
	private final List<ISqlAspectCallBack> insertHandles = new CopyOnWriteArrayList<>();
	private final List<ISqlAspectCallBack> updateHandles = new CopyOnWriteArrayList<>();
	private final List<ISqlAspectCallBack> deleteHandles = new CopyOnWriteArrayList<>();
	private final List<ISqlAspectCallBack> selectHandles = new CopyOnWriteArrayList<>();

	public void addOnInsertHandle(ISqlAspectCallBack handle) {
		insertHandles.add(handle);
	}

	public void addOnUpdateHandle(ISqlAspectCallBack handle) {
		updateHandles.add(handle);
	}

	public void addOnDeleteHandle(ISqlAspectCallBack handle) {
		deleteHandles.add(handle);
	}

	public void addOnSelectHandle(ISqlAspectCallBack handle) {
		selectHandles.add(handle);
	}

	public void doCheck(String sql, Object values) throws Exception {
		// SQL that JSqlParser cannot parse throws here, so the caller's statement never runs.
		Statement statement = CCJSqlParserUtil.parse(sql);
		// Any other kind of statement, such as CREATE, gets null and passes without a check.
		List<ISqlAspectCallBack> handles = statement instanceof Insert ? insertHandles
				: statement instanceof Update ? updateHandles
				: statement instanceof Delete ? deleteHandles
				: statement instanceof Select ? selectHandles : null;
		if (handles == null) {
			return;
		}
		// A SELECT joining two tables calls each select handler twice, once with each table name.
		for (String tableName : new TablesNamesFinder().getTableList(statement)) {
			for (ISqlAspectCallBack handle : handles) {
				handle.doCheck(tableName, values);
			}
		}
	}
}
