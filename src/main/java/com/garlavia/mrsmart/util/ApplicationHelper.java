/*
 * Starts the app's launch intent as a new task that replaces the old one, then finishes the caller
 * when it is an Activity.
 */
package com.garlavia.mrsmart.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * Restarts the app at its launcher activity in a fresh task.
 */
public class ApplicationHelper {

	public static void restartApplication(Context context) {
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		// NEW_TASK lets a non-Activity context start it; CLEAR_TASK removes every activity of the
		// existing task.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TOP);
		context.startActivity(intent);
		if (context instanceof Activity)
			((Activity) context).finish();
	}
}
