/*
 * Gathers the per-number status records the server returns for uploaded phone numbers.
 * addEntryList appends entries one at a time and creates the list on its first call. getEntryList
 * therefore returns null until an entry has been added, and the live list afterwards. released
 * first lets Document clear its response fields, then empties and drops the list without touching
 * the Entry objects themselves.
 */
package com.brinofen.rentarix.model;

import java.util.ArrayList;

/**
 * 上传手机号码后返回的联系人状态（是否为VoIP用户、签名、头像）
 */
public class ContactState extends Document {

	private static final long serialVersionUID = -5308243415738427915L;

	private ArrayList<Entry> entryList;

	public void addEntryList(Entry entry) {
		// Lazy creation, so a response with no entries never allocates a list.
		if (entryList == null) {
			entryList = new ArrayList<Entry>();
		}
		// There is no duplicate check, so the same Entry added twice appears twice.
		entryList.add(entry);
	}

	public ArrayList<Entry> getEntryList() {
		return entryList;
	}

	@Override
	public void released() {
		super.released();
		// The null check covers a state that never received an entry, and a repeated call to
		// released.
		if (entryList != null) {
			entryList.clear();
			entryList = null;
		}
	}

	/**
	 * 一个号码的状态（sip_config 表中的一行）
	 */
	public static class Entry {
		/**
		 * A plain holder filled by setters, one object per phone number; every field starts null
		 * or 0 until it is set.
		 */
		private String userId;
		private String mobile;
		private String sipaccount;
		private String displayName;
		private String signature;
		private String photoUrl;
		private String photoMD5;
		private String updatetime;// 已下载头像的MD5（PHOTO_UPDATE）
		private long updateTimeValue;// 信息更新时间（update_time）
		private String phoneBookName;// 通讯录中的名字
		private String realName;// 企业通讯录中的名字
		private int sipSource;
		private String online;
		private String status;

		public String getUserId() {
			return userId;
		}

		public void setUserId(String userId) {
			this.userId = userId;
		}

		public String getMobile() {
			return mobile;
		}

		public void setMobile(String mobile) {
			this.mobile = mobile;
		}

		public String getSipaccount() {
			return sipaccount;
		}

		public void setSipaccount(String sipaccount) {
			this.sipaccount = sipaccount;
		}

		public String getDisplayName() {
			return displayName;
		}

		public void setDisplayName(String displayName) {
			this.displayName = displayName;
		}

		public String getSignature() {
			return signature;
		}

		public void setSignature(String signature) {
			this.signature = signature;
		}

		public String getPhotoUrl() {
			return photoUrl;
		}

		public void setPhotoUrl(String photoUrl) {
			this.photoUrl = photoUrl;
		}

		public String getPhotoMD5() {
			return photoMD5;
		}

		public void setPhotoMD5(String photoMD5) {
			this.photoMD5 = photoMD5;
		}

		public String getUpdatetime() {
			return updatetime;
		}

		public void setUpdatetime(String updatetime) {
			this.updatetime = updatetime;
		}

		public long getUpdateTimeValue() {
			return updateTimeValue;
		}

		public void setUpdateTimeValue(long updateTimeValue) {
			this.updateTimeValue = updateTimeValue;
		}

		public String getPhoneBookName() {
			return phoneBookName;
		}

		public void setPhoneBookName(String phoneBookName) {
			this.phoneBookName = phoneBookName;
		}

		public String getRealName() {
			return realName;
		}

		public void setRealName(String realName) {
			this.realName = realName;
		}

		public void setSipSource(int sipSource) {
			this.sipSource = sipSource;
		}

		public String getOnline() {
			return online;
		}

		public void setOnline(String online) {
			this.online = online;
		}

		public String getStatus() {
			return status;
		}
	}

}
