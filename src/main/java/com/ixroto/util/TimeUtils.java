/*
 * Converts between epoch-millisecond timestamps and date strings using shared fixed-pattern
 * formatters. The overloads fill in the month-day-time pattern and the current clock when those
 * are not given.
 */
package com.ixroto.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeUtils {

	/**
	 * Built with only a pattern, so like the others it uses the device's default locale and time
	 * zone when formatting and parsing.
	 */
	public static final SimpleDateFormat DEFAULT_DATE_FORMAT = new SimpleDateFormat("MM-dd HH:mm:ss");
	public static final SimpleDateFormat DATE_FORMAT_DATE = new SimpleDateFormat("yyyy-MM-dd");
	public static final SimpleDateFormat DATE_FORMAT_DATE1 = new SimpleDateFormat("MM-dd HH:mm");
	public static final SimpleDateFormat DATE_FORMAT_DATE2 = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	public static final SimpleDateFormat DATE_FORMAT_DATE4 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	public static final SimpleDateFormat DATE_FORMAT_DATE5 = new SimpleDateFormat("yyyyMMddHHmmss");
	public static final SimpleDateFormat DATE_FORMAT_DATE6 = new SimpleDateFormat("yyyyMMdd");

	public static String getTime(long timeInLong, SimpleDateFormat dataFormat) {
		// The formatter's time zone decides the printed wall-clock time, so the same millisecond
		// value can print differently on devices set to different zones.
		Date date = new Date(timeInLong);
		return dataFormat.format(date);
	}

	public static String getTime(long timeInLong) {
		return getTime(timeInLong, DEFAULT_DATE_FORMAT);
	}

	public static long getCurrentTimeInLong() {
		return System.currentTimeMillis();
	}

	public static String getCurrentTimeInString() {
		return getTime(getCurrentTimeInLong());
	}

	public static String getCurrentTimeInString(SimpleDateFormat dataFormat) {
		return getTime(getCurrentTimeInLong(), dataFormat);
	}

	public static Long getStringTimeToLong(SimpleDateFormat format, String time) {
		// Starts at 0 so a string that does not match the pattern yields 0 instead of an
		// exception, which cannot be told apart from the epoch itself.
		Long timeLong = 0L;
		try {
			timeLong = format.parse(time).getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return timeLong;
	}
}
