/*
 * Holds a parsed response object plus a response code and description; only setters are exposed,
 * and release clears all three fields to null.
 */
package com.brinofen.rentarix.consult.http.bean;

/**
 * 请求结果：解析出的对象，失败时的返回码和描述
 */
public class SCResult {

	private Object object;
	private String respCode;
	private String respDesc;

	public void setObject(Object object) {
		this.object = object;
	}

	public void setRespCode(String respCode) {
		this.respCode = respCode;
	}

	public void setRespDesc(String respDesc) {
		this.respDesc = respDesc;
	}

	/**
	 * 请求结束，释放结果
	 */
	public void release() {
		object = null;
		respCode = null;
		respDesc = null;
	}
}
