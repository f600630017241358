/*
 * Stand-in for the Umeng share SDK's com.umeng.socialize.controller.UMSocialService (the SDK and
 * the share platforms can't be had here): the share board is not opened and nothing is shared.
 */
package com.umeng.socialize.controller;

import android.app.Activity;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.media.SmsShareContent;

public class UMSocialService {

	private final SocializeConfig mConfig = new SocializeConfig();

	UMSocialService() {
	}

	public SocializeConfig getConfig() {
		return mConfig;
	}

	public void setShareContent(String content) {
	}

	public void setAppWebSite(SHARE_MEDIA platform, String url) {
	}

	public void setShareMedia(SmsShareContent media) {
	}

	public void openShare(Activity activity, boolean directShare) {
	}
}
