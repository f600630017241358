/*
 * Holds the metadata of one image message as strings: its id, the full, thumbnail and middle-size
 * URLs, the picture type, the MD5 and the size. The constructor sets all of them together, and
 * plain getters and setters change them one at a time.
 */
package com.brinofen.rentarix.model.im;

import com.brinofen.rentarix.model.Document;

public class ImageMsgInfoEntry extends Document {
	
	private static final long serialVersionUID = 1L;
	
	private String id;
	private String picurl;
	private String thumbnailurl;
	private String pictype;
	private String picmd5;
	/**
	 * The size is kept as text; nothing here parses or validates it.
	 */
	private String picsize;
	private String midurl;
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getPicurl() {
		return picurl;
	}
	public void setPicurl(String picurl) {
		this.picurl = picurl;
	}
	
	public String getThumbnailurl() {
		return thumbnailurl;
	}
	public void setThumbnailurl(String thumbnailurl) {
		this.thumbnailurl = thumbnailurl;
	}

	
	public String getPictype() {
		return pictype;
	}

	public void setPictype(String pictype) {
		this.pictype = pictype;
	}
	
	public String getPicmd5() {
		return picmd5;
	}

	public void setPicmd5(String picmd5) {
		this.picmd5 = picmd5;
	}
	
	public String getPicsize() {
		return picsize;
	}

	public void setPicsize(String picsize) {
		this.picsize = picsize;
	}
	
	public String getMidurl() {
		return midurl;
	}

	public void setMidurl(String midurl) {
		this.midurl = midurl;
	}
	
	
	/**
	 * Arguments map one to one, in order, onto the fields; none is checked, so nulls are stored as
	 * given.
	 */
	public ImageMsgInfoEntry(String id,String picurl,String thumbnailurl,String pictype,String picmd5,String picsize,String midurl){
		this.id=id;
		this.picurl=picurl;
		this.thumbnailurl=thumbnailurl;
		this.pictype=pictype;
		this.picmd5		=picmd5;
		this.picsize	= picsize;
		this.midurl		= midurl;
	}
}
