/*
 * Stand-in for the Umeng share SDK's com.umeng.socialize.media.SmsShareContent (the SDK can't be
 * had here): the text an SMS share would carry.
 */
package com.umeng.socialize.media;

public class SmsShareContent {

	private String mContent;

	public void setShareContent(String content) {
		mContent = content;
	}

	public String getShareContent() {
		return mContent;
	}
}
