/*
 * Checked exception for an error reply from the server. Besides the message, it can hold the
 * server's own error code as a string. Only the message-and-code constructor or setServerCode sets
 * that code; with any other constructor, getServerCode returns null.
 */
package com.brinofen.rentarix.core.tools;

/**
 * <p>
 * Description: 服务器应答异常
 * </p>
 */
public class ServerException extends Exception {

	private static final long serialVersionUID = 4157452768470757816L;
	private String serverCode;

	public ServerException() {
	}

	public ServerException(String detailMessage) {
		super(detailMessage);
	}
	
	public ServerException(String detailMessage, String serverCode) {
		super(detailMessage);
		
		this.serverCode = serverCode;
	}

	public ServerException(Throwable throwable) {
		super(throwable);
	}

	public ServerException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}

	/**
	 * @return the serverCode
	 */
	public String getServerCode() {
		return serverCode;
	}

	/**
	 * @param serverCode the serverCode to set
	 */
	public void setServerCode(String serverCode) {
		this.serverCode = serverCode;
	}
	
}
