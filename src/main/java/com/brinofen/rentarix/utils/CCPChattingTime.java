/*
 * Turns timestamps into localized chat-style labels measured against local midnight today.
 * getChattingItemTime takes epoch milliseconds and picks a time, a yesterday label, a weekday or a
 * date. getChattingTime takes epoch seconds and builds "prefix;time" strings for the day before
 * yesterday through the day after tomorrow, the current and next calendar week, or else a date.
 * Both take part-of-day words from getDayPrefixByMills or getDayPrefixByHour, and getChattingTime
 * strips leading zeros through formatTimeUnZero; the only shared state is the two millisecond
 * constants at the end.
 */
package com.brinofen.rentarix.utils;

import android.content.Context;
import android.text.TextUtils;

import com.brinofen.rentarix.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

public class CCPChattingTime {


	/**
	 * toTime is in milliseconds. When dychange is true the labels are shorter: yesterday alone,
	 * weekday plus time, short date or long date. When false, yesterday keeps its time, and older
	 * values get a part-of-day prefix inside the fmt_datetime or fmt_longtime pattern.
	 */
	public static CharSequence getChattingItemTime(Context context, long toTime, boolean dychange) {
		GregorianCalendar now = new GregorianCalendar();
		// Midnight today in the default time zone, built from only the year, month and day of now.
		GregorianCalendar toTimeGregorianCalendar = new GregorianCalendar(now.get(Calendar.YEAR), now.get(Calendar.MONTH),
				now.get(Calendar.DAY_OF_MONTH));
		long toTimelong = toTimeGregorianCalendar.getTimeInMillis();
		long mistiming = toTime - toTimelong;
		CharSequence result = null;
		// The today window is (0, DAY_MILLIS] after midnight; 10:30 today gives 37,800,000 and
		// prints as a short time.
		if ((mistiming > 0) && (mistiming <= DAY_MILLIS)) {
			DateFormat localDateFormat = DateFormat.getTimeInstance(DateFormat.SHORT, Locale.CHINA);
			result = localDateFormat.format(toTime);
		} else {
			// Adding a day tests the previous day: 23:00 yesterday is -3,600,000, plus 86,400,000
			// gives 82,800,000, in range. A value exactly at midnight today (0) becomes DAY_MILLIS
			// and is labeled yesterday.
			mistiming = DAY_MILLIS + mistiming;
			if ((mistiming > 0) && (mistiming <= DAY_MILLIS)) {
				if (dychange) {
					result = context.getString(R.string.fmt_pre_yesterday);
				} else {
					result = context.getString(R.string.fmt_pre_yesterday) + " "
							+ DateFormat.getTimeInstance(DateFormat.SHORT, Locale.CHINA).format(toTime);
				}
			} else {
				GregorianCalendar timeGregorianCalendar = new GregorianCalendar();
				timeGregorianCalendar.setTimeInMillis(toTime);

				// Same year and same WEEK_OF_YEAR returns early only when dychange is true;
				// otherwise control falls through to the year check below.
				if ((toTimeGregorianCalendar.get(Calendar.YEAR) == timeGregorianCalendar.get(Calendar.YEAR))
						&& (toTimeGregorianCalendar.get(Calendar.WEEK_OF_YEAR) == timeGregorianCalendar.get(Calendar.WEEK_OF_YEAR))) {
					SimpleDateFormat forMat = new SimpleDateFormat("E", Locale.CHINA);
					String weekStr = forMat.format(toTime);
					if (dychange) {
						result = weekStr + " " + DateFormat.getTimeInstance(DateFormat.SHORT, Locale.CHINA).format(toTime);
						return result;
					}
				}
				if (toTimeGregorianCalendar.get(Calendar.YEAR) == timeGregorianCalendar.get(Calendar.YEAR)) {
					if (dychange) {
						result = DateFormat.getDateInstance(DateFormat.SHORT, Locale.CHINA).format(toTime);
					} else {
						// The prefix comes from the target's hour turned into milliseconds; hour
						// 14 gives 50,400,000, which lands in the afternoon range.
						CharSequence resultWeek = getDayPrefixByMills(context,
								HOUR_MILLIS * timeGregorianCalendar.get(Calendar.HOUR_OF_DAY));
						// The prefix is first substituted into the resource string, and the result
						// is then used as the pattern for formatting toTime.
						result = android.text.format.DateFormat.format(context.getString(R.string.fmt_datetime, resultWeek).toString(), (long) toTime);
					}
				} else {
					if (dychange) {
						result = android.text.format.DateFormat.format(context.getString(R.string.fmt_longdate), (long) toTime);
					} else {
						CharSequence resultWeek = getDayPrefixByMills(context,
								HOUR_MILLIS * timeGregorianCalendar.get(Calendar.HOUR_OF_DAY));
						result = android.text.format.DateFormat.format(context.getString(R.string.fmt_longtime, resultWeek).toString(), (long) toTime);
					}
				}
			}
		}
		return result;
	}

	public static CharSequence getChattingTime(Context context, int date) {
		// Widened to long before multiplying so the seconds value cannot overflow int;
		// 1,700,000,000 seconds times 1000 is far beyond the int range.
		long dateTimeLong = (long) date * 1000;
		String result = "";
		GregorianCalendar currGregorianCalendar = new GregorianCalendar();
		// Zero, negative and values under one hour after the epoch yield an empty string.
		if (dateTimeLong < HOUR_MILLIS) {
			return "";
		}
		GregorianCalendar toDayGregorianCalendar = new GregorianCalendar(currGregorianCalendar.get(Calendar.YEAR),
				currGregorianCalendar.get(Calendar.MONTH), currGregorianCalendar.get(Calendar.DAY_OF_MONTH));
		long mistiming = dateTimeLong - toDayGregorianCalendar.getTimeInMillis();
		// Windows here are half-open [0, DAY_MILLIS), so exactly midnight counts as today, unlike
		// getChattingItemTime.
		if ((mistiming >= 0) && (mistiming < DAY_MILLIS)) {
			CharSequence resultWeek = getDayPrefixByMills(context, mistiming);
			// A semicolon separates the part-of-day prefix from the zero-stripped time.
			result = resultWeek + ";" + formatTimeUnZero(context.getString(R.string.fmt_normal_time), dateTimeLong);
		} else {

			// Offset from the start of yesterday; being inside [0, DAY_MILLIS) also makes it the
			// time of day passed to getDayPrefixByMills.
			mistiming = dateTimeLong - (toDayGregorianCalendar.getTimeInMillis() - DAY_MILLIS);
			if ((mistiming >= 0) && (mistiming < DAY_MILLIS)) {
				CharSequence hourFormat = getDayPrefixByMills(context, mistiming);
				CharSequence valueTime = formatTimeUnZero(context.getString(R.string.fmt_normal_time), dateTimeLong);
				result = context.getString(R.string.fmt_pre_yesterday) + " " + hourFormat + ';' + valueTime;
			} else {
				// Same test shifted two days back.
				mistiming = dateTimeLong - (toDayGregorianCalendar.getTimeInMillis() - DAY_MILLIS * 2);
				if ((mistiming >= 0) && (mistiming < DAY_MILLIS)) {
					CharSequence hourFormat = getDayPrefixByMills(context, mistiming);
					CharSequence valueTime = formatTimeUnZero(context.getString(R.string.fmt_normal_time), dateTimeLong);
					result = context.getString(R.string.fmt_pre_daybeforyesterday) + " " + hourFormat + ';' + valueTime;
				} else {

					// Same test shifted one day forward.
					mistiming = dateTimeLong - (toDayGregorianCalendar.getTimeInMillis() + DAY_MILLIS);
					if ((mistiming >= 0) && (mistiming < DAY_MILLIS)) {
						CharSequence hourFormat = getDayPrefixByMills(context, mistiming);
						CharSequence valueTime = formatTimeUnZero(context.getString(R.string.fmt_normal_time), dateTimeLong);
						result = context.getString(R.string.fmt_pre_tomorrow) + " " + hourFormat + ';' + valueTime;
					} else {

						// Same test shifted two days forward.
						mistiming = dateTimeLong - (toDayGregorianCalendar.getTimeInMillis() + DAY_MILLIS * 2);
						if ((mistiming >= 0) && (mistiming < DAY_MILLIS)) {
							CharSequence hourFormat = getDayPrefixByMills(context, mistiming);
							CharSequence valueTime = formatTimeUnZero(context.getString(R.string.fmt_normal_time), dateTimeLong);
							result = context.getString(R.string.fmt_pre_dayaftertomorrow) + " " + hourFormat + ';' + valueTime;
						} else {
							GregorianCalendar timeGregorianCalendar = new GregorianCalendar();
							timeGregorianCalendar.setTimeInMillis(dateTimeLong);
							// Beyond the five fixed days there is no day-start offset, so the
							// prefix is chosen from the hour instead.
							int hour = timeGregorianCalendar.get(Calendar.HOUR_OF_DAY);
							if ((toDayGregorianCalendar.get(Calendar.YEAR) == timeGregorianCalendar.get(Calendar.YEAR))
									&& (toDayGregorianCalendar.get(Calendar.WEEK_OF_YEAR) == timeGregorianCalendar.get(Calendar.WEEK_OF_YEAR))) {
								String resultWeek = "";
								int hourOfWeek = timeGregorianCalendar.get(Calendar.DAY_OF_WEEK);
								// DAY_OF_WEEK runs from 1 (Calendar.SUNDAY) to 7
								// (Calendar.SATURDAY).
								switch (hourOfWeek) {
								case 1:
									resultWeek = context.getString(R.string.fmt_pre_week_sunday);
									break;
								case 2:
									resultWeek = context.getString(R.string.fmt_pre_week_monday);
									break;
								case 3:
									resultWeek = context.getString(R.string.fmt_pre_week_tuesday);
									break;
								case 4:
									resultWeek = context.getString(R.string.fmt_pre_week_wednesday);
									break;
								case 5:
									resultWeek = context.getString(R.string.fmt_pre_week_thursday);
									break;
								case 6:
									resultWeek = context.getString(R.string.fmt_pre_week_friday);
									break;
								case 7:
									resultWeek = context.getString(R.string.fmt_pre_week_saturday);
									break;
								}
								CharSequence hourFormat = getDayPrefixByHour(context, hour);
								CharSequence valueTime = formatTimeUnZero(context.getString(R.string.fmt_normal_time), dateTimeLong);
								result = resultWeek + " " + hourFormat + ';' + valueTime;
							} else if ((toDayGregorianCalendar.get(Calendar.YEAR) == timeGregorianCalendar.get(Calendar.YEAR))
									&& (toDayGregorianCalendar.get(Calendar.WEEK_OF_YEAR) + 1 == timeGregorianCalendar.get(Calendar.WEEK_OF_YEAR))) {
								String resultWeek = "";
								int hourOfWeek = timeGregorianCalendar.get(Calendar.DAY_OF_WEEK);
								switch (hourOfWeek) {
								case 1:
									resultWeek = context.getString(R.string.fmt_pre_next_week_sunday);
									break;
								case 2:
									resultWeek = context.getString(R.string.fmt_pre_next_week_monday);
									break;
								case 3:
									resultWeek = context.getString(R.string.fmt_pre_next_week_tuesday);
									break;
								case 4:
									resultWeek = context.getString(R.string.fmt_pre_next_week_wednesday);
									break;
								case 5:
									resultWeek = context.getString(R.string.fmt_pre_next_week_thursday);
									break;
								case 6:
									resultWeek = context.getString(R.string.fmt_pre_next_week_friday);
									break;
								case 7:
									resultWeek = context.getString(R.string.fmt_pre_next_week_saturday);
									break;
								}
								CharSequence hourFormat = getDayPrefixByHour(context, hour);
								CharSequence valueTime = formatTimeUnZero(context.getString(R.string.fmt_normal_time), dateTimeLong);
								result = resultWeek + " " + hourFormat + ';' + valueTime;
							} else {
								// Same-year dates use fmt_date, others fmt_longdate; both append
								// the hour-based prefix and time.
								if (toDayGregorianCalendar.get(Calendar.YEAR) == timeGregorianCalendar.get(Calendar.YEAR)) {
									CharSequence date2 = android.text.format.DateFormat.format(context.getString(R.string.fmt_date), dateTimeLong);
									CharSequence hourFormat = getDayPrefixByHour(context, hour);
									CharSequence valueTime = formatTimeUnZero(context.getString(R.string.fmt_normal_time), dateTimeLong);
									result = date2 + " " + hourFormat + ';' + valueTime;
								} else {
									CharSequence date2 = android.text.format.DateFormat.format(context.getString(R.string.fmt_longdate), dateTimeLong);
									CharSequence hourFormat = getDayPrefixByHour(context, hour);
									CharSequence valueTime = formatTimeUnZero(context.getString(R.string.fmt_normal_time), dateTimeLong);
									result = date2 + " " + hourFormat + ';' + valueTime;
								}
							}
						}
					}
				}
			}
		}
		return result;
	}

	/**
	 * mills is an offset from a day's start, with bounds at 6, 12, 13 and 18 hours. Negative input
	 * gives an empty string, and anything of 18 hours or more, even past a day, is evening.
	 */
	public static CharSequence getDayPrefixByMills(Context context, long mills) {
		if (mills < 0)
			return "";

		if (mills < (HOUR_MILLIS * 6)) {
			return context.getString(R.string.fmt_dawn);
		}

		if (mills < (HOUR_MILLIS * 12)) {
			return context.getString(R.string.fmt_morning);
		}

		if (mills < (HOUR_MILLIS * 13)) {
			return context.getString(R.string.fmt_noon);
		}

		if (mills < (HOUR_MILLIS * 18)) {
			return context.getString(R.string.fmt_afternoon);
		}

		return context.getString(R.string.fmt_evening);
	}

	/**
	 * Same bounds as getDayPrefixByMills, stated in hours; hour 12 alone is noon.
	 */
	public static CharSequence getDayPrefixByHour(Context context, int hour) {
		if (hour < 0)
			return "";

		if (hour < 6) {
			return context.getString(R.string.fmt_dawn);
		}

		if (hour < 12) {
			return context.getString(R.string.fmt_morning);
		}

		if (hour < 13) {
			return context.getString(R.string.fmt_noon);
		}

		if (hour < 18) {
			return context.getString(R.string.fmt_afternoon);
		}

		return context.getString(R.string.fmt_evening);
	}

	public static String formatTime(String pattern, long time) {
		// time is in seconds and is scaled to milliseconds; the pattern is applied with the
		// default locale.
		return new SimpleDateFormat(pattern).format(new Date(1000 * time));
	}

	/**
	 * Removes only one leading zero, so "09:05" becomes "9:05" while "10:05" is unchanged; an
	 * empty result returns "".
	 */
	public static String formatTimeUnZero(String inFormat, long inTimeInMillis) {
		String formatTime = android.text.format.DateFormat.format(inFormat, inTimeInMillis).toString();
		if (TextUtils.isEmpty(formatTime)) {
			return "";
		}

		if (formatTime.startsWith("0")) {
			return formatTime.substring(1);
		}

		return formatTime;

	}

	/**
	 * Computed in int arithmetic and then widened; 86,400,000 fits within int.
	 */
	public static final long DAY_MILLIS = 24 * 60 * 60 * 1000;
	public static final long HOUR_MILLIS = 60 * 60 * 1000;
}
