/*
 * Writes and reads a message's extra data, a flat JSON object of string pairs. The shared instance
 * collects pairs through appendUserData and removeUserData, and create serializes them. The pairs
 * stay until release, so a later create repeats them unless release is called in between. The
 * other methods work on a given string, where null, empty or unparsable text counts as no pairs.
 */
package com.brinofen.rentarix.utils;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * <p>
 * Description: 消息扩展字段(userData), JSON 对象形式: {"key":"value",...}
 * </p>
 */
public class UserData {

	/** userData 最大字节数 */
	private static final int MAX_USERDATA_LENGTH = 255;

	private static UserData mInstance;

	/**
	 * Keeps insertion order, so create writes keys in first-added order; replacing a value keeps
	 * its position.
	 */
	private final LinkedHashMap<String, String> mUserData = new LinkedHashMap<String, String>();

	public static UserData getInstance() {
		if (mInstance == null) {
			mInstance = new UserData();
		}
		return mInstance;
	}

	private UserData() {
	}

	/**
	 * 添加一项, 同名项被替换
	 */
	public UserData appendUserData(String key, String value) {
		// A null value is stored as "", so the key still appears in the JSON.
		mUserData.put(key, value == null ? "" : value);
		return this;
	}

	public UserData removeUserData(String key) {
		mUserData.remove(key);
		return this;
	}

	/**
	 * 生成 userData 字符串, 已添加的项保留到 release()
	 */
	public String create() {
		JSONObject obj = new JSONObject();
		try {
			for (Map.Entry<String, String> entry : mUserData.entrySet()) {
				obj.put(entry.getKey(), entry.getValue());
			}
		} catch (JSONException e) {
			LogUtil.e("[UserData] create: " + e.getMessage());
		}
		return obj.toString();
	}

	public void release() {
		mUserData.clear();
	}

	/**
	 * 取 userData 中 key 的值, 没有时返回 ""
	 */
	public String getResultByKey(String userData, String key) {
		JSONObject obj = parse(userData);
		if (obj == null || key == null) {
			return "";
		}
		return obj.optString(key, "");
	}

	public boolean containsKey(String userData, String key) {
		JSONObject obj = parse(userData);
		return obj != null && key != null && obj.has(key);
	}

	/**
	 * 在已有的 userData 上加一项
	 */
	public static String appendNewKv(String userData, String key, String value) {
		JSONObject obj = parse(userData);
		// Empty or unparsable input is discarded, so the result holds only the new pair.
		if (obj == null) {
			obj = new JSONObject();
		}
		try {
			obj.put(key, value == null ? "" : value);
		} catch (JSONException e) {
			LogUtil.e("[UserData] appendNewKv: " + e.getMessage());
		}
		return obj.toString();
	}

	/**
	 * userData 是否未超长
	 */
	public static boolean checkUserDataLen(String userData) {
		if (userData == null) {
			return true;
		}
		try {
			// Counts UTF-8 bytes, not chars: a Chinese character takes three bytes, so 85 of them
			// hit the 255 limit exactly.
			return userData.getBytes("UTF-8").length <= MAX_USERDATA_LENGTH;
		} catch (UnsupportedEncodingException e) {
			return userData.length() <= MAX_USERDATA_LENGTH;
		}
	}

	private static JSONObject parse(String userData) {
		if (TextUtil.isEmpty(userData)) {
			return null;
		}
		try {
			return new JSONObject(userData);
		} catch (JSONException e) {
			return null;
		}
	}
}
