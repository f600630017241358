/*
 * Holds one month's income summary: the running total as a string, the month number and the item
 * list. Nothing is initialized, so month is 0 and the other fields are null until set.
 */
package com.brinofen.rentarix.consult.bean;

import java.io.Serializable;
import java.util.List;

public class IncomeDetail  implements Serializable{

	private static final long serialVersionUID = 292022056628204988L;
	/** 本月累计金额 */
	private String currentMonAllMoney;
	/**
	 * 月份
	 */
	private int month;
	/** list */
	private List<IncomeDetailItem> list;
	public String getCurrentMonAllMoney() {
		return currentMonAllMoney;
	}
	public void setCurrentMonAllMoney(String currentMonAllMoney) {
		this.currentMonAllMoney = currentMonAllMoney;
	}
	public void setMonth(int month) {
		this.month = month;
	}
	public int getMonth() {
		return month;
	}
	public List<IncomeDetailItem> getList() {
		return list;
	}
	public void setList(List<IncomeDetailItem> list) {
		this.list = list;
	}

}
