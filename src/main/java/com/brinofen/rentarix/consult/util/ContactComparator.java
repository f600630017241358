/*
 * Orders enterprise employees by a letter bucket and then by full pinyin. It also decides whether
 * an employee matches a search by name initials, full pinyin or mobile number. letterOf and match
 * are shared by the other two comparators in this package.
 */
package com.brinofen.rentarix.consult.util;

import android.text.TextUtils;

import com.brinofen.rentarix.model.enterprise.Employee;
import com.brinofen.rentarix.utils.UnicodeGBK2Alpha;

import java.util.Comparator;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * 企业联系人按姓名拼音排序（A-Z，其余归 # 排最后），并按拼音/首字母/号码搜索
 */
public class ContactComparator implements Comparator<Employee> {

	@Override
	public int compare(Employee lhs, Employee rhs) {
		String l = CharactorParse.getSpell(lhs.getDisplayName());
		String r = CharactorParse.getSpell(rhs.getDisplayName());
		// An explicit letter on the employee takes precedence over the first character of the
		// pinyin. Inside the same bucket, order falls back to case-insensitive pinyin.
		int ret = letterOf(lhs.letter, l).compareTo(letterOf(rhs.letter, r));
		return ret != 0 ? ret : l.compareToIgnoreCase(r);
	}

	/**
	 * 首字母（A-Z），不是字母时为 "#"，排在字母之后
	 */
	static String letterOf(String letter, String pinyin) {
		// Precedence is the given letter, then the first pinyin character, then "#" when both are
		// empty.
		String w = !TextUtils.isEmpty(letter) ? letter : (TextUtils.isEmpty(pinyin) ? "#" : pinyin.substring(0, 1));
		w = w.toUpperCase(Locale.getDefault());
		// Anything that is not a single letter A-Z maps to "{", whose code (123) is above "Z"
		// (90), so those entries sort after Z.
		return w.matches("[A-Z]") ? w : "{";
	}

	/**
	 * 名字（首字母或全拼）或号码是否匹配搜索串（已转成拼音）
	 */
	static boolean match(String name, String number, String search) {
		// An empty search matches nothing.
		if (TextUtils.isEmpty(search)) {
			return false;
		}
		// Initials are tried only for searches of at most 10 characters, and the search must be a
		// prefix of the initials string. Pattern.quote makes regex characters in the search match
		// literally.
		if (!TextUtils.isEmpty(name)) {
			// 匹配拼音首字母
			if (search.length() <= 10 && Pattern.compile("^" + Pattern.quote(search), Pattern.CASE_INSENSITIVE)
					.matcher(UnicodeGBK2Alpha.getSimpleCharsOfString(name)).find()) {
				return true;
			}
			// 匹配全拼
			if (Pattern.compile(Pattern.quote(search), Pattern.CASE_INSENSITIVE)
					.matcher(CharactorParse.getSpell(name)).find()) {
				return true;
			}
		}
		// The number check is a plain, case-sensitive substring test.
		return !TextUtils.isEmpty(number) && number.contains(search);
	}

	public static boolean contains(Employee contact, String search) {
		return match(contact.getDisplayName(), contact.getMobileNum(), search);
	}
}
