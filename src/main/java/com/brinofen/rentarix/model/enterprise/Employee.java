/*
 * Holds one directory employee's contact details, filled either by the nine-argument constructor
 * or by setters. photourl, urlmd5 and signature can only be filled by setters. released() clears
 * every reference field so the object holds no strings.
 */
package com.brinofen.rentarix.model.enterprise;

/**
 * 企业通讯录中的一个员工
 */
public class Employee {

	/**
	 * This field is public and mutable, so sorting and index code can write it directly. Neither
	 * constructor sets it, and it has no accessor.
	 */
	public String letter;// 名字的首字母，用于分组和字母索引

	/**
	 * This id is a long, while departmentId is an int that matches the int id of a Department.
	 */
	private long id;
	private int departmentId;
	private String displayName;
	private String mobileNum;
	private String extNumber;// 分机号
	private String workPosition;
	private String email;
	private String qq;
	private String voipaccount;
	private String photourl;
	private String urlmd5;
	private String signature;

	public Employee() {
	}

	/**
	 * letter, photourl, urlmd5 and signature stay null, so callers that need them must set them
	 * afterwards.
	 */
	public Employee(long id, int departmentId, String displayName, String mobileNum, String extNumber,
			String workPosition, String email, String qq, String voipaccount) {
		this.id = id;
		this.departmentId = departmentId;
		this.displayName = displayName;
		this.mobileNum = mobileNum;
		this.extNumber = extNumber;
		this.workPosition = workPosition;
		this.email = email;
		this.qq = qq;
		this.voipaccount = voipaccount;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public int getDepartmentId() {
		return departmentId;
	}

	public void setDepartmentId(int departmentId) {
		this.departmentId = departmentId;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public String getMobileNum() {
		return mobileNum;
	}

	public void setMobileNum(String mobileNum) {
		this.mobileNum = mobileNum;
	}

	public String getExtNumber() {
		return extNumber;
	}

	public void setExtNumber(String extNumber) {
		this.extNumber = extNumber;
	}

	public String getWorkPosition() {
		return workPosition;
	}

	public void setWorkPosition(String workPosition) {
		this.workPosition = workPosition;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getQq() {
		return qq;
	}

	public void setQq(String qq) {
		this.qq = qq;
	}

	public String getVoipaccount() {
		return voipaccount;
	}

	public void setVoipaccount(String voipaccount) {
		this.voipaccount = voipaccount;
	}

	public String getPhotourl() {
		return photourl;
	}

	public void setPhotourl(String photourl) {
		this.photourl = photourl;
	}

	public void setUrlmd5(String urlmd5) {
		this.urlmd5 = urlmd5;
	}

	public String getSignature() {
		return signature;
	}

	public void setSignature(String signature) {
		this.signature = signature;
	}

	/**
	 * 释放当前对象所引用的资源
	 */
	public void released() {
		// Only reference fields are cleared here. id and departmentId keep their values, so a
		// released object still reports its ids but no names or numbers.
		letter = null;
		displayName = null;
		mobileNum = null;
		extNumber = null;
		workPosition = null;
		email = null;
		qq = null;
		voipaccount = null;
		photourl = null;
		urlmd5 = null;
		signature = null;
	}

}
