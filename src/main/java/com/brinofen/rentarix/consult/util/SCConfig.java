/*
 * Keeps settings in one private SharedPreferences file, opened once in the static initializer from
 * the application instance. Static getters and setters sit on top of it. Every write uses
 * commit(), so it is written before the call returns. Reads fall back to defaults: true for
 * per-phone flags, and an empty string for strings.
 */
package com.brinofen.rentarix.consult.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.brinofen.rentarix.CASApplication;

public class SCConfig {
    public static final String KEY_PRIVATE_CLOUD = "private_cloud";
    public static final String KEY_ICALL_ADDRESS = "icall_server";
    public static final String KEY_CONSULT_ADDRESS = "consult_server";
    public static final String KEY_FILE_ADDRESS = "file_server";

	public static final String KEY_AREA_TIME_STAMP = "area_time_stamp";
	public static final String KEY_HOSPITAL_TIME_STAMP = "hospital_time_stamp";
	public static final String KEY_DUTY_TIME_STAMP = "duty_time_stamp";
	public static final String KEY_DEPART_TIME_STAMP = "depart_time_stamp";

    private static SharedPreferences mConfig = null;

    static {
        if (mConfig == null) {
            mConfig = CASApplication.getInstance().getSharedPreferences(
                    "com.brinofen.rentarix.consult_config", Context.MODE_PRIVATE);
        }
    }

    private static SharedPreferences.Editor edit() {
        return mConfig.edit();
    }

    /**
     * The phone number itself is the key, so each number has its own flag. A number never stored
     * reads as true.
     */
    public static void setConsultPhone(String phone, boolean visiable) {
        edit().putBoolean(phone, visiable).commit();
    }

    public static boolean getConsultPhone(String phone) {
        return mConfig.getBoolean(phone, true);
    }

    // 存储支付订单号
    public static void setPayOrderState(String orderId) {
        edit().putString("pay_order", orderId).commit();
    }

    public static String getPayOrderState() {
        return mConfig.getString("pay_order", "");
    }

    public static void putString(String tag, String value) {
        edit().putString(tag, value).commit();
    }

    public static String getString(String tag) {
        return mConfig.getString(tag, "");
    }

    public static void removeKey(String tag){
    	edit().remove(tag).commit();
    }


}
