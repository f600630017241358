/*
 * Pins how DateUtil turns epoch milliseconds into display strings and back. The tests cover the
 * call-log format chosen by a mode number, HTTP dates, message timestamps, backup dates and daily
 * time windows. Expected values that depend on the clock or the default time zone are built at run
 * time with the same patterns, so the assertions hold in any zone.
 */
package com.brinofen.rentarix.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DateUtilTest {

	@Test
	public void callLogShowsOnlyTheTimeForTodayAndDayPlusTimeOtherwise() {
		long now = System.currentTimeMillis();
		String time = new SimpleDateFormat("HH:mm", Locale.US).format(now);
		// Mode 1 on today's timestamp expects only hours and minutes, with no date part.
		assertEquals(time, DateUtil.getDateString(now, 1));
		Calendar old = Calendar.getInstance();
		// Calendar.set leaves the seconds of the current time, which is harmless because none of
		// the formats below show seconds.
		old.set(2015, Calendar.MARCH, 5, 9, 7);
		// Mode 1 on another day prefixes month-day with two spaces; mode 5 adds the year with the
		// same two spaces, mode 3 uses one space, mode 0 gives the date alone.
		assertEquals("03-05  09:07", DateUtil.getDateString(old.getTimeInMillis(), 1));
		assertEquals("2015-03-05  09:07", DateUtil.getDateString(old.getTimeInMillis(), 5));
		assertEquals("2015-03-05 09:07", DateUtil.getDateString(old.getTimeInMillis(), 3));
		assertEquals("2015-03-05", DateUtil.getDateString(old.getTimeInMillis(), 0));
	}

	@Test
	public void gmtStringIsAnHttpDate() {
		assertEquals("Thu, 01 Jan 1970 00:00:01 GMT", DateUtil.toGMTString(1000));
	}

	@Test
	public void messageDateIsParsedToMillis() throws Exception {
		// The expected value is parsed in the default zone, so getTimeMills must read the text as
		// local time.
		long expected = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse("2015-03-05 09:07:30").getTime();
		assertEquals(expected, DateUtil.getTimeMills("2015-03-05 09:07:30"));
		// An all-digit string is taken as milliseconds already and passed through unchanged.
		assertEquals(1425517650000L, DateUtil.getTimeMills("1425517650000"));
	}

	@Test
	public void backupDateRoundTripsWithTheContactDate() {
		assertEquals("20150305", DateUtil.getFormatedDateString("2015-03-05"));
		assertEquals("2015-03-05", DateUtil.formatSpecifyDate("20150305"));
		// A year-less date such as "--03-05" is kept as is instead of being compacted.
		assertEquals("--03-05", DateUtil.getFormatedDateString("--03-05"));
	}

	@Test
	public void activeTimeWindowMayCrossMidnight() {
		Calendar c = Calendar.getInstance();
		int h = c.get(Calendar.HOUR_OF_DAY);
		assertTrue(DateUtil.getActiveTimeFlag(h, 0, h, 59));
		// The modulo keeps the hours in range, so for h = 23 the window becomes 00:00 to 01:00.
		assertFalse(DateUtil.getActiveTimeFlag((h + 1) % 24, 0, (h + 2) % 24, 0));
		// A start later than the end wraps past midnight; for h = 14 the window is 15:00 to 14:59
		// the next day, which includes now.
		assertTrue(DateUtil.getActiveTimeFlag((h + 1) % 24, 0, h, 59));
	}
}
