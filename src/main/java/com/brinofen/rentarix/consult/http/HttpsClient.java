/*
 * Sends one request synchronously over HttpURLConnection and reports the outcome to the request's
 * callback. Both post and get go through execute, which builds the URL from the request's server
 * and address and encodes the parameter map as a form string, sent as the body for POST and as the
 * query for GET. It optionally adds Date and Authorization headers and reads the whole body as
 * UTF-8. The result is recorded on the request itself through setError and setContent before the
 * callback fires. The calling thread blocks for up to the connect and read timeouts.
 */
package com.brinofen.rentarix.consult.http;

import com.brinofen.phone.core.voice.util.VoiceUtil;
import com.brinofen.rentarix.consult.bean.SCRequest;
import com.brinofen.rentarix.consult.cb.HttpResponse;
import com.brinofen.rentarix.model.ClientAuthInfo;
import com.brinofen.rentarix.utils.DateUtil;
import com.brinofen.rentarix.utils.Global;
import com.brinofen.rentarix.utils.LogUtil;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * 会诊服务器的HTTPS请求：POST表单 / GET查询串，应答交给请求的回调
 */
public class HttpsClient {

	private static final String TAG = "HttpsClient";

	public static final int CONNECT_TIMEOUT = 10000;
	public static final int READ_TIMEOUT = 30000;

	private static HttpsClient instance = null;

	private HttpsClient() {
	}

	public static synchronized HttpsClient getInstance() {
		if (instance == null) {
			instance = new HttpsClient();
		}
		return instance;
	}

	/**
	 * POST请求，参数按表单提交
	 */
	public void post(SCRequest request) {
		execute(request, true);
	}

	/**
	 * GET请求，参数拼在地址后
	 */
	public void get(SCRequest request) {
		execute(request, false);
	}

	private void execute(SCRequest request, boolean isPost) {
		HttpResponse cb = request.getCb();
		String content = null;
		HttpURLConnection conn = null;
		try {
			String params = buildParams(request.getParams());
			String url = buildUrl(request);
			if (!isPost && params.length() > 0) {
				// Uses '&' when the address already carries a query, e.g. "list?page=1" plus
				// "id=7" becomes "list?page=1&id=7".
				url += (url.indexOf('?') == -1 ? "?" : "&") + params;
			}
			LogUtil.d(TAG, (isPost ? "POST " : "GET ") + url);
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(CONNECT_TIMEOUT);
			conn.setReadTimeout(READ_TIMEOUT);
			conn.setUseCaches(false);
			conn.setDoInput(true);
			if (request.isAddHeader()) {
				addHeader(conn);
			}
			if (isPost) {
				byte[] body = params.getBytes("UTF-8");
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=utf-8");
				// Fixed-length streaming announces the length up front, so the body is encoded
				// before this call and exactly that many bytes are written.
				conn.setFixedLengthStreamingMode(body.length);
				OutputStream out = conn.getOutputStream();
				out.write(body);
				out.flush();
				out.close();
			} else {
				conn.setRequestMethod("GET");
			}
			int code = conn.getResponseCode();
			// Non-2xx codes become an exception so they share the failure path, e.g. 404 gives
			// onError("http response code 404").
			if (code < 200 || code >= 300) {
				throw new Exception("http response code " + code);
			}
			content = read(conn.getInputStream());
		} catch (Exception e) {
			// Any failure in building, connecting or reading marks the request FAIL and returns
			// before the success handling; the finally block still disconnects.
			LogUtil.e(TAG, request.getAddress() + " " + e);
			request.setError(SCRequest.RESULT.FAIL);
			if (cb != null) {
				cb.onError(reason(e));
			}
			return;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}

		// Reached only after a 2xx response was fully read; content is stored before onSuccess so
		// the callback can read it from the request.
		request.setError(SCRequest.RESULT.SUCCESS);
		request.setContent(content);
		if (cb != null) {
			// An exception thrown by the success callback is reported to the same callback's
			// onError, so one request can see both onSuccess and onError.
			try {
				cb.onSuccess(request);
			} catch (Exception e) {
				e.printStackTrace();
				cb.onError(reason(e));
			}
		}
	}

	/**
	 * 完整地址直接用，否则拼在服务器地址后；没有协议头时按请求的协议补上（默认HTTPS）
	 */
	private String buildUrl(SCRequest request) {
		String address = request.getAddress();
		String url = address;
		// Addresses not starting with "http" are treated as paths and appended to getServer(); a
		// null address yields the server alone.
		if (address == null || !address.startsWith("http")) {
			url = request.getServer() + (address == null ? "" : address);
		}
		if (!url.startsWith("http://") && !url.startsWith("https://")) {
			url = (request.getHttp_protol() == SCRequest.Protol.HTTP ? "http://" : "https://") + url;
		}
		return url;
	}

	/**
	 * Joins entries as key=value with '&', each part URL-encoded as UTF-8; a null value gives
	 * "key=", a null map an empty string, and the order follows HashMap iteration.
	 */
	private String buildParams(HashMap<String, String> params) throws Exception {
		StringBuilder sb = new StringBuilder();
		if (params != null) {
			for (Map.Entry<String, String> entry : params.entrySet()) {
				if (sb.length() > 0) {
					sb.append('&');
				}
				sb.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=');
				if (entry.getValue() != null) {
					sb.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
				}
			}
		}
		return sb.toString();
	}

	/**
	 * 请求头：Date（GMT）和 Authorization = md5(Date + 账号 + 密码)
	 */
	private void addHeader(HttpURLConnection conn) {
		// The Authorization hash uses this exact Date string, so both headers come from the same
		// value.
		String date = DateUtil.toGMTString(System.currentTimeMillis());
		conn.setRequestProperty("Date", date);
		try {
			ClientAuthInfo info = Global.clientInfo();
			if (info != null) {
				conn.setRequestProperty("Authorization",
						VoiceUtil.md5(date + info.getUserid() + info.getClientPwd()).toLowerCase());
			}
		} catch (Exception e) {
			// A failure while getting credentials only drops Authorization; Date is already set
			// and the request still goes out.
			LogUtil.e(TAG, "no auth header " + e);
		}
	}

	private String reason(Exception e) {
		// Falls back to toString when the message is null, so onError gets a non-null reason from
		// here.
		return e.getMessage() != null ? e.getMessage() : e.toString();
	}

	private String read(InputStream in) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			byte[] buffer = new byte[4096];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
		} finally {
			in.close();
		}
		// Bytes are collected first and decoded once, so multi-byte UTF-8 characters split across
		// 4096-byte reads stay intact.
		return out.toString("UTF-8");
	}
}
