/*
 * Checks two list comparators. CallLogComparator puts the largest numeric call-date string first,
 * and SchlTimesContactedComparator puts the highlight with the higher contact count first.
 */
package com.brinofen.rentarix.model.list.comparator;

import static org.junit.Assert.assertEquals;

import com.brinofen.rentarix.model.list.CallsListItem;
import com.brinofen.rentarix.model.list.SimpleContactHighLight;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class ListComparatorsTest {

	private static CallsListItem call(String date) {
		CallsListItem item = new CallsListItem();
		item.setCallDate(date);
		return item;
	}

	@Test
	public void callLogIsNewestFirst() {
		List<CallsListItem> calls = new ArrayList<CallsListItem>(Arrays.asList(
				call("1700000000000"), call("1700000300000"), call("1700000100000")));
		// Worked order: 1700000300000, then 1700000100000, then 1700000000000. The inputs are
		// listed out of order, so the sort has to move items.
		Collections.sort(calls, new CallLogComparator());
		assertEquals("1700000300000", calls.get(0).getCallDate());
		assertEquals("1700000100000", calls.get(1).getCallDate());
		assertEquals("1700000000000", calls.get(2).getCallDate());
	}

	@Test
	public void searchHighLightsAreMostContactedFirst() {
		// Only the third constructor argument differs (1 against 9), so it alone decides the
		// order.
		SimpleContactHighLight rare = new SimpleContactHighLight(0, 1, 1);
		SimpleContactHighLight often = new SimpleContactHighLight(0, 1, 9);
		List<SimpleContactHighLight> highLights = new ArrayList<SimpleContactHighLight>(Arrays.asList(rare, often));
		Collections.sort(highLights, new SchlTimesContactedComparator());
		assertEquals(Arrays.asList(often, rare), highLights);
	}

}
