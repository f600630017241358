/*
 * Serializable record of one consultation call bill. It holds the doctor's and patient's names,
 * the doctor's photo, duty and department, the call's start, end and duration, the unit price and
 * hearts spent, and the creation time, grade and description, each as a String with a getter and
 * setter.
 */
package com.brinofen.rentarix.consult.bean;

import java.io.Serializable;

/**
 * 咨询通话账单
 */
public class CallBill implements Serializable {

	/**
	 * A fixed serialVersionUID keeps serialized instances readable as long as the fields stay
	 * compatible.
	 */
	private static final long serialVersionUID = 1L;

	/** 医生名称 */
	private String name;
	private String sickName;
	private String doctorPhoto;
	/**
	 * Start and end times are plain Strings; no format is checked here.
	 */
	private String startTime;
	private String endTime;
	/** 通话时长 */
	private String duration;
	/** 单价 */
	private String price;
	/** 花费爱心数 */
	private String goldCount;
	private String createTime;
	private String doctorDuty;
	private String doctorDepart;
	private String grade;
	private String description;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSickName() {
		return sickName;
	}

	public void setSickName(String sickName) {
		this.sickName = sickName;
	}

	public String getDoctorPhoto() {
		return doctorPhoto;
	}

	public void setDoctorPhoto(String doctorPhoto) {
		this.doctorPhoto = doctorPhoto;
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

	public String getDuration() {
		return duration;
	}

	public void setDuration(String duration) {
		this.duration = duration;
	}

	/**
	 * Price, duration and count are Strings as well, so callers must parse them before any
	 * arithmetic.
	 */
	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getGoldCount() {
		return goldCount;
	}

	public void setGoldCount(String goldCount) {
		this.goldCount = goldCount;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getDoctorDuty() {
		return doctorDuty;
	}

	public void setDoctorDuty(String doctorDuty) {
		this.doctorDuty = doctorDuty;
	}

	public String getDoctorDepart() {
		return doctorDepart;
	}

	public void setDoctorDepart(String doctorDepart) {
		this.doctorDepart = doctorDepart;
	}

	public String getGrade() {
		return grade;
	}

	public void setGrade(String grade) {
		this.grade = grade;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
