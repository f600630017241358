/*
 * Checks GroupComparator's ordering and search on IMGroups whose pinyin is filled by
 * CharactorParse.getSpell from their names.
 */
package com.brinofen.rentarix.ui.group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.brinofen.rentarix.consult.util.CharactorParse;
import com.brinofen.rentarix.model.group.IMGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class GroupComparatorTest {

	/**
	 * The pinyin is spelled from the name for every group, so ordering and search both see the
	 * spelled form.
	 */
	private static IMGroup group(String name) {
		IMGroup g = new IMGroup();
		g.setName(name);
		g.setPinyin(CharactorParse.getSpell(name));
		return g;
	}

	@Test
	public void groupsSortByPinyinOfTheirNamesIgnoringCase() {
		List<IMGroup> groups = new ArrayList<IMGroup>();
		groups.add(group("王医生群"));
		groups.add(group("陈"));
		groups.add(group("Bob"));
		groups.add(group("安心群"));
		// Latin and Chinese names sort together by their spelled form with case ignored, so Bob
		// falls among the Chinese names by its letters.
		Collections.sort(groups, new GroupComparator());
		assertEquals("安心群", groups.get(0).getName());
		assertEquals("Bob", groups.get(1).getName());
		assertEquals("陈", groups.get(2).getName());
		assertEquals("王医生群", groups.get(3).getName());
	}

	@Test
	public void searchMatchesInitialsOrFullPinyin() {
		IMGroup g = group("王医生群");
		// A query matches either the initials from the start or a full spelled word; initials
		// taken from the middle do not match.
		assertTrue(GroupComparator.contains(g, "wys"));
		assertTrue(GroupComparator.contains(g, CharactorParse.getSpell("医生")));
		assertFalse(GroupComparator.contains(g, "ys"));
		assertFalse(GroupComparator.contains(g, CharactorParse.getSpell("护士")));
	}
}
