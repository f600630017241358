/*
 * Job title entry: id, name and loveNum. loveNum is a price kept as a string, so callers must
 * parse it before any arithmetic.
 */
package com.brinofen.rentarix.consult.bean;

/**
 * 职称
 */
public class ResDuty {

	private String id;
	private String name;
	/** 职称对应的爱心数（价格） */
	private String loveNum;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getLoveNum() {
		return loveNum;
	}

	public void setLoveNum(String loveNum) {
		this.loveNum = loveNum;
	}

}
