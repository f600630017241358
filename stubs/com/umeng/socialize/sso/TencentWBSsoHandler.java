/*
 * Stand-in for the Umeng share SDK's com.umeng.socialize.sso.TencentWBSsoHandler (the SDK can't be had
 * here): the Tencent Weibo share platform handler.
 */
package com.umeng.socialize.sso;

public class TencentWBSsoHandler extends UMSsoHandler {
}
