/*
 * Sorts phone contacts with the same bucket-then-pinyin rule as ContactComparator, using the
 * contact's stored pinyin when it has one. Search goes by name and phone number through
 * ContactComparator.match.
 */
package com.brinofen.rentarix.consult.util;

import com.brinofen.rentarix.model.list.SimpleContact;

import java.util.Comparator;

/**
 * 手机联系人按姓名拼音排序（A-Z，其余归 # 排最后），并按拼音/首字母/号码搜索
 */
public class ContactComparator1 implements Comparator<SimpleContact> {

	@Override
	public int compare(SimpleContact lhs, SimpleContact rhs) {
		String l = spell(lhs);
		String r = spell(rhs);
		// A null letter means the bucket always comes from the pinyin.
		int ret = ContactComparator.letterOf(null, l).compareTo(ContactComparator.letterOf(null, r));
		return ret != 0 ? ret : l.compareToIgnoreCase(r);
	}

	private static String spell(SimpleContact c) {
		// A null pinyin or the "#" placeholder falls back to converting the name.
		if (c.pinyin != null && !"#".equals(c.pinyin)) {
			return c.pinyin;
		}
		return CharactorParse.getSpell(c.getName());
	}

	public static boolean contains(SimpleContact contact, String search) {
		return ContactComparator.match(contact.getName(), contact.getPhoneNum(), search);
	}
}
