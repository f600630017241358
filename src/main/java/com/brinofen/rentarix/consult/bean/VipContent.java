/*
 * Mutable membership service item: id, name, content, description, remark, and a selection flag
 * exposed only as a boolean through getChecked.
 */
package com.brinofen.rentarix.consult.bean;

import java.io.Serializable;

/**
 * 会员服务项目
 */
public class VipContent implements Serializable {

	private static final long serialVersionUID = 1L;
	/** 服务项目id */
	private String vpsId;
	/** 服务项目名称 */
	private String serviceName;
	/** 服务内容 */
	private String serviceContent;
	/**
	 * Description and remark are free text, stored without checks.
	 */
	private String description;
	private String remark;
	/** yes 已选 no 未选 */
	private String isChecked;

	public String getVpsId() {
		return vpsId;
	}

	public void setVpsId(String vpsId) {
		this.vpsId = vpsId;
	}

	public String getServiceName() {
		return serviceName;
	}

	public void setServiceName(String serviceName) {
		this.serviceName = serviceName;
	}

	public String getServiceContent() {
		return serviceContent;
	}

	public void setServiceContent(String serviceContent) {
		this.serviceContent = serviceContent;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	/**
	 * Only an exact lowercase "yes" gives true. Null, "no", "YES" or any other value gives false,
	 * so the raw flag cannot be read back here.
	 */
	public boolean getChecked() {
		return "yes".equals(isChecked);
	}

	public void setIsChecked(String isChecked) {
		this.isChecked = isChecked;
	}

}
