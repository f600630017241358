/*
 * Describes one patient record as an Entity made entirely of string fields: contact and VoIP
 * details, demographics, VIP and hospital state, department, diagnosis, histories, timestamps and
 * name-sorting strings. Flags such as VIP state, hospital state and level are kept as text, not
 * parsed, so callers compare string values. The field constructor fills most fields;
 * assDocRelationId, userName, levelFlag, pinyin and letter must be set afterwards.
 */
package com.brinofen.rentarix.consult.bean;

/**
 * 签约患者实体类
 */
public class Patient extends Entity{

	private static final long serialVersionUID = 8856997053367897850L;
	/**
	 * A fixed literal, so it stays "Patient" even if the class is renamed, unlike the TAG in
	 * Helper.
	 */
	public static final String TAG = "Patient";
	/**
	 * These are the two values hospital_state is meant to hold; the setter does not enforce them,
	 * so any other string is stored as given.
	 */
	public static final String HSP_STATE_IN = "in";// 住院
	public static final String HSP_STATE_OUT = "out";// 出院

	/**
	 * Not set by the field constructor; only setAssDocRelationId writes it.
	 */
	private String assDocRelationId;
	/**voip账号*/
	private String voipid;
	/**电话号*/
	private String phone;
	/**名称*/
	private String name;
	/**真实姓名*/
	private String userName;
	/**性别*/
	private String sex;
	/**年龄*/
	private String age;
	/**头像*/
	private String photo;
	 /**生日*/
	private String birthday;
	/** 1 是VIP，0 不是VIP */
	private String icall_state;
	/**1是,0不是*/
	private String ismydoctor;
	/** 'in' or 'out' */
	private String hospital_state;
	/** VIP等级, 0 代表普通种子用户，1 代表金卡，2 代表VIP */
	private String vip_level;
	/** VIP到期时间 */
	private String endTime;
	/** 科室 */
	private String depart;
	/** 诊断 */
	private String diagnosis;
	/**就诊级别*/
	private String levelFlag;
	private String detail;
	/** 就诊病史 */
	private String sickHistory;
	/** 过敏病史 */
	private String sensHistory;
	/**创建日期*/
	private String creatDate;
	/**更新时间*/
	private String updateTime;
	/**名字拼音*/
	private String pinyin;
	/**名字首字母*/
	private String letter;
	/**
	 * Leaves every field null.
	 */
	public Patient(){
	}
	/**
	 * Nineteen strings are assigned by position, so swapping two arguments still compiles and
	 * stores each value in the other's field.
	 */
	public Patient(String voipid, String phone, String name, String sex,
			String age, String photo, String birthday, String icall_state,
			String ismydoctor, String hospital_state, String vip_level,
			String endTime, String depart, String diagnosis, String detail,
			String sickHistory, String sensHistory, String creatDate,
			String updateTime) {
		super();
		this.voipid = voipid;
		this.phone = phone;
		this.name = name;
		this.sex = sex;
		this.age = age;
		this.photo = photo;
		this.birthday = birthday;
		this.icall_state = icall_state;
		this.ismydoctor = ismydoctor;
		this.hospital_state = hospital_state;
		this.vip_level = vip_level;
		this.endTime = endTime;
		this.depart = depart;
		this.diagnosis = diagnosis;
		this.detail = detail;
		this.sickHistory = sickHistory;
		this.sensHistory = sensHistory;
		this.creatDate = creatDate;
		this.updateTime = updateTime;
	}
	/**
	 * Backed by the userName field rather than name, so getName and getRealName can return
	 * different values.
	 */
	public String getRealName() {
		return userName;
	}
	public void setRealName(String userName) {
		this.userName = userName;
	}
	public String getDetail() {
		return detail;
	}
	public void setDetail(String detail) {
		this.detail = detail;
	}
	public String getCreatDate() {
		return creatDate;
	}
	public void setCreatDate(String creatDate) {
		this.creatDate = creatDate;
	}
	public String getBirthday() {
		return birthday;
	}
	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}
	public String getVoipid() {
		return voipid;
	}
	public void setVoipid(String voipid) {
		this.voipid = voipid;
	}
	public String getPhone() {
		return phone;
	}
	public void setPhone(String phone) {
		this.phone = phone;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getSex() {
		return sex;
	}
	public void setSex(String sex) {
		this.sex = sex;
	}
	public String getAge() {
		return age;
	}
	public void setAge(String age) {
		this.age = age;
	}
	public String getPhoto() {
		return photo;
	}
	public void setPhoto(String photo) {
		this.photo = photo;
	}
	/**
	 * Returns the raw stored string; no check limits it to "1" or "0".
	 */
	public String getIcall_state() {
		return icall_state;
	}
	public void setIcall_state(String icall_state) {
		this.icall_state = icall_state;
	}
	public String getIsmydoctor() {
		return ismydoctor;
	}
	public void setIsmydoctor(String ismydoctor) {
		this.ismydoctor = ismydoctor;
	}
	public String getHospital_state() {
		return hospital_state;
	}
	public void setHospital_state(String hospital_state) {
		this.hospital_state = hospital_state;
	}
	/**
	 * Stored as text, so a level test must use string equality, e.g. "2".equals(getVip_level()).
	 */
	public String getVip_level() {
		return vip_level;
	}
	public void setVip_level(String vip_level) {
		this.vip_level = vip_level;
	}
	public String getEndTime() {
		return endTime;
	}
	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}
	public String getDepart() {
		return depart;
	}
	public void setDepart(String depart) {
		this.depart = depart;
	}
	public String getDiagnosis() {
		return diagnosis;
	}
	public void setDiagnosis(String diagnosis) {
		this.diagnosis = diagnosis;
	}
	public String getSickHistory() {
		return sickHistory;
	}
	public void setSickHistory(String sickHistory) {
		this.sickHistory = sickHistory;
	}
	public String getSensHistory() {
		return sensHistory;
	}
	public void setSensHistory(String sensHistory) {
		this.sensHistory = sensHistory;
	}

	public String getUpdateTime() {
		return updateTime;
	}
	public void setUpdateTime(String updateTime) {
		this.updateTime = updateTime;
	}

	public String getAssDocRelationId() {
		return assDocRelationId;
	}

	public void setAssDocRelationId(String assDocRelationId) {
		this.assDocRelationId = assDocRelationId;
	}

	/**
	 * Only stored here; nothing in this class computes pinyin or letter from name.
	 */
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

	/**
	 * Not set by the field constructor; null until setLevelFlag runs.
	 */
	public String getLevelFlag() {
		return levelFlag;
	}

	public void setLevelFlag(String levelFlag) {
		this.levelFlag = levelFlag;
	}

}
