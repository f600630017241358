/*
 * One recharge entry, its time and amount, both kept as Strings with plain getters and setters.
 */
package com.brinofen.rentarix.consult.bean;

/**
 * 充值记录
 */
public class ChargeCoinRecord {

	/** 充值时间 yyyy-MM-dd HH:mm:ss */
	private String chargeTime;
	/** 充值数量 */
	private String chargeNum;

	public String getChargeTime() {
		return chargeTime;
	}

	public void setChargeTime(String chargeTime) {
		this.chargeTime = chargeTime;
	}

	public String getChargeNum() {
		return chargeNum;
	}

	public void setChargeNum(String chargeNum) {
		this.chargeNum = chargeNum;
	}

}
