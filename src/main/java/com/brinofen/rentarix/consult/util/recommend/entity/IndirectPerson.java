/*
 * Holds one second-level recommended person's phone, name and reward amount as strings, matching
 * DirectPerson's fields for the next level; every field stays null until set.
 */
package com.brinofen.rentarix.consult.util.recommend.entity;

public class IndirectPerson {

	private String secondLvlPhone; // 手机号
	private String secondLvlName;  // 名字
	private String secondMoney;   // 鼓励金

	public String getSecondLvlPhone() {
		return secondLvlPhone;
	}
	public void setSecondLvlPhone(String secondLvlPhone) {
		this.secondLvlPhone = secondLvlPhone;
	}
	public String getSecondLvlName() {
		return secondLvlName;
	}
	public void setSecondLvlName(String secondLvlName) {
		this.secondLvlName = secondLvlName;
	}
	public String getSecondMoney() {
		return secondMoney;
	}
	public void setSecondMoney(String secondMoney) {
		this.secondMoney = secondMoney;
	}

}
