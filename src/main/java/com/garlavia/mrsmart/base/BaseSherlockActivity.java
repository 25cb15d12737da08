/*
 * Gives each sub screen its own LocalyticsSession, created in onCreate, opened and uploaded in
 * onResume, closed and uploaded in onPause, and handed to other code through
 * ILogger.getLocalyticsSession. Subclasses name their screen through tagScreen and call
 * setupActionBar to get the home item that closes them.
 */
package com.garlavia.mrsmart.base;

import android.os.Bundle;
import android.text.TextUtils;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;
import com.garlavia.mrsmart.R;
import com.localytics.android.LocalyticsSession;

/**
 * Base of the sub screens: its own Localytics session and an action bar whose home item closes the screen.
 */
public abstract class BaseSherlockActivity extends SherlockFragmentActivity implements ILogger {

	private LocalyticsSession localyticsSession;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		localyticsSession = new LocalyticsSession(getApplicationContext());
	}

	@Override
	protected void onResume() {
		super.onResume();
		localyticsSession.open();
		// A null or empty tagScreen result still opens and uploads the session but tags no screen.
		if (!TextUtils.isEmpty(tagScreen()))
			localyticsSession.tagScreen(tagScreen());
		localyticsSession.upload();
	}

	@Override
	protected void onPause() {
		// Closed and uploaded before super.onPause, so the session ends while the activity is
		// still being paused.
		localyticsSession.close();
		localyticsSession.upload();
		super.onPause();
	}

	protected void setupActionBar() {
		ActionBar actionBar = getSupportActionBar();
		actionBar.setHomeButtonEnabled(true);
		actionBar.setDisplayShowHomeEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setIcon(R.drawable.icon_app_white);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// android.R.id.home is the action bar item that setupActionBar enables; it finishes this
		// screen instead of navigating up.
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public LocalyticsSession getLocalyticsSession() {
		return localyticsSession;
	}
}
