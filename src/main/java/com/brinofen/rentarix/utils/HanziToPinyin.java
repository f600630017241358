package com.brinofen.rentarix.utils;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * <p>
 * Description: 汉字转拼音
 * </p>
 */
public class HanziToPinyin {

	private static HanziToPinyin mInstance;

	private final HanyuPinyinOutputFormat mFormat;

	public static HanziToPinyin getInstance() {
		if (mInstance == null) {
			mInstance = new HanziToPinyin();
		}
		return mInstance;
	}

	private HanziToPinyin() {
		mFormat = new HanyuPinyinOutputFormat();
		mFormat.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		mFormat.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		// WITH_V writes ü as v; for example, 绿 gives lv.
		mFormat.setVCharType(HanyuPinyinVCharType.WITH_V);
	}

	/**
	 * 第一个字的拼音(无声调, 小写), 非汉字返回该字符本身
	 */
	public String getFirstPinYin(String name) {
		if (name == null || name.trim().length() == 0) {
			return "";
		}
		// Only the first character after trimming is converted.
		char c = name.trim().charAt(0);
		try {
			String[] pinyin = PinyinHelper.toHanyuPinyinStringArray(c, mFormat);
			if (pinyin != null && pinyin.length > 0) {
				// For a character with several readings, the first reading is used.
				return pinyin[0];
			}
		} catch (BadHanyuPinyinOutputFormatCombination e) {
			LogUtil.e("[getFirstPinYin] " + e.getMessage());
		}
		// A character with no pinyin is returned as-is with its case kept; for example, "Anna"
		// gives "A".
		return String.valueOf(c);
	}
}
