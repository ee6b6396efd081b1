package com.quavora.z1.core.base;

import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;

/**
 * Reads and modifies an entity through the mapper of its type.
 */
public abstract class BaseServiceImpl<T> implements BaseService<T> {

	@Autowired
	protected BaseMapper<T> mapper;

	@Override
	public T getEntity(String id) throws Exception {
		return mapper.selectByPrimaryKey(id);
	}

	@Override
	public List<T> findList(Map<String, Object> params) throws Exception {
		return mapper.selectList(params);
	}

	/**
	 * Writes only the fields that are set.
	 */
	@Override
	public int modify(T entity) throws Exception {
		return mapper.updateByPrimaryKeySelective(entity);
	}
}
