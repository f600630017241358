/*
 * Write-only top-up product. Id, name, coin count and money amount are stored as strings and no
 * getter returns them.
 */
package com.brinofen.rentarix.consult.bean;

/**
 * 充值商品
 */
public class ProductCoin {

	private String id;
	private String name;
	/** 爱心数 */
	private String coinNum;
	/** 金额 */
	private String moneyNum;

	public void setId(String id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setCoinNum(String coinNum) {
		this.coinNum = coinNum;
	}

	public void setMoneyNum(String moneyNum) {
		this.moneyNum = moneyNum;
	}
}
