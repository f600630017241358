/*
 * Carries the result of a company-join audit query in five string fields and extends Document so
 * it can go wherever that shared type is expected. released() runs the parent cleanup first and
 * then clears its own fields.
 */
package com.brinofen.rentarix.model.enterprise;

import com.brinofen.rentarix.model.Document;

/**
 * 加入企业的审核状态（GetComStatus 的返回）
 */
public class EnterpriseAuditStatus extends Document {

	private static final long serialVersionUID = 1935016648203317452L;

	private String invitetype;// 对应 user_reg_table 的 COMPANYINVITE
	private String companyid;
	private String companyname;
	/**
	 * accountsid and appid have setters but no getters here, so code outside the class can write
	 * them but not read them.
	 */
	private String accountsid;
	private String appid;

	public String getInvitetype() {
		return invitetype;
	}

	public String getCompanyid() {
		return companyid;
	}

	public String getCompanyname() {
		return companyname;
	}

	public void setInvitetype(String invitetype) {
		this.invitetype = invitetype;
	}

	public void setCompanyid(String companyid) {
		this.companyid = companyid;
	}

	public void setCompanyname(String companyname) {
		this.companyname = companyname;
	}

	public void setAccountsid(String accountsid) {
		this.accountsid = accountsid;
	}

	public void setAppid(String appid) {
		this.appid = appid;
	}

	@Override
	public void released() {
		super.released();
		invitetype = null;
		companyid = null;
		companyname = null;
		accountsid = null;
		appid = null;
	}

}
