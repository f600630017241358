/*
 * Turns a string into initials: each character pinyin4j has a Hanyu pinyin reading for becomes
 * that reading's lowercase first letter, and other characters stay as they are.
 */
package com.brinofen.rentarix.utils;

import net.sourceforge.pinyin4j.PinyinHelper;

/**
 * <p>
 * Description: 取汉字的拼音首字母
 * </p>
 */
public class UnicodeGBK2Alpha {

	/**
	 * 每个汉字换成拼音首字母(小写), 其他字符原样保留
	 */
	public static String getSimpleCharsOfString(String str) {
		if (str == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < str.length(); i++) {
			char c = str.charAt(i);
			String[] pinyin = PinyinHelper.toHanyuPinyinStringArray(c);
			// Characters with several readings use only the first one.
			if (pinyin != null && pinyin.length > 0 && pinyin[0].length() > 0) {
				sb.append(Character.toLowerCase(pinyin[0].charAt(0)));
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}
}
