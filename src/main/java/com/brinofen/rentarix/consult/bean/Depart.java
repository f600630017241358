/*
 * Second-level department with an id (sid) and a display name.
 */
package com.brinofen.rentarix.consult.bean;

/**
 * 二级科室
 */
public class Depart {

	private String sid;
	private String name;

	public String getSid() {
		return sid;
	}

	public void setSid(String sid) {
		this.sid = sid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
