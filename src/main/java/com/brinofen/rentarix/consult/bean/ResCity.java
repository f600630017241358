/*
 * Mutable dictionary entry holding three strings, sid, sname and pid, with plain getters and
 * setters and no validation.
 */
package com.brinofen.rentarix.consult.bean;

/**
 * 城市（字典）
 */
public class ResCity {

	private String sid;
	private String sname;
	private String pid;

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

	public String getPid() {
		return pid;
	}

	public void setPid(String pid) {
		this.pid = pid;
	}
}
