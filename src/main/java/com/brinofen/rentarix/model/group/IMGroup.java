/*
 * Describes one chat group as stored locally: its identity, owner, notice, sort key and numeric
 * flags, each set field by field after the no-argument constructor. released() runs the parent
 * cleanup and then nulls the five string fields. The int fields and createdDate keep their values.
 */
package com.brinofen.rentarix.model.group;

import com.brinofen.rentarix.model.Document;

/**
 * 一个IM群组（groups 表）
 */
public class IMGroup extends Document {

	private static final long serialVersionUID = -6471295316082443915L;

	private String groupId;
	private String name;
	private String owner;
	private String declared;// 群公告
	/**
	 * The pinyin is kept apart from name so lists can be sorted and searched by it without
	 * converting the name each time.
	 */
	private String pinyin;// 群名的拼音，用于排序和搜索
	private int type;
	/**
	 * Only 0 has a stated meaning here (join directly); any other value is stored and returned
	 * unchanged.
	 */
	private int permission;// 加入权限：0 直接加入
	private int count;// 成员数
	/**
	 * Only 1 has a stated meaning (joined); any other value is simply stored.
	 */
	private int joined;// 1 已加入
	private int createType;
	private long createdDate;

	public IMGroup() {
		super();
	}

	public String getGroupId() {
		return groupId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getOwner() {
		return owner;
	}

	public void setOwner(String owner) {
		this.owner = owner;
	}

	public String getDeclared() {
		return declared;
	}

	public void setDeclared(String declared) {
		this.declared = declared;
	}

	public String getPinyin() {
		return pinyin;
	}

	public void setPinyin(String pinyin) {
		this.pinyin = pinyin;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getPermission() {
		return permission;
	}

	public void setPermission(int permission) {
		this.permission = permission;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public int getJoined() {
		return joined;
	}

	public void setJoined(int joined) {
		this.joined = joined;
	}

	public int getCreateType() {
		return createType;
	}

	public void setCreateType(int createType) {
		this.createType = createType;
	}

	public long getCreatedDate() {
		return createdDate;
	}

	public void setCreatedDate(long createdDate) {
		this.createdDate = createdDate;
	}

	@Override
	public void released() {
		super.released();
		groupId = null;
		name = null;
		owner = null;
		declared = null;
		pinyin = null;
	}

}
