/*
 * One row of the income and expense detail: patient and doctor names, amount, start and end time,
 * the doctor's level code, duty, department and head image, all as Strings.
 */
package com.brinofen.rentarix.consult.bean;

import java.io.Serializable;

/**
 * 收支明细的一项（Gson解析，随Intent传递）
 */
public class IncomeDetailItem implements Serializable {

	/**
	 * A fixed serialVersionUID keeps the serialized form stable while the fields stay compatible.
	 */
	private static final long serialVersionUID = 1L;
	/** 患者姓名 */
	private String sickName;
	/** 医生姓名 */
	private String doctorName;
	/** 金额 */
	private String costMoney;
	/** 开始时间 yyyy-MM-dd HH:mm:ss */
	private String startTime;
	/** 结束时间 */
	private String endTime;
	/** 1钻石 2金牌 3银牌 4医顾问 5旗帜 */
	private String level;
	/** 职称 */
	private String duty;
	/** 科室 */
	private String depart;
	/** 头像 */
	private String webPhoto;

	public String getSickName() {
		return sickName;
	}

	public void setSickName(String sickName) {
		this.sickName = sickName;
	}

	public String getDoctorName() {
		return doctorName;
	}

	public void setDoctorName(String doctorName) {
		this.doctorName = doctorName;
	}

	public String getCostMoney() {
		return costMoney;
	}

	public void setCostMoney(String costMoney) {
		this.costMoney = costMoney;
	}

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public String getLevel() {
		return level;
	}

	public void setLevel(String level) {
		this.level = level;
	}

	public String getDuty() {
		return duty;
	}

	public void setDuty(String duty) {
		this.duty = duty;
	}

	public String getDepart() {
		return depart;
	}

	public void setDepart(String depart) {
		this.depart = depart;
	}

	/**
	 * webPhoto has a getter but no setter, so it gets a value only from parsing that writes fields
	 * directly, such as Gson.
	 */
	public String getWebPhoto() {
		return webPhoto;
	}

}
