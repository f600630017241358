/*
 * Describes a doctor in VIP listings: profile text, invitation status, VIP level, the details of a
 * pending order and a list of prices per level. getVipPrice picks one entry from that price list
 * by matching its numeric level against the code it is given.
 */
package com.brinofen.rentarix.consult.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class VipDoctor implements Serializable {
	public String name;
	public String duty;
	public String depart;
	public String photo;
	public String speciality;
	public String processStatus;//处理状态（2：邀请成功，3：邀请失败）
	public String isvip; // 0==> 未付费，vip-级别 1==>普通，2==> vip-1, 3==>vip-2

//***开通服务弹窗  params:preHandleOrderId buyLevel costTotalMoney 在哪个页面开通服务哪个页面刷新***//
	private String preHandleOrderId; //vip开通订单id
	private String buyLevel; //vip开通等级 1普通   2vip-1   3vip-2
	private String costTotalMoney; //开通费用
	private String month; // 开通月数
	/**
	 * Null until assigned; getVipPrice requires it to be set.
	 */
	public ArrayList<VipPrice> priceList;
	public String getProcessStatus() {
		return processStatus;
	}
	public void setProcessStatus(String processStatus) {
		this.processStatus = processStatus;
	}
	public ArrayList<VipPrice> getPriceList() {
		return priceList;
	}
	public void setPriceList(ArrayList<VipPrice> priceList) {
		this.priceList = priceList;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getDuty() {
		return duty;
	}
	public void setDuty(String duty) {
		this.duty = duty;
	}
	public String getDepart() {
		return depart;
	}
	public void setDepart(String depart) {
		this.depart = depart;
	}
	public String getPhoto() {
		return photo;
	}
	public void setPhoto(String photo) {
		this.photo = photo;
	}
	public String getSpeciality() {
		return speciality;
	}
	public void setSpeciality(String speciality) {
		this.speciality = speciality;
	}
	public String getIsvip() {
		return isvip;
	}
	public void setIsvip(String isvip) {
		this.isvip = isvip;
	}
	public String getPreHandleOrderId() {
		return preHandleOrderId;
	}
	public void setPreHandleOrderId(String preHandleOrderId) {
		this.preHandleOrderId = preHandleOrderId;
	}
	public String getBuyLevel() {
		return buyLevel;
	}
	public void setBuyLevel(String buyLevel) {
		this.buyLevel = buyLevel;
	}
	public String getCostTotalMoney() {
		return costTotalMoney;
	}
	public void setCostTotalMoney(String costTotalMoney) {
		this.costTotalMoney = costTotalMoney;
	}
	public String getMonth() {
		return month;
	}
	public void setMonth(String month) {
		this.month = month;
	}
	
	/**
	 * Scans priceList in order and returns the first entry whose level, parsed as an int, equals
	 * code, or null if none does. For levels 1, 2 and 3, a code of 2 gives the second entry and a
	 * code of 4 gives null. A null list throws NullPointerException, and a non-numeric level
	 * throws NumberFormatException before any later entries are checked.
	 */
	public VipPrice getVipPrice(int code) {
		
		for (VipPrice p : priceList) {
			int level = Integer.parseInt(p.getLevel());
			if (code == level) {
				return p;
			}
		}
		return null;
		
	}
}
