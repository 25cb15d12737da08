// Stand-in for Simple Facebook (not served): sign-in succeeds only for the account in System property mrsmart.facebook.account.
package com.sromku.simple.fb;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.sromku.simple.fb.entities.Profile;
import com.sromku.simple.fb.listeners.OnLoginListener;
import com.sromku.simple.fb.listeners.OnLogoutListener;
import com.sromku.simple.fb.listeners.OnProfileListener;

public class SimpleFacebook {
	public static final String ACCOUNT_PROPERTY = "mrsmart.facebook.account";
	private static final String TAG = "SimpleFacebook-stub";
	private static SimpleFacebookConfiguration sConfiguration;
	private static SimpleFacebook sInstance;

	private String mAccount;

	public static class Session {
		private final String mAccessToken;

		Session(String accessToken) {
			mAccessToken = accessToken;
		}

		public String getAccessToken() {
			return mAccessToken;
		}
	}

	public static void setConfiguration(SimpleFacebookConfiguration configuration) {
		sConfiguration = configuration;
	}

	public static synchronized SimpleFacebook getInstance(Activity activity) {
		if (sInstance == null) {
			sInstance = new SimpleFacebook();
		}
		return sInstance;
	}

	/**
	 * Never contacts Facebook: any non-blank system property signs in, where the library runs
	 * Facebook's login flow.
	 */
	public void login(OnLoginListener listener) {
		listener.onThinking();
		String account = System.getProperty(ACCOUNT_PROPERTY);
		if (account == null || account.trim().length() == 0) {
			Log.d(TAG, "login refused: no account set in " + ACCOUNT_PROPERTY);
			listener.onFail("No Facebook account is set on this device");
			return;
		}
		mAccount = account.trim();
		Log.d(TAG, "login " + mAccount + (sConfiguration == null ? "" : " app " + sConfiguration.appId));
		listener.onLogin();
	}

	public void logout(OnLogoutListener listener) {
		listener.onThinking();
		mAccount = null;
		listener.onLogout();
	}

	public boolean isLogin() {
		return mAccount != null;
	}

	public void getProfile(OnProfileListener listener) {
		listener.onThinking();
		if (mAccount == null) {
			listener.onFail("Not logged in");
			return;
		}
		int at = mAccount.indexOf('@');
		String name = at > 0 ? mAccount.substring(0, at) : mAccount;
		listener.onComplete(new Profile("fb" + Math.abs((long) mAccount.hashCode()), name, mAccount));
	}

	public Session getSession() {
		return new Session(mAccount == null ? null : "fbtoken-" + Integer.toHexString(mAccount.hashCode()));
	}

	/**
	 * Ignores the result and returns false; the library hands it to the Facebook session.
	 */
	public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		return false;
	}
}
