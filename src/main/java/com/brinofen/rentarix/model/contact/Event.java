/*
 * One dated event of a contact, with its date held as an unparsed string. The three constructors
 * set type only, ids plus a custom label, or ids plus a type. releaseResources drops the date and
 * the label, while ids and type remain.
 */
package com.brinofen.rentarix.model.contact;

/**
 * 联系人的一个纪念日（ContactsContract contact_event）
 */
public class Event {

	private long id;
	private long rawContactId;
	private int type;
	private String date;
	private String customLabel;
	private int operate;// 3 删除，2 添加，1 更新

	/**
	 * There are no row ids, so getId and getrawContactId return 0.
	 */
	public Event(int type, String date) {
		this.type = type;
		this.date = date;
	}

	public Event(long rawContactId, long id, String date, String customLabel) {
		this.rawContactId = rawContactId;
		this.id = id;
		this.date = date;
		this.customLabel = customLabel;
	}

	public Event(long rawContactId, long id, int type, String date) {
		this.rawContactId = rawContactId;
		this.id = id;
		this.type = type;
		this.date = date;
	}

	public long getId() {
		return id;
	}

	public long getrawContactId() {
		return rawContactId;
	}

	public int getType() {
		return type;
	}

	public String getDate() {
		return date;
	}

	public String getCustomLabel() {
		return customLabel;
	}

	public int getOperate() {
		return operate;
	}

	/**
	 * 释放当前对象所引用的资源
	 */
	public void releaseResources() {
		date = null;
		customLabel = null;
	}

}
