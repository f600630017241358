/*
 * One instant-messaging account of a contact, identified by imCode. The constructors give type
 * only, ids with a custom label, or ids with a type; unset fields stay 0 or null.
 */
package com.brinofen.rentarix.model.contact;

/**
 * 联系人的一个即时通讯账号（ContactsContract im，type 为协议）
 */
public class IM {

	private long id;
	private long rawContactId;
	private int type;
	private String imCode;
	private String customLabel;
	private int operate;// 3 删除，2 添加，1 更新

	public IM(int type, String imCode) {
		this.type = type;
		this.imCode = imCode;
	}

	public IM(long rawContactId, long id, String imCode, String customLabel) {
		this.rawContactId = rawContactId;
		this.id = id;
		this.imCode = imCode;
		this.customLabel = customLabel;
	}

	public IM(long rawContactId, long id, int type, String imCode) {
		this.rawContactId = rawContactId;
		this.id = id;
		this.type = type;
		this.imCode = imCode;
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

	public String getImCode() {
		return imCode;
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
		// Ids and type survive; only the two strings are dropped when Contact.released walks its
		// IM list.
		imCode = null;
		customLabel = null;
	}

}
