/*
 * Checked exception for a failure while splitting packets. It offers the four standard Exception
 * constructor forms and has no fields of its own.
 */
package com.brinofen.rentarix.core.tools;

/**
 * 
 * <p>Description: 分包异常</p> 
 */
public class SplitPackException extends Exception {

	private static final long serialVersionUID = -7768611328135655168L;

	public SplitPackException() {
	}

	public SplitPackException(String detailMessage) {
		super(detailMessage);
	}

	public SplitPackException(Throwable throwable) {
		super(throwable);
	}

	public SplitPackException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}

}
