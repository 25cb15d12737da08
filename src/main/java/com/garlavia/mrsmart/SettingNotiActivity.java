/*
 * Notification settings screen with three checkboxes loaded from PreferenceHelper. Sound and
 * vibration write their preference on every change. The master switch is sent to the server as a
 * user or non-user edit, and its preference is written only when editUserListner receives error
 * code 0. The pushOn field carries the chosen value from the change handler to that response
 * listener.
 */
package com.garlavia.mrsmart;

import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Toast;

import com.android.volley.Response;
import com.google.gson.Gson;
import com.garlavia.mrsmart.base.BaseSherlockActivity;
import com.garlavia.mrsmart.bean.ApiError;
import com.garlavia.mrsmart.model.SessionHelper;
import com.garlavia.mrsmart.preference.PreferenceHelper;
import com.garlavia.mrsmart.util.ApiConst;
import com.garlavia.mrsmart.util.ApiHelper;
import com.localytics.android.LogHelper;

public class SettingNotiActivity extends BaseSherlockActivity {

	private CheckBox cbEnableNoti;
	private CheckBox cbEnableSound;
	private CheckBox cbEnableBibration;
	private PreferenceHelper helper;

	/**
	 * Read once in onCreate, so a login or logout while this screen is open does not change which
	 * endpoint is used.
	 */
	private boolean isUserLoggedIn = false;
	private int pushOn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_noti);
		helper = new PreferenceHelper(this);
		setupActionBar();

		if (SessionHelper.getInstance().isLoggedIn()) {
			isUserLoggedIn = true;
		}

		setupView();
	}

	private void setupView() {
		cbEnableNoti = (CheckBox) findViewById(R.id.cb_enable_noti);
		cbEnableSound = (CheckBox) findViewById(R.id.cb_enable_sound);
		cbEnableBibration = (CheckBox) findViewById(R.id.cb_enable_bibration);

		// Checked states are restored before the listeners below are attached, so loading the
		// saved values sends no request and writes no preference. Defaults are notifications and
		// sound on, vibration off.
		cbEnableNoti.setChecked(helper.getBoolean(PreferenceHelper.Key.KEY_NOTI_ON, true));
		cbEnableSound.setChecked(helper.getBoolean(PreferenceHelper.Key.KEY_NOTI_SOUND_ON, true));
		cbEnableBibration.setChecked(helper.getBoolean(PreferenceHelper.Key.KEY_NOTI_BIBRATION_ON, false));

		cbEnableNoti.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

				// The master switch goes to the server as 1 or 0, and to key_noti_on once the
				// server accepts it.
				pushOn = (isChecked ? 1 : 0);

				// Logged-in users edit their account with the access token, and others edit the
				// non-user record with the non-user token.
				if (isUserLoggedIn) {
					ApiHelper.postRequest(ApiConst.API_POST_EDIT_USER, editUserListner, ApiHelper.buildEditUserParams(SessionHelper.getInstance().getAccessToken(), "", null, null, pushOn));
				} else {
					ApiHelper.postRequest(ApiConst.API_POST_EDIT_NON_USER, editUserListner, ApiHelper.buildEditNonUserParams(SessionHelper.getInstance().getNonUserAccessToken(), pushOn));
				}
			}
		});
		cbEnableSound.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Saved locally at once, with no server call.
				helper.putBoolean(PreferenceHelper.Key.KEY_NOTI_SOUND_ON, isChecked);
			}
		});
		cbEnableBibration.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				helper.putBoolean(PreferenceHelper.Key.KEY_NOTI_BIBRATION_ON, isChecked);
			}
		});
	}

	/**
	 * pushOn is read when the response arrives, so it holds the latest toggle, not necessarily the
	 * value this request sent.
	 */
	Response.Listener<String> editUserListner = new Response.Listener<String>() {

		@Override
		public void onResponse(String response) {
			Gson gson = new Gson();
			ApiError error = gson.fromJson(response, ApiError.class);
			// A body that parses to null or has error 1 shows the failure toast. Any error value
			// other than 0 or 1 shows nothing and saves nothing.
			if (error == null || error.error == 1) {
				Toast.makeText(SettingNotiActivity.this, "알림 정보 수정을 시패했습니다. 다시 시도해 주세요", Toast.LENGTH_LONG).show();
			}
			if (error != null && error.error == 0) {
				// Example: checking the box sets pushOn to 1, and a reply with error 0 stores true
				// under KEY_NOTI_ON and shows the enabled toast.
				helper.putBoolean(PreferenceHelper.Key.KEY_NOTI_ON, pushOn == 1);
				Toast.makeText(SettingNotiActivity.this, (pushOn == 1 ? "알림을 받습니다." : "알림을 받지않습니다."), Toast.LENGTH_LONG).show();
			}
		}
	};

	@Override
	public String tagScreen() {
		return LogHelper.Screen.SETTING_NOTIFICATION;
	}

}
