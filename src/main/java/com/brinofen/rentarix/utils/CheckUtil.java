/*
 * Static checks for mobile numbers, email addresses and version strings. A helper also gathers
 * distinct mobile numbers from the device contacts, excluding the user's own number.
 */
package com.brinofen.rentarix.utils;

import com.brinofen.rentarix.core.contact.ContactsManager;
import com.brinofen.rentarix.model.ClientAuthInfo;
import com.brinofen.rentarix.model.contact.Contact;
import com.brinofen.rentarix.model.contact.Phone;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * <p>
 * Description: 号码、邮箱、版本号校验
 * </p>
 */
public class CheckUtil {

	/** 手机号码: 1开头的11位数字 */
	private static final Pattern MDN = Pattern.compile("^1[3-9]\\d{9}$");

	private static final Pattern EMAIL = Pattern
			.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}$");

	public static boolean checkMDN(String mdn) {
		return checkMDN(mdn, false);
	}

	/**
	 * @param strict true 时号码须已是11位纯数字, 否则先去掉分隔符和国家码
	 */
	public static boolean checkMDN(String mdn, boolean strict) {
		if (mdn == null) {
			return false;
		}
		String num = strict ? mdn : TextUtil.formatPhone(mdn);
		// Example: "13812345678" matches, while "12812345678" fails because the second digit must
		// be 3 to 9.
		return MDN.matcher(num).matches();
	}

	public static boolean checkEmailValid(String email) {
		// The address is trimmed first, so surrounding spaces are accepted.
		return email != null && EMAIL.matcher(email.trim()).matches();
	}

	public static String formatMobileNumber(String mobile) {
		return TextUtil.formatPhone(mobile == null ? null : mobile.trim());
	}

	/**
	 * 新版本号是否高于当前版本(按点分数字逐段比较)
	 */
	public static boolean versionCompare(String current, String newVersion) {
		// An empty new version is never newer, and any non-empty one is newer than an empty
		// current version.
		if (TextUtil.isEmpty(newVersion)) {
			return false;
		}
		if (TextUtil.isEmpty(current)) {
			return true;
		}
		String[] cur = current.trim().split("\\.");
		String[] nev = newVersion.trim().split("\\.");
		// Missing parts count as 0 and the first differing part decides. Example: current "1.2.9"
		// against new "1.2.10" compares 9 with 10 and returns true, while "1.2" against "1.2.0"
		// finds no difference and returns false.
		for (int i = 0; i < Math.max(cur.length, nev.length); i++) {
			int c = i < cur.length ? parseVersionPart(cur[i]) : 0;
			int n = i < nev.length ? parseVersionPart(nev[i]) : 0;
			if (n != c) {
				return n > c;
			}
		}
		return false;
	}

	private static int parseVersionPart(String part) {
		String num = TextUtil.filterUnNumber(part);
		// An empty filtered part counts as 0.
		return num.length() == 0 ? 0 : Integer.parseInt(num);
	}

	/**
	 * 通讯录中的手机号码(去重, 不含本机号码)
	 * @param type 0 全部通讯录号码, 1 只取传入的号码
	 */
	public static String[] getMobiles(int type, String[] mobiles) {
		if (type == 1) {
			// Type 1 returns the given array unchanged and unchecked, even when it is null.
			return mobiles;
		}
		ArrayList<String> phoneArrays = new ArrayList<String>();
		List<Contact> contactList = null;
		try {
			contactList = ContactsManager.getInstance().getContactsList(false);
			if (contactList == null) {
				return new String[0];
			}
			ClientAuthInfo auth = Global.clientInfo();
			String self = auth == null ? null : auth.getUserid();
			for (Contact c : contactList) {
				List<Phone> phoneList = c.getPhoneList();
				if (phoneList == null) {
					continue;
				}
				for (Phone phone : phoneList) {
					if (phone == null) {
						continue;
					}
					String phoneNumber = TextUtil.formatPhone(phone.getPhoneNum());
					// Duplicates are dropped, and a number is skipped when the user id ends with
					// it.
					if (checkMDN(phoneNumber) && !phoneArrays.contains(phoneNumber)
							&& (self == null || !self.endsWith(phoneNumber))) {
						phoneArrays.add(phoneNumber);
					}
				}
			}
		} catch (Exception e) {
			// Any exception is logged, and the numbers gathered so far are still returned.
			LogUtil.e("[getMobiles] " + e.getMessage());
		}
		return phoneArrays.toArray(new String[0]);
	}
}
