/*
 * Holds indirect-recommendation data: a list of second-level people plus three VIP counts, one for
 * each of levels one to three, read and written through plain accessors.
 */
package com.brinofen.rentarix.consult.util.recommend.entity;

import java.util.List;

/**
 * 
 * @Type Indirect
 * @Desc 间接推荐数据结构
 */
public class Indirect extends Entity {

	private List<IndirectPerson> secondLvlList;
	private int slv3VipNum; // 每个VIP的三级推荐人数
	private int slv2VipNum; // 每个VIP的二级推荐人数
	private int slv1VipNum; // 每个VIP的一级推荐人数

	public List<IndirectPerson> getSecondLvlList() {
		// Unlike Direct.getFirstLvlList, this returns null when no list was set, so callers must
		// check before iterating.
		return secondLvlList;
	}

	public void setSecondLvlList(List<IndirectPerson> secondLvlList) {
		this.secondLvlList = secondLvlList;
	}

	public int getSlv3VipNum() {
		return slv3VipNum;
	}

	public void setSlv3VipNum(int slv3VipNum) {
		this.slv3VipNum = slv3VipNum;
	}

	public int getSlv2VipNum() {
		return slv2VipNum;
	}

	public void setSlv2VipNum(int slv2VipNum) {
		this.slv2VipNum = slv2VipNum;
	}

	public int getSlv1VipNum() {
		return slv1VipNum;
	}

	public void setSlv1VipNum(int slv1VipNum) {
		this.slv1VipNum = slv1VipNum;
	}

}
