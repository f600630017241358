/*
 * Record of one conference as stored per row: number, creation time, initiator, type, owning
 * conversation and user data. The four-argument constructor sets the fields known when the
 * conference starts. id, contactId and userData stay unset until their setters run.
 */
package com.brinofen.rentarix.model.conference;

/**
 * 一次会议（conference 表）：type 0 实时对讲，1 语音群聊
 */
public class Interphone {

	private int id;
	private String conferenceNo;
	/**
	 * Has no setter, so it can only be given through the four-argument constructor; the
	 * no-argument constructor leaves it 0.
	 */
	private long createDate;
	private String from;// 发起人
	private int type;
	private String contactId;// 所属会话
	private String userData;

	public Interphone() {
	}

	public Interphone(String conferenceNo, long createDate, String from, int type) {
		this.conferenceNo = conferenceNo;
		this.createDate = createDate;
		this.from = from;
		this.type = type;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getConferenceNo() {
		return conferenceNo;
	}

	public void setConferenceNo(String conferenceNo) {
		this.conferenceNo = conferenceNo;
	}

	public long getCreateDate() {
		return createDate;
	}

	public String getFrom() {
		return from;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getContactId() {
		return contactId;
	}

	public void setContactId(String contactId) {
		this.contactId = contactId;
	}

	public String getUserData() {
		return userData;
	}

	public void setUserData(String userData) {
		this.userData = userData;
	}

}
