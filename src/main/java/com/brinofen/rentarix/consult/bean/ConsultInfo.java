/*
 * Holds one user's consultation profile as strings, and turns some of them into decisions.
 * setIdentity lowercases the identity and caches its Identity enum, which isDoctor, isPatient and
 * isDocOrPat read. isAgreeable and isOnline match the agreed and online strings against fixed
 * literals and call one method of the given callback, or none. getUnitPrice and getSex fall back
 * to "0" when empty, and the id photo list is created on first use, so those getters never return
 * null.
 */
package com.brinofen.rentarix.consult.bean;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class ConsultInfo extends Entity {
    private static final long serialVersionUID = 4755255695423176703L;
    private String name;
    private String voipId;

    private String weiId; // 微信号
    private String identity; // 确认用户身份 doctor 医生；user 患者

    private String age; // 年龄
    private String goldCount; // 医生金币数
    private String hosid; // 所属医院
    private String cityid; // 城市ID
    private String mapId;

    private String sex; // 1.男 0.女
    private String photo; // 用户头像
    private String sickHistory; // 对过去的描述
    private String sensHistory; // 对病史的描述
    private String online; // 用户状态


    private String duty; // 用户职位
    private String hosName; // 医院名称
    private String depart; // 科室名称
    private String speciality; // 擅长

    private String area; // 工作地点
    private String idCard; // 身份证号码
    private String docNum; // 医生资格证或执业证
    private String updateTime; // 医生资格证或执业证到期时间
    private String introducerPhone;
    private List<String> idPhotoUrl; // 身份证图片地址

    private String agreed; // 审核认证
    private String remark; // 简介
    private String grade; //专业量级
    private String highestLevel; //最高评级
    private String departmentId; //科室Id
    private String dutyId; //职位ID
    private String unitPrice; // 单价
    /**
     * Kept as a string, not a boolean; nothing here parses it.
     */
    private String attention; // true 关注;false 不关注

    /**
     * Also a string; no method here reads it apart from its getter.
     */
    private String blackList; // true 取消黑名单;false 设置黑名单

    private String versionUrl;

    public String getBlackList() {
        return blackList;
    }

    public void setBlackList(String blackList) {
        this.blackList = blackList;
    }

    public String getAttention() {
        return attention;
    }

    public void setAttention(String attention) {
        this.attention = attention;
    }

    /**
     * Cached result of getUserIdentity, refreshed only inside setIdentity; before any call it is
     * NONE.
     */
    private Identity userIdentity = Identity.NONE;

    public String getDutyId() {
        return dutyId;
    }

    public void setDutyId(String dutyId) {
        this.dutyId = dutyId;
    }

    public String getDepartmentId() {
        return departmentId;
    }

    public void setDepartmentId(String departmentId) {
        this.departmentId = departmentId;
    }


    /**
     * Null or empty gives "0"; any other string, numeric or not, is returned unchanged.
     */
    public String getUnitPrice() {
        return TextUtils.isEmpty(unitPrice) ? "0" : unitPrice;
    }

    public void setUnitPrice(String unitPrice) {
        this.unitPrice = unitPrice;
    }

    public String getGrade() {
        return grade;
    }

    public void setGrade(String grade) {
        this.grade = grade;
    }

    public String getRemark() {
        return remark;
    }

    public String getAgreed() {
        return agreed;
    }

    public void setAgreed(String agreed) {
        this.agreed = agreed;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getName() {
        return name;
    }

    public String getVoipId() {
        return voipId;
    }

    public String getIdentity() {
        return identity;
    }

    /**
     * identity must not be null: toLowerCase would throw NullPointerException before the cache is
     * updated. Lowercasing first means "Doctor" or "DOCTOR" both become "doctor" and cache DOCTOR.
     */
    public void setIdentity(String identity) {
        this.identity = identity.toLowerCase();
        this.userIdentity = getUserIdentity();
    }

    public String getAge() {
        return age;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public String getGoldCount() {
        return goldCount;
    }

    public void setGoldCount(String goldCount) {
        this.goldCount = goldCount;
    }

    public String getHosid() {
        return hosid;
    }

    public void setHosid(String hosid) {
        this.hosid = hosid;
    }

    public String getCityid() {
        return cityid;
    }

    public void setCityid(String cityid) {
        this.cityid = cityid;
    }

    public void setVoipId(String voipId) {
        this.voipId = voipId;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Null or empty gives "0", so callers never see a missing sex; any other value passes through
     * unchanged.
     */
    public String getSex() {
        return TextUtils.isEmpty(sex) ? "0" : sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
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

    public String getHosName() {
        return hosName;
    }

    public void setHosName(String hosName) {
        this.hosName = hosName;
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

    public String getIntroducerPhone() {
        return introducerPhone;
    }

    public void setIntroducerPhone(String introducerPhone) {
        this.introducerPhone = introducerPhone;
    }

    /**
     * Creates the list on first add; null and duplicate URLs are appended as given.
     */
    public void addIdPhotoUrl(String url) {
        if (idPhotoUrl == null) {
            idPhotoUrl = new ArrayList<>();
        }
        this.idPhotoUrl.add(url);
    }

    /**
     * Never returns null, and it returns the live list, so callers that add to or clear it change
     * this object.
     */
    public List<String> getIdPhotoUrl() {
        if (idPhotoUrl == null) {
            idPhotoUrl = new ArrayList<>();
        }
        return idPhotoUrl;
    }

    /**
     * Calls at most one callback method: "Authentication" gives agreed, "NoAuthentication"
     * disagree, "AuthenticationIng" agreeing. A null agreed, a null callback or any other string,
     * including a different case, calls nothing.
     */
    public void isAgreeable(Agreedable callback) {
        if (agreed == null || callback == null) {
            return;
        }
        if ("Authentication".equals(agreed)) {
            callback.agreed();
        } else if ("NoAuthentication".equals(agreed)) {
            callback.disagree();
        } else if ("AuthenticationIng".equals(agreed)) {
            callback.agreeing();
        }
    }

    /**
     * Same dispatch as isAgreeable on online: "Diagnosis" calls diagnosis, "StopDiagnosis"
     * stopDiagnosis, "Invisible" invisible; null or unmatched values call nothing.
     */
    public void isOnline(Onlineable callback) {
        if (online == null || callback == null) {
            return;
        }
        if ("Diagnosis".equals(online)) {
            callback.diagnosis();
        } else if ("StopDiagnosis".equals(online)) {
            callback.stopDiagnosis();
        } else if ("Invisible".equals(online)) {
            callback.invisible();
        }
    }

    /**
     * True as soon as name is non-empty; no other field is checked.
     */
    public boolean isRegister() {
        return !TextUtils.isEmpty(name);
    }

    /**
     * False only while the cached identity is still NONE, that is, until setIdentity has been
     * called.
     */
    public boolean isDocOrPat() {
        return isDoctor() || isPatient();
    }

    /**
     * Reads the cached userIdentity, not the string, so it stays false until setIdentity runs even
     * if getUserIdentity would give DOCTOR.
     */
    public boolean isDoctor() {
        return userIdentity.equals(Identity.DOCTOR);
    }

    public boolean isPatient() {
        return userIdentity.equals(Identity.PATIENT);
    }

    /**
     * Recomputed from the string on every call: null gives NONE, "doctor" gives DOCTOR, and every
     * other non-null string, such as "user" or "", gives PATIENT.
     */
    public ConsultInfo.Identity getUserIdentity() {
        return identity != null ? "doctor".equals(identity) ? Identity.DOCTOR : Identity.PATIENT : Identity.NONE;
    }

    /**
     * NONE marks that no identity has been set; the string form can only map to DOCTOR or PATIENT.
     */
    public enum Identity {
        NONE, DOCTOR, PATIENT;
    }

    public String getWeiId() {
        return weiId;
    }

    public void setWeiId(String weiId) {
        this.weiId = weiId;
    }

    public String getVersionUrl() {
        return versionUrl;
    }

    public void setVersionUrl(String versionUrl) {
        this.versionUrl = versionUrl;
    }

    public String getHighestLevel() {
        return highestLevel;
    }

    public void setHighestLevel(String highestLevel) {
        this.highestLevel = highestLevel;
    }

    /**
     * True for any non-empty value other than "0", so "3" is true while null, "" and "0" are
     * false; "00" counts as true because only the exact "0" is excluded.
     */
    public boolean isHighestLevel() {
        return !TextUtils.isEmpty(highestLevel) && !highestLevel.equals("0");
    }

    public String getMapId() {
        return mapId;
    }

    public void setMapId(String mapId) {
        this.mapId = mapId;
    }

    /**
     * Receiver for isAgreeable; only one of its methods runs per call.
     */
    public interface Agreedable {
        void agreed();

        void disagree();

        void agreeing();
    }

    /**
     * Receiver for isOnline; only one of its methods runs per call.
     */
    public interface Onlineable {
        void diagnosis();

        void stopDiagnosis();

        void invisible();
    }
}
