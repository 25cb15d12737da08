/*
 * Main-thread one-shot timer that posts itself as the Runnable, so setAlarm, cancelAlarm and run
 * share one callback and one pending flag.
 */
package com.garlavia.mrsmart.util;

import android.os.Handler;
import android.os.Looper;

/**
 * One-shot timer on the main thread; setting it again replaces the pending one.
 */
public class Alarm implements Runnable {

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private OnAlarmListener mListener;
	private boolean mPending;

	public void setOnAlarmListener(OnAlarmListener listener) {
		mListener = listener;
	}

	public void setAlarm(long delayMillis) {
		// Removing first keeps at most one pending run: setting 500 ms and then 200 ms fires once,
		// 200 ms after the second call.
		mHandler.removeCallbacks(this);
		mPending = true;
		mHandler.postDelayed(this, delayMillis);
	}

	public void cancelAlarm() {
		mHandler.removeCallbacks(this);
		mPending = false;
	}

	public boolean alarmPending() {
		return mPending;
	}

	@Override
	public void run() {
		// The flag is cleared before the listener runs, so the listener may call setAlarm again
		// and see it pending.
		mPending = false;
		if (mListener != null)
			mListener.onAlarm(this);
	}
}
