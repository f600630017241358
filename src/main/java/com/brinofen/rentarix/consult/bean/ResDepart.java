/*
 * First-level department entry with pid and pname, plus a list of ResDepartToken children that
 * starts empty.
 */
package com.brinofen.rentarix.consult.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * 一级科室（字典）
 */
public class ResDepart {

	private String pid;
	private String pname;
	/** 二级科室 */
	public List<ResDepartToken> mSDepart = new ArrayList<ResDepartToken>();

	public String getPid() {
		return pid;
	}

	public void setPid(String pid) {
		this.pid = pid;
	}

	public String getPname() {
		return pname;
	}

	public void setPname(String pname) {
		this.pname = pname;
	}

	public List<ResDepartToken> getSdepart() {
		return mSDepart;
	}

	public void setSdepart(List<ResDepartToken> sdepart) {
		this.mSDepart = sdepart;
	}

}
