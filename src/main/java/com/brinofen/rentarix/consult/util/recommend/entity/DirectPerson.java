/*
 * Holds one first-level recommended person's phone, name and reward amount, all kept as strings,
 * so the reward is text here while Direct keeps its total as a float.
 */
package com.brinofen.rentarix.consult.util.recommend.entity;

public class DirectPerson {
	
	private String firstLvlPhone;  // 手机号
	private String firstLvlName;  // 名字
	private String firstMoney;  // 鼓励金
	
	public String getFirstLvlName() {
		return firstLvlName;
	}
	public String getFirstLvlPhone() {
		return firstLvlPhone;
	}
	public void setFirstLvlPhone(String firstLvlPhone) {
		this.firstLvlPhone = firstLvlPhone;
	}
	public void setFirstLvlName(String firstLvlName) {
		this.firstLvlName = firstLvlName;
	}
	public String getFirstMoney() {
		return firstMoney;
	}
	public void setFirstMoney(String firstMoney) {
		this.firstMoney = firstMoney;
	}
	
}
