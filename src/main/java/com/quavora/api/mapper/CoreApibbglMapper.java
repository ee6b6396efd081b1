/*
 * Declares the Spring repository mapper for CoreApibbgl, inheriting every query from BaseMapper.
 */
package com.quavora.api.mapper;

import com.quavora.api.entity.CoreApibbgl;
import com.quavora.z1.core.base.BaseMapper;

import org.springframework.stereotype.Repository;

@Repository
public interface CoreApibbglMapper extends BaseMapper<CoreApibbgl> {

}
