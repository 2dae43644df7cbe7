package com.prilalor.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Settings of the web service and the date texts the screens show and send.
 */
public class SystemParamers {
	/** The .asmx endpoint, no trailing slash (ShopService also posts to url + "/Method"). */
	public static String url = "http://www.store.example/Service.asmx";
	/** The SOAP namespace; the SOAP action is NameSpace + method, so it ends with "/". */
	public static String NameSpace = "http://tempuri.org/";

	private static final String[] WEEKS = { "星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六" };

	/**
	 * Now moved by the given days as yyyy-MM-dd HH:mm:ss: forward when type is "next", back
	 * otherwise; (0,"") is now.
	 */
	public static String GetDateTime(int day, String type) {
		// Only the exact text "next" moves forward. null or any other text moves back. The default
		// time zone is used.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(GetTime("next".equals(type) ? day : -day));
	}

	/** The hour of day (0 to 23) of now plus the given days. */
	public static String GetDateHour(int day) {
		return String.valueOf(GetCalendar(day).get(Calendar.HOUR_OF_DAY));
	}

	/** Now plus the given days. */
	public static Date GetTime(int day) {
		return GetCalendar(day).getTime();
	}

	/** The date of today plus the given days as yyyy-MM-dd. */
	public static String GetDate(int day) {
		return new SimpleDateFormat("yyyy-MM-dd").format(GetTime(day));
	}

	/** The weekday of the date, e.g. "星期一". */
	public static String getWeekOfDate(Date dt) {
		Calendar c = Calendar.getInstance();
		c.setTime(dt);
		// DAY_OF_WEEK runs from 1 (Sunday) to 7, hence the -1, since WEEKS starts with Sunday.
		return WEEKS[c.get(Calendar.DAY_OF_WEEK) - 1];
	}

	private static Calendar GetCalendar(int day) {
		Calendar c = Calendar.getInstance();
		// Keeps the time of day and rolls over month and year ends, so Jan 31 plus 1 is Feb 1.
		c.add(Calendar.DATE, day);
		return c;
	}
}
