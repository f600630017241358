/*
 * Mutable price tier of a membership service. It holds id, level, money, group name, the patient's
 * membership flag and applied level, whether the doctor opened the service, and its VipContent
 * items. isOpen is exposed only as a boolean, and level also as an int.
 */
package com.brinofen.rentarix.consult.bean;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 会员服务价格（健康服务的一个等级）
 */
public class VipPrice implements Serializable {

	private static final long serialVersionUID = 1L;
	/** vipPriceId */
	private String id;
	/** 1钻石 2金牌 3银牌 4医顾问 5锦旗 */
	private String level;
	/** 价格 */
	private String money;
	/** 服务组名称 */
	private String serviceGroupName;
	/** 患者是否已是会员 yes/no */
	private String isVip;
	/** 患者已申请的会员等级 */
	private String appliedVipLevel;
	/** 医生是否开通该服务 yes/no */
	private String isOpen;
	/** 服务项目 */
	private ArrayList<VipContent> contentList;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getLevel() {
		return level;
	}

	public void setLevel(String level) {
		this.level = level;
	}

	public String getMoney() {
		return money;
	}

	public void setMoney(String money) {
		this.money = money;
	}

	public String getServiceGroupName() {
		return serviceGroupName;
	}

	public void setServiceGroupName(String serviceGroupName) {
		this.serviceGroupName = serviceGroupName;
	}

	/**
	 * Returns the raw yes/no text, unlike isOpen, which is turned into a boolean.
	 */
	public String getIsVip() {
		return isVip;
	}

	public void setIsVip(String isVip) {
		this.isVip = isVip;
	}

	public String getAppliedVipLevel() {
		return appliedVipLevel;
	}

	public void setAppliedVipLevel(String appliedVipLevel) {
		this.appliedVipLevel = appliedVipLevel;
	}

	/**
	 * True only for an exact "yes". Null or any other text means the service is treated as not
	 * opened.
	 */
	public boolean isOpen() {
		return "yes".equals(isOpen);
	}

	public void setIsOpen(String isOpen) {
		this.isOpen = isOpen;
	}

	public ArrayList<VipContent> getContentList() {
		return contentList;
	}

	/**
	 * Stores the given list reference, not a copy.
	 */
	public void setContentList(ArrayList<VipContent> contentList) {
		this.contentList = contentList;
	}

	/**
	 * Null or empty level gives 0. Otherwise the text is parsed, so "2" gives 2. Non-numeric text
	 * such as "gold", or text with spaces, throws NumberFormatException.
	 */
	public int getLevelResultInt() {
		return TextUtils.isEmpty(level) ? 0 : Integer.parseInt(level);
	}

}
