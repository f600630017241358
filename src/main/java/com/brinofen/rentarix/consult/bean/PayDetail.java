/*
 * Write-only top-up record. Every field has a setter but no getter, so nothing in this class reads
 * a value back once it is set.
 */
package com.brinofen.rentarix.consult.bean;

/**
 * 充值明细
 */
public class PayDetail {

	private String code;
	/** 流水号 */
	private String idNum;
	private String phone;
	/**
	 * Money, coin count and balance are strings, so any arithmetic needs the caller to parse them
	 * first.
	 */
	private String costMoney;
	private String goldCount;
	private String creatTime;
	private String finishTime;
	private String result;
	/**
	 * Bank, app version and platform are stored unchecked, like the other fields.
	 */
	private String bank;
	private String appVersion;
	private String platforms;
	private String balance;

	public void setCode(String code) {
		this.code = code;
	}

	public void setIdNum(String idNum) {
		this.idNum = idNum;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public void setCostMoney(String costMoney) {
		this.costMoney = costMoney;
	}

	public void setGoldCount(String goldCount) {
		this.goldCount = goldCount;
	}

	public void setCreatTime(String creatTime) {
		this.creatTime = creatTime;
	}

	public void setFinishTime(String finishTime) {
		this.finishTime = finishTime;
	}

	public void setResult(String result) {
		this.result = result;
	}

	public void setBank(String bank) {
		this.bank = bank;
	}

	public void setAppVersion(String appVersion) {
		this.appVersion = appVersion;
	}

	public void setPlatforms(String platforms) {
		this.platforms = platforms;
	}

	public void setBalance(String balance) {
		this.balance = balance;
	}
}
