/*
 * Hands out one lazily created ProtocolHandler per protocol. Being synchronized, concurrent first
 * calls still share a single instance. Any value other than 1 gets the HTTP handler; for example,
 * 5 gets HTTP.
 */
package com.brinofen.rentarix.core.net;

/**
 * <p>Description: 按请求协议取网络处理器</p>
 */
public final class Connection {

	public static final int HTTP = 0;
	public static final int HTTPS = 1;

	private static ProtocolHandler httpHandler;
	private static ProtocolHandler httpsHandler;

	private Connection() {
	}

	/**
	 * @param protocol 0 HTTP, 1 HTTPS
	 */
	public static synchronized ProtocolHandler getProtocolHandler(int protocol) {
		if (protocol == HTTPS) {
			if (httpsHandler == null) {
				httpsHandler = new ProtocolHandler(HTTPS);
			}
			return httpsHandler;
		}
		if (httpHandler == null) {
			httpHandler = new ProtocolHandler(HTTP);
		}
		return httpHandler;
	}
}
