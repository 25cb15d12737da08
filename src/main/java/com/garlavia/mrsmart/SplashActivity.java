/*
 * Chooses the first screen from the first_start preference: missing or true opens GuideActivity,
 * false opens MainTabActivity, and the splash finishes at once so Back does not return to it.
 */
package com.garlavia.mrsmart;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.garlavia.mrsmart.preference.PreferenceHelper;

/**
 * Launcher: the first-run guide until GuideActivity stores first_start as false, then the main screen.
 */
public class SplashActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		PreferenceHelper helper = new PreferenceHelper(this);
		boolean firstStart = helper.getBoolean(PreferenceHelper.Key.FIRST_START, true);
		startActivity(new Intent(this, firstStart ? GuideActivity.class : MainTabActivity.class));
		finish();
	}
}
