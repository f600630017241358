/*
 * Stand-in for the Umeng share SDK's com.umeng.socialize.weixin.controller.UMWXHandler (the SDK
 * can't be had here): the WeChat (or WeChat moments) share platform handler.
 */
package com.umeng.socialize.weixin.controller;

import android.content.Context;

import com.umeng.socialize.sso.UMSsoHandler;

public class UMWXHandler extends UMSsoHandler {

	public UMWXHandler(Context context, String appId, String appSecret) {
	}

	public void setToCircle(boolean toCircle) {
	}
}
