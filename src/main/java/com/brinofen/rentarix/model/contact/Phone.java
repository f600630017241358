/*
 * One phone number of a contact, extended with VoIP status that is filled in after construction.
 * The matching VoIP account, online flag, friend state and signature all start null and are set
 * through their setters. The three constructors follow the same pattern as the other contact data
 * types: no ids, ids with a label, or ids with a type. releaseResources nulls all six strings, so
 * a released Phone holds nothing for the number or its VoIP state.
 */
package com.brinofen.rentarix.model.contact;

/**
 * 联系人的一个电话号码（ContactsContract phone_v2）
 */
public class Phone {

	private long id;
	private long rawContactId;
	private int type;
	private String phoneNum;
	private String customLabel;
	private int operate;// 3 删除，2 添加，1 更新
	private String sipaccount;// 该号码对应的VoIP账号
	private String online;// 是否在线
	private String xFriendNumState;// 好友状态
	private String xFirendSignature;// 个性签名

	/**
	 * Row ids stay 0, so getId and getrawContactId return 0.
	 */
	public Phone(int type, String phoneNum) {
		this.type = type;
		this.phoneNum = phoneNum;
	}

	public Phone(long rawContactId, long id, String phoneNum, String customLabel) {
		this.rawContactId = rawContactId;
		this.id = id;
		this.phoneNum = phoneNum;
		this.customLabel = customLabel;
	}

	public Phone(long rawContactId, long id, int type, String phoneNum) {
		this.rawContactId = rawContactId;
		this.id = id;
		this.type = type;
		this.phoneNum = phoneNum;
	}

	public long getId() {
		return id;
	}

	public long getrawContactId() {
		return rawContactId;
	}

	public int getType() {
		return type;
	}

	public String getPhoneNum() {
		return phoneNum;
	}

	public String getCustomLabel() {
		return customLabel;
	}

	public int getOperate() {
		return operate;
	}

	public void setSipaccount(String sipaccount) {
		this.sipaccount = sipaccount;
	}

	public String getOnline() {
		return online;
	}

	public void setOnline(String online) {
		this.online = online;
	}

	public String getxFriendNumState() {
		return xFriendNumState;
	}

	public void setxFriendNumState(String xFriendNumState) {
		this.xFriendNumState = xFriendNumState;
	}

	public String getXFirendSignature() {
		return xFirendSignature;
	}

	public void setXFirendSignature(String xFirendSignature) {
		this.xFirendSignature = xFirendSignature;
	}

	/**
	 * 释放当前对象所引用的资源
	 */
	public void releaseResources() {
		// Ids and type survive the release.
		phoneNum = null;
		customLabel = null;
		sipaccount = null;
		online = null;
		xFriendNumState = null;
		xFirendSignature = null;
	}

}
