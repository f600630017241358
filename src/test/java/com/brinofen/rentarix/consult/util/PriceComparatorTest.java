/*
 * Checks that PriceComparator orders duties by their love-number string, highest first, and that
 * an empty string ranks as zero. The test runs under Robolectric with a plain Application, so the
 * app's own application class is not started for it.
 */
package com.brinofen.rentarix.consult.util;

import static org.junit.Assert.assertEquals;

import com.brinofen.rentarix.consult.bean.ResDuty;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PriceComparatorTest {

	private static ResDuty duty(String name, String loveNum) {
		ResDuty d = new ResDuty();
		d.setName(name);
		d.setLoveNum(loveNum);
		return d;
	}

	@Test
	public void dutiesSortByLoveNumHighestFirstAndEmptyCountsAsZero() {
		List<ResDuty> dutys = new ArrayList<ResDuty>();
		dutys.add(duty("resident", "5"));
		dutys.add(duty("none", ""));
		dutys.add(duty("chief", "30"));
		dutys.add(duty("attending", "12"));
		// Worked order: 30, 12, 5, then the empty count read as 0. Names are asserted rather than
		// counts, so each slot names exactly one duty.
		Collections.sort(dutys, new PriceComparator());
		assertEquals("chief", dutys.get(0).getName());
		assertEquals("attending", dutys.get(1).getName());
		assertEquals("resident", dutys.get(2).getName());
		assertEquals("none", dutys.get(3).getName());
	}
}
