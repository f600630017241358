// Stand-in for the VoIP/IM cloud SDK (com.brinofen.phone.core.voice): the device's connection listener,
// with the reasons, network types and events it reports.
package com.brinofen.phone.core.voice;

public interface DeviceListener {

	/**
	 * Why a call failed or the device went off line. The status of
	 * CONFERENCE_NOT_EXIST is the code the chatroom screen compares (111703).
	 */
	enum Reason {
		UNKNOWN(1, "未知错误"),
		NOTFOUND(2, "对方账号不存在或不在线"),
		BUSY(3, "对方正忙"),
		DECLINED(4, "对方拒绝了呼叫"),
		NOTRESPONSE(5, "对方无应答"),
		CALLMISSED(6, "呼叫未接听"),
		TIME_OUT(7, "呼叫超时"),
		KICKEDOFF(8, "账号已在其他地方登录"),
		AUTHADDRESSFAILED(9, "鉴权地址错误"),
		MAINACCOUNTINVALID(10, "主账号无效"),
		MAINACCOUNTPAYMENT(11, "主账号余额不足"),
		SUBACCOUNTPAYMENT(12, "子账号余额不足"),
		VERSIONNOTSUPPORT(13, "版本不支持"),
		OTHERVERSIONNOTSUPPORT(14, "对方版本不支持"),
		CALLERSAMECALLED(15, "主叫与被叫相同"),
		NOTNETWORK(16, "网络不可用"),
		CONFERENCE_NOT_EXIST(111703, "聊天室不存在");

		private final int status;
		private final String value;

		Reason(int status, String value) {
			this.status = status;
			this.value = value;
		}

		public int getStatus() {
			return status;
		}

		public String getValue() {
			return value;
		}
	}

	/** The active network: none, Wi-Fi, or mobile data. */
	enum APN {
		UNKNOWN, WIFI, MOBILE
	}

	enum CCPEvents {
		SYSCallComing
	}

	void onConnected();

	void onDisconnect(Reason reason);

	void onReceiveEvents(CCPEvents event);

	void onFirewallPolicyEnabled();
}
