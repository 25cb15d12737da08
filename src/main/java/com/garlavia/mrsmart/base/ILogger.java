/*
 * Gives a screen access to its analytics session and the name to tag it with.
 */
package com.garlavia.mrsmart.base;

import com.localytics.android.LocalyticsSession;

public interface ILogger {
	LocalyticsSession getLocalyticsSession();
	abstract String tagScreen();
}
