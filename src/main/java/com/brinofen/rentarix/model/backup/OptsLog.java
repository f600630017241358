/*
 * One backup or restore log entry, fixed at construction: the constructor sets all six fields and
 * nothing changes them afterwards.
 */
package com.brinofen.rentarix.model.backup;

/**
 * 通讯录备份/恢复的一条操作记录
 */
public class OptsLog {

	private int opts;// 10 备份，12 恢复，13 云端无数据
	private String result;
	private int addsize;
	private int updatesize;
	private int delsize;
	private long time;

	public OptsLog(int opts, String result, int addsize, int updatesize, int delsize, long time) {
		this.opts = opts;
		this.result = result;
		this.addsize = addsize;
		this.updatesize = updatesize;
		this.delsize = delsize;
		this.time = time;
	}

}
