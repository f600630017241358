/*
 * Mutable system notice about a membership service between a doctor and a patient. It holds who
 * sent it, the contact's id, name and role, a read flag, a processing status, and the level, cost,
 * months, price and service content of the offer. All fields except isRead are strings, so
 * statuses and roles are compared as text by callers. Most fields have both getter and setter;
 * sickVoip, vipPriceId and vipPrice have only getters, so they are set through the full
 * constructor or field-level parsing.
 */
package com.brinofen.rentarix.consult.bean;

import java.io.Serializable;

/**
 * 会员服务通知实体类（Gson解析系统通知）
 */
public class VipNotices implements Serializable {

	private static final long serialVersionUID = 1L;
	/**
	 * Photo path is stored as given; nothing here builds or checks it.
	 */
	private String webPhotoPath;
	/** 通知时间 */
	private String updateTime;
	/** 消息 */
	private String vipMsgContent;
	/** invite 医生邀请，apply 患者申请 */
	private String relationShip;
	/**
	 * Only readable through getSickVoip; no setter exists for it.
	 */
	private String sickVoip;
	private String doctorVoip;
	private String sickName;
	private String doctorName;
	/** 联系人的id */
	private String contanctId;
	/** 联系人的名称 */
	private String contanctName;
	/** 联系人的身份 doctor/sick */
	private String contanctIndetify;
	/** 会员订单预处理id */
	private String preHandleOrderId;
	/** 0 是未读 1 是已读 */
	private int isRead;
	/** new agreed refused success failed */
	private String processStatus;
	/** 会员等级 */
	private String level;
	/** 费用 */
	private String costMoney;
	/** 开通月数 */
	private String month;
	/**
	 * vipPriceId and vipPrice have getters but no setters.
	 */
	private String vipPriceId;
	private String vipPrice;
	/** 职称 */
	private String duty;
	/** 服务内容 */
	private String serviceContent;

	/**
	 * Leaves every string null and isRead at 0, which the field comment marks as unread, so a
	 * parser can fill the fields afterwards.
	 */
	public VipNotices() {
	}

	/**
	 * Takes all twenty-one fields in declaration order. Most neighbouring parameters are Strings,
	 * so swapped arguments still compile and silently land in the wrong field.
	 */
	public VipNotices(String webPhotoPath, String updateTime,
			String vipMsgContent, String relationShip, String sickVoip,
			String doctorVoip, String sickName, String doctorName,
			String contanctId, String contanctName, String contanctIndetify,
			String preHandleOrderId, int isRead, String processStatus,
			String level, String costMoney, String month, String vipPriceId,
			String vipPrice, String duty, String serviceContent) {
		this.webPhotoPath = webPhotoPath;
		this.updateTime = updateTime;
		this.vipMsgContent = vipMsgContent;
		this.relationShip = relationShip;
		this.sickVoip = sickVoip;
		this.doctorVoip = doctorVoip;
		this.sickName = sickName;
		this.doctorName = doctorName;
		this.contanctId = contanctId;
		this.contanctName = contanctName;
		this.contanctIndetify = contanctIndetify;
		this.preHandleOrderId = preHandleOrderId;
		this.isRead = isRead;
		this.processStatus = processStatus;
		this.level = level;
		this.costMoney = costMoney;
		this.month = month;
		this.vipPriceId = vipPriceId;
		this.vipPrice = vipPrice;
		this.duty = duty;
		this.serviceContent = serviceContent;
	}

	public String getWebPhotoPath() {
		return webPhotoPath;
	}

	public void setWebPhotoPath(String webPhotoPath) {
		this.webPhotoPath = webPhotoPath;
	}

	public String getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(String updateTime) {
		this.updateTime = updateTime;
	}

	public String getVipMsgContent() {
		return vipMsgContent;
	}

	public void setVipMsgContent(String vipMsgContent) {
		this.vipMsgContent = vipMsgContent;
	}

	public String getRelationShip() {
		return relationShip;
	}

	/**
	 * Accepts any string. Nothing restricts it to the invite/apply values named on the field.
	 */
	public void setRelationShip(String relationShip) {
		this.relationShip = relationShip;
	}

	public String getSickVoip() {
		return sickVoip;
	}

	public String getDoctorVoip() {
		return doctorVoip;
	}

	public void setDoctorVoip(String doctorVoip) {
		this.doctorVoip = doctorVoip;
	}

	public String getSickName() {
		return sickName;
	}

	public void setSickName(String sickName) {
		this.sickName = sickName;
	}

	public String getDoctorName() {
		return doctorName;
	}

	public void setDoctorName(String doctorName) {
		this.doctorName = doctorName;
	}

	public String getContanctId() {
		return contanctId;
	}

	public void setContanctId(String contanctId) {
		this.contanctId = contanctId;
	}

	public String getContanctName() {
		return contanctName;
	}

	public void setContanctName(String contanctName) {
		this.contanctName = contanctName;
	}

	public String getContanctIndetify() {
		return contanctIndetify;
	}

	public void setContanctIndetify(String contanctIndetify) {
		this.contanctIndetify = contanctIndetify;
	}

	public String getPreHandleOrderId() {
		return preHandleOrderId;
	}

	public void setPreHandleOrderId(String preHandleOrderId) {
		this.preHandleOrderId = preHandleOrderId;
	}

	/**
	 * Returns the raw int. No check keeps it to the 0 or 1 described on the field.
	 */
	public int getIsRead() {
		return isRead;
	}

	public void setIsRead(int isRead) {
		this.isRead = isRead;
	}

	public String getProcessStatus() {
		return processStatus;
	}

	/**
	 * Stores any string. The listed statuses are not enforced here, so a caller comparing against
	 * them must handle unknown or null values.
	 */
	public void setProcessStatus(String processStatus) {
		this.processStatus = processStatus;
	}

	public String getLevel() {
		return level;
	}

	public void setLevel(String level) {
		this.level = level;
	}

	public String getCostMoney() {
		return costMoney;
	}

	public void setCostMoney(String costMoney) {
		this.costMoney = costMoney;
	}

	public String getMonth() {
		return month;
	}

	public void setMonth(String month) {
		this.month = month;
	}

	public String getVipPriceId() {
		return vipPriceId;
	}

	public String getVipPrice() {
		return vipPrice;
	}

	public String getDuty() {
		return duty;
	}

	public void setDuty(String duty) {
		this.duty = duty;
	}

	public String getServiceContent() {
		return serviceContent;
	}

	public void setServiceContent(String serviceContent) {
		this.serviceContent = serviceContent;
	}

}
