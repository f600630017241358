/*
 * Mutable medical record: id, title, body text, patient and doctor phone numbers, create and
 * update times as plain strings, and a list of AttachMent files. No field is validated or derived.
 */
package com.brinofen.rentarix.consult.bean;

import java.util.List;

/**
 * 病历（病历夹中的一份，含附件）
 */
public class MedicalRecord extends Entity {

	/**
	 * Fixed version id for serialized copies of this class. Changing fields without bumping it can
	 * make older stored copies load with mismatched data.
	 */
	private static final long serialVersionUID = 1L;

	/** 病历id */
	private String documentID;
	/** 标题 */
	private String title;
	/** 内容 */
	private String description;
	/**
	 * Phone numbers are stored as given, with no format check.
	 */
	private String sickPhone;
	private String doctorPhone;
	/**
	 * Both timestamps stay raw strings. Nothing here parses or compares them.
	 */
	private String createTime;
	private String updateTime;
	/** 附件 */
	private List<AttachMent> files;

	public String getDocumentID() {
		return documentID;
	}

	public void setDocumentID(String documentID) {
		this.documentID = documentID;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getSickPhone() {
		return sickPhone;
	}

	public void setSickPhone(String sickPhone) {
		this.sickPhone = sickPhone;
	}

	public String getDoctorPhone() {
		return doctorPhone;
	}

	public void setDoctorPhone(String doctorPhone) {
		this.doctorPhone = doctorPhone;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(String updateTime) {
		this.updateTime = updateTime;
	}

	public List<AttachMent> getFiles() {
		return files;
	}

	/**
	 * Keeps the caller's list reference rather than a copy, so later changes to that list show
	 * through getFiles.
	 */
	public void setFiles(List<AttachMent> files) {
		this.files = files;
	}
}
