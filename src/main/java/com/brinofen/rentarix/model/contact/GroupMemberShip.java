/*
 * Links a contact to a group by a group id held as a string. The one-argument form has no row ids;
 * the three-argument form carries them. setGroupId can replace the id after construction, and
 * releaseResources drops only that id.
 */
package com.brinofen.rentarix.model.contact;

/**
 * 联系人所属的分组（ContactsContract group_membership）
 */
public class GroupMemberShip {

	private long id;
	private long rawContactId;
	private String groupId;
	private int operate;// 3 删除，2 添加，1 更新

	public GroupMemberShip(String groupId) {
		this.groupId = groupId;
	}

	public GroupMemberShip(long rawContactId, long id, String groupId) {
		this.rawContactId = rawContactId;
		this.id = id;
		this.groupId = groupId;
	}

	public long getId() {
		return id;
	}

	public long getrawContactId() {
		return rawContactId;
	}

	public String getGroupId() {
		return groupId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public int getOperate() {
		return operate;
	}

	/**
	 * 释放当前对象所引用的资源
	 */
	public void releaseResources() {
		groupId = null;
	}

}
