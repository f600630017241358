/*
 * Unchecked exception that carries only a message.
 */
package com.brinofen.rentarix.ui.im.utils;

/**
 * 图片超过允许的大小
 */
public class ChattingSizeException extends RuntimeException {

	private static final long serialVersionUID = 4130627893541233718L;

	public ChattingSizeException(String message) {
		super(message);
	}
}
