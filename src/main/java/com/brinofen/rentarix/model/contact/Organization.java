/*
 * One company-and-position entry of a contact. The constructors take type, company and position
 * without row ids; ids with a custom label and no type; or ids with a type and no label. Company
 * and position are fixed once built. releaseResources nulls them along with the label, while ids
 * and type stay.
 */
package com.brinofen.rentarix.model.contact;

/**
 * 联系人的一个单位和职位（ContactsContract organization）
 */
public class Organization {

	private long id;
	private long rawContactId;
	private int type;
	private String company;
	private String position;
	private String customLabel;
	private int operate;// 3 删除，2 添加，1 更新

	public Organization(int type, String company, String position) {
		this.type = type;
		this.company = company;
		this.position = position;
	}

	/**
	 * Both long arguments come first, rawContactId and then id, so mixing them up still compiles.
	 */
	public Organization(long rawContactId, long id, String company, String position, String customLabel) {
		this.rawContactId = rawContactId;
		this.id = id;
		this.company = company;
		this.position = position;
		this.customLabel = customLabel;
	}

	public Organization(long rawContactId, long id, int type, String company, String position) {
		this.rawContactId = rawContactId;
		this.id = id;
		this.type = type;
		this.company = company;
		this.position = position;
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

	public String getCompany() {
		return company;
	}

	public String getPosition() {
		return position;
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
		company = null;
		position = null;
		customLabel = null;
	}

}
