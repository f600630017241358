/*
 * One email entry of a contact. The constructors take type and address without row ids; ids with a
 * custom label but no type; or ids with a type but no label. Missing fields stay 0 or null, and
 * releaseResources drops only the strings.
 */
package com.brinofen.rentarix.model.contact;

/**
 * 联系人的一个邮箱（ContactsContract email_v2）
 */
public class Email {

	private long id;
	private long rawContactId;
	private int type;
	private String address;
	private String customLabel;
	private int operate;// 3 删除，2 添加，1 更新

	public Email(int type, String address) {
		this.type = type;
		this.address = address;
	}

	/**
	 * Used where the entry carries a custom label instead of a numeric type, so getType returns 0.
	 */
	public Email(long rawContactId, long id, String address, String customLabel) {
		this.rawContactId = rawContactId;
		this.id = id;
		this.address = address;
		this.customLabel = customLabel;
	}

	public Email(long rawContactId, long id, int type, String address) {
		this.rawContactId = rawContactId;
		this.id = id;
		this.type = type;
		this.address = address;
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

	public String getAddress() {
		return address;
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
		address = null;
		customLabel = null;
	}

}
