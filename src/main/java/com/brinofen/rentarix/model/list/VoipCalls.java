/*
 * Holds a call-log record with hangup, network, pstn label and call count on top of CallsListItem.
 * It overrides the SIP account accessors with its own field, so values set through a VoipCalls go
 * there and the inherited private field stays unset.
 */
package com.brinofen.rentarix.model.list;

public class VoipCalls extends CallsListItem {
	private static final long serialVersionUID = 6542021003012154958L;

	private String hangup;	//通话时长
	private String network;	//接收或拨出网络类型    2G  3G  4G  WIFI
	private String pstn;	//pstn网络通话标签
	/**
	 * call_num is separate from the inherited num field, and the two are not kept in sync.
	 */
	private int call_num;	//通话次数
	private String sipaccount;

	@Override
	public String getSipaccount() {
		return sipaccount;
	}
	@Override
	public void setSipaccount(String sipaccount) {
		this.sipaccount = sipaccount;
	}
	
	public String getHangup() {
		return hangup;
	}

	public void setHangup(String hangup) {
		this.hangup = hangup;
	}

	public String getNetwork() {
		return network;
	}

	public void setNetwork(String network) {
		this.network = network;
	}

	public String getPstn() {
		return pstn;
	}

	public void setPstn(String pstn) {
		this.pstn = pstn;
	}

	public int getCall_num() {
		return call_num;
	}

	public void setCall_num(int call_num) {
		this.call_num = call_num;
	}	
	
}
