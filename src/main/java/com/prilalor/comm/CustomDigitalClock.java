package com.prilalor.comm;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 倒计时时钟：显示距结束时间(本地毫秒)的剩余时间，每秒刷新
 */
public class CustomDigitalClock extends TextView {
	private static final long FIVE_MINUTES = 5 * 60 * 1000;

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private ClockListener mClockListener;
	// the end on the elapsed-time clock, so a change of the wall clock does not move it
	private long mDeadline;
	private boolean mTicking;
	private boolean mFiveMinutesTold;

	public interface ClockListener {
		void timeEnd();

		void remainFiveMinutes();
	}

	private final Runnable mTicker = new Runnable() {
		public void run() {
			long remain = mDeadline - SystemClock.elapsedRealtime();
			if (remain <= 0) {
				mTicking = false;
				setText(dealTime(0));
				if (mClockListener != null) {
					mClockListener.timeEnd();
				}
				return;
			}
			// remainFiveMinutes fires once per setEndTime, even when the countdown starts already
			// inside five minutes.
			if (remain <= FIVE_MINUTES && !mFiveMinutesTold) {
				mFiveMinutesTold = true;
				if (mClockListener != null) {
					mClockListener.remainFiveMinutes();
				}
			}
			// Seconds are rounded up, so 00:00:00 shows only at the end. E.g. 1500 ms left shows
			// 00:00:02.
			setText(dealTime((remain + 999) / 1000));
			// next tick when the shown second changes
			long next = remain % 1000;
			// E.g. with 1500 ms left, the next tick comes in 500 ms, when the display turns to 1
			// s.
			mHandler.postDelayed(this, next == 0 ? 1000 : next);
		}
	};

	public CustomDigitalClock(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setClockListener(ClockListener clockListener) {
		this.mClockListener = clockListener;
	}

	/** Counts down to endTime (epoch ms); a past endTime shows 00:00:00 and ends at once. */
	public void setEndTime(long endTime) {
		// The wall-clock end becomes an elapsed-time deadline. E.g. an end 10 s from now sets
		// mDeadline 10 s past the current elapsed time.
		mDeadline = SystemClock.elapsedRealtime() + endTime - System.currentTimeMillis();
		mFiveMinutesTold = false;
		mHandler.removeCallbacks(mTicker);
		mTicking = true;
		mTicker.run();
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// This resumes ticks that were removed on detach. A finished clock has mTicking false and
		// stays stopped.
		if (mTicking) {
			mHandler.removeCallbacks(mTicker);
			mTicker.run();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Posting stops while the view is off screen. mTicking keeps the countdown ready to
		// resume.
		mHandler.removeCallbacks(mTicker);
	}

	/** Seconds as HH:mm:ss, with "N天" in front when a day or more remains. */
	private static String dealTime(long seconds) {
		// E.g. 90061 s gives "1天01:01:01".
		long days = seconds / 86400;
		String time = two(seconds % 86400 / 3600) + ":" + two(seconds % 3600 / 60) + ":" + two(seconds % 60);
		return days > 0 ? days + "天" + time : time;
	}

	private static String two(long n) {
		return n < 10 ? "0" + n : String.valueOf(n);
	}
}
