// Stand-in for Localytics (not served): logs only.
package com.localytics.android;

import android.content.Context;
import android.util.Log;

/**
 * Only logs; Localytics would store and upload these.
 */
public class LocalyticsSession {
	private static final String TAG = "Localytics-stub";

	public LocalyticsSession(Context context) {
	}

	public void open() {
		Log.d(TAG, "open");
	}

	public void close() {
		Log.d(TAG, "close");
	}

	public void upload() {
		Log.d(TAG, "upload");
	}

	public void tagEvent(String event) {
		Log.d(TAG, "event " + event);
	}

	public void tagScreen(String screen) {
		Log.d(TAG, "screen " + screen);
	}
}
