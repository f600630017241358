/*
 * Holds one member of a chat group. belong links the member to its group by group id, and isBan is
 * the mute flag.
 */
package com.brinofen.rentarix.model.group;

/**
 * 群组的一个成员（group_members 表）
 */
public class IMMember {

	private String voipAccount;
	private String displayName;
	private String belong;// 所属群组ID
	private String tel;
	/**
	 * This flag is stored as an int, not a boolean. 1 means muted, and any other value is passed
	 * through unchanged.
	 */
	private int isBan;// 1 禁言

	public IMMember() {
	}

	public String getVoipAccount() {
		return voipAccount;
	}

	public void setVoipAccount(String voipAccount) {
		this.voipAccount = voipAccount;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public String getBelong() {
		return belong;
	}

	public void setBelong(String belong) {
		this.belong = belong;
	}

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	public int getIsBan() {
		return isBan;
	}

	public void setIsBan(int isBan) {
		this.isBan = isBan;
	}

}
