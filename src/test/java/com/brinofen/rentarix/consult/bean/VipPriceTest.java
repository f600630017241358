/*
 * Exercises VipPrice under Robolectric with a plain Application: a new price reads as closed, "no"
 * keeps it closed and only "yes" opens it, while the level is set as a string and read back as an
 * int, 0 before any is set.
 */
package com.brinofen.rentarix.consult.bean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class VipPriceTest {

	@Test
	public void serviceIsOpenOnlyForYesAndIsFoundByItsLevelNumber() {
		VipPrice price = new VipPrice();
		assertFalse(price.isOpen());
		price.setIsOpen("no");
		assertFalse(price.isOpen());
		price.setIsOpen("yes");
		assertTrue(price.isOpen());

		assertEquals(0, price.getLevelResultInt());
		price.setLevel("5");
		assertEquals(5, price.getLevelResultInt());
	}
}
