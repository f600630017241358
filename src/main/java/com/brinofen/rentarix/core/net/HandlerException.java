/*
 * Checked exception built from either a detail message or an underlying cause, so callers must
 * catch or declare it.
 */
package com.brinofen.rentarix.core.net;

/**
 * <p>Description: 网络请求处理异常</p>
 */
public class HandlerException extends Exception {

	private static final long serialVersionUID = 6510482386937245027L;

	public HandlerException(String detailMessage) {
		super(detailMessage);
	}

	public HandlerException(Throwable throwable) {
		super(throwable);
	}

}
