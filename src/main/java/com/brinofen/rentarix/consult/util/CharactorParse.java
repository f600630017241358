/*
 * Converts text to toneless lowercase pinyin with pinyin4j and uses the result to give each
 * employee an uppercase initial letter for grouping.
 */
package com.brinofen.rentarix.consult.util;

import com.brinofen.rentarix.model.enterprise.Employee;
import com.brinofen.rentarix.utils.LogUtil;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

import java.util.List;
import java.util.Locale;

/**
 * 汉字转拼音，用于排序和搜索
 */
public class CharactorParse {

	/**
	 * A shared format of lowercase, no tone marks and ü written as v, e.g. 绿 becomes "lv".
	 */
	private static final HanyuPinyinOutputFormat FORMAT = new HanyuPinyinOutputFormat();

	static {
		FORMAT.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		FORMAT.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		FORMAT.setVCharType(HanyuPinyinVCharType.WITH_V);
	}

	/**
	 * 全拼(小写无声调)，非汉字原样保留
	 */
	public static String getSpell(String str) {
		if (str == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < str.length(); i++) {
			char c = str.charAt(i);
			String[] pinyin = null;
			try {
				// Returns null for characters with no pinyin, so letters, digits and symbols are
				// appended unchanged; characters with several readings use only the first.
				pinyin = PinyinHelper.toHanyuPinyinStringArray(c, FORMAT);
			} catch (BadHanyuPinyinOutputFormatCombination e) {
				LogUtil.e("[getSpell] " + e.getMessage());
			}
			if (pinyin != null && pinyin.length > 0) {
				sb.append(pinyin[0]);
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * 填企业联系人的首字母(大写拼音首字母，非字母为 #)，用于分组和字母索引
	 */
	public static List<Employee> fillContactData(List<Employee> employees) {
		// Updates the given employees in place and returns the same list; a null list throws
		// NullPointerException.
		for (Employee employee : employees) {
			String spell = getSpell(employee.getDisplayName());
			String letter = spell.length() > 0 ? spell.substring(0, 1).toUpperCase(Locale.getDefault()) : "#";
			// Anything outside A-Z, such as a digit or an empty name, becomes "#", e.g. 张三 gives
			// "zhangsan" and the letter "Z".
			employee.letter = letter.matches("[A-Z]") ? letter : "#";
		}
		return employees;
	}
}
