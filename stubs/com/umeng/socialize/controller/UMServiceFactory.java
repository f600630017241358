/*
 * Stand-in for the Umeng share SDK's com.umeng.socialize.controller.UMServiceFactory (the SDK can't
 * be had here).
 */
package com.umeng.socialize.controller;

public class UMServiceFactory {

	public static UMSocialService getUMSocialService(String descriptor) {
		return new UMSocialService();
	}
}
