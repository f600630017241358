/*
 * Mutable address-book entry of four strings. Nothing here checks that letter or pinyin match the
 * name; each is set separately.
 */
package com.brinofen.rentarix.consult.bean;

/**
 * 手机通讯录联系人
 */
public class PhoneContact {

	private String name;
	/** 号码 */
	private String num;
	/** 首字母 */
	private String letter;
	/**
	 * Set independently of name; this class derives nothing from it.
	 */
	private String pinyin;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getNum() {
		return num;
	}

	public void setNum(String num) {
		this.num = num;
	}

	public String getLetter() {
		return letter;
	}

	public void setLetter(String letter) {
		this.letter = letter;
	}

	public String getPinyin() {
		return pinyin;
	}

	public void setPinyin(String pinyin) {
		this.pinyin = pinyin;
	}
}
