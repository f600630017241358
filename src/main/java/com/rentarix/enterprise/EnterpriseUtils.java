/*
 * Classifies a number as enterprise when, after trimming, it ends with either of two fixed
 * eight-digit suffixes; null or empty gives false, "12300000001" gives true.
 */
package com.rentarix.enterprise;

import org.apache.http.util.TextUtils;

public class EnterpriseUtils {

	public static boolean isEnterpriseAccount(String number) {
		boolean isEnterprised = false;
		if (!TextUtils.isEmpty(number)) {
			number = number.trim();
			if (number.endsWith("00000001") || number.endsWith("00000000")) {
				isEnterprised = true;
			}
		}
		return isEnterprised;
	}
	
}
