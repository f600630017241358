/*
 * Holds the signed-in user's registration record: the REST service location, the sub-account and
 * VoIP credentials, client update details and company data. restHost is stored as one string and
 * split on demand by getRestIP and getRestPort. checkError tells whether the VoIP credentials are
 * complete enough to register. released lets the parent class release its own state first, then
 * nulls every field this class declares.
 */
package com.brinofen.rentarix.model;

import android.text.TextUtils;

import com.brinofen.rentarix.model.nat.SysPacket;

/**
 * 登录用户的注册信息（user_reg_table）：REST地址、子账号、VoIP账号、客户端版本、企业信息
 */
public class ClientAuthInfo extends SysPacket {

	private static final long serialVersionUID = 6032947316624861207L;

	/**
	 * https 默认端口，restHost 中未带端口时使用
	 */
	private static final String DEFAULT_REST_PORT = "443";

	private String userid;
	/**
	 * The port may be left out, and getRestPort then falls back to 443.
	 */
	private String restHost;// ip:port
	private String appid;
	private String subAccount;
	private String subToken;
	private String voipAccount;
	private String voipPasswd;
	private String downloadAddr;
	private String clientPwd;
	private String clientUpdateTag;
	private String clientVerdesc;
	private String clientVersion;
	private String companyId;
	private String companyInvite;
	private String companyName;
	private String size;// 新版本安装包大小

	public ClientAuthInfo() {
		super();
	}

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getRestHost() {
		return restHost;
	}

	public void setRestHost(String restHost) {
		this.restHost = restHost;
	}

	/**
	 * @return restHost 中的地址部分
	 */
	public String getRestIP() {
		// Null stays null, so callers can tell an unset host from a parsed one.
		if (restHost == null) {
			return null;
		}
		int index = restHost.lastIndexOf(':');
		if (index == -1) {
			return restHost.trim();
		}
		return restHost.substring(0, index).trim();
	}

	/**
	 * @return restHost 中的端口部分，没有端口时为 https 默认端口
	 */
	public String getRestPort() {
		// Uses the same null rule and the same final-colon split as getRestIP, so the two agree on
		// where the address ends.
		if (restHost == null) {
			return null;
		}
		int index = restHost.lastIndexOf(':');
		if (index == -1 || index == restHost.length() - 1) {
			return DEFAULT_REST_PORT;
		}
		return restHost.substring(index + 1).trim();
	}

	public String getAppid() {
		return appid;
	}

	public void setAppid(String appid) {
		this.appid = appid;
	}

	public String getSubAccount() {
		return subAccount;
	}

	public void setSubAccount(String subAccount) {
		this.subAccount = subAccount;
	}

	public String getSubToken() {
		return subToken;
	}

	public void setSubToken(String subToken) {
		this.subToken = subToken;
	}

	public String getVoipAccount() {
		return voipAccount;
	}

	public void setVoipAccount(String voipAccount) {
		this.voipAccount = voipAccount;
	}

	public String getVoipPasswd() {
		return voipPasswd;
	}

	public void setVoipPasswd(String voipPasswd) {
		this.voipPasswd = voipPasswd;
	}

	public String getDownloadAddr() {
		return downloadAddr;
	}

	public void setDownloadAddr(String downloadAddr) {
		this.downloadAddr = downloadAddr;
	}

	public String getClientPwd() {
		return clientPwd;
	}

	public void setClientPwd(String clientPwd) {
		this.clientPwd = clientPwd;
	}

	public String getClientUpdateTag() {
		return clientUpdateTag;
	}

	public void setClientUpdateTag(String clientUpdateTag) {
		this.clientUpdateTag = clientUpdateTag;
	}

	public String getClientVerdesc() {
		return clientVerdesc;
	}

	public void setClientVerdesc(String clientVerdesc) {
		this.clientVerdesc = clientVerdesc;
	}

	public String getClientVersion() {
		return clientVersion;
	}

	public void setClientVersion(String clientVersion) {
		this.clientVersion = clientVersion;
	}

	public String getCompanyId() {
		return companyId;
	}

	public void setCompanyId(String companyId) {
		this.companyId = companyId;
	}

	public String getCompanyInvite() {
		return companyInvite;
	}

	public void setCompanyInvite(String companyInvite) {
		this.companyInvite = companyInvite;
	}

	public String getCompanyName() {
		return companyName;
	}

	public void setCompanyName(String companyName) {
		this.companyName = companyName;
	}

	public void setSize(String size) {
		this.size = size;
	}

	/**
	 * 注册VoIP所需的信息是否不全
	 * @return true 缺少REST地址、子账号或VoIP账号
	 */
	public boolean checkError() {
		// TextUtils.isEmpty is true for null or a zero-length string, so any one of these five
		// fields missing makes this true. A value of only spaces counts as present.
		return TextUtils.isEmpty(restHost) || TextUtils.isEmpty(subAccount)
				|| TextUtils.isEmpty(subToken) || TextUtils.isEmpty(voipAccount)
				|| TextUtils.isEmpty(voipPasswd);
	}

	/**
	 * Calls the parent first, then drops each reference so the credentials are no longer held by
	 * this object.
	 */
	@Override
	public void released() {
		super.released();
		userid = null;
		restHost = null;
		appid = null;
		subAccount = null;
		subToken = null;
		voipAccount = null;
		voipPasswd = null;
		downloadAddr = null;
		clientPwd = null;
		clientUpdateTag = null;
		clientVerdesc = null;
		clientVersion = null;
		companyId = null;
		companyInvite = null;
		companyName = null;
		size = null;
	}

	/**
	 * Widens clone to public and hands the copying to the superclass.
	 */
	@Override
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}

}
