package com.brinofen.rentarix.consult.bean;

import com.brinofen.rentarix.utils.Global;

import java.io.Serializable;

/**
 * Patient form data. clone() is a shallow copy, which is enough because the fields are Strings and
 * a boolean.
 */
public class PFillInfo implements Serializable,Cloneable {

    public PFillInfo() {
    }

    /**
     * Copies from the current consult user. When there is none, no field changes. The phone comes
     * from Global.getPhoneNum(), not from the consult record.
     */
    public void initData() {
        ConsultInfo consult = Global.consultUserInfo();

        if (consult != null) {
            setName(consult.getName());
            setAge(consult.getAge());
            setSickHis(consult.getSickHistory());
            setAllergyHis(consult.getSensHistory());
            setPhone(Global.getPhoneNum());
        }

    }

    /**
     * Leaves sex and phone untouched.
     */
    public void setData(String name, String age, String sickHis, String allergyHis) {
        this.name = name;
        this.age = age;
        this.sickHis = sickHis;
        this.allergyHis = allergyHis;
    }

    /**
     * A primitive, so it is false until setSex is called. Nothing here says which value stands for
     * which sex.
     */
    private boolean sex;// 性别
    private String name;// 姓名
    private String phone;// 电话
    private String age;// 年龄
    private String sickHis;// 病例资料
    private String allergyHis;// 过敏史

    /**
     * @return the sex
     */
    public boolean isSex() {
        return sex;
    }

    /**
     * @param sex the sex to set
     */
    public void setSex(boolean sex) {
        this.sex = sex;
    }

    /**
     * @return the name
     */
    public String getName() {
        return name;
    }

    /**
     * @param name the name to set
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * @return the phone
     */
    public String getPhone() {
        return phone;
    }

    /**
     * @param phone the phone to set
     */
    public void setPhone(String phone) {
        this.phone = phone;
    }

    /**
     * @return the age
     */
    public String getAge() {
        return age;
    }

    /**
     * @param age the age to set
     */
    public void setAge(String age) {
        this.age = age;
    }

    /**
     * @return the sickHis
     */
    public String getSickHis() {
        return sickHis;
    }

    /**
     * @param sickHis the sickHis to set
     */
    public void setSickHis(String sickHis) {
        this.sickHis = sickHis;
    }

    /**
     * @return the allergyHis
     */
    public String getAllergyHis() {
        return allergyHis;
    }

    /**
     * @param allergyHis the allergyHis to set
     */
    public void setAllergyHis(String allergyHis) {
        this.allergyHis = allergyHis;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

}
