package com.quavora.api.service;

import com.quavora.api.entity.CoreApiItem;
import com.quavora.api.entity.CoreApigl;
import com.quavora.z1.core.base.BaseService;
import com.quavora.z1.core.base.RetPageVo;
import com.quavora.z1.core.base.RetVo;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * Service for API records: committing, rolling back, logs, lookup and execution.
 */
public interface CoreApiService extends BaseService<CoreApigl>{

	/**
	 * 提交
	 * @param coreApigl
	 * @throws Exception
	 */
	public void commit(CoreApigl coreApigl,String desc,Integer type) throws Exception;
	
	/**
	 * 回滚
	 * @param apiId
	 * @param revisionId
	 * @throws Exception 
	 */
	public void rollBack(String apiId,String revisionId) throws Exception ;
	
	/**
	 * 获取日志
	 * @param params
	 * @return
	 */
	public RetPageVo getLogs(Map<String,Object> params);
	/**
	 * 获取接口
	 * @param url
	 * @return
	 */
	public CoreApiItem getApi(String url)  throws Exception ;
	/**
	 *  执行接口
	 * @param url
	 * @param params
	 * @return
	 */
	public RetVo runApi(String url,Map<String,Object> params) throws Exception;
	/**
	 * 接口是否需要登陆
	 * @param path
	 * @return
	 */
	public Boolean requireLogin(String path) throws Exception ;
	/**
	 * Derives the API path from the incoming request.
	 */
	public String getApiUrl(HttpServletRequest request);
}
