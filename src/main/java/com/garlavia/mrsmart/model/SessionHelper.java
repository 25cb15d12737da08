/*
 * Lazily created singleton that tracks the login session. Tokens, the user name, the non-user id
 * and the GCM registration id live in preferences, read fresh on each call through the application
 * context; the user id and User object are held only in memory. Being logged in means a non-empty
 * stored access token. logout sends a logout request, and only a reply with error 0 blanks the
 * access token and GCM id, drops the cached user and profile data, clears conditions and restarts
 * the app.
 */
package com.garlavia.mrsmart.model;

import android.text.TextUtils;

import com.android.volley.Response;
import com.google.gson.Gson;
import com.garlavia.mrsmart.MrSmartApplication;
import com.garlavia.mrsmart.bean.ApiError;
import com.garlavia.mrsmart.bean.User;
import com.garlavia.mrsmart.preference.PreferenceHelper;
import com.garlavia.mrsmart.util.ApiConst;
import com.garlavia.mrsmart.util.ApiHelper;
import com.garlavia.mrsmart.util.ApplicationHelper;
import com.garlavia.mrsmart.util.Utils;

public class SessionHelper {

	private static volatile SessionHelper instance = null;
	/**
	 * Stays -1 until setCurrentUserId is called.
	 */
	private int uid = -1;
	private User currentUserInfo;

	private SessionHelper() {
	}

	public static SessionHelper getInstance() {
		if (instance == null) {
			instance = new SessionHelper();
		}
		return instance;
	}

	/**
	 * getAccessToken maps an empty string to null, so the blank token written by logout counts as
	 * logged out.
	 */
	public boolean isLoggedIn() {
		return getAccessToken() != null;
	}

	public String getGCMToken() {
		PreferenceHelper pref = new PreferenceHelper(MrSmartApplication.getMrSmartApplicationContext());
		// Returns an empty string when no registration id has been saved.
		return pref.getString(PreferenceHelper.Key.REG_ID, "");
	}

	public void saveNonUserIdToPref(int non_user_id) {
		PreferenceHelper pref = new PreferenceHelper(MrSmartApplication.getMrSmartApplicationContext());
		pref.putInt(PreferenceHelper.Key.NON_USER_ID, non_user_id);
	}

	public int getNonUserId() {
		PreferenceHelper pref = new PreferenceHelper(MrSmartApplication.getMrSmartApplicationContext());
		// Returns -1 when no non-user id has been saved.
		return pref.getInt(PreferenceHelper.Key.NON_USER_ID, -1);
	}

	public void saveNonUserAccessTokenToPref(String non_user_access_token) {
		PreferenceHelper pref = new PreferenceHelper(MrSmartApplication.getMrSmartApplicationContext());
		pref.putString(PreferenceHelper.Key.NON_USER_ACCESS_TOKEN, non_user_access_token);
	}

	public String getNonUserAccessToken() {
		PreferenceHelper pref = new PreferenceHelper(MrSmartApplication.getMrSmartApplicationContext());
		String access_token = pref.getString(PreferenceHelper.Key.NON_USER_ACCESS_TOKEN, null);
		// Missing and empty values are both returned as null.
		if (TextUtils.isEmpty(access_token)) {
			access_token = null;
		}
		return access_token;
	}

	public void saveAccessTokenToPref(String access_token) {
		PreferenceHelper pref = new PreferenceHelper(MrSmartApplication.getMrSmartApplicationContext());
		pref.putString(PreferenceHelper.Key.ACCESS_TOKEN, access_token);
	}
	
	public void saveUserNameToPref(String user_name) {
		
		PreferenceHelper pref = new PreferenceHelper(MrSmartApplication.getMrSmartApplicationContext());
		pref.putString(PreferenceHelper.Key.USER_NAME, user_name);
	}
	
	public String getUserName() {
		
		PreferenceHelper pref = new PreferenceHelper(MrSmartApplication.getMrSmartApplicationContext());
		// As with the tokens, a missing or empty name becomes null.
		String user_name = pref.getString(PreferenceHelper.Key.USER_NAME, null);
		if (TextUtils.isEmpty(user_name)) {
			user_name = null;
		}
		
		return user_name;
	}

	public String getAccessToken() {
		PreferenceHelper pref = new PreferenceHelper(MrSmartApplication.getMrSmartApplicationContext());
		String access_token = pref.getString(PreferenceHelper.Key.ACCESS_TOKEN, null);
		if (TextUtils.isEmpty(access_token)) {
			access_token = null;
		}
		return access_token;
	}

	/**
	 * pref setting clear
	 */
	public void logout() {
		// The token is read before the request, so the logout parameters still carry it.
		String token = getInstance().getAccessToken();
		ApiHelper.postRequest(ApiConst.API_POST_EDIT_USER, 
						new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {

				Gson gson = new Gson();
				ApiError error = gson.fromJson(response, ApiError.class);
				// Any other error code leaves the session as it was.
				if(error.error == 0) {
					PreferenceHelper pref = new PreferenceHelper(MrSmartApplication.getMrSmartApplicationContext());
					// Blank strings stand in for removal, and the getters treat them as absent;
					// the non-user id, non-user token and user name are not touched.
					pref.putString(PreferenceHelper.Key.ACCESS_TOKEN, "");
					pref.putString(PreferenceHelper.Key.REG_ID, "");
					
					setCurrentUserInfo(null);
					Utils.clearProfileCache();
					
					// Empties the condition slots, and the next getInstance starts again with
					// three empty ones.
					ConditionContainer.getInstance().clearCondition();

					// Runs only after all the clearing steps above.
					ApplicationHelper.restartApplication(MrSmartApplication.getMrSmartApplicationContext());
				}
			}
		}, ApiHelper.buildLogoutParams(token));
	}

	/**
	 * Held in memory only, so the value is lost when the process ends.
	 */
	public void setCurrentUserId(final int id) {
		this.uid = id;
	}

	public int getUserId() {
		return this.uid;
	}
	
	
	public void setCurrentUserInfo(final User user) {
		this.currentUserInfo = user;
	}
	
	public User getCurrentUserInfo() {
		return this.currentUserInfo;
	}
}
