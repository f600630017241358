/*
 * Sorts charge records with PayRecordComparator and checks that the latest charge time comes
 * first. The three records are added out of order, so a sort that changed nothing would fail the
 * asserts.
 */
package com.brinofen.rentarix.consult.util;

import static org.junit.Assert.assertEquals;

import com.brinofen.rentarix.consult.bean.ChargeCoinRecord;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PayRecordComparatorTest {

	/**
	 * Builds a record whose only set field is the charge time, so nothing but that string can
	 * decide the order.
	 */
	private static ChargeCoinRecord record(String chargeTime) {
		ChargeCoinRecord r = new ChargeCoinRecord();
		r.setChargeTime(chargeTime);
		return r;
	}

	@Test
	public void chargeRecordsSortNewestFirst() {
		List<ChargeCoinRecord> records = new ArrayList<ChargeCoinRecord>();
		records.add(record("2015-03-02 09:00:00"));
		records.add(record("2015-11-20 18:30:00"));
		records.add(record("2014-12-31 23:59:59"));
		Collections.sort(records, new PayRecordComparator());
		assertEquals("2015-11-20 18:30:00", records.get(0).getChargeTime());
		assertEquals("2015-03-02 09:00:00", records.get(1).getChargeTime());
		assertEquals("2014-12-31 23:59:59", records.get(2).getChargeTime());
	}
}
