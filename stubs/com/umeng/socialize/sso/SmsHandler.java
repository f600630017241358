/*
 * Stand-in for the Umeng share SDK's com.umeng.socialize.sso.SmsHandler (the SDK can't be had
 * here): the SMS share platform handler.
 */
package com.umeng.socialize.sso;

public class SmsHandler extends UMSsoHandler {
}
