/*
 * Holds one doctor's profile as strings, along with fixed string constants for diagnosis state,
 * authentication state and process status. isHide, isWork and isAuthentication compare the online
 * and authentication_state fields with those constants, and isStopWork and isStopAuth simply
 * negate the last two. Values arrive through the 25-argument constructor or one setter per field;
 * no method checks or changes them, so any string, null included, is stored as given. The
 * diagnosis and authentication literals match the ones ConsultInfo tests in isOnline and
 * isAgreeable.
 */
package com.brinofen.rentarix.consult.bean;

public class Doctor extends Entity {

    private static final long serialVersionUID = -3908085935676187840L;
    /**
     * Same literal that ConsultInfo.getUserIdentity maps to DOCTOR.
     */
    public static final String VALUE = "doctor";

    /**
     * Compared against online: isHide checks the first, isWork the third; the middle one is not
     * tested by any method here.
     */
    public static final String DOCTOR_STATED_HIDE = "Invisible";
    public static final String DOCTOR_STATED_OFFLINE = "StopDiagnosis";
    public static final String DOCTOR_STATED_ONLINE = "Diagnosis";

    /**
     * Only the first is compared, against authentication_state in isAuthentication; the other two
     * fall under isStopAuth with every other value.
     */
    public static final String DOCTOR_AUTHENTICATION = "Authentication";
    public static final String DOCTOR_AUTHENTICATIONING = "AuthenticationIng";
    public static final String DOCTOR_NOAUTHENTICATION = "NoAuthentication";

    /**
     * Status strings for processStatus; no method in this class compares processStatus against
     * them.
     */
    public static final String PROCESS_STATUS_NEW = "new";
    public static final String PROCESS_STATUS_AGREED = "agreed";
    public static final String PROCESS_STATUS_REFUSED = "refused";
    public static final String PROCESS_STATUS_SUCCESS = "success";
    public static final String PROCESS_STATUS_FAILED = "failed";
    public static final String PROCESS_STATUS_NO = "no";

    private String identity; // 用户身份，doctor 医生、user 普通用户
    private String voipid; // 网络电话账号
    private String phone; // 手机号码
    private String name; // 姓名
    private String sex; // 性别 1：男；0：女
    private String age; // 年龄
    private String photo; // 头像地址

    private String hos_id; // 医生所属医院ID
    private String hospital_name; // 医生所属医院
    private String hospital_state; // 医疗机构状态 Authentication 已认证、Freeze 冻结

    private String vip_level; // VIP级别

    /**
     * online below holds one of the DOCTOR_STATED_* strings when it matches the helper methods;
     * any other value makes isWork false and isHide false.
     */
    private String out_of_date; // 到期时间 Continued
                                // 续费、UnsubscribeReminderOne
                                // 到期一提醒、UnsubscribeReminderTwo 到期二提醒
    private String online; // 诊断状态 Diagnosis 开始接诊、StopDiagnosis
                                // 停止接诊、Invisible 对用户不可见状态。
    private String duty; // 职务

    private String depart; // 科室
    private String speciality; // 擅长
    private String cityID; // 城市
    private String area; // 工作地点
    private String idCard; // 身份证
    private String docNum; // 医生资格证或执业证
    private String grade; //专业量级
    private String unitPrice; // 单价

    private String attention_state; //关注  true 为关注 false 不关注

    private String updateTime; // 医生资格证或执业证审核时间
    /**
     * Tested only by isAuthentication, by exact case-sensitive match.
     */
    private String authentication_state; //医师证状态
    /**
     * Not set by the long constructor, so it stays null unless its setter is called.
     */
    private String levelFlag; //医生专家级别

    public String getLevelFlag() {
        return levelFlag;
    }

    public void setLevelFlag(String levelFlag) {
        this.levelFlag = levelFlag;
    }

    public String getAuthentication_state() {
        return authentication_state;
    }

    public void setAuthentication_state(String authentication_state) {
        this.authentication_state = authentication_state;
    }

    public String getHospital_name() {
        return hospital_name;
    }

    public void setHospital_name(String hospital_name) {
        this.hospital_name = hospital_name;
    }

    public String getHospital_state() {
        return hospital_state;
    }

    public void setHospital_state(String hospital_state) {
        this.hospital_state = hospital_state;
    }

    public String getVip_level() {
        return vip_level;
    }

    public void setVip_level(String vip_level) {
        this.vip_level = vip_level;
    }

    public String getOut_of_date() {
        return out_of_date;
    }

    public void setOut_of_date(String out_of_date) {
        this.out_of_date = out_of_date;
    }

    public String getAttention_state() {
        return attention_state;
    }

    public void setAttention_state(String attention_state) {
        this.attention_state = attention_state;
    }

    /**
     * Returns the raw value, null included, unlike ConsultInfo.getUnitPrice, which substitutes "0"
     * when empty.
     */
    public String getUnitPrice() {
        return unitPrice;
    }

    public void setUnitPrice(String unitPrice) {
        this.unitPrice = unitPrice;
    }

    /**
     * Leaves every field null, so each status method starts false and isStopWork and isStopAuth
     * start true.
     */
    public Doctor() {
        super();
    }

    /**
     * True only for exact "Invisible"; a hidden doctor is also reported by isStopWork, since that
     * is any state other than "Diagnosis".
     */
    public boolean isHide(){
        return DOCTOR_STATED_HIDE.equals(online);
    }

    /**
     * True for null and for every string but "Diagnosis", so "StopDiagnosis", "Invisible" and an
     * unknown value all count as stopped.
     */
    public boolean isStopWork(){
        return !isWork();
    }

    /**
     * True only for the exact, case-sensitive "Diagnosis"; equals is called on the constant, so a
     * null online is safe.
     */
    public boolean isWork(){
        return DOCTOR_STATED_ONLINE.equals(online);
    }

    /**
     * Negation of isAuthentication, so null and the in-progress state both count as not
     * authenticated.
     */
    public boolean isStopAuth(){
        return !isAuthentication();
    }

    /**
     * True only for exact "Authentication"; "AuthenticationIng" and "NoAuthentication" both give
     * false.
     */
    public boolean isAuthentication(){
        return DOCTOR_AUTHENTICATION.equals(authentication_state);
    }

    /**
     * All 25 parameters are strings taken by position, so two swapped arguments still compile and
     * are stored in the wrong fields. levelFlag, pinyin, letter, assDocRelationId, isHelper,
     * processStatus and preHandleOrderId are not among them and stay null.
     */
    public Doctor(String identity, String voipid, String phone, String name,
                  String sex, String age, String photo, String hos_id,
                  String hospital_name, String hospital_state, String vip_level,
                  String out_of_date, String online, String duty, String depart,
                  String speciality, String cityID, String area, String idCard,
                  String docNum, String grade, String unitPrice,
                  String attention_state, String updateTime,
                  String authentication_state) {
        super();
        this.identity = identity;
        this.voipid = voipid;
        this.phone = phone;
        this.name = name;
        this.sex = sex;
        this.age = age;
        this.photo = photo;
        this.hos_id = hos_id;
        this.hospital_name = hospital_name;
        this.hospital_state = hospital_state;
        this.vip_level = vip_level;
        this.out_of_date = out_of_date;
        this.online = online;
        this.duty = duty;
        this.depart = depart;
        this.speciality = speciality;
        this.cityID = cityID;
        this.area = area;
        this.idCard = idCard;
        this.docNum = docNum;
        this.grade = grade;
        this.unitPrice = unitPrice;
        this.attention_state = attention_state;
        this.updateTime = updateTime;
        this.authentication_state = authentication_state;
    }

    public String getIdentity() {
        return identity;
    }

    public void setIdentity(String identity) {
        this.identity = identity;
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

    /**
     * Returns the raw value, unlike ConsultInfo.getSex, which gives "0" for null or empty.
     */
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

    public String getOnline() {
        return online;
    }

    public void setOnline(String online) {
        this.online = online;
    }

    public String getDuty() {
        return duty;
    }

    public void setDuty(String duty) {
        this.duty = duty;
    }

    public String getHos_id() {
        return hos_id;
    }

    public void setHos_id(String hos_id) {
        this.hos_id = hos_id;
    }

    public String getDepart() {
        return depart;
    }

    public void setDepart(String depart) {
        this.depart = depart;
    }

    public String getSpeciality() {
        return speciality;
    }

    public void setSpeciality(String speciality) {
        this.speciality = speciality;
    }

    public String getCityID() {
        return cityID;
    }

    public void setCityID(String cityID) {
        this.cityID = cityID;
    }

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public String getIdCard() {
        return idCard;
    }

    public void setIdCard(String idCard) {
        this.idCard = idCard;
    }

    public String getDocNum() {
        return docNum;
    }

    public void setDocNum(String docNum) {
        this.docNum = docNum;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    public String getGrade() {
        return grade;
    }

    public void setGrade(String grade) {
        this.grade = grade;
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

    public String getAssDocRelationId() {
        return assDocRelationId;
    }

    public void setAssDocRelationId(String assDocRelationId) {
        this.assDocRelationId = assDocRelationId;
    }

    public String getIsHelper() {
        return isHelper;
    }

    public void setIsHelper(String isHelper) {
        this.isHelper = isHelper;
    }

    /**
     * These fields are declared after the methods that use them; Java allows this, and they start
     * null like the others.
     */
    private String pinyin;// 拼音全拼
    private String letter;// 首字母

    /**
     * Plain strings with no logic attached; isHelper is not parsed as a boolean anywhere here.
     */
    private String assDocRelationId;
    private String isHelper;
    /**
     * Free-form; nothing here ties it to the PROCESS_STATUS_* constants.
     */
    private String processStatus;
    /**
     * Set only through its setter, never by a constructor.
     */
    private String preHandleOrderId;

    public String getProcessStatus() {
        return processStatus;
    }

    public void setProcessStatus(String processStatus) {
        this.processStatus = processStatus;
    }

    public String getPreHandleOrderId() {
        return preHandleOrderId;
    }

    public void setPreHandleOrderId(String preHandleOrderId) {
        this.preHandleOrderId = preHandleOrderId;
    }

}
