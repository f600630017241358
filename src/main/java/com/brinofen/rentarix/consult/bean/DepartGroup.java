/*
 * First-level department with its own id and name plus a list of second-level Depart entries.
 */
package com.brinofen.rentarix.consult.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * 一级科室（含二级科室）
 */
public class DepartGroup {

	private String pid;
	private String pname;
	/** 二级科室 */
	private List<Depart> departs = new ArrayList<Depart>();

	public DepartGroup() {
	}

	public DepartGroup(String pid, String pname) {
		this.pid = pid;
		this.pname = pname;
	}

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

	public List<Depart> getDeparts() {
		return departs;
	}

	/** 追加一个二级科室 */
	public void setDeparts(Depart depart) {
		// Appends instead of replacing, so calling it twice with the same Depart adds it twice.
		departs.add(depart);
	}

	@Override
	public String toString() {
		// The name doubles as the string form, which DepartAdapter falls back to for labels.
		return pname;
	}

}
