/*
 * Stand-in for the Umeng share SDK's com.umeng.socialize.bean.SocializeConfig (the SDK can't be had
 * here): the share board's settings, which no board here shows.
 */
package com.umeng.socialize.bean;

import com.umeng.socialize.sso.UMSsoHandler;

public class SocializeConfig {

	public void setSsoHandler(UMSsoHandler handler) {
	}

	public void setPlatforms(SHARE_MEDIA... platforms) {
	}
}
