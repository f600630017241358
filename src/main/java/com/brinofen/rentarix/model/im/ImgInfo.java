/*
 * Pairs a message's local id with the file names of its full-size image and its thumbnail.
 * msglocalid can be set but has no getter here.
 */
package com.brinofen.rentarix.model.im;

/**
 * 图片消息的本地图片：原图和缩略图的文件名
 */
public class ImgInfo {

	private String msglocalid;// 所属消息的 msgId
	private String bigImgPath;
	private String thumbImgPath;

	public void setMsglocalid(String msglocalid) {
		this.msglocalid = msglocalid;
	}

	public String getBigImgPath() {
		return bigImgPath;
	}

	public void setBigImgPath(String bigImgPath) {
		this.bigImgPath = bigImgPath;
	}

	public String getThumbImgPath() {
		return thumbImgPath;
	}

	public void setThumbImgPath(String thumbImgPath) {
		this.thumbImgPath = thumbImgPath;
	}

}
