/*
 * Finds apigl/run/ interface paths in a page model's JSON and turns them into version resources.
 * Each path is looked up through CoreApiglMapper by its LUJ column. The match's RWID and the ids
 * in its underscore-separated SYS_PARENTS chain are collected, then passed to the base class's
 * table-model lookup for the CORE_APIGL table.
 */
package com.quavora.api.scaner;

import com.google.common.base.Splitter;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.quavora.api.Global;
import com.quavora.api.entity.CoreApigl;
import com.quavora.api.exception.ApiException;
import com.quavora.api.mapper.CoreApiglMapper;
import com.quavora.manager.service.version.VerionResourceBase;
import com.quavora.manager.service.version.scanner.PageModelScaner;
import com.quavora.manager.service.version.scanner.componentScaner.CompnentScanerBase;
import com.quavora.z1.core.context.Context;

import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ApiScaner extends CompnentScanerBase {

	
	public ApiScaner(PageModelScaner pageModelScaner) throws Exception {
		super(pageModelScaner);
	}
	
	@Override
	public List<VerionResourceBase> doScan() throws Exception {
		return getApiResource();
	}

	
	private List<VerionResourceBase> getApiResource() throws Exception {
		// 从页面JSON中提取 apigl/run/ 后的接口路径
		String regex = "apigl/run/(.*?)[\\?\\'\\\\\\\"\\`]";
		// The lazy group stops at the first ?, single quote, backslash, double quote or backtick,
		// so 'apigl/run/user/list?x=1' yields 'user/list'.
		Pattern pattern =  Pattern.compile(regex);
		Matcher matcher = pattern.matcher(getJsonStr());
		List<String> apiUrls = Lists.newArrayList();
		while (matcher.find()) {
			if(matcher.group(1) != null) {
				apiUrls.add(matcher.group(1));	
			}
		}
		List<VerionResourceBase> ret = Lists.newArrayList();
		List<String> apiIds = Lists.newArrayList();
		CoreApiglMapper coreApiglMapper = Context.getInstance().getBean(CoreApiglMapper.class);
		for(String url : apiUrls) {
			Map<String,Object> param = Maps.newHashMap();
			param.put("LUJ", url);
			List<CoreApigl> apis= coreApiglMapper.selectList(param);
			// A path must resolve to exactly one row; zero or several matches abort the whole scan
			// with an ApiException naming the model and path.
			if(apis.size()==0) {
				throw new ApiException("表单模型:"+pageModelScaner.coreModelDesign.getOBJNAME() + " API:" + url + " 不存在");
			}
			if(apis.size()>1) {
				throw new ApiException("表单模型:"+pageModelScaner.coreModelDesign.getOBJNAME() + " API:" + url + " 不唯一");
			}
			CoreApigl apiEnt = apis.get(0);
			apiIds.add(apiEnt.getRWID());	
			// For SYS_PARENTS '_a_b_', empty pieces are dropped, giving [a, b]; parent ids are
			// added only when not already collected, while the entity's own RWID above is appended
			// unconditionally.
			List<String> rwids = Splitter.on("_").trimResults().omitEmptyStrings().splitToList(apiEnt.getSYS_PARENTS());
			for(String id : rwids) {
				if(!apiIds.contains(id)) {
					apiIds.add(id);
				}
			}
		}
		// With no matched paths nothing is looked up and an empty list is returned.
		if(apiIds.size()>0) {
			ret.addAll(getTableModelVerionResource(Global.CORE_APIGL_TABLE_ID,apiIds));
		}
		return ret;
	}
}
