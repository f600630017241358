/*
 * Shared base for list rows, holding id, avatar, name, number and photo id. released() runs the
 * parent cleanup and then nulls head, name and phoneNum, while id and photoId keep their values.
 */
package com.brinofen.rentarix.model.list;

import com.brinofen.rentarix.model.Document;
import com.brinofen.rentarix.utils.TextUtil;

/**
 * 列表项（联系人、通话记录）的基类
 */
public class ListItem extends Document {

	private static final long serialVersionUID = 3596842173042185509L;

	private long id;
	/**
	 * Set only by the five-argument constructor and cleared by released(); this class has no
	 * accessor for it.
	 */
	private String head;// 头像
	private String name;
	private String phoneNum;
	private long photoId;

	public ListItem() {
	}

	public ListItem(long id, String head, String name, String phoneNum, long photoId) {
		this.id = id;
		this.head = head;
		this.name = name;
		this.phoneNum = phoneNum;
		this.photoId = photoId;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPhoneNum() {
		return phoneNum;
	}

	public void setPhoneNum(String phoneNum) {
		this.phoneNum = phoneNum;
	}

	public long getPhotoId() {
		return photoId;
	}

	public void setPhotoId(long photoId) {
		this.photoId = photoId;
	}

	/**
	 * Thin wrapper that lets subclasses pass their own array fields to
	 * TextUtil.releaseStringArray.
	 */
	protected void releaseStringArray(String[] strsArray) {
		TextUtil.releaseStringArray(strsArray);
	}

	/**
	 * 释放当前对象所引用的资源
	 */
	@Override
	public void released() {
		super.released();
		head = null;
		name = null;
		phoneNum = null;
	}

}
