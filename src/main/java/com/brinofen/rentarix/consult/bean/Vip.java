/*
 * Read-only membership-expiry entry. Level and endTime stay raw strings, so mapping a level or
 * parsing the time is left to callers.
 */
package com.brinofen.rentarix.consult.bean;

/**
 * 会员到期提醒：医生、会员等级、到期时间
 */
public class Vip {

	private String doctorName;
	/** 1 钻石，2 金牌，其他 银牌 */
	private String level;
	/** 到期时间 yyyy-MM-dd HH:mm:ss */
	private String endTime;

	public String getDoctorName() {
		return doctorName;
	}

	public String getLevel() {
		return level;
	}

	public String getEndTime() {
		return endTime;
	}

}
