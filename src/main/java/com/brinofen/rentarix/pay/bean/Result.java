/*
 * Immutable pair of a payment result code and its description, created by Parser.parseUnionResult.
 */
package com.brinofen.rentarix.pay.bean;

/**
 * 银联插件的支付结果：respCode（0000 成功）和 respDesc
 */
public class Result {

	private String code;
	private String des;

	public Result(String code, String des) {
		this.code = code;
		this.des = des;
	}

	public String getCode() {
		return code;
	}

	public String getDes() {
		return des;
	}
}
