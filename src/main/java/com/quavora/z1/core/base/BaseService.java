/*
 * Generic reads and writes of an entity by its id, which BaseServiceImpl answers through the
 * mapper.
 */
package com.quavora.z1.core.base;

import java.util.List;
import java.util.Map;

public interface BaseService<T> {

	T getEntity(String id) throws Exception;

	List<T> findList(Map<String, Object> params) throws Exception;

	T addEntity(T entity) throws Exception;

	int modify(T entity) throws Exception;

	int removeByIds(List<String> ids) throws Exception;
}
