/*
 * Read-only server reply for helper or doctor lists; it has no setters, so its fields are filled
 * only by reflective parsing, and callers check code before reading the lists.
 */
package com.brinofen.rentarix.consult.bean;

import java.util.List;

/**
 * 助理/医生列表等返回（Gson）
 */
public class JSONResultField {

	/**
	 * AgentDoctorFragment uses the doctor list only when this equals "success".
	 */
	private String code;
	private String exception;
	/** "-1"为非注册用户 */
	private String result;
	private String updateTime;
	private List<Helper> helper;
	private List<Doctor> doctor;

	public String getCode() {
		return code;
	}

	public String getException() {
		return exception;
	}

	public String getResult() {
		return result;
	}

	public String getUpdateTime() {
		return updateTime;
	}

	public List<Helper> getHelper() {
		return helper;
	}

	public List<Doctor> getDoctor() {
		return doctor;
	}
}
