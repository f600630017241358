/*
 * Stand-in for the Umeng share SDK's com.umeng.socialize.bean.SHARE_MEDIA (the SDK can't be had
 * here): the share platforms the app names.
 */
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
	WEIXIN, WEIXIN_CIRCLE, SINA, SMS, RENREN
}
