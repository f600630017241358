/*
 * Second-level department entry of two strings, sid and sname, stored as given.
 */
package com.brinofen.rentarix.consult.bean;

/**
 * 二级科室（字典）
 */
public class ResDepartToken {

	private String sid;
	private String sname;

	public String getSid() {
		return sid;
	}

	public void setSid(String sid) {
		this.sid = sid;
	}

	public String getSname() {
		return sname;
	}

	public void setSname(String sname) {
		this.sname = sname;
	}
}
