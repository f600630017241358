/*
 * Dictionary entry for a hospital with its id, name, nature and level, the ids of its city and
 * province, and an area name, all Strings with getters and setters.
 */
package com.brinofen.rentarix.consult.bean;

/**
 * 医院（字典）
 */
public class Hospital {

	private String id;
	private String name;
	/** 性质 */
	private String hosAttr;
	/** 等级 */
	private String hosLevel;
	/**
	 * Location is kept as separate city and province id strings plus a readable area name.
	 */
	private String cityId;
	private String proId;
	private String areaName;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getHosAttr() {
		return hosAttr;
	}

	public void setHosAttr(String hosAttr) {
		this.hosAttr = hosAttr;
	}

	public String getHosLevel() {
		return hosLevel;
	}

	public void setHosLevel(String hosLevel) {
		this.hosLevel = hosLevel;
	}

	public String getCityId() {
		return cityId;
	}

	public void setCityId(String cityId) {
		this.cityId = cityId;
	}

	public String getProId() {
		return proId;
	}

	public void setProId(String proId) {
		this.proId = proId;
	}

	public String getAreaName() {
		return areaName;
	}

	public void setAreaName(String areaName) {
		this.areaName = areaName;
	}
}
