/*
 * Holds the values entered on a profile form, mostly strings that start as "" rather than null,
 * and checks whether the four required values city, hosId, departid and dutyid are present.
 * isCanEnableRight answers silently, while isCanSubmit also shows a toast naming the first missing
 * one. equals compares a fixed subset of fields, and clone makes a field-by-field copy.
 */
package com.brinofen.rentarix.consult.bean;

import android.text.TextUtils;

import com.brinofen.rentarix.utils.ToastUtil;

import java.io.Serializable;

public class FillInfo implements Serializable, Cloneable {

	public FillInfo() {

	}

	/**
	 * No initializer, so it is null until set; equals treats two nulls as a match.
	 */
	private String introducerPhone;

	public String getIntroducerPhone() {
		return introducerPhone;
	}
	public void setIntroducerPhone(String introducerPhone) {
		this.introducerPhone = introducerPhone;
	}



	/**
	 * Fields with a "" initializer let isEmpty checks and equals see a string on a fresh instance;
	 * setters may still store null.
	 */
	private String hosId = "";
	public String getHosId() {
		return hosId;
	}

	public void setHosId(String hosId) {
		this.hosId = hosId;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	private String departid = "";
	public String getDepartid() {
		return departid;
	}

	public void setDepartid(String departid) {
		this.departid = departid;
	}

	private String dutyid = "";
	public String getDutyid() {
		return dutyid;
	}

	public void setDutyid(String dutyid) {
		this.dutyid = dutyid;
	}

	private String weiId = "";

	/**
	 * Only this getter turns a stored null into "", so callers never get null here.
	 */
	public String getWeiId() {
		return weiId == null ? "" : weiId;
	}

	public void setWeiId(String weiId) {
		this.weiId = weiId;
	}

	private String name = "";// 姓名
	private String sex;
	private String age;

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getAge() {
		return age;
	}

	public void setAge(String age) {
		this.age = age;
	}

	private String idCard;

	private String photo;

	private String proId;

	private String area = "";// 地区
	private String hospital = "";// 医院
	private String phone = "";// 手机
	private String depart = "";// 科室
	private String duty = "";// 职称
	private String beGoodAt = "";// 擅长
	/**
	 * Read and written through getCityId and setCityId, not a getCity pair.
	 */
	private String city = "";// 市
	/**
	 * @return the idCard
	 */
	public String getIdCard() {
		return idCard;
	}

	/**
	 * @param idCard
	 *            the idCard to set
	 */
	public void setIdCard(String idCard) {
		this.idCard = idCard;
	}

	/**
	 * @return the photo
	 */
	public String getPhoto() {
		return photo;
	}

	/**
	 * @param photo
	 *            the photo to set
	 */
	public void setPhoto(String photo) {
		this.photo = photo;
	}

	/**
	 * @return the proId
	 */
	public String getProId() {
		return proId;
	}

	/**
	 * @param proId
	 *            the proId to set
	 */
	public void setProId(String proId) {
		this.proId = proId;
	}

	/**
	 * @return the city
	 */
	public String getCityId() {
		return city;
	}

	/**
	 * @param cityId
	 *            the city to set
	 */
	public void setCityId(String cityId) {
		this.city = cityId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getArea() {
		return area;
	}

	public void setArea(String area) {
		this.area = area;
	}

	public String getHospital() {
		return hospital;
	}

	public void setHospital(String hospital) {
		this.hospital = hospital;
	}

	public String getDepart() {
		return depart;
	}

	public void setDepart(String depart) {
		this.depart = depart;
	}

	public String getDuty() {
		return duty;
	}

	public void setDuty(String duty) {
		this.duty = duty;
	}

	public String getBeGoodAt() {
		return beGoodAt;
	}

	public void setBeGoodAt(String beGoodAt) {
		this.beGoodAt = beGoodAt;
	}

	/** 城市、医院、科室、职称都已填写时返回 true */
	public boolean isCanEnableRight() {

		// Returns false at the first null or empty entry, and true only when all four hold text.
		String[] strs = { this.city, this.hosId, this.departid, this.dutyid, };
		for (String str : strs) {
			if (TextUtils.isEmpty(str)) {
				return false;
			}
		}
		return true;

	}

	/** 是否可以提交 */
	public boolean isCanSubmit() {
		String[] strs = { this.city, this.hosId, this.departid, this.dutyid, };
		for (String str : strs) {
			if (!TextUtils.isEmpty(str)) {
				continue;
			}
			// The chain re-tests the fields in array order, so one toast names the earliest
			// missing value even when several are empty.
			if (TextUtils.isEmpty(this.city)) {
				ToastUtil.showMessage("需要  省市  信息。");
			} else if (TextUtils.isEmpty(this.hosId)) {
				ToastUtil.showMessage("需要  医院  信息。");
			} else if (TextUtils.isEmpty(this.departid)) {
				ToastUtil.showMessage("需要  科室  信息。");
			} else if (TextUtils.isEmpty(this.dutyid)) {
				ToastUtil.showMessage("需要  职称  信息。");
			}
			return false;
		}
		return true;

	}

	/**
	 * Object.clone copies field references; every field is a String, so a setter on the copy
	 * leaves the original unchanged.
	 */
	@Override
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}

	@Override
	public boolean equals(Object another) {

		FillInfo info = (FillInfo) another;
		String[] anotherValues = { info.getName(), info.getCityId(),
				info.getHosId(), info.getDepartid(), info.getDutyid(),
				info.getBeGoodAt(), info.getIntroducerPhone(), };

		// Must match anotherValues in field and order, since pairs are compared by index; sex,
		// age, phone, area, hospital and the other fields are not compared.
		String[] thisValues = { this.name, this.city, this.hosId,
				this.departid, this.dutyid, this.beGoodAt,this.introducerPhone,

		};

		boolean isMacth = true;
		// Stops at the first mismatch; the result is true only if all seven pairs match.
		for (int i = 0; i < anotherValues.length && isMacth; i++) {
			isMacth = equals(anotherValues[i], thisValues[i]);
		}

		return isMacth;
	}

	private boolean equals(String param, String param2) {
		boolean result;
		try {
			// A null param throws here and the catch handles it: (null, null) gives true, while
			// (null, "x") retries as "x".equals(null), giving false.
			result = param.equals(param2);
		} catch (NullPointerException e) {
			// param 为 null：两者都为 null 时相等，否则反过来比较
			result = param2 == null ? true : equals(param2, param);
		}

		return result;
	}
}
