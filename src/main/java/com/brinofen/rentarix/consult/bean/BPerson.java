/*
 * Holds one person's contact and profile data: int person and department ids plus string fields
 * for phone numbers, mail, photo URL, signature and account values. Apart from isMana, every
 * method is a plain getter or setter, so values are stored as given and nothing is validated. The
 * department_id int has the same type and name as the id in BDept, which is the only link between
 * the two classes in this code.
 */
package com.brinofen.rentarix.consult.bean;

public class BPerson {

    private int person_id;
    /**
     * Ints default to 0 when never set, so 0 here may mean "not assigned" rather than a real
     * department.
     */
    private int department_id;
    private String name;
    private String place;
    private String mobilenum;
    private String extension_number;
    private String mail;
    private String qq;
    private String photourl;
    private String signature;
    private String urlmd5;
    private String voipaccount;
    /**
     * Kept as a raw string; isMana turns it into a boolean.
     */
    private String is_manager;

    public int getPerson_id() {
        return person_id;
    }

    public void setPerson_id(int person_id) {
        this.person_id = person_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPlace() {
        return place;
    }

    public void setPlace(String place) {
        this.place = place;
    }

    public int getDepartment_id() {
        return department_id;
    }

    public void setDepartment_id(int department_id) {
        this.department_id = department_id;
    }

    public String getMobilenum() {
        return mobilenum;
    }

    public void setMobilenum(String mobilenum) {
        this.mobilenum = mobilenum;
    }

    public String getExtension_number() {
        return extension_number;
    }

    public void setExtension_number(String extension_number) {
        this.extension_number = extension_number;
    }

    public String getMail() {
        return mail;
    }

    public void setMail(String mail) {
        this.mail = mail;
    }

    public String getQq() {
        return qq;
    }

    public void setQq(String qq) {
        this.qq = qq;
    }

    public String getPhotourl() {
        return photourl;
    }

    public void setPhotourl(String photourl) {
        this.photourl = photourl;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public String getUrlmd5() {
        return urlmd5;
    }

    public void setUrlmd5(String urlmd5) {
        this.urlmd5 = urlmd5;
    }

    public String getVoipaccount() {
        return voipaccount;
    }

    public void setVoipaccount(String voipaccount) {
        this.voipaccount = voipaccount;
    }

    public String getIs_manager() {
        return is_manager;
    }

    public void setIs_manager(String is_manager) {
        this.is_manager = is_manager;
    }

    /**
     * True only for the exact, case-sensitive string "yes": null, "Yes" or "true" all give false,
     * and the null case needs no check because equals is called on the literal.
     */
    public boolean isMana() {
        return "yes".equals(is_manager);
    }
}
