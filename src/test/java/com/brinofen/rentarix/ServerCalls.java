package com.brinofen.rentarix;

import com.brinofen.phone.core.voice.CCPCall;
import com.brinofen.phone.core.voice.Device;
import com.brinofen.phone.core.voice.DeviceListener;
import com.brinofen.phone.core.voice.listener.OnIMListener;
import com.brinofen.phone.core.voice.model.im.InstanceMsg;

import java.io.OutputStream;
import java.lang.reflect.Proxy;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import server.RentarixServer;

/**
 * What the tests do beside the app: the other users' requests to the replacement server in this process, and their
 * phones (the SDK's devices of other VoIP accounts).
 */
public final class ServerCalls {

	private ServerCalls() {
	}

	/** A POST to the server (path below its root); its answer as text. */
	public static String send(String path, String type, String body) {
		try {
			// The path is appended as it is, without encoding. Every call goes to the server in
			// this process on its fixed port.
			HttpURLConnection c = (HttpURLConnection) new URL("https://127.0.0.1:" + RentarixServer.DEFAULT_PORT + "/"
					+ path).openConnection();
			// With output enabled, the request is sent as a POST.
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", type);
			try (OutputStream out = c.getOutputStream()) {
				out.write(body.getBytes(StandardCharsets.UTF_8));
			}
			// For an HTTP error status getInputStream throws, so a refused request surfaces as the
			// exception below, not as text.
			return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		} catch (Exception e) {
			// The path is the message, so a failure names the call that failed.
			throw new IllegalStateException(path, e);
		}
	}

	/** A request of the business API (JSON). */
	public static String json(String path, String json) {
		return send(path, "application/json;charset=utf-8", json);
	}

	/** A form request, as the app's HttpsClient sends it: keys and values in pairs. */
	public static String post(String path, String... kv) {
		StringBuilder form = new StringBuilder();
		try {
			// Pairs are read two at a time, so an odd trailing key is left out: ("a", "1", "b")
			// sends a=1.
			for (int i = 0; i + 1 < kv.length; i += 2) {
				// URLEncoder writes a space as '+', e.g. "Zhang San" becomes Zhang+San.
				form.append(form.length() > 0 ? "&" : "").append(URLEncoder.encode(kv[i], "UTF-8")).append('=')
						.append(URLEncoder.encode(kv[i + 1], "UTF-8"));
			}
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		return send(path, "application/x-www-form-urlencoded; charset=UTF-8", form.toString());
	}

	/** The text of the first element named tag in an XML answer, or null. */
	public static String field(String xml, String tag) {
		// Only the first match counts. Since . stops at line breaks, text spanning lines gives
		// null.
		Matcher m = Pattern.compile("<" + tag + ">(.*?)</" + tag + ">").matcher(xml);
		return m.find() ? m.group(1) : null;
	}

	/** Registers a user as the app does (the code asked for, then given back); the sign-in answer. */
	public static String register(RentarixServer server, String phone) {
		// The code has to be asked for first, so that codeSentTo has one to give back.
		json("GetAuthSMS", "{\"Request\":{\"body\":{\"mobile\":\"" + phone + "\"}}}");
		// The phone goes into the JSON unescaped, so it must be plain digits.
		return json("ClientAuth", "{\"Request\":{\"body\":{\"mobile\":\"" + phone + "\",\"authcode\":\""
				+ server.codeSentTo(phone) + "\"}}}");
	}

	/**
	 * Another user's phone: the SDK's device of his VoIP account, on the cloud of the server in this process; the
	 * instant messages it receives go into received (when not null).
	 */
	public static Device device(String voip, final List<InstanceMsg> received) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("ccp_key_sid", voip);
		params.put("ccp_key_ip", "127.0.0.1");
		params.put("ccp_key_port", String.valueOf(RentarixServer.DEFAULT_PORT));
		// Every device callback is ignored.
		Device d = CCPCall.createDevice(listener(DeviceListener.class, null), params);
		d.setOnIMListener(listener(OnIMListener.class, received));
		return d;
	}

	@SuppressWarnings("unchecked")
	private static <T> T listener(Class<T> type, List<InstanceMsg> into) {
		// Every call on the proxy answers null. Only an incoming instant message is kept, its
		// first argument being the message.
		return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, (p, m, a) -> {
			if (into != null && m.getName().equals("onReceiveInstanceMessage")) {
				// The tests read this list while it fills, which is why they pass a
				// CopyOnWriteArrayList.
				into.add((InstanceMsg) a[0]);
			}
			return null;
		});
	}
}
