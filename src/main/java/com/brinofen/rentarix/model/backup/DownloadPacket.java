/*
 * One page of cloud address-book data, plus the total count and this page's range. It adds no
 * release logic, so the three counters keep their values through Document.released.
 */
package com.brinofen.rentarix.model.backup;

import com.brinofen.rentarix.model.Document;

/**
 * 下载通讯录的一包数据：联系人列表在 dataList，分组列表在 object
 */
public class DownloadPacket extends Document {

	private static final long serialVersionUID = 7717398532964401187L;

	/**
	 * All three counters start at 0 until the parser sets them.
	 */
	private int allnum;// 云端联系人总数
	private int startno;// 本包起始序号
	private int endno;// 本包结束序号

	public int getAllnum() {
		return allnum;
	}

	public void setAllnum(int allnum) {
		this.allnum = allnum;
	}

	public int getStartno() {
		return startno;
	}

	public void setStartno(int startno) {
		this.startno = startno;
	}

	public int getEndno() {
		return endno;
	}

	public void setEndno(int endno) {
		this.endno = endno;
	}

}
