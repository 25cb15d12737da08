// Stand-in for Crashlytics (not served): logs only.
package com.crashlytics.android;

import android.content.Context;
import android.util.Log;

public final class Crashlytics {

	private Crashlytics() {
	}

	public static void start(Context context) {
		// Only logs; real Crashlytics starts crash reporting.
		Log.d("Crashlytics-stub", "start " + context.getPackageName());
	}
}
