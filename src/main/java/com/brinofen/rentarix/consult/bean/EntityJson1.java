/*
 * Serializable base with two Strings, a result code and an exception message, each with a getter
 * and setter.
 */
package com.brinofen.rentarix.consult.bean;

import java.io.Serializable;

/**
 * Gson解析的返回实体基类：返回码和异常信息
 */
public class EntityJson1 implements Serializable {

	private static final long serialVersionUID = 1L;
	private String code;
	private String exception;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getException() {
		return exception;
	}

	public void setException(String exception) {
		this.exception = exception;
	}

}
