/*
 * Sends HTTP requests over HttpURLConnection and turns the responses into results. One handle
 * method uses the Resource's own request method, writes its request properties as headers and its
 * Request_Body entry as a fixed-length body, requires status 200, and hands the response stream to
 * the resource's parser. The other handle method GETs a url into a byte array and reports read
 * progress. Both open connections through openConnection, wrap other exceptions in
 * HandlerException, and disconnect in finally.
 */
package com.brinofen.rentarix.core.net;

import com.brinofen.rentarix.core.ReadDataListener;
import com.brinofen.rentarix.core.Resource;
import com.brinofen.rentarix.core.parser.Parser;
import com.brinofen.rentarix.model.Document;
import com.brinofen.rentarix.utils.LogUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * <p>Description: HTTP/HTTPS 请求处理：提交请求报文，把应答流交给请求的解析器</p>
 */
public class ProtocolHandler {

	public static final String TAG = "ProtocolHandler";

	/**
	 * Connect and read timeouts in milliseconds, set on each connection by openConnection.
	 */
	public static final int CONNECT_TIMEOUT = 10000;
	public static final int READ_TIMEOUT = 60000;

	/**
	 * When it equals Connection.HTTPS, openConnection refuses urls whose scheme is not https.
	 */
	private final int protocol;

	ProtocolHandler(int protocol) {
		this.protocol = protocol;
	}

	/**
	 * POST the resource's body and headers to its url, then parse the response.
	 *
	 * @return the Document made by the resource's parser
	 * @throws HandlerException if the request fails or the response can't be parsed
	 */
	public Document handle(Resource res) throws HandlerException {
		// Cancellation is checked only here, before connecting; this method does not check it
		// again once the request is under way.
		if (res.isCancelled()) {
			throw new HandlerException("[" + res.getRequestKey() + "] request cancelled.");
		}
		Parser parser = res.getParser();
		// A missing parser is rejected before any network traffic.
		if (parser == null) {
			throw new HandlerException("[" + res.getRequestKey() + "] no parser for the response.");
		}

		HttpURLConnection connection = null;
		try {
			connection = openConnection(res.getUrl());
			connection.setRequestMethod(res.getRequestMethod());
			connection.setDoOutput(true);

			// Stays empty when there are no properties or no Request_Body entry, so a zero-length
			// body is still written.
			byte[] body = new byte[0];
			HashMap<String, Object> properties = res.getRequestProperties();
			if (properties != null) {
				for (Map.Entry<String, Object> entry : properties.entrySet()) {
					Object value = entry.getValue();
					if (Resource.Request_Body.equals(entry.getKey())) {
						// The Request_Body entry becomes the body rather than a header: a byte
						// array is sent as it is, and anything else is sent as its String.valueOf
						// text in UTF-8.
						body = (value instanceof byte[]) ? (byte[]) value : String.valueOf(value).getBytes("UTF-8");
					} else {
						connection.setRequestProperty(entry.getKey(), String.valueOf(value));
					}
				}
			}
			// XML body (REST, contacts backup) or JSON body
			connection.setRequestProperty("Content-Type", (body.length > 0 && body[0] == '<')
					? "application/xml;charset=utf-8" : "application/json;charset=utf-8");
			LogUtil.d(TAG, "[" + res.getRequestKey() + "] " + res.getRequestMethod() + " " + res.getUrl());

			// Fixed-length mode sends a Content-Length equal to the body size and streams without
			// buffering. It must be set before getOutputStream.
			connection.setFixedLengthStreamingMode(body.length);
			OutputStream out = connection.getOutputStream();
			out.write(body);
			out.flush();
			out.close();

			// Any status other than 200 is thrown with its code, including other 2xx codes such as
			// 204.
			int code = connection.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK) {
				throw new HandlerException("[" + res.getRequestKey() + "] http response code " + code);
			}
			// Stored on the resource before parsing; it is -1 when the server sends no length.
			res.setContentLength(connection.getContentLength());

			InputStream in = connection.getInputStream();
			try {
				// The parser reads the stream, and the stream is closed here whether the parser
				// returns or throws.
				return parser.doParser(res, in);
			} finally {
				in.close();
			}
		} catch (HandlerException e) {
			// Rethrown unchanged so the generic catch below does not wrap it a second time.
			throw e;
		} catch (Exception e) {
			LogUtil.e(TAG, "[" + res.getRequestKey() + "] " + e);
			// Other failures, such as I/O errors, a malformed url or a non-HTTP scheme failing the
			// cast in openConnection, are logged and wrapped.
			throw new HandlerException(e);
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	/**
	 * Obtain the data of the given url.
	 *
	 * @param listener notified of the bytes read, may be null
	 */
	public byte[] handle(String url, ReadDataListener listener) throws HandlerException {
		HttpURLConnection connection = null;
		try {
			connection = openConnection(url);
			connection.setRequestMethod("GET");
			int code = connection.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK) {
				throw new HandlerException("http response code " + code + " from " + url);
			}
			// -1 when the length is unknown, and it is passed to the listener unchanged.
			int total = connection.getContentLength();
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			try {
				byte[] buffer = new byte[4096];
				int read = 0;
				int len;
				// If every read fills the buffer, a 10000-byte body reports 4096, 8192, then
				// 10000; reads can return fewer bytes.
				while ((len = in.read(buffer)) != -1) {
					out.write(buffer, 0, len);
					read += len;
					if (listener != null) {
						listener.notifyByteProgress(read, total);
					}
				}
			} finally {
				in.close();
			}
			if (listener != null) {
				// Reached only after the whole body was read; on a failure the listener gets no
				// onComplete.
				listener.onComplete();
			}
			return out.toByteArray();
		} catch (HandlerException e) {
			throw e;
		} catch (Exception e) {
			LogUtil.e(TAG, url + " " + e);
			throw new HandlerException(e);
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	private HttpURLConnection openConnection(String url) throws IOException, HandlerException {
		URL u = new URL(url);
		if (protocol == Connection.HTTPS && !"https".equalsIgnoreCase(u.getProtocol())) {
			throw new HandlerException("not an https url: " + url);
		}
		HttpURLConnection connection = (HttpURLConnection) u.openConnection();
		connection.setConnectTimeout(CONNECT_TIMEOUT);
		connection.setReadTimeout(READ_TIMEOUT);
		connection.setUseCaches(false);
		connection.setDoInput(true);
		return connection;
	}
}
