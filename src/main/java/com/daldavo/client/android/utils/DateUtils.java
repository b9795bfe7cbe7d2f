/*
 * Turns a server timestamp into a short relative label. parse trims and normalises the text, reads
 * 9–13 digit epoch values directly, and otherwise tries each entry in PATTERNS strictly, reading
 * any value without a zone as UTC+8. compareCurrentTime then sorts the gap from now into minutes,
 * hours or days, and after a week falls back to a calendar date. Blank or unreadable input
 * surfaces as a ParseException.
 */
package com.daldavo.client.android.utils;

import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * 服务器时间（created_at）与当前时间比较，显示为“刚刚”“5分钟前”“3小时前”“2天前”或日期
 */
public class DateUtils {

	/**
	 * Durations in milliseconds, compared directly against differences of epoch milliseconds.
	 */
	private static final long MINUTE = 60 * 1000L;
	private static final long HOUR = 60 * MINUTE;
	private static final long DAY = 24 * HOUR;
	/**
	 * A fixed +8 offset with no daylight rules. It is used both to read values that have no zone
	 * and to format the fallback date.
	 */
	private static final TimeZone BEIJING = TimeZone.getTimeZone("GMT+08:00");

	/**
	 * 服务器可能给出的时间格式，按顺序尝试；带时区的写法（Z、+08:00、+0800）先统一成 +0800 形式
	 */
	private static final String[] PATTERNS = { "yyyy-MM-dd'T'HH:mm:ss.SSSZ", "yyyy-MM-dd'T'HH:mm:ssZ",
			"yyyy-MM-dd'T'HH:mm:ss.SSS", "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd HH:mm:ss.SSSZ",
			"yyyy-MM-dd HH:mm:ssZ", "yyyy-MM-dd HH:mm:ss", "yyyy/MM/dd HH:mm:ss", "yyyy-MM-dd HH:mm",
			"yyyy-MM-dd", "yyyy/MM/dd" };

	private DateUtils() {
	}

	/**
	 * 把 created_at 换成相对当前时间的说法
	 * 
	 * @param time
	 *            服务器时间，如 2014-08-01T12:30:00+08:00、2014-08-01 12:30:00 或秒/毫秒时间戳
	 * @throws ParseException
	 *             时间读不出来时，调用处改为显示原文
	 */
	public static String compareCurrentTime(String time) throws ParseException {
		Date date = parse(time);
		long now = System.currentTimeMillis();
		long diff = now - date.getTime();
		if (diff < MINUTE) {
			// 未来的时间（两端时钟不一致）也算“刚刚”
			return "刚刚";
		} else if (diff < HOUR) {
			// Integer division truncates: a gap of 119 s gives 1分钟前, and 23 h 59 min gives 23小时前.
			return diff / MINUTE + "分钟前";
		} else if (diff < DAY) {
			return diff / HOUR + "小时前";
		} else if (diff < 7 * DAY) {
			// Gaps of exactly 7 days or more skip this branch and show a date.
			return diff / DAY + "天前";
		}
		// 日期按北京时间显示，与服务器一致
		Calendar then = Calendar.getInstance(BEIJING);
		then.setTime(date);
		Calendar current = Calendar.getInstance(BEIJING);
		current.setTimeInMillis(now);
		// The year is compared in UTC+8, so the year is dropped only for dates in the current
		// year.
		String pattern = then.get(Calendar.YEAR) == current.get(Calendar.YEAR) ? "MM-dd" : "yyyy-MM-dd";
		// A new formatter is made on every call, so no SimpleDateFormat instance, which keeps
		// internal state, is shared between threads.
		SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.CHINA);
		format.setTimeZone(BEIJING);
		return format.format(date);
	}

	/**
	 * 读服务器时间；没有时区的按北京时间（东八区）
	 */
	private static Date parse(String time) throws ParseException {
		if (time == null || time.trim().length() == 0) {
			throw new ParseException("empty time", 0);
		}
		String text = time.trim();
		// Nine to ten digits are read as seconds and eleven to thirteen as milliseconds, e.g. a
		// ten-digit value is multiplied by 1000. An eight-digit string such as 20140801 does not
		// match here, fits none of the patterns, and throws.
		if (text.matches("\\d{9,13}")) {
			long value = Long.parseLong(text);
			// 10 位及以下是秒
			return new Date(text.length() <= 10 ? value * 1000L : value);
		}
		// Z 与 +08:00 统一成 +0000 / +0800，SimpleDateFormat 的 Z 能读
		if (text.endsWith("Z") || text.endsWith("z")) {
			// A UTC suffix becomes an explicit offset, e.g. 2014-08-01T04:30:00Z becomes
			// 2014-08-01T04:30:00+0000.
			text = text.substring(0, text.length() - 1) + "+0000";
		}
		// A colon offset loses its colon, so +08:00 becomes +0800. The next line removes
		// whitespace before a trailing offset, so "12:30:00 +0800" becomes "12:30:00+0800".
		text = text.replaceAll("([+-]\\d{2}):(\\d{2})$", "$1$2");
		text = text.replaceAll("\\s+([+-]\\d{4})$", "$1");
		for (String pattern : PATTERNS) {
			SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
			// The zone only applies when the text has no offset of its own; a parsed offset
			// overrides it.
			format.setTimeZone(BEIJING);
			// Strict mode rejects out-of-range fields such as month 13. The index check requires
			// the whole text to be used, so a short pattern such as yyyy-MM-dd cannot match just
			// the date part of a longer value and drop its time.
			format.setLenient(false);
			ParsePosition pos = new ParsePosition(0);
			Date date = format.parse(text, pos);
			if (date != null && pos.getIndex() == text.length()) {
				return date;
			}
		}
		// The message carries the original input, not the normalised text.
		throw new ParseException("Unparseable date: " + time, 0);
	}
}
