/*
 * Checks the date texts that SystemParamers builds. GetDateTime gives now or a day ahead as
 * "yyyy-MM-dd HH:mm:ss", and GetDate gives the day alone. getWeekOfDate gives the Chinese weekday
 * name, and GetDateHour gives the hour of day.
 */
package com.prilalor.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import org.junit.Test;

/** The date texts the order forms, the flash sale and the circle build on. */
public class SystemParamersTest {
	@Test
	public void dateTimeIsNowOrDaysAheadInTheSaleFormat() throws Exception {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		long now = format.parse(SystemParamers.GetDateTime(0, "")).getTime();
		// The text keeps only whole seconds, so the margin allows for the cut-off part of a second
		// plus the test's own running time.
		assertTrue(Math.abs(System.currentTimeMillis() - now) < 2000);
		String next = SystemParamers.GetDateTime(2, "next");
		format.parse(next);
		// The date part of the timestamp two days ahead must equal GetDate(2).
		assertEquals(SystemParamers.GetDate(2), next.substring(0, 10));
	}

	@Test
	public void orderDatesAndWeekdays() throws Exception {
		assertEquals("星期三", SystemParamers.getWeekOfDate(new SimpleDateFormat("yyyy-MM-dd").parse("2013-05-01")));
		assertEquals("星期日", SystemParamers.getWeekOfDate(new SimpleDateFormat("yyyy-MM-dd").parse("2013-05-05")));
		Calendar tomorrow = Calendar.getInstance();
		tomorrow.add(Calendar.DATE, 1);
		assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(tomorrow.getTime()), SystemParamers.GetDate(1));
		// GetTime(1) is compared by weekday only, because its time of day may differ from the
		// Calendar's.
		assertEquals(SystemParamers.getWeekOfDate(tomorrow.getTime()), SystemParamers.getWeekOfDate(SystemParamers.GetTime(1)));
		int hour = Integer.parseInt(SystemParamers.GetDateHour(0));
		assertTrue(hour >= 0 && hour <= 23);
	}
}
