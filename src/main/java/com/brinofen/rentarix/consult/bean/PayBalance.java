/*
 * Read-only reply holding the server date, a bank card and its type, the fee percentage as text,
 * and a list of monthly income details.
 */
package com.brinofen.rentarix.consult.bean;

import java.util.List;

/**
 * 收入/消费（Gson）
 */
public class PayBalance {

	/** 服务器当前日期 */
	private String nowDate;
	private String bankCard;
	private String bankType;
	/** 手续费比例 */
	private String percent;
	/** 按月 */
	private List<IncomeDetail> listAll;

	public String getNowDate() {
		return nowDate;
	}

	public String getBankCard() {
		return bankCard;
	}

	public String getBankType() {
		return bankType;
	}

	public String getPercent() {
		return percent;
	}

	public List<IncomeDetail> getListAll() {
		return listAll;
	}
}
