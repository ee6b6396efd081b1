/*
 * Carries the outcome of a call as a state, a message and a value. Subclasses such as RetPageVo
 * use fill to set the same three fields on their own instance. toString gives the JSON that
 * filters write to the response.
 */
package com.quavora.z1.core.base;

import com.alibaba.fastjson.JSON;

/**
 * The answer of a call: its state, a message and the value.
 */
public class RetVo {

	public enum retstate {
		OK, ERROR
	}

	private retstate state;

	private String msg;

	private Object obj;

	public static RetVo getNewInstance(retstate state, String msg, Object obj) {
		return fill(new RetVo(), state, msg, obj);
	}

	/**
	 * Generic so that RetPageVo.getNewInstance gets a RetPageVo back without a cast.
	 */
	protected static <R extends RetVo> R fill(R ret, retstate state, String msg, Object obj) {
		ret.setState(state);
		ret.setMsg(msg);
		ret.setObj(obj);
		return ret;
	}

	public retstate getState() {
		return state;
	}

	public void setState(retstate state) {
		this.state = state;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public Object getObj() {
		return obj;
	}

	public void setObj(Object obj) {
		this.obj = obj;
	}

	/**
	 * The JSON of this answer.
	 */
	@Override
	public String toString() {
		return JSON.toJSONString(this);
	}
}
