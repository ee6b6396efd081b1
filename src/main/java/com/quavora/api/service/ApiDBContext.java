/*
 * Gives API scripts a database facade: each query, update, insert and execute call fetches the
 * SqlExecutor bean from the application Context and runs the SQL with a parameter map. The map
 * given to the constructor serves as base parameters. The overloads taking extra variants copy it
 * into a fresh map and lay the variants over it, leaving the base map itself unchanged. use()
 * switches the named data source through DataSourceHolder, and table() builds a Table bound to
 * this context.
 */
package com.quavora.api.service;

import com.google.common.collect.Maps;
import com.quavora.api.exception.ApiException;
import com.quavora.boot.configuration.dbs.DataSourceHolder;
import com.quavora.boot.configuration.dbs.DynamicRoutingDataSource;
import com.quavora.z1.core.context.Context;
import com.quavora.z1.core.util.SqlExecutor;

import java.util.List;
import java.util.Map;

/**
 * Api数据库接口
 */
public class ApiDBContext {
    
    /**
     * Base parameters sent with each statement; the constructor and setParams replace the whole
     * map rather than merging into it.
     */
    private Map<String,Object> params = Maps.newHashMap();
    
 
    
    /**
     * The given map is kept by reference, not copied; the merging overloads call putAll on it, so
     * it must not be null.
     */
    public ApiDBContext(Map<String,Object> params) {
        this.params = params;
    }
    
    /**
     * 切换数据源
     * @param dbName
     * @throws ApiException 
     */
    public void use(String dbName) throws ApiException {
        // Fails first when no routing data sources are registered at all, then when the requested
        // name is not among them, so the holder is only set to a registered name.
        if(DynamicRoutingDataSource.dbs == null || DynamicRoutingDataSource.dbs.size()==0) {
            throw new ApiException("未配置多数据源,无法使用use函数.");
        }
        
        if(!DynamicRoutingDataSource.dbs.containsKey(dbName)) {
            throw new ApiException("不存在的数据源["+dbName+"]");
        }
        DataSourceHolder.setDbName(dbName);
    }
    
    /**
     * 执行器
     * @return
     * @throws Exception 
     */
    public SqlExecutor getExecutor() throws Exception {
        // The bean is looked up on each call; no executor is stored in this object.
        return Context.getInstance().getBean(SqlExecutor.class);
    }
    

    /**
     * 数据表达抽象
     * @param tableName
     * @return
     */
    public Table table(String tableName) {
        return new Table(this, tableName);
    }

    
    public void setParams(Map<String, Object> params) {
        this.params = params;
    }
    
    
    /**
     * 查询所有结果
     * @param sql
     * @return
     * @throws Exception 
     */
    public List<Map<String,Object>> select(String sql) throws Exception {
        SqlExecutor sqlExecutor = getExecutor();
        return sqlExecutor.selectList(sql, this.params);
    }
    
    /**
     *  查询所有结果
     * @param sql
     * @param variants
     * @return
     * @throws Exception
     */
    public List<Map<String,Object>> select(String sql,Map<String,Object> variants) throws Exception {
        SqlExecutor sqlExecutor = getExecutor();
        Map<String ,Object> params = Maps.newHashMap();
        // Variants are copied after the base map, so a shared key takes the variant's value: base
        // {id:1} with variants {id:2} sends id=2.
        params.putAll(this.params);//放参数
        params.putAll(variants);//放查询额外参数
        return sqlExecutor.selectList(sql, params);
    }
    
    /**
     * 查询一个结果返回第一行第一列
     * @param sql
     * @return
     * @throws Exception 
     */
    public Object selectOne(String sql)  throws Exception{
        SqlExecutor sqlExecutor = getExecutor();
        // Asks the executor for the first row's first column as a plain Object; callers cast it,
        // as Table.count does to Number.
        return sqlExecutor.selectOneResult(sql, Object.class, this.params);
    }
    
    /**
     * 查询一个结果返回第一行第一列
     * @param sql
     * @param variants
     * @return
     * @throws Exception 
     */
    public Object selectOne(String sql,Map<String,Object> variants) throws Exception {
        SqlExecutor sqlExecutor = getExecutor();
        Map<String ,Object> params = Maps.newHashMap();
        params.putAll(this.params);
        params.putAll(variants);
        return sqlExecutor.selectOneResult(sql, Object.class, params);
    }
    
    /**
     * 更新数据
     * @param sql
     * @param variants
     * @return
     * @throws Exception 
     */
    public Integer update(String sql,Map<String,Object> variants) throws Exception {
    	SqlExecutor sqlExecutor = getExecutor();
    	Map<String ,Object> params = Maps.newHashMap();
    	params.putAll(this.params);
    	params.putAll(variants);
    	return sqlExecutor.update(sql, params);
    }
    /**
     * 更新数据
     * @param sql
     * @return
     * @throws Exception 
     */
    public Integer update(String sql) throws Exception {
    	SqlExecutor sqlExecutor = getExecutor();
    	return sqlExecutor.update(sql, this.params);
    }
    
    /**
     * 插入一条数据
     * @param sql
     * @param variants
     * @return
     * @throws Exception 
     */
    public Integer insert(String sql,Map<String,Object> variants) throws Exception {
    	SqlExecutor sqlExecutor = getExecutor();
    	Map<String ,Object> params = Maps.newHashMap();
    	params.putAll(this.params);
    	params.putAll(variants);
    	// Inserts go through the executor's update method, the same path as update().
    	return sqlExecutor.update(sql, params);
    }
    
    /**
     * 插入一条数据
     * @param sql
     * @return
     * @throws Exception 
     */
    public Integer insert(String sql) throws Exception {
    	SqlExecutor sqlExecutor = getExecutor();
    	return sqlExecutor.update(sql, this.params);
    }
    /**
     * 无结果执行
     * @param sql
     * @param variants
     * @return
     * @throws Exception
     */
    public Integer execNoResult(String sql,Map<String,Object> variants) throws Exception {
        SqlExecutor sqlExecutor = getExecutor();
        Map<String ,Object> params = Maps.newHashMap();
        params.putAll(this.params);
        params.putAll(variants);
        return sqlExecutor.execNoResult(sql, params);
    }
    
    public Integer execNoResult(String sql)  throws Exception{
        // Passes the base map as the variants, so the merge copies it onto itself and sends the
        // base parameters unchanged.
        return execNoResult(sql,this.params);
    }
    
    /**
     * 有结果执行
     * @param sql
     * @param variants
     * @param resultType
     * @return
     * @throws Exception
     */
    public <T> List<T> execWithResutl(String sql,Map<String,Object> variants,Class<?> resultType) throws Exception{
        SqlExecutor sqlExecutor = getExecutor();
        Map<String ,Object> params = Maps.newHashMap();
        params.putAll(this.params);
        params.putAll(variants);
        // The resultType decides what element type the executor builds; the cast to List<T> is
        // unchecked, so a mismatched T only fails when an element is used.
        return (List<T>) sqlExecutor.execWithResult(sql, params, resultType);
    }
    
    public List<Object> execWithResutl(String sql,Map<String,Object> variants) throws Exception{
        // Defaults each result row to a Map.
        return execWithResutl(sql, variants,Map.class);
    }
    
    public List<Object> execWithResutl(String sql)  throws Exception{
        // Uses an empty variant map, so only the base parameters are bound.
        return execWithResutl(sql, Maps.newHashMap());
    }

    
   
}
