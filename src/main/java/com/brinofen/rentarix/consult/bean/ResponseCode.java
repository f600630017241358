/*
 * Read-only server reply: code, exception message, update time and preHandleOrderId, all strings
 * with no setters.
 */
package com.brinofen.rentarix.consult.bean;

/**
 * 服务器返回码（Gson）
 */
public class ResponseCode {

	private String code;
	private String exception;
	private String updateTime;
	private String preHandleOrderId;

	public String getCode() {
		return code;
	}

	public String getException() {
		return exception;
	}

	public String getUpdateTime() {
		return updateTime;
	}

	public String getPreHandleOrderId() {
		return preHandleOrderId;
	}
}
