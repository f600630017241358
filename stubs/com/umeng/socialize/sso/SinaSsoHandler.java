/*
 * Stand-in for the Umeng share SDK's com.umeng.socialize.sso.SinaSsoHandler (the SDK can't be had
 * here): the Sina Weibo share platform handler.
 */
package com.umeng.socialize.sso;

public class SinaSsoHandler extends UMSsoHandler {
}
