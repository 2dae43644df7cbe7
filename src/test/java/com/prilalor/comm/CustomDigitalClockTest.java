/*
 * Tests the sale page's countdown clock, which is inflated from its layout and given an end time.
 * The clock shows the time left as hh:mm:ss, with a day count in front when more than a day
 * remains. It calls remainFiveMinutes on crossing five minutes and timeEnd on reaching zero. Time
 * moves only by idling the main looper. The counters ends and fives must each reach 1 at most.
 */
package com.prilalor.comm;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.LayoutInflater;
import com.prilalor.activity.R;
import java.time.Duration;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The flash-sale clock of the home screen's sale page: countdown, five-minute warning, one end. */
@RunWith(RobolectricTestRunner.class)
public class CustomDigitalClockTest {
	private CustomDigitalClock clock;
	private int ends, fives;

	@Before
	public void setUp() {
		// Inflated without a parent; the clock is found by its id inside the layout.
		clock = (CustomDigitalClock) LayoutInflater.from(RuntimeEnvironment.getApplication()).inflate(R.layout.recommendtemai, null)
				.findViewById(R.timeSale.remainTime);
		clock.setClockListener(new CustomDigitalClock.ClockListener() {
			public void timeEnd() {
				ends++;
			}

			public void remainFiveMinutes() {
				fives++;
			}
		});
	}

	private void idle(int seconds) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	@Test
	public void pastEndShowsZeroAndEndsOnce() {
		// An end already a minute past gives zero at once, one end call and no warning, because
		// the five-minute mark is never crossed.
		clock.setEndTime(System.currentTimeMillis() - 60000);
		idle(5);
		assertEquals("00:00:00", clock.getText().toString());
		assertEquals(1, ends);
		assertEquals(0, fives);
	}

	@Test
	public void countsDownWarnsAtFiveMinutesThenEnds() {
		// One day plus six minutes shows as "1天00:06:00", and the text is set at once without any
		// idling.
		clock.setEndTime(System.currentTimeMillis() + 86400000L + 6 * 60000);
		assertEquals("1天00:06:00", clock.getText().toString());
		clock.setEndTime(System.currentTimeMillis() + 6 * 60000);
		assertEquals("00:06:00", clock.getText().toString());
		// 6:00 minus 61 seconds is 4:59, which crosses the five-minute mark once.
		idle(61);
		assertEquals("00:04:59", clock.getText().toString());
		assertEquals(1, fives);
		// 4:59 minus 300 seconds is below zero, so the display stops at 00:00:00, the clock ends
		// once, and the warning is not repeated.
		idle(300);
		assertEquals("00:00:00", clock.getText().toString());
		assertEquals(1, ends);
		assertEquals(1, fives);
	}
}
