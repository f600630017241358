/*
 * One XML chunk of an address-book backup upload. The one-argument constructor leaves startno,
 * endno and allnum at 0, and packType stays 0 until setPackType is called.
 */
package com.brinofen.rentarix.model.backup;

/**
 * 备份通讯录时上传的一包XML数据
 */
public class UploadPacket {

	private String xml;
	private int startno;
	private int endno;
	private int allnum;
	private int packType;// 0 联系人包，4 开始包，5 结束包

	public UploadPacket(String xml) {
		this.xml = xml;
	}

	public UploadPacket(String xml, int startno, int endno, int allnum) {
		this.xml = xml;
		this.startno = startno;
		this.endno = endno;
		this.allnum = allnum;
	}

	public String getXml() {
		return xml;
	}

	public void setPackType(int packType) {
		this.packType = packType;
	}

}
