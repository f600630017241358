/*
 * Province with an id, a name and a city list that starts empty, so getCitys never returns null.
 */
package com.brinofen.rentarix.consult.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * 省份（含所属城市）
 */
public class Province {

	private String id;
	private String name;
	/** 所属城市 */
	private List<City> citys = new ArrayList<City>();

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

	public List<City> getCitys() {
		return citys;
	}

	/** 追加一个城市 */
	public void setCitys(City city) {
		citys.add(city);
	}

}
