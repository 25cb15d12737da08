/*
 * Settings screen with five rows: notifications, FAQ mail, service terms, version and
 * login/logout. Each row is an included layout whose icon and label are set in code, and all row
 * clicks reach onClick by view id. The last row's label and action follow SessionHelper's login
 * state. Logged-in users get a confirmation dialog that logs out the session and Facebook, and
 * others are sent to LoginActivity. The SimpleFacebook instance is fetched on each resume and
 * receives activity results for Facebook login.
 */
package com.garlavia.mrsmart;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.garlavia.mrsmart.base.BaseSherlockActivity;
import com.garlavia.mrsmart.model.SessionHelper;
import com.garlavia.mrsmart.util.Const;
import com.garlavia.mrsmart.util.Utils;
import com.localytics.android.LogHelper;
import com.sromku.simple.fb.SimpleFacebook;
import com.sromku.simple.fb.listeners.OnLogoutListener;

public class SettingActivity extends BaseSherlockActivity implements View.OnClickListener {

	private View settingNoti;
	private View settingQna;
	private View settingSla;
	private View settingLogout;
	private View settingVersion;

	private TextView tvSettingNoti;
	private TextView tvSettingQna;
	private TextView tvSettingSla;
	private TextView tvSettingLogout;

	private TextView tvSettingVersion;
	private TextView tvSettingVersionTitle;
	private TextView tvSettingVersionDesc;

	private ImageView ivSettingNoti;
	private ImageView ivSettingQna;
	private ImageView ivSettingSla;
	private ImageView ivSettingLogout;
	private ImageView ivSettingVersion;

	/**
	 * Fetched in onResume, then used by logoutDialog and onActivityResult.
	 */
	private SimpleFacebook mSimpleFacebook;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);

		setupActionBar();
		setupSettingTitle();
		setVersion();
		// Must run after setupSettingTitle, which first sets the logout row to
		// R.string.menu_logout. This overwrites it by session state, again on resume and logout.
		setLogoutButton();
	}

	@Override
	protected void onResume() {
		// Fetched before setLogoutButton, which refreshes the label for a session that may have
		// changed while another screen, such as login, was on top.
		mSimpleFacebook = SimpleFacebook.getInstance(this);
		setLogoutButton();
		super.onResume();

	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * Every row layout uses the same tv_name and iv_icon ids, so each view is looked up inside its
	 * own row rather than on the activity. Only the version row has the extra title and
	 * description views, which are made visible here.
	 */
	private void setupSettingTitle() {

		settingNoti = findViewById(R.id.setting_noti);
		settingQna = findViewById(R.id.setting_qna);
		settingSla = findViewById(R.id.setting_sla);
		settingVersion = findViewById(R.id.setting_version);
		settingLogout = findViewById(R.id.setting_logout);

		tvSettingNoti = (TextView) settingNoti.findViewById(R.id.tv_name);
		tvSettingQna = (TextView) settingQna.findViewById(R.id.tv_name);
		tvSettingSla = (TextView) settingSla.findViewById(R.id.tv_name);
		tvSettingVersion = (TextView) settingVersion.findViewById(R.id.tv_name);
		tvSettingLogout = (TextView) settingLogout.findViewById(R.id.tv_name);

		ivSettingNoti = (ImageView) settingNoti.findViewById(R.id.iv_icon);
		ivSettingQna = (ImageView) settingQna.findViewById(R.id.iv_icon);
		ivSettingSla = (ImageView) settingSla.findViewById(R.id.iv_icon);
		ivSettingVersion = (ImageView) settingVersion.findViewById(R.id.iv_icon);
		ivSettingLogout = (ImageView) settingLogout.findViewById(R.id.iv_icon);

		ivSettingNoti.setImageResource(R.drawable.setting_icon_noti);
		ivSettingQna.setImageResource(R.drawable.setting_icon_faq);
		ivSettingSla.setImageResource(R.drawable.setting_icon_sla);
		ivSettingVersion.setImageResource(R.drawable.setting_icon_version);
		ivSettingLogout.setImageResource(R.drawable.setting_icon_logout);

		tvSettingVersionTitle = (TextView) settingVersion.findViewById(R.id.tv_setting_version_title);
		tvSettingVersionDesc = (TextView) settingVersion.findViewById(R.id.tv_setting_version_desc);

		// All five rows share this activity as their listener. onClick tells them apart by id, and
		// the version row falls through to the default case.
		settingNoti.setOnClickListener(this);
		settingQna.setOnClickListener(this);
		settingSla.setOnClickListener(this);
		settingVersion.setOnClickListener(this);
		settingLogout.setOnClickListener(this);

		Resources res = getResources();
		tvSettingNoti.setText(res.getString(R.string.menu_noti));
		tvSettingQna.setText(res.getString(R.string.menu_faq));
		tvSettingSla.setText(res.getString(R.string.menu_sla));
		tvSettingVersion.setText(res.getString(R.string.menu_version));
		tvSettingLogout.setText(res.getString(R.string.menu_logout));

		tvSettingVersionTitle.setVisibility(View.VISIBLE);
		tvSettingVersionDesc.setVisibility(View.VISIBLE);

	}

	/**
	 * Chooses the label from SessionHelper's current login state each time it runs.
	 */
	private void setLogoutButton() {
		if (SessionHelper.getInstance().isLoggedIn()) {
			tvSettingLogout.setText("로그아웃");
		} else {
			tvSettingLogout.setText("로그인");
		}
	}

	/**
	 * Prefixes the app version name with v, so a version name of 1.2 shows as v1.2.
	 */
	private void setVersion() {
		String versionName = Utils.getVersionName(this);
		tvSettingVersionTitle.setText("v" + versionName);
	}

	@Override
	public String tagScreen() {
		return LogHelper.Screen.SETTING;
	}

	@Override
	public void onClick(View v) {
		// intent is declared in the first case but scoped to the whole switch, so later cases
		// assign it without a new declaration.
		switch (v.getId()) {
		case R.id.setting_noti:
			Intent intent = new Intent(this, SettingNotiActivity.class);
			startActivity(intent);
			break;
		case R.id.setting_qna:
			// Opens a mail app addressed to the support address through ACTION_SENDTO with a
			// mailto URI.
			intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:help@contact.example"));
			startActivity(intent);
			break;
		case R.id.setting_sla:
			intent = new Intent(this, SlaActivity.class);
			startActivity(intent);
			break;
		case R.id.setting_logout:
			// The same row logs out or logs in, matching the label that setLogoutButton chose.
			if (SessionHelper.getInstance().isLoggedIn()) {
				logoutDialog();
			}else{
				Intent logginIntent = new Intent(this, LoginActivity.class);
				// Tells LoginActivity where to go after login, through the
				// REDIRECT_TO_PROFILE_SETTING constant.
				logginIntent.putExtra(Const.KEY_REDIRECT_TO, Const.REDIRECT_TO_PROFILE_SETTING);
				startActivity(logginIntent);
			}

			break;

		default:
			break;
		}

	}

	/**
	 * Asks for confirmation before logging out, and only the positive button changes any state.
	 */
	private void logoutDialog() {
		final Resources res = getResources();
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(res.getString(R.string.logout_confirm));
		builder.setPositiveButton(res.getString(R.string.global_ok), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				Toast.makeText(SettingActivity.this, res.getString(R.string.logout_success), Toast.LENGTH_LONG).show();
				// The session is cleared before setLogoutButton runs, so the label switches to
				// login.
				SessionHelper.getInstance().logout();
				setLogoutButton();

				// Facebook is logged out only when SimpleFacebook reports a login. Its callbacks
				// only log, so the app session is already cleared whatever they report.
				if (mSimpleFacebook.isLogin()) {
					mSimpleFacebook.logout(new OnLogoutListener() {
						@Override
						public void onThinking() {
							Log.d("facebook", "onThinking");
						}

						@Override
						public void onException(Throwable throwable) {
							// an exception appeared
							Log.d("facebook", "onException");
						}

						@Override
						public void onFail(String reason) {
							// failed to logout
							Log.d("facebook", "onFail");
						}

						@Override
						public void onLogout() {
							// you are logged out
							Log.d("facebook", "onLogout");

						}
					});
				}
				dialog.dismiss();
			}
		});
		builder.setNegativeButton(res.getString(R.string.global_cancel), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Important for Facebook login. after authenticating, return.
		mSimpleFacebook.onActivityResult(this, requestCode, resultCode, data);
		super.onActivityResult(requestCode, resultCode, data);
	}

}
