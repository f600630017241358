/*
 * Builds a fixed sample PersonInfo tree in memory. The root has a name, a money value and thirteen
 * direct entries, and the first of those entries gets two pop-show children through addChildLevel.
 */
package com.brinofen.rentarix.consult.util.recommend;

import java.util.ArrayList;
import java.util.List;

public class TestData {

	public static PersonInfo getTestData() {
		MyPersonInfo m = new MyPersonInfo();
		m.setName("王小明");
		m.setMoney("2635.00");
		List<PersonInfo> datas = new ArrayList<PersonInfo>();
		
		MyPersonInfo data = new MyPersonInfo();
		data.setName("赵一鸣");
		data.setMoney("2591.00");
		data.setDiamondsNum("100");
		data.setGoldNum("1000");
		datas.add(data);
		addChildLevel(data);
		
		MyPersonInfo data1 = new MyPersonInfo();
		data1.setName("周宁");
		data1.setMoney("10000000");
		datas.add(data1);
		// Adds eleven more entries with numbered names, which gives the root thirteen direct
		// entries in all.
		for(int i=0;i<11;++i){
			MyPersonInfo data2 = new MyPersonInfo();
			data2.setName("周宁"+String.valueOf(i));
			data2.setMoney("10000000");
			
			datas.add(data2);
		}
		
		m.setDirectly(datas);
		return m;
	}
	
	/**
	 * Replaces m's direct list with two new entries that are both marked pop-show; only the first
	 * of them has diamond and gold counts.
	 */
	public static void addChildLevel(MyPersonInfo m){
		List<PersonInfo> datas = new ArrayList<PersonInfo>();
		
		MyPersonInfo data = new MyPersonInfo();
		data.setPopShow(true);
		data.setName("张三");
		data.setMoney("2500.00");
		data.setDiamondsNum("100");
		data.setGoldNum("100");
		datas.add(data);
		
		MyPersonInfo data1 = new MyPersonInfo();
		data1.setName("李四");
		data1.setPopShow(true);
		data1.setMoney("100");
		datas.add(data1);
		
		m.setDirectly(datas);
	}
	
}
