/*
 * Sorts VoIP account entries by display-name pinyin with the shared bucket rule, and searches them
 * by display name or by the number from getMdn.
 */
package com.brinofen.rentarix.consult.util;

import com.brinofen.rentarix.model.VoipAccountInfo;

import java.util.Comparator;

/**
 * 应用用户（VoIP 账号）按显示名拼音排序（A-Z，其余归 # 排最后），并按拼音/首字母/号码搜索
 */
public class ContactComparator2 implements Comparator<VoipAccountInfo> {

	@Override
	public int compare(VoipAccountInfo lhs, VoipAccountInfo rhs) {
		String l = CharactorParse.getSpell(lhs.getDisplayName());
		String r = CharactorParse.getSpell(rhs.getDisplayName());
		// Passing null as the letter makes the bucket come from the pinyin alone.
		int ret = ContactComparator.letterOf(null, l).compareTo(ContactComparator.letterOf(null, r));
		return ret != 0 ? ret : l.compareToIgnoreCase(r);
	}

	public static boolean contains(VoipAccountInfo info, String search) {
		return ContactComparator.match(info.getDisplayName(), info.getMdn(), search);
	}
}
