/*
 * Carries one assistant record as plain string properties on top of Entity: the id linking it to a
 * doctor, its VoIP account, name, phone, photo path, and pinyin and letter strings. There is no
 * logic; each getter returns what its setter stored, or null before any set.
 */
package com.brinofen.rentarix.consult.bean;

/**
 * 助理实体类
 */
public class Helper extends Entity {

	private static final long serialVersionUID = -956554686546468L;
	/**
	 * Derived from the class name, so it reads "Helper" and follows a rename.
	 */
	public static final String TAG = Helper.class.getSimpleName();
	/** 医生与助理的关联关系id */
    private String assDocRelationId;

    public String getAssDocRelationId() {
		return assDocRelationId;
	}

	public void setAssDocRelationId(String assDocRelationId) {
		this.assDocRelationId = assDocRelationId;
	}

	/** voip账号 */
    private String helperVoip;

    /** 名称 */
    private String helperName;

    /** 手机号 */
    private String phone;

    /** 头像 */
    private String webPhotoPath;
    
    /**
     * Only stored here; nothing in this class computes them from helperName.
     */
    private String pinyin;
    private String letter;
    
    

	public String getHelperVoip() {
		return helperVoip;
	}

	public void setHelperVoip(String helperVoip) {
		this.helperVoip = helperVoip;
	}

	public String getHelperName() {
		return helperName;
	}

	public void setHelperName(String helperName) {
		this.helperName = helperName;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getWebPhotoPath() {
		return webPhotoPath;
	}

	public void setWebPhotoPath(String webPhotoPath) {
		this.webPhotoPath = webPhotoPath;
	}

	public String getPinyin() {
		return pinyin;
	}

	public void setPinyin(String pinyin) {
		this.pinyin = pinyin;
	}

	public String getLetter() {
		return letter;
	}

	public void setLetter(String letter) {
		this.letter = letter;
	}


}
