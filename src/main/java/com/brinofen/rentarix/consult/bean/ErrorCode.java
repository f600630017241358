/*
 * Holds a code and a message; only the message has a getter.
 */
package com.brinofen.rentarix.consult.bean;

/**
 * 服务器返回的错误信息（Gson）
 */
public class ErrorCode {

	private String code;
	private String message;

	public String getMessage() {
		return message;
	}
}
