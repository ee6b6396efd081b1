/*
 * Stores API definitions, each a script plus JSON options keyed by a request path, and runs them
 * on demand; every create, change, delete and rollback also writes a gzipped snapshot to a version
 * table. runApi looks the definition up through the Spring proxy so the per-path cache applies,
 * checks the caller's resource right, validates and defaults parameters, adds user and helper
 * objects, and then evaluates the script with Groovy. Writes are gated by the api.enabled flag,
 * both in the service methods and in SqlAspect handlers registered by the constructor. Tree
 * position is kept in SYS_PARENTS as ids joined by "_" from the root down, and modify rewrites it
 * for descendants when a parent changes.
 */
package com.quavora.api.service.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.google.common.base.Splitter;
import com.google.common.collect.Maps;
import com.quavora.api.entity.ApiParamCheckType;
import com.quavora.api.entity.ApiParamDataType;
import com.quavora.api.entity.CoreApiItem;
import com.quavora.api.entity.CoreApiOption;
import com.quavora.api.entity.CoreApiParam;
import com.quavora.api.entity.CoreApibbgl;
import com.quavora.api.entity.CoreApigl;
import com.quavora.api.exception.ApiException;
import com.quavora.api.mapper.CoreApibbglMapper;
import com.quavora.api.mapper.CoreApiglMapper;
import com.quavora.api.service.ApiDBContext;
import com.quavora.api.service.CoreApiService;
import com.quavora.boot.configuration.dbs.DataSourceHolder;
import com.quavora.manager.service.ISqlAspectCallBack;
import com.quavora.manager.service.impl.SqlAspect;
import com.quavora.z1.core.base.BaseServiceImpl;
import com.quavora.z1.core.base.RetPageVo;
import com.quavora.z1.core.base.RetVo;
import com.quavora.z1.core.context.Context;
import com.quavora.z1.core.script.ScriptContext;
import com.quavora.z1.core.security.entity.UserVo;
import com.quavora.z1.core.util.DateUtils;
import com.quavora.z1.core.util.FileUitls;
import com.quavora.z1.core.util.UtilServiceImpl;
import com.quavora.z1.core.util.WebUtils;
import com.quavora.z1.core.workflow.util.WorkFlowUtil;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.cache.annotation.CacheConfig;
import org.springframework.cache.annotation.CacheEvict;
import org.springframework.cache.annotation.Cacheable;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

/**
 * @ClassName: CoreApiServiceImpl
 * @Description:【API管理】【coreapigl】 CoreApiServiceImpl服务实现类
 */
@CacheConfig(cacheNames = "apiCache")
@Service
@Transactional(rollbackFor = Exception.class)
public class CoreApiServiceImpl extends BaseServiceImpl<CoreApigl> implements CoreApiService {

    /**
     * Mapper for the API definition rows; LUJ holds the path, QINGQXX the options JSON and JIEKNR
     * the script text.
     */
    @Autowired
    CoreApiglMapper coreApiglMapper;
    /**
     * Mapper for the version rows written by commit and read by rollBack and getLogs.
     */
    @Autowired
    CoreApibbglMapper coreApibbglMapper;
    SqlAspect sqlAspect;

    /**
     * Master switch for editing APIs, false unless api.enabled is set; every write method and the
     * SqlAspect handlers check it.
     */
    @Value("${api.enabled:false}")
    Boolean enable;
    /**
     * Read from api.encrypt, true when the property is absent.
     */
    @Value("${api.encrypt:true}")
    Boolean encryptEnable;

    enum ApiVerActionType {
        avInset, avModify, avRemove, avRollback
    }

    /**
     * Constructor injection is used so the aspect exists while the handlers are registered, before
     * any field injection happens.
     */
    @Autowired
    public CoreApiServiceImpl(SqlAspect sqlAspect) {
        this.sqlAspect = sqlAspect;
        /* 关闭API修改功能时,禁止对core_apigl表的增删改 */
        this.sqlAspect.addOnDeleteHandle(new ISqlAspectCallBack() {
            @Override
            public void doCheck(String tableName, Object values) throws Exception {
                // The table name is compared case-insensitively, so "CORE_APIGL" is blocked as
                // well; other tables pass through untouched.
                if (tableName.equalsIgnoreCase("core_apigl")) {
                    if (!enable)
                        throw new Exception("api修改功能已经关闭");
                }
            }
        });
        // Same gate for inserts, so rows cannot be added by any SQL path that goes through the
        // aspect while editing is off.
        this.sqlAspect.addOnInsertHandle(new ISqlAspectCallBack() {
            @Override
            public void doCheck(String tableName, Object values) throws Exception {
                if (tableName.equalsIgnoreCase("core_apigl")) {
                    if (!enable)
                        throw new Exception("api修改功能已经关闭");
                }
            }
        });
        // Same gate for updates.
        this.sqlAspect.addOnUpdateHandle(new ISqlAspectCallBack() {
            @Override
            public void doCheck(String tableName, Object values) throws Exception {
                if (tableName.equalsIgnoreCase("core_apigl")) {
                    if (!enable)
                        throw new Exception("api修改功能已经关闭");
                }

            }
        });
        this.sqlAspect.addOnSelectHandle(new ISqlAspectCallBack() {
            @Override
            public void doCheck(String sql, Object results) throws Exception {
                if (sql.equalsIgnoreCase("core_apigl")) {

                }
            }
        });
    }

    /**
     * The result is cached in apiCache under the path, so later calls skip the query until modify,
     * removeById or rollBack clears the whole cache; a missing path throws, and an exception is
     * not cached.
     */
    @Override
    @Cacheable(key = "#url")
    @Transactional(propagation = Propagation.NOT_SUPPORTED)
    public CoreApiItem getApi(String url) throws Exception {
        Map<String, Object> param = Maps.newHashMap();
        param.put("LUJ", url);
        List<CoreApigl> apis = coreApiglMapper.selectList(param);
        // The path must match exactly one row: zero rows and several rows both fail with
        // ApiException instead of choosing one.
        if (apis.size() == 0)
            throw new ApiException("API:" + url + " 不存在");
        if (apis.size() > 1)
            throw new ApiException("API:" + url + " 不唯一");
        CoreApiItem item = new CoreApiItem();
        CoreApigl api = apis.get(0);
        // Options come from the QINGQXX JSON text and may be null when that column is empty.
        CoreApiOption options = JSON.parseObject(api.getQINGQXX(), CoreApiOption.class);
        item.setOptions(options);
        item.setScript(api.getJIEKNR());
        return item;
    }

    /**
     * @param options
     * @param params
     * @return void 返回类型
     * @Title: initParams
     * @Description: 初始化脚本运行参数
     */
    private void initParams(CoreApiOption options, Map<String, Object> params) {
        // Adds the current user's ids and codes under fixed upper-case keys, overwriting any
        // caller values with the same names; with no user, those keys are left as the caller sent
        // them.
        UserVo user = Context.getInstance().securityService.getCurrentUser();
        if (null != user) {
            params.put("USERID", user.getId());
            params.put("ROLEID", user.getCurrentRoleId());
            params.put("DEPTID", user.getCurrentDeptId());
            params.put("ORGID", user.getCurrentOrgId());
            /* 机构编号 */
            params.put("ORGCODE", user.getCurrentOrgCode());
            /* 部门编号 */
            params.put("DEPTCODE", user.getCurrentDeptCode());
            /* 角色编号 */
            params.put("ROLECODE", user.getCurrentRoleCode());
            /* 用户编号 */
            params.put("USERCODE", user.getCurrentUserCode());
            /* 流程用户ID */
            params.put("WFUSERID", WorkFlowUtil.getUserAssign());
            /* 用户在流程服务中的ID */
            params.put("USERWFID", WorkFlowUtil.getUserAssign());
            /* 角色id */
            params.put("ROLEIDS", user.getRoleIds());
            /* 角色编号 */
            params.put("ROLECODES", user.getRoleCodes());
            /* 部门id */
            params.put("DEPTIDS", user.getDetptIds());
            /* 部门编号 */
            params.put("DEPTCODES", user.getDetptCodes());
        }

        // Runs after checkParam, so a default value filled in there is converted too; only String
        // values of parameters declared as Array are replaced.
        if (options != null && options.getParam() != null) {
            List<CoreApiParam> optionsParams = options.getParam();
            for (CoreApiParam option : optionsParams) {
                Object val = params.get(option.getName());
                if (val != null) {
                    if (val instanceof String && option.getType() == ApiParamDataType.Array) {
                        List<String> newVal = this.tryStr2List((String) val);
                        params.put(option.getName(), newVal);
                    }
                }
            }
        }
        // Added last so the script always sees these helper objects, even if the caller sent
        // values named "cxt" or "db"; ApiDBContext is given this same map.
        params.put("cxt", new ScriptContext());
        params.put("db", new ApiDBContext(params));
    }

    /**
     * @param src
     * @return java.util.List 返回类型
     * @Title: tryStr2List
     * @Description: 将JSON数组或逗号分隔的字符串转换为列表
     */
    private List<String> tryStr2List(String src) {
        List<String> rets = null;
        // A value starting with "[" is parsed as a JSON array, e.g. ["a","b"] gives [a, b]; it is
        // cast to JSONArray, so the text must parse as an array.
        if (src.startsWith("[")) {
            JSONArray objs = (JSONArray) JSON.parse(src);
            rets = objs.toJavaList(String.class);
        } else {
            // Otherwise the value is split on commas, trimmed, and empty pieces dropped, e.g. "a,
            // b,,c" gives [a, b, c].
            rets = Splitter.on(",").trimResults().omitEmptyStrings().splitToList(src);
        }
        return rets;

    }

    /**
     * @param item,paramValues
     * @return void 返回类型
     * @Title: checkParam
     * @Description: 参数检查
     */
    private void checkParam(CoreApiItem item, Map<String, Object> paramValues) throws Exception {
        CoreApiOption option = item.getOptions();
        // With no options or no declared parameters, nothing is checked and all caller values pass
        // unchanged.
        if (option != null && option.getParam() != null) {
            List<CoreApiParam> ps = option.getParam();
            for (CoreApiParam p : ps) {
                this.checkParamItem(item, p, paramValues);
            }
        }
    }

    /**
     * @param item, p, paramValues
     * @return void 返回类型
     * @Title: checkParamItem
     * @Description:检查某一个参数
     */
    private void checkParamItem(CoreApiItem item, CoreApiParam p, Map<String, Object> paramValues) throws Exception {
        // Order matters: the default is filled in first, so the type, regex and script checks run
        // on it as well.
        this.checkParamItemRequire(p, paramValues);
        this.checkParamItemDataType(p, paramValues);
        this.checkParamItemRegex(p, paramValues);
        this.checkParamItemScript(p, paramValues);
    }

    /**
     * @param p, paramValues
     * @return void 返回类型
     * @Title: checkParamItemRequire
     * @Description: 检查必填参数,为空时使用默认值
     */
    private void checkParamItemRequire(CoreApiParam p, Map<String, Object> paramValues) throws Exception {
        Object valobj = paramValues.get(p.getName());
        // A declared default replaces only a null value and returns early, so a parameter with a
        // default never fails the required check.
        if (valobj == null && p.getDefalut() != null) {
            paramValues.put(p.getName(), p.getDefalut());
            return;
        }
        // Only a require value of exactly 1 makes the parameter mandatory; an empty string is not
        // null and passes.
        if (p.getRequire() == 1 && valobj == null) {
            throw new ApiException("参数[" + p.getName() + "]不允许为空");
        }

    }

    /* 只校验能否按声明的类型解析,参数值本身不做转换 */
    private void checkParamItemDataType(CoreApiParam p, Map<String, Object> paramValues) throws Exception {
        Object valobj = paramValues.get(p.getName());
        // Absent values are skipped here and in the regex and script checks; the required check
        // alone deals with them.
        if (valobj == null)
            return;

        try {
            // Each branch first accepts a value already of the target Java type, then tries to
            // parse its text, e.g. "12" passes Integer but "12.5" fails; a Long 5 passes as
            // Integer because "5" parses.
            if (p.getType() == ApiParamDataType.Boolean) {
                Boolean.parseBoolean(valobj.toString());
            } else if (p.getType() == ApiParamDataType.Double) {
                if (valobj instanceof Double)
                    return;
                Double.parseDouble(valobj.toString());
            } else if (p.getType() == ApiParamDataType.Float) {
                if (valobj instanceof Float)
                    return;
                Float.parseFloat(valobj.toString());
            } else if (p.getType() == ApiParamDataType.Integer) {
                if (valobj instanceof Integer)
                    return;
                Integer.parseInt(valobj.toString());
            } else if (p.getType() == ApiParamDataType.Long) {
                if (valobj instanceof Long)
                    return;
                Long.parseLong(valobj.toString());
            } else if (p.getType() == ApiParamDataType.Short) {
                if (valobj instanceof Short)
                    return;
                Short.parseShort(valobj.toString());
            } else if (p.getType() == ApiParamDataType.Date) {
                if (valobj instanceof Date)
                    return;
                DateUtils.tryParse(valobj.toString());
            }
        } catch (Exception e) {
            throw new ApiException("参数[" + p.getName() + "] 数据格式有误");
        }

    }

    private void checkParamItemRegex(CoreApiParam p, Map<String, Object> paramValues) throws Exception {
        Object valobj = paramValues.get(p.getName());
        if (valobj == null)
            return;
        // Regex and script checks are exclusive, since isCheck picks one of them.
        if (p.getIsCheck() == ApiParamCheckType.regex) {
            String val = valobj.toString();
            // String.matches needs the whole value to match, e.g. pattern \d+ rejects "12a"; a
            // null pattern skips the check.
            if (p.getRegex() != null && !val.matches(p.getRegex())) {
                throw new ApiException("参数[" + p.getName() + "] 数据格式有误");
            }
        }
    }

    /**
     * @param p, paramValues
     * @return void 返回类型
     * @Title: checkParamItemScript
     * @Description:验证传入的参数能不能通过执行返回为真的校验脚本
     */
    private void checkParamItemScript(CoreApiParam p, Map<String, Object> paramValues) throws Exception {
        Object valobj = paramValues.get(p.getName());
        if (valobj == null)
            return;
        // For script checks, the regex field holds the Groovy source, which is evaluated with the
        // full parameter map.
        if (p.getIsCheck() == ApiParamCheckType.script) {
            String script = p.getRegex();
            RetVo ret = Context.getInstance().scriptEngineService.evalGroovyScript(script, paramValues);
            // A false result rejects with the standard message; true or any result that is neither
            // Boolean nor String lets the value pass.
            if (ret.getObj() instanceof Boolean) {
                if (!((Boolean) ret.getObj()).booleanValue())
                    throw new ApiException("参数[" + p.getName() + "] 数据格式有误");
            }
            // A String result is taken as the error message itself, so a script can report its own
            // reason.
            if (ret.getObj() instanceof String) {
                throw new ApiException((String) ret.getObj());
            }
        }
    }

    /*
     *  （非 Javadoc） 
     * <p>Title: runApi</p> 
     * <p>Description: </p> 
     * @param url
     * @param params
     * @return 
     * @see com.quavora.api.service.CoreApiService#runApi(java.lang.String, java.util.Map) 
     */
    @Override
    public RetVo runApi(String url, Map<String, Object> params) throws Exception {
        // The bean is fetched from the context so the call goes through the Spring proxy; a direct
        // this.getApi call would bypass @Cacheable.
        CoreApiItem item = Context.getInstance().getBean(CoreApiServiceImpl.class).getApi(url);
        if (StringUtils.isNotEmpty(item.getScript())) {

            CoreApiOption options = item.getOptions();

            // When the options list rights, the caller must send a resId contained in that list; a
            // failure returns an ERROR result rather than throwing.
            if (options != null && options.getRight() != null && options.getRight().size() > 0) {
                String resId = (String) params.get("resId");
                if (StringUtils.isEmpty(resId) || !options.getRight().contains(resId)) {
                    return RetVo.getNewInstance(RetVo.retstate.ERROR, "无权限调用", null);
                }
            }

            String script = item.getScript();
            // Validation runs before initParams, so the user keys and the cxt and db objects are
            // never checked as parameters.
            checkParam(item, params);
            initParams(options, params);

            try {
                return Context.getInstance().scriptEngineService.evalGroovyScript(script, params);
            } finally {
                // Clears the DataSourceHolder selection whether the script returns or throws, so
                // the next work on this thread starts without it.
                DataSourceHolder.clearDb();
            }
        }
        // A path whose script is empty gives an ERROR result instead of an exception.
        return RetVo.getNewInstance(RetVo.retstate.ERROR, "API接口脚本为空", null);
    }

    /*
     *  （非 Javadoc） 
     * <p>Title: requireLogin</p> 
     * <p>Description: </p> 
     * @param url
     * @return 
     * @see com.quavora.api.service.CoreApiService#requireLogin(java.lang.String) 
     */
    @Override
    public Boolean requireLogin(String url) throws Exception {
        // Goes through the proxy for the same caching reason as runApi.
        CoreApiItem item = Context.getInstance().getBean(CoreApiServiceImpl.class).getApi(url);
        // Login is required unless the options explicitly set isLogin, so missing options count as
        // true.
        if (item.getOptions() == null || item.getOptions().getIsLogin()==null)
            return true;
        return item.getOptions().getIsLogin();
    }

    @Override
    public CoreApigl addEntity(CoreApigl entity) throws Exception {
        // Checked before the duplicate lookup, so a disabled system rejects even invalid input
        // with the same message.
        if (!enable)
            throw new ApiException("api修改功能已经关闭");
        String rwid = entity.getRWID();

        Map<String, Object> param = Maps.newHashMap();
        param.put("LUJ", entity.getLUJ());
        List<CoreApigl> apis = coreApiglMapper.selectList(param);
        // Any existing row with the same path blocks the insert, whatever its id.
        if (apis.size() > 0)
            throw new ApiException("路径:" + entity.getLUJ() + " 已经存在.");

        // A caller-supplied RWID is kept; only a blank one is replaced by a generated id.
        if (StringUtils.isBlank(rwid)) {
            rwid = UtilServiceImpl.getUUID();
            entity.setRWID(rwid);
        }
        String sysparentid = entity.getSYS_PARENTID();

        // A root's path is just its own id; a child's path is the parent's path plus "_" and its
        // id, e.g. parent "A_B" and id C give "A_B_C".
        if (StringUtils.isBlank(sysparentid)) {
            entity.setSYS_PARENTS(rwid);

        } else {
            // The parent row is read here, so it must already exist.
            CoreApigl parentEntity = coreApiglMapper.selectByPrimaryKey(sysparentid);
            entity.setSYS_PARENTS(parentEntity.getSYS_PARENTS() + "_" + rwid);
        }

        coreApiglMapper.insertSelective(entity);

        // Type code 4 marks an addition; this file uses 1 for modify, 2 for rollback and 3 for
        // delete.
        this.commit(entity, "新增API", 4);

        return entity;
    }

    @Override
    @CacheEvict(cacheNames = "apiCache", allEntries = true)
    public int modify(CoreApigl entity) throws Exception {
        if (!enable)
            throw new ApiException("api修改功能已经关闭");
        String parentid = entity.getSYS_PARENTID();
        String rwid = entity.getRWID();
        CoreApigl oldentity = super.getEntity(rwid);
        // A null old parent counts as "", and a null new parent means the parent is unchanged, so
        // no tree work runs.
        String oldparentid = oldentity.getSYS_PARENTID() == null ? "" : oldentity.getSYS_PARENTID();
        if (!(oldparentid.equals(parentid)) && parentid != null) {
            // A blank new parent makes the node a root, whose path is its own id.
            if (StringUtils.isBlank(parentid)) {
                entity.setSYS_PARENTS(rwid);

            } else {
                CoreApigl parentEntity = super.getEntity(parentid);
                entity.setSYS_PARENTS(parentEntity.getSYS_PARENTS() + "_" + rwid);
            }


            //子节点修改
            Map<String, Object> map = new HashMap<>(1);
            // Fetches the rows that the base findList returns for a SYS_PARENTS filter on this id,
            // to rebuild their paths.
            map.put("SYS_PARENTS", rwid);
            List<CoreApigl> dataList = super.findList(map);
            for (CoreApigl child : dataList) {
                // The node itself is skipped, since its new path was already set above.
                if (child.getRWID().equals(rwid)) {
                    continue;
                }
                String sysParents = child.getSYS_PARENTS();
                int position = sysParents.indexOf(rwid);
                // Takes the child's old path after the 32 characters that start at this id and
                // puts the node's new path in front; e.g. old "P_X_C" with X's new path "Q_X"
                // becomes "Q_X_C".
                sysParents = entity.getSYS_PARENTS() + sysParents.substring(position + 32, sysParents.length());
                child.setSYS_PARENTS(sysParents);
                coreApiglMapper.updateByPrimaryKeySelective(child);
            }
        }
        // A path change must not collide with any other row; a match with this node's own id is
        // allowed.
        if (entity.getLUJ() != null) {
            Map<String, Object> param = Maps.newHashMap();
            param.put("LUJ", entity.getLUJ());
            List<CoreApigl> apis = coreApiglMapper.selectList(param);
            if (apis.stream().anyMatch(api -> !api.getRWID().equals(rwid)))
                throw new ApiException("路径:" + entity.getLUJ() + " 已经存在.");
        }
        int ret = super.modify(entity);

        String commitDesc = "";
        if (StringUtils.isNotBlank(entity.getMIAOS()))
            commitDesc = entity.getMIAOS();
        else
            commitDesc = "API修改";
        // rollBack sets a MIAOS containing "API回滚到", which records this change as type 2 instead
        // of 1.
        if (commitDesc.contains("API回滚到"))
            commit(entity, commitDesc, 2);
        else
            commit(entity, commitDesc, 1);
        return ret;
    }

    /**
     * Evicts the cache so a deleted path stops resolving from a stale entry.
     */
    @CacheEvict(cacheNames = "apiCache", allEntries = true)
    public int removeById(String apiId) throws Exception {
        if (!enable)
            throw new ApiException("api修改功能已经关闭");
        CoreApigl api = coreApiglMapper.selectByPrimaryKey(apiId);
        // The snapshot is written before the delete, so the removed definition can later be
        // restored by rollBack.
        commit(api, "删除模型", 3);
        return coreApiglMapper.deleteByPrimaryKey(apiId);
    }

    @Override
    public int removeByIds(List<String> ids) throws Exception {

        int ret = 0;
        for (String id : ids) {
            // Each id is checked for children right before its own delete, so a later id with
            // children throws after earlier ones were removed; the exception leaves the
            // class-level transaction, which rolls back on any Exception.
            int count = coreApiglMapper.selectChildCountByPid(id);
            if (count > 0)
                throw new ApiException("选择的记录包包含有子节点，请先删除子节点再删除父节点！");

            // Called through the proxy so removeById's cache eviction and enable check apply.
            ret += Context.getInstance().getBean(CoreApiServiceImpl.class).removeById(id);
        }
        return ret;
    }

    @Override
    public void commit(CoreApigl coreApigl, String desc, Integer type) throws Exception {
        if (!enable)
            throw new ApiException("api修改功能已经关闭");
        CoreApibbgl version = new CoreApibbgl();
        UserVo user = Context.getInstance().securityService.getCurrentUser();
        // Needs a bound web request and a logged-in user, as both the client address and the
        // creator id are read from them.
        HttpServletRequest request = ((ServletRequestAttributes) RequestContextHolder.getRequestAttributes()).getRequest();

        version.setRWID(UtilServiceImpl.getUUID());
        // A description on the entity overrides the given one, so callers' texts only apply when
        // MIAOS is blank.
        if (StringUtils.isNotBlank(coreApigl.getMIAOS()))
            desc = coreApigl.getMIAOS();
        version.setBANBMS(desc);
        version.setMINGC(coreApigl.getMINGC());
        version.setAPIID(coreApigl.getRWID());
        // The whole entity, script included, is stored as JSON and gzipped; rollBack detects this
        // by the "JIEKNR" key.
        String neir = JSON.toJSONString(coreApigl);
        String zipContent = FileUitls.gzipStr(neir);
        version.setJIEKNR(zipContent);
        version.setIPDZ(WebUtils.getRemoteAddr(request));
        version.setSYS_CREATOR(user.getId());
        version.setBANBXW(type);
        version.setSYS_CREATETIME(new Date());
        coreApibbglMapper.insert(version);
    }

    /**
     * 版本回滚
     *
     * @param apiId
     * @param revisionId
     */
    @Override
    @CacheEvict(cacheNames = "apiCache", allEntries = true)
    public void rollBack(String apiId, String revisionId) throws Exception {
        if (!enable)
            throw new ApiException("api修改功能已经关闭");
        // The version row must exist, since its content is read without a null check.
        CoreApibbgl verApi = coreApibbglMapper.selectByPrimaryKey(revisionId);
        CoreApigl api = super.getEntity(apiId);
        CoreApigl tarApi = null;
        String nr = verApi.getJIEKNR();
        // Content without the "JIEKNR" key is taken to be gzipped and is unzipped; plain JSON is
        // used as is.
        if (!nr.contains("\"JIEKNR\":"))
            nr = FileUitls.unGzipStr(nr);
        Boolean isNew = false;
        // Full JSON snapshots restore every field; a missing RWID in the snapshot makes it
        // unusable.
        if (StringUtils.isNotBlank(nr) && nr.contains("\"JIEKNR\":")) {
            tarApi = JSON.parseObject(nr, CoreApigl.class);
            if (tarApi != null && StringUtils.isBlank(tarApi.getRWID()))
                throw new ApiException("错误API数据格式,无法回滚");
            // If the API has been deleted, a new entity is built and later inserted through
            // addEntity, which records type 4.
            if (api == null) {
                api = new CoreApigl();
                isNew = true;
            }
            // Commons BeanUtils takes the target first, so the snapshot's fields are copied onto
            // the current entity.
            BeanUtils.copyProperties(api, tarApi);
        } else if (StringUtils.isNotBlank(nr)) {
            if (api == null)
                throw new ApiException("错误API数据格式,无法回滚");
            api.setJIEKNR(nr);
        } else {
            throw new ApiException("错误API数据格式,无法回滚");
        }

        // The note holds the version time, id and description, and modify recognises its prefix to
        // record the change as a rollback.
        api.setMIAOS("API回滚到:" + DateUtils.format(verApi.getSYS_CREATETIME()) + "[" + revisionId + "][" + verApi.getBANBMS() + "]");
        if (isNew) {
            this.addEntity(api);
        } else {
            this.modify(api);
        }
    }

    @Override
    public RetPageVo getLogs(Map<String, Object> params) {
        // Maps the caller's keys to the column names the version mapper expects, e.g. apiId
        // becomes BIAODMXID and banbxw becomes BANBXW.
        Map<String, Object> param = Maps.newHashMap();
        param.put("BIAODMXID", params.get("apiId"));
        param.put("LIKEPARAM", params.get("likeParam"));
        param.put("BANBXW", params.get("banbxw"));
        param.put("page", params.get("page"));
        param.put("limit", params.get("limit"));
        param.put("FIELD", params.get("FIELD"));
        param.put("ORDER", params.get("ORDER"));
        param.put("SEARCHVALUE", params.get("SEARCHVALUE"));
        return RetPageVo.getNewInstance(RetVo.retstate.OK, null, coreApibbglMapper.selectList(param));
    }

    @Override
    public String getApiUrl(HttpServletRequest request) {
        String requestURI = request.getRequestURI();
        // Strips "<context>/apigl/run/" from the URI, e.g. context "/app" and URI
        // "/app/apigl/run/user/list" give "user/list", the key that getApi looks up.
        String runPrefix = String.format("%s/apigl/run/", request.getContextPath());
        return requestURI.replaceAll(runPrefix, "");
    }
}
