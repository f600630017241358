/*
 * Opens a link in WebViewUI with a URL, title and two flags, given either as a menu item's JSON or
 * as arguments; the flags travel as "1" or "0" string extras.
 */
package com.rentarix.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.brinofen.rentarix.ui.plugin.webview.ui.tools.WebViewUI;

import org.json.JSONObject;

/**
 * 在内置网页中打开链接（企业菜单、图文消息）
 */
public class UriUtils {

	/**
	 * @param json 菜单项: url, title|name, isAuth, isToken
	 */
	public static void openUrl(Context context, JSONObject json) {
		// title wins whenever the key exists, even if it is empty; name is read only when title is
		// absent.
		String title = json.has("title") ? json.optString("title") : json.optString("name");
		openUrl(context, json.optString("url"), title, isSet(json.optString("isAuth")),
				isSet(json.optString("isToken")));
	}

	/**
	 * @param isAuth 请求带认证头
	 * @param isToken 链接后附加企业 token
	 */
	public static void openUrl(Context context, String url, String title, boolean isAuth, boolean isToken) {
		if (TextUtils.isEmpty(url)) {
			return;
		}
		Intent intent = new Intent(context, WebViewUI.class);
		intent.putExtra(WebViewUI.EXTRA_RAWURL, url);
		intent.putExtra(WebViewUI.EXTRA_TITLE, title);
		intent.putExtra("isAuth", isAuth ? "1" : "0");
		intent.putExtra("isToken", isToken ? "1" : "0");
		// Starting an activity from a context that is not an activity needs a new task, or Android
		// refuses to start it.
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	private static boolean isSet(String value) {
		return "1".equals(value) || "true".equalsIgnoreCase(value);
	}
}
