/*
 * Sends form-encoded POST requests through HttpURLConnection and returns the response body as a
 * string. Every error path logs the problem and returns "". The call blocks until the response
 * arrives or a timeout fires, so callers run it off the main thread.
 */
package com.brinofen.rentarix.pay.util;

import com.brinofen.rentarix.utils.LogUtil;

import org.apache.http.NameValuePair;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

/**
 * 支付的网络请求（在调用者的后台线程里）
 */
public class Util {

	private static final String TAG = "PayUtil";

	/**
	 * Used for both the connect timeout and the read timeout, in milliseconds. The connect step
	 * and each read may wait up to 30 seconds.
	 */
	private static final int TIMEOUT = 30000;

	/**
	 * 表单POST，返回应答内容；失败时为 ""
	 */
	public static String httpPost(String url, List<NameValuePair> params) {
		HttpURLConnection conn = null;
		try {
			StringBuilder sb = new StringBuilder();
			if (params != null) {
				for (NameValuePair p : params) {
					if (sb.length() > 0) {
						sb.append('&');
					}
					sb.append(URLEncoder.encode(p.getName(), "UTF-8")).append('=');
					// A null value sends the name with an empty value, so [a=1, b=null] becomes
					// "a=1&b=".
					if (p.getValue() != null) {
						sb.append(URLEncoder.encode(p.getValue(), "UTF-8"));
					}
				}
			}
			byte[] body = sb.toString().getBytes("UTF-8");
			if (!url.startsWith("http://") && !url.startsWith("https://")) {
				url = "https://" + url;
			}
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			conn.setUseCaches(false);
			conn.setDoInput(true);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=utf-8");
			// Fixed-length streaming sends a Content-Length equal to the encoded byte count, which
			// is why the body is encoded before connecting.
			conn.setFixedLengthStreamingMode(body.length);
			OutputStream out = conn.getOutputStream();
			out.write(body);
			out.flush();
			out.close();
			int code = conn.getResponseCode();
			// Any code outside 200–299, such as 404 or 500, returns "" without reading the body.
			if (code < 200 || code >= 300) {
				LogUtil.e(TAG, url + " http response code " + code);
				return "";
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			try {
				byte[] buffer = new byte[4096];
				int len;
				while ((len = in.read(buffer)) != -1) {
					bos.write(buffer, 0, len);
				}
			} finally {
				in.close();
			}
			return bos.toString("UTF-8");
		} catch (Exception e) {
			LogUtil.e(TAG, url + " " + e);
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
		return "";
	}
}
