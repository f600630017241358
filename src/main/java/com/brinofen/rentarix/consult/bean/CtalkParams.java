/*
 * Packs three call options into the nickname carried with a call and reads them back. toString
 * writes them as a JSON object, and parse rebuilds them, returning null for anything that is not
 * such an object.
 */
package com.brinofen.rentarix.consult.bean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 呼叫透传参数(随呼叫的昵称带给对方): 是否用户自定义显示、是否咨询电话、显示内容
 * toString() 为 JSON 串, 由 TextUtil.parserNickName 解析
 */
public class CtalkParams {

	private static final String KEY_USER_SET = "isUserSet";
	private static final String KEY_CONSULT = "isConsult";
	private static final String KEY_PARAM = "param";

	private boolean userSet;
	private boolean consult;
	private String param;

	public CtalkParams(boolean userSet, boolean consult, String param) {
		this.userSet = userSet;
		this.consult = consult;
		this.param = param;
	}

	/**
	 * 解析透传参数, 不是透传参数(如 "姓名/单价")时返回 null
	 */
	public static CtalkParams parse(String nickName) {
		// Anything that does not start with a brace after trimming, such as a plain name, is
		// turned away before any JSON parsing.
		if (nickName == null || !nickName.trim().startsWith("{")) {
			return null;
		}
		try {
			JSONObject json = new JSONObject(nickName);
			// JSON without the isUserSet key is not taken as call parameters; when the other two
			// keys are missing they default to false and empty text.
			if (!json.has(KEY_USER_SET)) {
				return null;
			}
			return new CtalkParams(json.optBoolean(KEY_USER_SET), json.optBoolean(KEY_CONSULT),
					json.optString(KEY_PARAM));
		} catch (JSONException e) {
			return null;
		}
	}

	public boolean isUserSet() {
		return userSet;
	}

	public boolean isConsult() {
		return consult;
	}

	public String getParam() {
		return param;
	}

	@Override
	public String toString() {
		JSONObject json = new JSONObject();
		try {
			json.put(KEY_USER_SET, userSet);
			json.put(KEY_CONSULT, consult);
			// A null param is written as empty text, so after a round trip getParam returns ""
			// rather than null.
			json.put(KEY_PARAM, param == null ? "" : param);
		} catch (JSONException e) {
			return "";
		}
		return json.toString();
	}
}
