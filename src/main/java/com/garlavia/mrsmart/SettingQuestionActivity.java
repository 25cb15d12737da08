package com.garlavia.mrsmart;

import android.os.Bundle;

import com.actionbarsherlock.view.Menu;
import com.garlavia.mrsmart.base.BaseSherlockActivity;
import com.localytics.android.LogHelper;

/**
 * Static question screen with its own action bar menu. It is tracked as "Setting QnA".
 */
public class SettingQuestionActivity extends BaseSherlockActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_question);
		setupActionBar();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getSupportMenuInflater().inflate(R.menu.setting_question, menu);
		// Returning true makes the inflated menu visible.
		return true;
	}

	@Override
	public String tagScreen() {
		return LogHelper.Screen.SETTING_QNA;
	}
}
