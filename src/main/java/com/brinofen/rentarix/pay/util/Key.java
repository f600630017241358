/*
 * Two static payment helpers: one reads the app's version name, the other decrypts the order
 * string sent by the server. Both return "" instead of throwing.
 */
package com.brinofen.rentarix.pay.util;

import android.text.TextUtils;
import android.util.Base64;

import com.brinofen.rentarix.CASApplication;
import com.brinofen.rentarix.utils.LogUtil;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 支付用的版本号和订单串解密
 */
public class Key {

	private static final String TAG = "Key";

	/** 订单串的AES密钥来源（与服务器约定） */
	private static final String ORDER_KEY_SEED = "com.brinofen.rentarix.pay";

	/**
	 * 客户端版本名
	 */
	public static String getAppVersion() {
		try {
			CASApplication app = CASApplication.getInstance();
			// Any failure, such as the package not being found, is logged and gives "".
			return app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName;
		} catch (Exception e) {
			LogUtil.e(TAG, "no version " + e);
		}
		return "";
	}

	/**
	 * 解密服务器下发的订单串（Base64 的 AES/ECB/PKCS5Padding）；空串或解密失败时为 ""
	 */
	public static String getAsecString(String content) {
		if (TextUtils.isEmpty(content)) {
			return "";
		}
		try {
			// The AES key is the 16-byte MD5 digest of the seed's UTF-8 bytes, which makes an
			// AES-128 key. Both the seed and this derivation must match the server side.
			byte[] key = MessageDigest.getInstance("MD5").digest(ORDER_KEY_SEED.getBytes("UTF-8"));
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"));
			byte[] data = cipher.doFinal(Base64.decode(content, Base64.DEFAULT));
			return new String(data, "UTF-8");
		} catch (Exception e) {
			LogUtil.e(TAG, "order content not decrypted " + e);
		}
		return "";
	}
}
