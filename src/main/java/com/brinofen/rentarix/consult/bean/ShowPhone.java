/*
 * Describes the phone numbers a user can show: a personal, a company and a department number. It
 * also holds shared keys for the selected display number. The key strings USER_PHONE,
 * COMPANY_PHONE and DEPART_PHONE match the names of the instance fields. The selected number is
 * looked up in the local consult database when read.
 */
package com.brinofen.rentarix.consult.bean;

import com.brinofen.rentarix.sqlite.ConsultSQLManager;

public class ShowPhone extends EntityJson {

    private static final long serialVersionUID = -2115946538195886011L;

    /**
     * Static and mutable, so PARAMS and SELECTED_NUMNAME_V are shared by every instance and start
     * as empty strings.
     */
    public static String PARAMS = "";
    public static final String USER_PHONE = "userPhone";
    public static final String COMPANY_PHONE = "companyPhone";
    public static final String DEPART_PHONE = "departPhone";

    public static final String SELECTED_NUM_K = "selectedPhoneNum";
    public static final String SELECTED_NUMNAME_K = "selectedPhoneNumName";
    public static String SELECTED_NUMNAME_V = "";
    private static String SELECTED_NUM_V = "";

    /**
     * Queries ConsultSQLManager with SELECTED_NUM_K on every call, so the result reflects what is
     * stored under that key at the time of the call.
     */
    public static String getSELECTED_NUM_V() {
        return ConsultSQLManager.getInstance().queryNumDisplay(SELECTED_NUM_K);
    }

    public static void setSELECTED_NUM_V(String sELECTED_NUM_V) {
        SELECTED_NUM_V = sELECTED_NUM_V;
    }

    private String userPhone;
    private String companyPhone;
    private String departPhone;

    public String getUserPhone() {
        return userPhone;
    }

    public void setUserPhone(String userPhone) {
        this.userPhone = userPhone;
    }

    public String getCompanyPhone() {
        return companyPhone;
    }

    public void setCompanyPhone(String companyPhone) {
        this.companyPhone = companyPhone;
    }

    public String getDepartPhone() {
        return departPhone;
    }

    public void setDepartPhone(String departPhone) {
        this.departPhone = departPhone;
    }

}
