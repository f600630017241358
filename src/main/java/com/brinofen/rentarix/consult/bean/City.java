/*
 * A city with its id, its name and the id of the province it belongs to; DepartAdapter and
 * AdapterPPWListView show its name.
 */
package com.brinofen.rentarix.consult.bean;

/**
 * 城市
 */
public class City {

	private String id;
	/** 所属省份id */
	private String pid;
	private String name;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getPid() {
		return pid;
	}

	public void setPid(String pid) {
		this.pid = pid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
