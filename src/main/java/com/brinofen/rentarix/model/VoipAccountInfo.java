/*
 * Carries one VoIP account record: user id, mobile number, VoIP account, display name, signature,
 * photo URL and checksum, company-directory name and pinyin. It inherits the response fields of
 * Document. released clears those through the parent before nulling its own fields, so every
 * String getter declared here returns null afterwards.
 */
package com.brinofen.rentarix.model;

/**
 * VoIP账号信息（sip_config）
 */
public class VoipAccountInfo extends Document {

	private static final long serialVersionUID = 2874410935527616340L;

	private String userid;
	private String mdn;// 手机号
	private String voipaccount;
	private String displayName;
	private String signature;
	private String photourl;
	private String photoMD5;
	private String realName;// 企业通讯录中的名字
	private String pinyin;

	public VoipAccountInfo() {
		super();
	}

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getMdn() {
		return mdn;
	}

	public void setMdn(String mdn) {
		this.mdn = mdn;
	}

	public String getVoipaccount() {
		return voipaccount;
	}

	public void setVoipaccount(String voipaccount) {
		this.voipaccount = voipaccount;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public String getSignature() {
		return signature;
	}

	public void setSignature(String signature) {
		this.signature = signature;
	}

	public String getPhotourl() {
		return photourl;
	}

	public void setPhotourl(String photourl) {
		this.photourl = photourl;
	}

	public void setPhotoMD5(String photoMD5) {
		this.photoMD5 = photoMD5;
	}

	public void setRealName(String realName) {
		this.realName = realName;
	}

	public void setPinyin(String pinyin) {
		this.pinyin = pinyin;
	}

	@Override
	public void released() {
		// Calls Document.released first, so requestKey, respCode, respDesc, dataList and object
		// are dropped together with this record's own fields.
		super.released();
		userid = null;
		mdn = null;
		voipaccount = null;
		displayName = null;
		signature = null;
		photourl = null;
		photoMD5 = null;
		realName = null;
		pinyin = null;
	}

}
