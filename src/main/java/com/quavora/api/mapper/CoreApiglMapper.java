/*
 * Declares the Spring repository mapper for CoreApigl, adding one count query that takes an RWID
 * parameter.
 */
package com.quavora.api.mapper;

import com.quavora.api.entity.CoreApigl;
import com.quavora.z1.core.base.BaseMapper;

import org.apache.ibatis.annotations.Param;
import org.springframework.stereotype.Repository;

@Repository
public interface CoreApiglMapper  extends BaseMapper<CoreApigl>{
    
	int selectChildCountByPid(@Param("RWID")String RWID);
}
