/*
 * Callback with one method that receives an Alarm.
 */
package com.garlavia.mrsmart.util;

public interface OnAlarmListener {
	public void onAlarm(Alarm alarm);
}
