/*
 * A plain holder for the profile fields to upload: display name, signature, avatar image bytes and
 * the avatar's image format tag. All fields start null and are read and written through unchecked
 * getters and setters.
 */
package com.brinofen.rentarix.model;

/**
 * 修改个人资料时上传的信息：昵称、签名、头像
 */
public class AccountInfo {

	private String displayName;
	private String signature;
	private byte[] icon;
	private String phototag;// 头像图片格式

	public AccountInfo() {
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

	public byte[] getIcon() {
		return icon;
	}

	/**
	 * Stores the caller's array itself, so later changes to it show here.
	 */
	public void setIcon(byte[] icon) {
		this.icon = icon;
	}

	public String getPhototag() {
		return phototag;
	}

	public void setPhototag(String phototag) {
		this.phototag = phototag;
	}

}
