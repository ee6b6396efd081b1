/*
 * Builds single-table SQL with JSqlParser and runs it through an ApiDBContext. key, where, columns
 * and orderBy set state and return the instance for chaining. list, count, update and delete
 * render a statement from that state, binding values as :tblParamN named parameters. Each where or
 * key(name, value) call replaces both the condition and its bound values; insert builds its own
 * parameters.
 */
package com.quavora.api.service;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.quavora.api.exception.ApiException;

import java.io.StringReader;
import java.util.List;
import java.util.Map;

import net.sf.jsqlparser.JSQLParserException;
import net.sf.jsqlparser.expression.BinaryExpression;
import net.sf.jsqlparser.expression.Expression;
import net.sf.jsqlparser.expression.JdbcNamedParameter;
import net.sf.jsqlparser.expression.LongValue;
import net.sf.jsqlparser.expression.NullValue;
import net.sf.jsqlparser.expression.operators.conditional.AndExpression;
import net.sf.jsqlparser.expression.operators.relational.EqualsTo;
import net.sf.jsqlparser.expression.operators.relational.ExpressionList;
import net.sf.jsqlparser.parser.CCJSqlParserManager;
import net.sf.jsqlparser.parser.CCJSqlParserUtil;
import net.sf.jsqlparser.schema.Column;
import net.sf.jsqlparser.statement.delete.Delete;
import net.sf.jsqlparser.statement.insert.Insert;
import net.sf.jsqlparser.statement.select.AllColumns;
import net.sf.jsqlparser.statement.select.OrderByElement;
import net.sf.jsqlparser.statement.select.PlainSelect;
import net.sf.jsqlparser.statement.select.Select;
import net.sf.jsqlparser.statement.select.SelectExpressionItem;
import net.sf.jsqlparser.statement.select.SelectItem;
import net.sf.jsqlparser.statement.update.Update;

public class Table {
	ApiDBContext cxt;
	String tableName; 
	/**
	 * Current WHERE condition; null renders no WHERE clause in list, count, update and delete.
	 */
	Expression where;
	List<String>  keys = Lists.newArrayList();
	Map<String,Object> keysValues = Maps.newHashMap();
	/**
	 * Values bound by the current where condition, named tblParam0, tblParam1 and so on in binding
	 * order.
	 */
	Map<String,Object> bindValues = Maps.newHashMap();
	/* ----------select fields---开始---------------- */
	List<OrderByElement>  orders = Lists.newArrayList();
	/**
	 * Select items here and ORDER BY entries in orders accumulate across calls and are never
	 * cleared.
	 */
	List<SelectItem> columns = Lists.newArrayList();
	/* ----------select fields---结束---------------- */
	

	public Table(ApiDBContext cxt,String tableName) {
		this.tableName = tableName;
		this.cxt = cxt;
	}

	
	public String getTableName() {
		return tableName;
	}


	public void setTableName(String tableName) {
		this.tableName = tableName;
	}


	public Table key(String fieldName) {
		if(!keys.contains(fieldName)) {
			keys.add(fieldName);
		}
		return this;
	}
	
	public Table key(String fieldName,Object value) {
		key(fieldName);
		// Clears earlier bindings so the single equality becomes the whole condition: key("ID", 7)
		// gives ID = :tblParam0 with tblParam0=7.
		bindValues.clear();
		BinaryExpression expr = new EqualsTo();
		expr.setLeftExpression(new Column(fieldName));
        expr.setRightExpression(bindValue(bindValues, value));
        where = expr;
        return this;
    }
	
	
	public Table columns(List<String> columns) {
		for(String col: columns) {	
			SelectExpressionItem si = new SelectExpressionItem();
			// Each name is wrapped in its own select item in the order given, after any items from
			// earlier calls.
			si.setExpression(new LongValue(col));
			this.columns.add(si);
		}
		return this;
	}
	

    public Table where(final Map<String, Object> values) {
        final List<Expression> andExpressions = Lists.newArrayList();
        bindValues.clear();
        for(String key :values.keySet()) {
        	final Object val = values.get(key);
        	// Null values are skipped and the rest are joined left to right with AND: {A:1,
        	// B:null, C:3} gives A = :tblParam0 AND C = :tblParam1, in the map's iteration order.
        	// An empty or all-null map leaves where null.
        	if(val != null) {
        		final BinaryExpression expr = new EqualsTo();
                expr.setLeftExpression(new Column(key));
                expr.setRightExpression(bindValue(bindValues, val));
                andExpressions.add(expr);
        	}
        }
        Expression o = null;
        for (Expression condition : andExpressions) {
            if (o == null) {
                o = condition;
            } else {
                o = new AndExpression(o, condition);
            }
        }
        where = o;
        return this;
    }

    
    public Table where(String expression) throws JSQLParserException {
    	// 将 #{name} 占位符转换为 :name 形式
    	if(expression.contains("#{")) {
    		// Turns 'NAME = #{name}' into 'NAME = :name'; every closing brace in the expression is
    		// removed.
    		expression = expression.replaceAll("#\\{", ":").replaceAll("\\}","");
    	}
		where = CCJSqlParserUtil.parseCondExpression(expression,true);
		// No values are bound here, so the named parameters must come from the context's base
		// parameters.
		bindValues.clear();
        return this;
    }
    
    public Integer update(Map<String, Object> values) throws Exception {
    	Update update = new Update();
    	update.setTable(new net.sf.jsqlparser.schema.Table(tableName));
        List<Column> columns = Lists.newArrayList();
        List<Expression> upExprs = Lists.newArrayList();
        // Copying the where bindings first makes the SET values continue the numbering: with
        // tblParam0 from the where, two set values become tblParam1 and tblParam2. Null values are
        // left out of the SET list.
        Map<String,Object> params = Maps.newHashMap(bindValues);
        for(String col : values.keySet()) {
        	Object val = values.get(col);
        	if(val != null) {
        		Column column = new Column();
        		column.setColumnName(col);
        		columns.add(column);
        		upExprs.add(bindValue(params, val));
        	}
        }
        update.setExpressions(upExprs);
        update.setColumns(columns);
        update.setWhere(where);
        String sql = update.toString();
        return cxt.update(sql, params);
    }
    
    public Integer count() throws Exception {
    	if(getTableName()==null) {
    		throw new ApiException("表名不允许为空");
    	}
    	CCJSqlParserManager parserManager = new CCJSqlParserManager();
        final Select select = (Select) parserManager.parse(new StringReader("SELECT COUNT(1) FROM " + this.getTableName()));
        final PlainSelect selectBody = (PlainSelect) select.getSelectBody();
        selectBody.setWhere(where);
        // The template is parsed from text, then given the current where; ORDER BY is set to null
        // so none is rendered.
        selectBody.setOrderByElements(null);
        String sql = selectBody.toString();
		// The single value is read as a Number, so any numeric type the driver returns gives an
		// int count.
		return ((Number) cxt.selectOne(sql, Maps.newHashMap(bindValues))).intValue();
    }
    
    /**
     * 排序
     * @param sorts
     * @return
     * @throws ApiException 
     */
	public Table orderBy(Map<String, String> sorts) throws ApiException {
		if(getTableName()==null) {
    		throw new ApiException("表名不允许为空");
    	}
		for(String col: sorts.keySet()) {
			String direction = sorts.get(col);
        	OrderByElement order = new OrderByElement();
        	// A null direction or any casing of 'asc' sorts ascending; every other value, such as
        	// 'desc', sorts descending.
        	order.setAsc(direction==null || direction.equalsIgnoreCase("asc"));
        	order.setExpression(new Column(col));
        	orders.add(order);
        }
		return this;
	}
	
	public List<Map<String,Object>> list() throws Exception {
		if(getTableName()==null) {
    		throw new ApiException("表名不允许为空");
    	}
        Select select = new Select();
        PlainSelect selectBody = new PlainSelect();
        select.setSelectBody(selectBody);
    	selectBody.setWhere(where);
    	selectBody.setFromItem(new net.sf.jsqlparser.schema.Table(getTableName()));
    	selectBody.setOrderByElements(this.orders);
    	if(this.columns.size()>0) {
    		selectBody.setSelectItems(this.columns);
    	}else {
    		// With no chosen columns, AllColumns (*) is added to the field itself, so it stays for
    		// later list() calls on this Table.
    		columns.add(new AllColumns());
    		selectBody.setSelectItems(this.columns);
    	}
    	String sql = selectBody.toString();
    	return cxt.select(sql, Maps.newHashMap(bindValues));
	}

	
	/**
	 * 插入多条规则要一样
	 * @param rows
	 * @return
	 * @throws Exception 
	 */
	public Integer insert(List<Map<String,Object>> rows) throws Exception {
		Integer effectCount = 0 ;
		// Each row becomes its own INSERT and the affected counts are summed; an empty list
		// returns 0.
		for(Map<String,Object> row : rows) {
			effectCount += insert(row);
		}
		return effectCount;
	}
	
	/**
	 * 插入一条数据
	 * @param values
	 * @return
	 * @throws Exception 
	 */
	public Integer insert(Map<String,Object> values) throws Exception {
		Insert insert = new Insert();
		insert.setTable(new net.sf.jsqlparser.schema.Table(getTableName()));
		List<Column> columns = Lists.newArrayList();
		ExpressionList expressionList = new ExpressionList();
		List<Expression> expressions = Lists.newArrayList();
		Map<String,Object> params = Maps.newHashMap();
		for(String col :  values.keySet()) {
			Column column = new Column(new net.sf.jsqlparser.schema.Table(getTableName()),col);	
			columns.add(column);
			final Object val = values.get(col);
			// Non-null values are bound; a null becomes a literal NULL from
			// getColumnValueExpression. Example: {A:1, B:null} on T gives columns T.A, T.B with
			// values :tblParam0, NULL.
			expressions.add(val != null ? bindValue(params, val) : getColumnValueExpression(col,val));
		}
		expressionList.setExpressions(expressions);
		insert.setColumns(columns);
		insert.setItemsList(expressionList);
		String sql = insert.toString();
		return cxt.update(sql, params);
	}

	private Expression bindValue(Map<String,Object> target, Object val) {
		// Names come from the target's current size, so they stay unique only while every entry in
		// it was added here: an empty map yields tblParam0, then tblParam1.
		String name = "tblParam" + target.size();
		target.put(name, val);
		return new JdbcNamedParameter(name);
	}
	private Expression getColumnValueExpression(String column, Object val) {
		if(val != null) {
			return new LongValue(val.toString());
		}
		return new NullValue(); 
	}

	public Integer delete() throws Exception {
		if(getTableName()==null) {
    		throw new ApiException("表名不允许为空");
    	}
		Delete delete = new Delete();
		delete.setTable(new net.sf.jsqlparser.schema.Table(getTableName()));
		// With no where set, the statement has no WHERE clause and removes every row of the table.
		delete.setWhere(where);
        String sql = delete.toString();
        return cxt.update(sql, Maps.newHashMap(bindValues));
	}
	
}
