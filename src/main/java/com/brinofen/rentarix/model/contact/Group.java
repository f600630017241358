/*
 * An address-book group built either from cloud data (cgid and title, with id 0) or from the local
 * store (id, title and member count, with cgid null until setCgid is called).
 */
package com.brinofen.rentarix.model.contact;

/**
 * 通讯录分组，cgid 为备份到云端时分组的标识
 */
public class Group {

	private long id;
	private String cgid;
	private String title;
	private int count;// 分组中的联系人数

	public Group(String cgid, String title) {
		this.cgid = cgid;
		this.title = title;
	}

	public Group(long id, String title, int count) {
		this.id = id;
		this.title = title;
		this.count = count;
	}

	public long getId() {
		return id;
	}

	public String getCgid() {
		return cgid;
	}

	public void setCgid(String cgid) {
		this.cgid = cgid;
	}

	public String getTitle() {
		return title;
	}

}
