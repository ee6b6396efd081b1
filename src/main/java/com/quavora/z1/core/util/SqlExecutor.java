package com.quavora.z1.core.util;

import com.quavora.manager.service.impl.SqlAspect;
import com.quavora.z1.core.common.PageParams;
import com.quavora.z1.core.mybatis.processor.DbPluginProcessorBase;

import java.sql.PreparedStatement;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.ResultSetExtractor;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.jdbc.support.JdbcUtils;
import org.springframework.stereotype.Component;

/**
 * Runs SQL whose :name parameters are taken from the map. Every statement first goes through the
 * SqlAspect handlers.
 */
@Component
public class SqlExecutor {

	@Autowired
	private NamedParameterJdbcTemplate jdbc;

	@Autowired
	private SqlAspect sqlAspect;

	/**
	 * With page and limit in the parameters, only that page comes back and the thread's page
	 * records the total.
	 */
	public List<Map<String, Object>> selectList(String sql, Map<String, Object> params) throws Exception {
		// Handlers see the caller's params before paging, and a throw stops the statement.
		sqlAspect.doCheck(sql, params);
		PageParams page = DbPluginProcessorBase.startPage(params);
		if (page == null) {
			return jdbc.queryForList(sql, params);
		}
		// The total counts every row of the wrapped query. The alias is there for databases that
		// require a name on a derived table.
		page.setTotal(jdbc.queryForObject("SELECT COUNT(1) FROM (" + sql + ") PAGE_TOTAL", params, Long.class));
		// A copy, so pageLimit and pageOffset never reach the caller's map.
		Map<String, Object> pageParams = new HashMap<>(params);
		pageParams.put("pageLimit", page.getLimit());
		// page counts from 1: page 3 with limit 20 gives offset 40.
		pageParams.put("pageOffset", (page.getPage() - 1) * page.getLimit());
		// The clause is appended to the end, so sql must not end in its own LIMIT or a semicolon.
		return jdbc.queryForList(sql + " LIMIT :pageLimit OFFSET :pageOffset", pageParams);
	}

	/**
	 * The first column of the first row, or null without rows.
	 */
	@SuppressWarnings("unchecked")
	public <T> T selectOneResult(String sql, Class<T> type, Map<String, Object> params) throws Exception {
		sqlAspect.doCheck(sql, params);
		// Rows after the first are ignored.
		return jdbc.query(sql, params, (ResultSetExtractor<T>) rs -> rs.next() ? (T) JdbcUtils.getResultSetValue(rs, 1, type) : null);
	}

	public Integer update(String sql, Map<String, Object> params) throws Exception {
		sqlAspect.doCheck(sql, params);
		return jdbc.update(sql, params);
	}

	/**
	 * Runs any statement and gives its update count.
	 */
	public Integer execNoResult(String sql, Map<String, Object> params) throws Exception {
		sqlAspect.doCheck(sql, params);
		return jdbc.execute(sql, params, (PreparedStatement ps) -> {
			ps.execute();
			// Gives -1 when the statement returned a result set instead of a count.
			return ps.getUpdateCount();
		});
	}

	/**
	 * Rows as maps when resultType is a Map, else the first column of each row as resultType.
	 */
	public List<?> execWithResult(String sql, Map<String, Object> params, Class<?> resultType) throws Exception {
		sqlAspect.doCheck(sql, params);
		if (Map.class.isAssignableFrom(resultType)) {
			return jdbc.queryForList(sql, params);
		}
		// Each row must have exactly one column. More columns throw.
		return jdbc.queryForList(sql, params, resultType);
	}
}
