/*
 * Checks the labels CCPChattingTime gives message timestamps: a time from today shows only its
 * short time, yesterday's gets the fmt_pre_yesterday prefix, and older ones get neither. For an
 * older message, the part-of-day word must follow the hour. Times are built from the device's
 * current local day, so each run tests around its own midnight.
 */
package com.brinofen.rentarix.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.brinofen.rentarix.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class CCPChattingTimeTest {

	@Test
	public void aMessageOfTodayShowsItsTimeOneOfYesterdayYesterdayAndOlderOnesNeither() {
		Context context = RuntimeEnvironment.getApplication();
		Calendar today = Calendar.getInstance();
		today.set(Calendar.HOUR_OF_DAY, 0);
		today.set(Calendar.MINUTE, 0);
		today.set(Calendar.SECOND, 0);
		today.set(Calendar.MILLISECOND, 0);
		// One minute after today's midnight (00:01 today) and one minute before it (23:59
		// yesterday) sit just on each side of the day boundary.
		long morning = today.getTimeInMillis() + 60000;
		long lastNight = today.getTimeInMillis() - 60000;
		String yesterday = context.getString(R.string.fmt_pre_yesterday);
		// The expected time text is formatted with the CHINA locale's short style, which the
		// helper's output must match.
		DateFormat time = DateFormat.getTimeInstance(DateFormat.SHORT, Locale.CHINA);

		assertEquals(time.format(morning), CCPChattingTime.getChattingItemTime(context, morning, false).toString());
		assertEquals(yesterday + " " + time.format(lastNight),
				CCPChattingTime.getChattingItemTime(context, lastNight, false).toString());
		// 23:59 two days ago must no longer carry the yesterday prefix.
		assertFalse(CCPChattingTime.getChattingItemTime(context, lastNight - CCPChattingTime.DAY_MILLIS, false).toString()
				.startsWith(yesterday));

		// an older message's part of day follows its hour (picked so that the week number would give another word)
		Calendar older = Calendar.getInstance();
		// Three days back is safely older than yesterday. Only the hour is changed below, so the
		// minutes stay as they are now.
		older.add(Calendar.DAY_OF_MONTH, -3);
		int week = older.get(Calendar.WEEK_OF_YEAR);
		// If the week of that date is from 13 to 17, the hour is 9 and the morning word is
		// expected. For any other week, for example week 20, the hour is 15 and the afternoon word
		// is expected.
		int hour = week >= 13 && week < 18 ? 9 : 15;
		older.set(Calendar.HOUR_OF_DAY, hour);
		String word = context.getString(hour == 9 ? R.string.fmt_morning : R.string.fmt_afternoon);
		assertTrue(CCPChattingTime.getChattingItemTime(context, older.getTimeInMillis(), false).toString().contains(word));
	}
}
