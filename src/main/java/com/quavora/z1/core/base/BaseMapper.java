package com.quavora.z1.core.base;

import java.util.List;
import java.util.Map;

/**
 * Statements that every entity mapper offers; each mapper XML writes them for its table.
 */
public interface BaseMapper<T> {

	/**
	 * params may carry page and limit, which the PageInterceptor uses to page the query.
	 */
	List<T> selectList(Map<String, Object> params);

	/**
	 * RWID is the primary key of each table.
	 */
	T selectByPrimaryKey(String RWID);

	int insert(T entity);

	/**
	 * Inserts only the fields that are set.
	 */
	int insertSelective(T entity);

	/**
	 * Updates only the fields that are set.
	 */
	int updateByPrimaryKeySelective(T entity);

	int deleteByPrimaryKey(String RWID);
}
