/*
 * Carries three recommendation counts, one for each level from one to three; each is an int that
 * stays 0 until its setter runs.
 */
package com.brinofen.rentarix.consult.util.recommend.entity;

public class IndirectDetail extends Entity {

	private int lv1VipNum; // 1级推荐数量
	private int lv2VipNum; // 2级推荐数量
	private int lv3VipNum; // 3级推荐数量

	public int getLv1VipNum() {
		return lv1VipNum;
	}

	public void setLv1VipNum(int lv1VipNum) {
		this.lv1VipNum = lv1VipNum;
	}

	public int getLv2VipNum() {
		return lv2VipNum;
	}

	public void setLv2VipNum(int lv2VipNum) {
		this.lv2VipNum = lv2VipNum;
	}

	public int getLv3VipNum() {
		return lv3VipNum;
	}

	public void setLv3VipNum(int lv3VipNum) {
		this.lv3VipNum = lv3VipNum;
	}

}
