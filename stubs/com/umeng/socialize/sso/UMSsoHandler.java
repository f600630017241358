/*
 * Stand-in for the Umeng share SDK's com.umeng.socialize.sso.UMSsoHandler (the SDK can't be had
 * here): the base of the platform handlers; adding one to the share SDK does nothing here.
 */
package com.umeng.socialize.sso;

public abstract class UMSsoHandler {

	public void addToSocialSDK() {
	}
}
