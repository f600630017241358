/*
 * A contact's note text. The one-argument form has no row ids. The two forms that take ids first
 * differ only in whether a custom label is stored. releaseResources nulls the text and the label,
 * and the ids remain.
 */
package com.brinofen.rentarix.model.contact;

/**
 * 联系人的备注（ContactsContract note）
 */
public class Note {

	private long id;
	private long rawContactId;
	private String note;
	private String customLabel;
	private int operate;// 3 删除，2 添加，1 更新

	public Note(String note) {
		this.note = note;
	}

	public Note(long rawContactId, long id, String note) {
		this.rawContactId = rawContactId;
		this.id = id;
		this.note = note;
	}

	public Note(long rawContactId, long id, String note, String customLabel) {
		this.rawContactId = rawContactId;
		this.id = id;
		this.note = note;
		this.customLabel = customLabel;
	}

	public long getId() {
		return id;
	}

	public long getrawContactId() {
		return rawContactId;
	}

	public String getNote() {
		return note;
	}

	public int getOperate() {
		return operate;
	}

	/**
	 * 释放当前对象所引用的资源
	 */
	public void releaseResources() {
		note = null;
		customLabel = null;
	}

}
