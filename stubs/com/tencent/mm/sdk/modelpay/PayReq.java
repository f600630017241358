/*
 * Stand-in for the WeChat SDK's com.tencent.mm.sdk.modelpay.PayReq (the SDK can't be had here):
 * the payment request the app fills from the server's order.
 */
package com.tencent.mm.sdk.modelpay;

public class PayReq {

	public String appId;
	public String partnerId;
	public String prepayId;
	public String nonceStr;
	public String timeStamp;
	public String packageValue;
	public String sign;
}
