/*
 * Stand-in for the Umeng share SDK's com.umeng.socialize.controller.UMSocialService (the SDK and
 * the share platforms can't be had here): it keeps the content it is given, and openShare hands it
 * on to the phone's own share (an ACTION_SEND chooser with that text), which does the share board's
 * work where the platforms are absent.
 */
package com.umeng.socialize.controller;

import android.app.Activity;
import android.content.Intent;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.media.SmsShareContent;

public class UMSocialService {

	private final SocializeConfig mConfig = new SocializeConfig();
	private String mContent;

	UMSocialService() {
	}

	public SocializeConfig getConfig() {
		return mConfig;
	}

	public void setShareContent(String content) {
		mContent = content;
	}

	/** A link for one platform's page; the phone's share has no such page. */
	public void setAppWebSite(SHARE_MEDIA platform, String url) {
	}

	/** The SMS text; it stands when no share content was given. */
	public void setShareMedia(SmsShareContent media) {
		if (mContent == null) {
			mContent = media.getShareContent();
		}
	}

	/** The phone's share chooser with the content. */
	public void openShare(Activity activity, boolean directShare) {
		Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, mContent);
		activity.startActivity(Intent.createChooser(send, null));
	}
}
