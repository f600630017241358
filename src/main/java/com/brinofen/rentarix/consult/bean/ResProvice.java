/*
 * Province dictionary entry with id, name and a ResCity array. The array reference is stored and
 * returned as is, not copied.
 */
package com.brinofen.rentarix.consult.bean;

/**
 * 省份（字典）
 */
public class ResProvice {

	private String id;
	private String name;
	private ResCity[] city;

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

	public ResCity[] getCity() {
		return city;
	}

	public void setCity(ResCity[] city) {
		this.city = city;
	}
}
