/*
 * Mutable value holder describing one search match: where to highlight the name and the number,
 * which phone matched, how often the contact was contacted, and an optional name highlight list.
 * Each constructor fills only a subset of the public fields, and the others keep their defaults of
 * -1 for ranges, 0 for phoneIndex and timesContacted, and null for namehlList.
 */
package com.brinofen.rentarix.model.list;

import com.brinofen.rentarix.model.contact.NameHighLight;

import java.util.ArrayList;

public class SimpleContactHighLight {
	
	/**
	 * 姓名高亮范围
	 *用于标识姓名属性的 一个字符序列中需要高亮显示的第一个字符的下标
	 */
	public int nameBegin = -1;
	public int nameEnd = -1;	
	
	public int phoneBegin = -1;//匹配到的  用于标识号码属性的一个字符序列中需要高亮显示的第一个字符的下标
	public int phoneEnd = -1;//用于标识号码属性的一个字符序列中需要高亮显示的最后一个字符的下标
	/**
	 * Unlike the range fields, this defaults to 0, so an unset index looks the same as the first
	 * phone.
	 */
	public int phoneIndex = 0;
	public int timesContacted = 0;
	
	public ArrayList<NameHighLight> namehlList = null;

	public SimpleContactHighLight(){
		
	}
	
	/**
	 * With this constructor, every name and phone range stays at -1.
	 */
	public SimpleContactHighLight(ArrayList<NameHighLight> nl,int times){
		namehlList = nl;
		timesContacted = times;
	}
	
	/**
	 * 构造方法 
	 * @param nameBegin 匹配到的
	 * @param nameEnd
	 * @param ti 表示发生过通信的次数   最近通信的优先级较高
	 */
	public SimpleContactHighLight(int nameBegin,int nameEnd ,int ti){
		this.nameBegin = nameBegin;
		this.nameEnd = nameEnd;
		timesContacted = ti;
	}
	
	/**
	 * 号码匹配时的构造方法
	 * @param phoneBegin
	 * @param phoneEnd
	 * @param phoneIndex
	 * @param time
	 */
	public SimpleContactHighLight(int phoneBegin,int phoneEnd,int phoneIndex,int time){
		this.phoneBegin = phoneBegin;
		this.phoneEnd = phoneEnd;
		this.phoneIndex = phoneIndex;
		timesContacted = time;
	}
	
	/**
	 * All four range ends are set, while phoneIndex stays 0 and namehlList stays null.
	 */
	public SimpleContactHighLight(int nameBegin,int nameEnd,int phoneBegin,int phoneEnd,int time){
		this.nameBegin = nameBegin;
		this.nameEnd = nameEnd;
		this.phoneBegin = phoneBegin;
		this.phoneEnd = phoneEnd;
		timesContacted = time;
	}
	
	public SimpleContactHighLight(int nameBegin,int nameEnd,int phoneBegin,int phoneEnd,ArrayList<NameHighLight> namehlList,int time){
		this.nameBegin = nameBegin;
		this.nameEnd = nameEnd;
		this.phoneBegin = phoneBegin;
		this.phoneEnd = phoneEnd;
		this.namehlList = namehlList;
		timesContacted = time;
	};
}
