/*
 * Holds direct-recommendation data: a list of first-level people, first- and second-level counts,
 * the recommender's name and a float total reward, all read and written through plain accessors.
 */
package com.brinofen.rentarix.consult.util.recommend.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * @Type Direct
 * @Desc 直接推荐数据结构
 */
public class Direct extends Entity {
	
	private List<DirectPerson> firstLvlList; // 数据列表
	/**
	 * Stored separately from firstLvlList and not kept in step with its size, so callers must set
	 * both.
	 */
	private int firstLvlCounts; // 一级推荐的数量
	private String recommendName; // 推荐人的名字
	private int secondLvlCounts;  // 二级推荐的数量
	private float totalMoney;  // 总鼓励金(好友助力)
	
	public List<DirectPerson> getFirstLvlList() {
		// Returns a new empty list when none was set, so callers can iterate without a null check;
		// items added to that returned list are not kept, so store data with setFirstLvlList.
		return firstLvlList == null ? new ArrayList<DirectPerson>() : firstLvlList;
	}

	public void setFirstLvlList(List<DirectPerson> firstLvlList) {
		this.firstLvlList = firstLvlList;
	}

	public int getFirstLvlCounts() {
		return firstLvlCounts;
	}

	public void setFirstLvlCounts(int firstLvlCounts) {
		this.firstLvlCounts = firstLvlCounts;
	}

	public String getRecommendName() {
		return recommendName;
	}

	public void setRecommendName(String recommendName) {
		this.recommendName = recommendName;
	}

	public int getSecondLvlCounts() {
		return secondLvlCounts;
	}

	public void setSecondLvlCounts(int secondLvlCounts) {
		this.secondLvlCounts = secondLvlCounts;
	}

	public float getTotalMoney() {
		return totalMoney;
	}

	public void setTotalMoney(float totalMoney) {
		this.totalMoney = totalMoney;
	}

}
