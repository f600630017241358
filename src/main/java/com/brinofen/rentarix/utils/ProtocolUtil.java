/*
 * Keeps a snapshot of the device's network in three static fields. initNetwork fills them and the
 * query methods read them; until initNetwork or a setter runs they are null. The class also builds
 * and parses the text packets the client exchanges: HTTP-style request and response headers, XML
 * and JSON request bodies, and a packet type read from the first four characters. Response parsing
 * splits raw text at the first blank line into header and body. The two general XML builders take
 * parallel key and value arrays and null out those arrays once the text is built.
 */
package com.brinofen.rentarix.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.brinofen.phone.core.voice.model.CCPParameters;
import com.brinofen.rentarix.utils.LogUtil;
import com.brinofen.rentarix.utils.TextUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/**
 * <p>
 * Description: 基本协议通用工具方法
 * </p>
 */
public class ProtocolUtil {

	public static final String XMLHeader = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>";

	/**
	 * These three values are what getPacketType returns for recognised packet starts; it returns
	 * -1 when none match.
	 */
	public static final int PUSH = 0x0000001A; // 26, 推送时的TCP包固定请求
	public static final int RESPONSE = 0x0000001B; // 27, 回执时的TCP包固定请求
	public static final int SPY = 0x0000001C; // 28, SPY状态包 (Y:/N:)

	public static final int OK = 200;

	/**
	 * One process-wide snapshot shared by every caller. Each initNetwork call, and each matching
	 * setter, replaces it.
	 */
	private static ProxyState proxyState;
	private static NetworkState networkState;
	private static APN apn;

	public enum NetworkState {
		CONNECTED, DISCONNECTED, UNKNOWN
	}

	public enum ProxyState {
		YES, NO
	}

	/**
	 * initNetwork picks a constant by passing the upper-cased carrier APN name to valueOf. The
	 * constant names must therefore match those APN names exactly, e.g. "cmwap" maps to CMWAP.
	 */
	public enum APN {
		UNKNOWN, WIFI, CMWAP, UNIWAP, CTWAP, CMNET, UNINET, CTNET, INTERNET, GPRS, WONET, WOWAP
	}

	/**
	 * WIFI gives "WIFI". CMWAP, CMNET, UNIWAP, UNINET, CTWAP, CTNET, INTERNET and GPRS give "2G".
	 * Everything else gives "3G", including WONET, WOWAP, UNKNOWN and a null apn. For example, a
	 * mobile link whose subtype is not EDGE, 2G or GPRS leaves apn as WONET, so this returns "3G".
	 */
	public static String getNetworkName() {
		return getApn() == APN.WIFI ? "WIFI"
				: getApn() == APN.CMWAP || getApn() == APN.CMNET
						|| getApn() == APN.UNIWAP || getApn() == APN.UNINET
						|| getApn() == APN.CTWAP || getApn() == APN.CTNET
						|| getApn() == APN.INTERNET || getApn() == APN.GPRS ? "2G"
						: "3G";
	}
	
	/**
	 * Reads the MAC address of the current Wi-Fi connection and removes the colons, so six
	 * colon-separated pairs become one string of twelve characters.
	 */
	public static String getLocalMacAddr(Context ctx) {
		WifiManager wifiMgr = (WifiManager) ctx.getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInfo = wifiMgr.getConnectionInfo();
		return TextUtil.replace(wifiInfo.getMacAddress(), ":", "");
	}

	@SuppressWarnings("deprecation")
	public static String getProxyHost() {
		String proxyHost = null;
		int proxyPort = -1;
		if (getProxyState() == ProxyState.YES) {
			proxyHost = Proxy.getDefaultHost();
			proxyHost = TextUtil.IPFormat(proxyHost);
			proxyPort = Proxy.getDefaultPort();

			LogUtil.d("network proxy host: " + proxyHost + ":" + proxyPort);

			proxyHost = proxyHost != null ? proxyHost + ":" + proxyPort : null;
			return proxyHost;
		} else
			return null;
	}

	/**
	 * A null networkState, as before the first initNetwork call, counts as not connected.
	 */
	public static boolean isConnected() {
		LogUtil.d("network proxy state:" + getNetworkState());
		return getNetworkState() == NetworkState.CONNECTED;
	}

	/**
	 * Same answer as isConnected, with a warning logged when offline, for callers that drop their
	 * request in that case.
	 */
	public static boolean isNetConnected() {
		boolean connected = isConnected();
		if (!connected) {
			LogUtil.w("network disconnected, request dropped.");
		}
		return connected;
	}

	public static boolean isWifi() {
		return getApn() == APN.WIFI;
	}

	/**
	 * True only for YES; a null proxyState, as before initNetwork, gives false.
	 */
	public static boolean isProxy() {
		boolean isProxy = getProxyState() == ProxyState.YES ? true : false;
		LogUtil.d("network proxy state:" + getProxyState());
		return isProxy;
	}

	/**
	 * @return the proxyState
	 */
	public static ProxyState getProxyState() {
		return proxyState;
	}

	/**
	 * @return the networkState
	 */
	public static NetworkState getNetworkState() {
		return networkState;
	}

	/**
	 * @return the apn
	 */
	public static APN getApn() {
		return apn;
	}

	/**
	 * Rebuilds all three fields from the active network. If there is no active network, or its
	 * state is neither CONNECTED nor CONNECTING, the code throws inside the try. The catch then
	 * records DISCONNECTED, no proxy and UNKNOWN. A link that is still CONNECTING already counts
	 * as connected. Network types other than Wi-Fi and mobile set only networkState, leaving
	 * proxyState and apn from the previous call.
	 */
	@SuppressWarnings("deprecation")
	public static void initNetwork(Context context) {
		try {
			ConnectivityManager connMgr = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo activeNetInfo = connMgr.getActiveNetworkInfo();
			if (null == activeNetInfo) {
				throw new Exception("Network State Disconnected.");
			} else {
				NetworkInfo.State networkState = activeNetInfo.getState();
				if (networkState == NetworkInfo.State.CONNECTED
						|| networkState == NetworkInfo.State.CONNECTING) {
					ProtocolUtil.networkState = ProtocolUtil.NetworkState.CONNECTED;
				} else {
					throw new IllegalStateException("Network State Disconnected.");
				}
			}

			// Wi-Fi never uses the carrier proxy.
			if (activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI) {
				proxyState = ProtocolUtil.ProxyState.NO;
				apn = ProtocolUtil.APN.WIFI;
			} else if (activeNetInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
				String subTypeName = activeNetInfo.getSubtypeName();
				// Only the slow subtypes EDGE, 2G and GPRS look at the APN name to decide on a
				// proxy. Any other subtype, such as HSPA, is recorded as WONET with no proxy.
				if ("EDGE".equals(subTypeName) || "2G".equals(subTypeName)
						|| "GPRS".equals(subTypeName)) {
					String netMode = activeNetInfo.getExtraInfo();
					if (null != netMode) {
						// "3GNET" is no enum constant name, so it is matched by hand,
						// case-insensitively, before valueOf. The early return also skips the
						// final "connected" log line.
						if ("3GNET".equalsIgnoreCase(netMode)) {
							proxyState = ProtocolUtil.ProxyState.NO;
							apn = ProtocolUtil.APN.WONET;
							return;
						}
						ProtocolUtil.APN mAPN = null;
						// An APN name with no matching constant makes valueOf throw
						// IllegalArgumentException, which is logged here. mAPN then stays null, no
						// branch below matches, and proxyState and apn keep the values from the
						// previous call.
						try {
							mAPN = ProtocolUtil.APN.valueOf(netMode
									.toUpperCase());
						} catch (Exception e) {
							LogUtil.e("currently new apn can't handle: " + netMode);
						}
						// WAP APNs route traffic through the carrier's proxy; the NET and
						// INTERNET/GPRS APNs below connect directly.
						if (mAPN == ProtocolUtil.APN.CMWAP
								|| mAPN == ProtocolUtil.APN.UNIWAP
								|| mAPN == ProtocolUtil.APN.CTWAP) {
							proxyState = ProtocolUtil.ProxyState.YES;
							apn = mAPN;
						} else if (mAPN == ProtocolUtil.APN.CMNET
								|| mAPN == ProtocolUtil.APN.UNINET
								|| mAPN == ProtocolUtil.APN.CTNET) {
							proxyState = ProtocolUtil.ProxyState.NO;
							apn = mAPN;
						} else if (mAPN == ProtocolUtil.APN.INTERNET
								|| mAPN == ProtocolUtil.APN.GPRS) {
							proxyState = ProtocolUtil.ProxyState.NO;
							apn = mAPN;
						}
					}
				} else {
					proxyState = ProtocolUtil.ProxyState.NO;
					apn = ProtocolUtil.APN.WONET;
				}
			}
			LogUtil.i("[initNetwork] Network State connected: " + getNetworkName());
		} catch (Exception e) {
			// Every failure above lands here, so the snapshot always ends in a consistent offline
			// state rather than a half-updated one.
			LogUtil.w("[initNetwork]" + (e == null ? "exception is null" : e
					.getMessage()));
			networkState = ProtocolUtil.NetworkState.DISCONNECTED;
			proxyState = ProtocolUtil.ProxyState.NO;
			apn = ProtocolUtil.APN.UNKNOWN;
		}
	}

	/**
	 * Escapes only ampersands, then removes every literal "null" substring and trims. A null input
	 * gives "". Example: "a&b null" becomes "a&amp;b " and then "a&amp;b".
	 */
	public static String streamReplace(String xmlStr) {
		return xmlStr == null ? "" : xmlStr.replace("&", "&amp;")
				.replace("null", "").trim();
	}

	/**
	 * The ampersand is replaced first so the entities added by later replacements are not escaped
	 * a second time. Example: "<x>" becomes "&lt;x&gt;". The "null" removal also cuts the word
	 * inside longer text, so "nullable" becomes "able".
	 */
	public static String xmlReplace(String xmlStr) {
		return xmlStr == null ? "" : xmlStr.replace("&", "&amp;")
				.replace("<", "&lt;").replace(">", "&gt;")
				.replace("'", "&apos;").replace("\"", "&quot;")
				.replace("null", "").trim();
	}

	/**
	 * Matches a leading HTTP/1.x status line, or the two header names appearing anywhere in the
	 * text, so a body that mentions "Content-Length" also counts.
	 */
	public static boolean isResponseHeader(String responseData) {
		return responseData.startsWith("HTTP/1.1")
				|| responseData.startsWith("HTTP/1.0")
				|| responseData.indexOf("Content-Type") > -1
				|| responseData.indexOf("Content-Length") > -1;
	}

	/**
	 * Reads the three digits after "HTTP/1.x ". For "HTTP/1.1 200 OK", substring(0, 12) gives
	 * "HTTP/1.1 200" and substring(9) gives "200", so the result is 200. Text shorter than 12
	 * characters or a non-numeric code throws, is logged, and yields -1. Null, empty or non-HTTP
	 * input also gives -1.
	 */
	public static int getResponseCode(String responseData) {

		int responseCode = -1;
		if (responseData == null || responseData.length() == 0)
			return responseCode;
		try {
			if (responseData.startsWith("HTTP/1.1")
					|| responseData.startsWith("HTTP/1.0")) {
				responseCode = Integer.parseInt(responseData.substring(0, 12)
						.substring(9));
			}
		} catch (Exception e) {
			LogUtil.e(e.getMessage());
		}
		return responseCode;
	}

	/**
	 * Both parts come from splitting at the first CRLF CRLF. If there is no blank line, both are
	 * "".
	 */
	public static String[] getResponseHeaderAndBody(String responseData) {
		String header = getResponseHeader(responseData);
		String body = getResponseBody(responseData);
		return new String[] { header, body };
	}

	/**
	 * Returns everything before the first blank line, or "" when the data has no "\r\n\r\n".
	 */
	public static String getResponseHeader(String responseData) {

		String header = "";
		int p = responseData.indexOf("\r\n\r\n");
		if (p > -1)
			header = responseData.substring(0, p);
		return header;
	}

	/**
	 * readLine splits on \n, \r or \r\n, so each header line becomes one trimmed entry, the status
	 * line included.
	 */
	public static String[] getResponseHeaderArray(String header) {

		BufferedReader br = null;
		ArrayList<String> headerList = new ArrayList<String>();
		try {
			br = new BufferedReader(new StringReader(header));
			String text = null;
			while ((text = br.readLine()) != null) {
				headerList.add(text.trim());
			}
		} catch (IOException e) {
			LogUtil.e(e.toString());
		} finally {
			try {
				br.close();
			} catch (IOException e) {
			}
		}
		return headerList.toArray(new String[headerList.size()]);
	}

	/**
	 * Returns null when the header has no lines, e.g. for "". Each line is split on ":". A single
	 * piece, such as the status line "HTTP/1.1 200 OK", is stored under "First-Row". Exactly two
	 * pieces become a trimmed key and value. Lines that split into any other count are dropped,
	 * and a repeated key keeps its last value.
	 */
	public static HashMap<String, String> getResponseHeaderMap(String header) {

		String[] headerArray = getResponseHeaderArray(header);
		HashMap<String, String> headerMap = null;
		if (headerArray != null && headerArray.length > 0) {
			headerMap = new HashMap<String, String>();
			for (String data : headerArray) {
				String[] price = TextUtil.split(data, ":");
				if (price != null && price.length == 1)
					headerMap.put("First-Row", price[0]);
				else if (price != null && price.length == 2)
					headerMap.put(price[0].trim(), price[1].trim());
			}
		}
		return headerMap;
	}

	/**
	 * Skips the four separator characters and trims what follows. Returns "" when there is no
	 * blank line.
	 */
	public static String getResponseBody(String responseData) {

		String body = "";
		int p = responseData.indexOf("\r\n\r\n");
		if (p > -1)
			body = responseData.substring(p + 4).trim();
		return body;
	}

	/**
	 * Looks only at the first four characters, upper-cased. "HTTP" gives RESPONSE; a start of
	 * "POST" or "GET" gives PUSH; "Y:" or "N:" gives SPY. Example: "y:ok" becomes "Y:OK", which is
	 * SPY. Input shorter than four characters, even a bare "Y:", gives -1.
	 */
	public static int getPacketType(String responseData) {

		// 判断请求类型
		// POST/GET(26)－普通请求
		// RESPONSE(27)－回执
		// SPY(28)－Y:/N:
		if (responseData == null || responseData.length() < 4)
			return -1;
		String what = responseData.substring(0, 4);
		if (what.toUpperCase().startsWith("HTTP"))
			return RESPONSE;
		if (what.toUpperCase().startsWith("POST")
				|| what.toUpperCase().startsWith("GET"))
			return PUSH;
		if (what.toUpperCase().startsWith("Y:")
				|| what.toUpperCase().startsWith("N:"))
			return SPY;

		return -1;
	}

	/*
	 * HTTP Response Header
	 */
	public static String buildPacketResponseHeader(String state, int bodyLength) {

		// Builds the status line as "HTTP/1.1 <state> " with a trailing space. Date uses
		// Date.toString, and the length is written exactly as the caller passes it. The closing
		// blank line lets the body be appended straight after.
		StringBuffer sbHead = new StringBuffer();
		sbHead.append("HTTP/1.1 ").append(state).append(" ").append("\r\n");
		sbHead.append("Date: ").append(new Date()).append("\r\n");
		sbHead.append("Content-Type: text/plain").append("\r\n");
		sbHead.append("Content-Length: " + bodyLength).append("\r\n");
		sbHead.append("\r\n");
		return sbHead.toString();
	}

	public static String buildPacketRequestHeader(String path, String host,
			String agent, int bodyLength) {

		// Always a POST request. The trailing blank line ends the header, so the body follows
		// directly.
		StringBuffer sbHead = new StringBuffer();
		sbHead.append("POST ").append(path).append(" HTTP/1.1").append("\r\n");
		sbHead.append("Host: ").append(host).append("\r\n");
		sbHead.append("User-Agent: ").append(agent).append("\r\n");
		sbHead.append("Content-Type: text/plain").append("\r\n");
		sbHead.append("Content-Length: " + bodyLength).append("\r\n");
		sbHead.append("\r\n");

		return sbHead.toString();
	}

	public static String buildPacketBody(String[] headKey, String[] headValue,
			String[] bodyKey, String[] bodyValue) {

		// Throws only when all four arrays are null or empty. A key array given without its value
		// array returns just the XML declaration.
		if ((null == headKey || headKey.length == 0)
				&& (null == headValue || headValue.length == 0)
				&& (null == bodyKey || bodyKey.length == 0)
				&& (null == bodyValue || bodyValue.length == 0))
			throw new IllegalArgumentException();

		if ((headKey != null && headValue == null)
				|| (bodyKey != null && bodyValue == null))
			return XMLHeader;

		StringBuffer sbXML = new StringBuffer();
		sbXML.append(XMLHeader).append("\r\n");
		sbXML.append("<request>").append("\r\n");

		// Tag names are lower-cased and values are appended as given. Each value array must be at
		// least as long as its key array.
		if (headKey != null) {
			sbXML.append("\t<head>").append("\r\n");
			for (int i = 0; i < headKey.length; i++)
				sbXML.append("\t\t")
						.append("<" + headKey[i].toLowerCase() + ">")
						.append(headValue[i])
						.append("</" + headKey[i].toLowerCase() + ">")
						.append("\r\n");
			sbXML.append("\t</head>").append("\r\n");
		}

		if (bodyKey != null) {
			sbXML.append("\t<body>").append("\r\n");
			for (int i = 0; i < bodyKey.length; i++) {
				if (bodyKey[i] == null || bodyKey[i].equals(""))
					continue;
				// A key containing a space after its first character is used whole in the opening
				// tag, but only its first word closes it. Example: "Item id=\"3\"" with value v
				// gives <item id="3">v</item>. Null or empty body keys are skipped.
				if (bodyKey[i].indexOf(" ") > 0) {
					String[] end = TextUtil.split(bodyKey[i], " ");
					sbXML.append("\t\t")
							.append("<" + bodyKey[i].toLowerCase() + ">")
							.append(bodyValue[i])
							.append("</" + end[0].toLowerCase() + ">")
							.append("\r\n");
				} else
					sbXML.append("\t\t")
							.append("<" + bodyKey[i].toLowerCase() + ">")
							.append(bodyValue[i])
							.append("</" + bodyKey[i].toLowerCase() + ">")
							.append("\r\n");
			}
			sbXML.append("\t</body>").append("\r\n");
		}
		sbXML.append("</request>");
		// The caller's four arrays come back filled with nulls, so they cannot be reused for a
		// second packet.
		clearArray(headKey, headValue, bodyKey, bodyValue);
		LogUtil.d("@##############Build Message Body Begin#################@");
		LogUtil.d(sbXML.toString() + "\r\n");
		LogUtil.d("@##############Build Message Body End###################@\r\n");
		return sbXML.toString();
	}

	public static String buildPacketBodyEntry(String[] headKey,
			String[] headValue, String entry, String[] bodyKey,
			String[] attrValue, String[] bodyValue) {

		// Returns only the XML declaration when entry is null, or when the head arrays are missing
		// or differ in length.
		if ((null == entry || headKey == null || headKey.length == 0)
				|| headValue == null || (headKey.length != headValue.length))
			return XMLHeader;

		if (((bodyKey == null || bodyValue == null) && (bodyKey != bodyValue))
				|| (bodyKey != null && bodyValue != null && (bodyKey.length == 0 || bodyValue.length == 0))
				&& (bodyKey.length != bodyValue.length))
			return XMLHeader;

		// The head is written as in buildPacketBody. Body items are then nested one level deeper
		// inside an <entry> element.
		StringBuffer sbXML = new StringBuffer();
		sbXML.append(XMLHeader).append("\r\n");
		sbXML.append("<request>").append("\r\n");

		if (headKey != null) {
			sbXML.append("\t<head>").append("\r\n");
			for (int i = 0; i < headKey.length; i++)
				sbXML.append("\t\t")
						.append("<" + headKey[i].toLowerCase() + ">")
						.append(headValue[i])
						.append("</" + headKey[i].toLowerCase() + ">")
						.append("\r\n");
			sbXML.append("\t</head>").append("\r\n");
		}

		String e = null;

		if (bodyKey != null) {
			sbXML.append("\t<body>").append("\r\n");
			if (entry != null)
				sbXML.append("\t\t").append("<" + entry + ">").append("\r\n");

			for (int i = 0; i < bodyKey.length; i++) {
				if (bodyKey[i] == null || bodyKey[i].equals(""))
					continue;
				// A spaced key is followed by =" + attrValue + ", and its first word closes the
				// tag. Example: key "item type" with attrValue "a" and value v gives <item
				// type="a">v</item>. attrValue is read only for such keys.
				if (bodyKey[i].indexOf(" ") > 0) {
					String[] end = TextUtil.split(bodyKey[i], " ");
					sbXML.append("\t\t\t")
							.append("<" + bodyKey[i].toLowerCase() + "=\""
									+ attrValue[i] + "\">")
							.append(bodyValue[i])
							.append("</" + end[0].toLowerCase() + ">")
							.append("\r\n");
				} else
					sbXML.append("\t\t\t")
							.append("<" + bodyKey[i].toLowerCase() + ">")
							.append(bodyValue[i])
							.append("</" + bodyKey[i].toLowerCase() + ">")
							.append("\r\n");
			}

			// The entry may carry attributes after a space, so only its first word is used for the
			// closing tag, e.g. "list n=2" closes as </list>.
			if (entry != null) {
				e = entry;
				if (entry.indexOf(" ") > 0) {
					String[] end = TextUtil.split(entry, " ");
					e = end[0];
				}
				sbXML.append("\t\t").append("</" + e + ">").append("\r\n");
			}

			sbXML.append("\t</body>").append("\r\n");
		}
		sbXML.append("</request>");

		clearArray(headKey, headValue, bodyKey, bodyValue);
		LogUtil.d("@##############Build Message Body Begin#################@");
		LogUtil.d(sbXML.toString() + "\r\n");
		LogUtil.d("@##############Build Message Body End###################@\r\n");

		return sbXML.toString();
	}

	/**
	 * JSON请求包: {"Request":{"head":{...},"body":{...}}}
	 */
	public static String buildJSONPacketBody(String[] headKey, Object[] headValue,
			String[] bodyKey, Object[] bodyValue) {
		// "head" is always present, and is an empty object when headKey is null. "body" is added
		// only for a non-null bodyKey. A JSONException is rethrown unchecked as
		// IllegalArgumentException.
		try {
			JSONObject request = new JSONObject();
			request.put("head", buildJSONObject(headKey, headValue));
			if (bodyKey != null) {
				request.put("body", buildJSONObject(bodyKey, bodyValue));
			}
			String json = new JSONObject().put("Request", request).toString();
			LogUtil.d("[buildJSONPacketBody] " + json);
			return json;
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
	}

	/**
	 * JSON请求包, 参数为包头
	 */
	public static String buildJSONPacketBody(CCPParameters parameters) {
		// Copies the parameters by index into parallel arrays and sends them all as the head, with
		// no body.
		String[] keys = new String[parameters.size()];
		Object[] values = new Object[parameters.size()];
		for (int i = 0; i < parameters.size(); i++) {
			keys[i] = parameters.getKey(i);
			values[i] = parameters.getValue(i);
		}
		return buildJSONPacketBody(keys, values, null, null);
	}

	/**
	 * Pairs keys and values by index, so values must be at least as long as keys. JSONObject.wrap
	 * turns nested arrays, collections and maps into JSON, and a repeated key keeps its last
	 * value.
	 */
	private static JSONObject buildJSONObject(String[] keys, Object[] values) throws JSONException {
		JSONObject obj = new JSONObject();
		if (keys != null) {
			for (int i = 0; i < keys.length; i++) {
				obj.put(keys[i], JSONObject.wrap(values[i]));
			}
		}
		return obj;
	}

	/**
	 * Rest请求包: <Request><key>value</key>...</Request>
	 */
	public static String buildRestPacketBody(String[] bodyKey, String[] bodyValue) {
		// Produces one unbroken line: keys are used verbatim with their case kept, and values are
		// escaped through xmlReplace. Example: key appId with value "a&b" gives
		// <Request><appId>a&amp;b</appId></Request> after the declaration. Unlike the other XML
		// builders, this one leaves the input arrays untouched.
		StringBuffer sbXML = new StringBuffer();
		sbXML.append(XMLHeader);
		sbXML.append("<Request>");
		for (int i = 0; i < bodyKey.length; i++) {
			sbXML.append("<" + bodyKey[i] + ">").append(xmlReplace(bodyValue[i]))
					.append("</" + bodyKey[i] + ">");
		}
		sbXML.append("</Request>");
		LogUtil.d("[buildRestPacketBody] " + sbXML.toString());
		return sbXML.toString();
	}

	/**
	 * Each pair is cleared only when both arrays are non-null, looping over the key array's
	 * length, so each value array must be at least that long.
	 */
	private static void clearArray(String[] hk, String[] hv, String[] bk,
			String[] bv) {

		if (hk != null && hv != null) {
			for (int i = 0; i < hk.length; i++) {
				hk[i] = null;
				hv[i] = null;
			}
		}
		if (bk != null && bv != null) {
			for (int i = 0; i < bk.length; i++) {
				bk[i] = null;
				bv[i] = null;
			}
		}
	}

	public static String setHttpProxy(String url, String proxy) {
		String proxyPath = "http://" + proxy;
		proxyPath = proxyPath + getRequestURI(url);
		return proxyPath;
	}

	/**
	 * Starts after the first "//" and returns everything from the next "/", query string included.
	 */
	public static String getRequestURI(String url) {
		int index = url.indexOf("//");
		url = url.substring(index + 2);
		index = url.indexOf("/");
		String requestURI = url.substring(index);
		return requestURI;
	}

	/**
	 * Returns the text between "//" and the next "/", keeping any port. With no path, everything
	 * after "//" is returned.
	 */
	public static String getHost(String HttpURL) {
		int index = HttpURL.indexOf("//");
		String host = HttpURL.substring(index + 2);
		index = host.indexOf("/");
		if (index > 0) {
			host = host.substring(0, index);
		}
		return host;
	}

	/**
	 * 
	 * @param proxyState 要设置的proxyState
	 */
	public static void setProxyState(ProxyState proxyState) {
		ProtocolUtil.proxyState = proxyState;
	}

	/**
	 * 
	 * @param apn 要设置的apn
	 */
	public static void setApn(APN apn) {
		ProtocolUtil.apn = apn;
	}

	/**
	 * 
	 * @param networkState 要设置的networkState
	 */
	public static void setNetworkState(NetworkState networkState) {
		ProtocolUtil.networkState = networkState;
	}

}
