package com.brinofen.rentarix.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * <p>
 * Description: 日期格式化工具
 * </p>
 */
public class DateUtil {

	/** 请求时间、本地ID前缀 */
	private static final String DEFAULT_FORMAT = "yyyyMMddHHmmss";
	/** 消息创建时间 */
	private static final String MESSAGE_DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";
	/** 通讯录备份中的日期 */
	private static final String BACKUP_DATE_FORMAT = "yyyyMMdd";
	/** 手机通讯录中的日期 */
	private static final String CONTACT_DATE_FORMAT = "yyyy-MM-dd";

	/** 会话列表: 今天 HH:mm, 今年 MM-dd, 否则 yyyy-MM-dd */
	private static final int SHOW_TYPE_SIMPLE = 0;
	/** 通话记录: 今天 HH:mm, 否则 MM-dd  HH:mm (两个空格分隔) */
	private static final int SHOW_TYPE_CALL_LOG = 1;
	/** 更新时间: yyyy-MM-dd HH:mm */
	private static final int SHOW_TYPE_COMPLEX = 3;
	/** 通话详情、系统通知: yyyy-MM-dd  HH:mm (两个空格分隔) */
	private static final int SHOW_TYPE_CALL_DETAILS = 5;

	public static String getDefaultFormat() {
		// 14 digits in the device's local time zone.
		return new SimpleDateFormat(DEFAULT_FORMAT, Locale.US).format(new Date());
	}

	public static String getDateString(long time, int type) {
		Calendar now = Calendar.getInstance();
		Calendar date = Calendar.getInstance();
		date.setTimeInMillis(time);
		// "Today" needs the same year and day of year, so 23:59 yesterday is not today.
		boolean today = now.get(Calendar.YEAR) == date.get(Calendar.YEAR)
				&& now.get(Calendar.DAY_OF_YEAR) == date.get(Calendar.DAY_OF_YEAR);
		String pattern;
		switch (type) {
		case SHOW_TYPE_SIMPLE:
			if (today) {
				pattern = "HH:mm";
			} else if (now.get(Calendar.YEAR) == date.get(Calendar.YEAR)) {
				pattern = "MM-dd";
			} else {
				pattern = "yyyy-MM-dd";
			}
			break;
		case SHOW_TYPE_CALL_LOG:
			pattern = today ? "HH:mm" : "MM-dd  HH:mm";
			break;
		case SHOW_TYPE_COMPLEX:
			pattern = "yyyy-MM-dd HH:mm";
			break;
		case SHOW_TYPE_CALL_DETAILS:
			pattern = "yyyy-MM-dd  HH:mm";
			break;
		default:
			// An unknown type falls back to the full message format.
			pattern = MESSAGE_DATE_FORMAT;
			break;
		}
		return new SimpleDateFormat(pattern, Locale.US).format(date.getTime());
	}

	/**
	 * 消息创建时间(yyyy-MM-dd HH:mm:ss, 或毫秒数)转为毫秒, 无法解析时取当前时间
	 */
	public static long getTimeMills(String date) {
		if (date != null) {
			String text = date.trim();
			try {
				// An all-digit string is taken as epoch millis. One too long for a long throws and
				// falls through to the current time.
				if (text.matches("\\d+")) {
					return Long.parseLong(text);
				}
				return new SimpleDateFormat(MESSAGE_DATE_FORMAT, Locale.US).parse(text).getTime();
			} catch (ParseException e) {
				LogUtil.w("[getTimeMills] can't parse date: " + date);
			} catch (NumberFormatException e) {
				LogUtil.w("[getTimeMills] can't parse date: " + date);
			}
		}
		// null or unparseable input returns the current time, so callers cannot tell failure from
		// "now".
		return System.currentTimeMillis();
	}

	/**
	 * HTTP头中的GMT时间, 如 Tue, 15 Nov 1994 08:12:31 GMT
	 */
	public static String toGMTString(long time) {
		SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
		// GMT is fixed so the result does not depend on the device's time zone.
		format.setTimeZone(TimeZone.getTimeZone("GMT"));
		return format.format(new Date(time));
	}

	public static String getGMTTime() {
		return toGMTString(System.currentTimeMillis());
	}

	/**
	 * 备份中的日期(yyyyMMdd)转为手机通讯录日期(yyyy-MM-dd), 其他格式原样返回
	 */
	public static String formatSpecifyDate(String date) {
		return convert(date, BACKUP_DATE_FORMAT, CONTACT_DATE_FORMAT);
	}

	/**
	 * 手机通讯录日期(yyyy-MM-dd)转为备份中的日期(yyyyMMdd), 其他格式原样返回
	 */
	public static String getFormatedDateString(String date) {
		return convert(date, CONTACT_DATE_FORMAT, BACKUP_DATE_FORMAT);
	}

	private static String convert(String date, String from, String to) {
		if (date == null) {
			return null;
		}
		SimpleDateFormat in = new SimpleDateFormat(from, Locale.US);
		// Non-lenient parsing rejects out-of-range fields such as month 13.
		in.setLenient(false);
		try {
			String text = date.trim();
			Date d = in.parse(text);
			// parse ignores trailing text and accepts missing zero padding. The round trip rejects
			// both; for example, 2023-1-5 comes back unchanged, untrimmed.
			if (!in.format(d).equals(text)) {
				return date;
			}
			return new SimpleDateFormat(to, Locale.US).format(d);
		} catch (ParseException e) {
			return date;
		}
	}

	/**
	 * 当前时间是否在消息提醒时段内, 结束早于开始时跨过零点
	 */
	public static boolean getActiveTimeFlag(int beginHour, int beginMin, int endHour, int endMin) {
		Calendar now = Calendar.getInstance();
		// Minutes since midnight; for example, 08:30 is 510.
		int current = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
		int begin = beginHour * 60 + beginMin;
		int end = endHour * 60 + endMin;
		// Both ends are inclusive. When begin equals end, only that one minute is active.
		if (begin <= end) {
			return current >= begin && current <= end;
		}
		// The window wraps midnight. For 22:00 to 07:00 (1320 to 420), both 23:00 (1380) and 06:00
		// (360) are inside.
		return current >= begin || current <= end;
	}
}
