/*
 * Signs a user in with email and password or through Facebook, then sends the device's GCM token
 * to the server and restarts the app. Email login posts the credentials to the sign-in endpoint.
 * Facebook login first needs the license-agreement flag, which is set by an AgreementActivity
 * result or by an earlier login. It then logs in, fetches the profile and posts it to the Facebook
 * signup endpoint. Both success paths save the access key through SessionHelper, clear the profile
 * cache and post an edit-user request; editUserListner then restarts the application and finishes
 * this screen.
 */
package com.garlavia.mrsmart;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.google.gson.Gson;
import com.garlavia.mrsmart.base.BaseSherlockActivity;
import com.garlavia.mrsmart.bean.ApiError;
import com.garlavia.mrsmart.bean.ApiUser;
import com.garlavia.mrsmart.bean.SignedUser;
import com.garlavia.mrsmart.bean.User;
import com.garlavia.mrsmart.model.SessionHelper;
import com.garlavia.mrsmart.preference.PreferenceHelper;
import com.garlavia.mrsmart.util.ApiConst;
import com.garlavia.mrsmart.util.ApiHelper;
import com.garlavia.mrsmart.util.ApplicationHelper;
import com.garlavia.mrsmart.util.Const;
import com.garlavia.mrsmart.util.Utils;
import com.localytics.android.LogHelper;
import com.sromku.simple.fb.Permission;
import com.sromku.simple.fb.SimpleFacebook;
import com.sromku.simple.fb.entities.Profile;
import com.sromku.simple.fb.listeners.OnLoginListener;
import com.sromku.simple.fb.listeners.OnProfileListener;

import java.util.Map;

public class LoginActivity extends BaseSherlockActivity {
	
	/**
	 * Request code for the agreement screen opened before a first Facebook login; onActivityResult
	 * matches it to continue into loginWithFacebook.
	 */
	private static final int RC_SLA_AGREEMENT = 3000;
	
	private Button mLoginFB;
	private Button mBtnLogin;
	
	private SimpleFacebook mSimpleFacebook;
	
	private TextView btnRegistration;
	private TextView btnFindPassword;
	
	private EditText mEtEmail;
	private EditText mEtPassword;
	
	/**
	 * Values put under Const.KEY_LOGIN_WITH so the agreement screen knows which login route opened
	 * it.
	 */
	public interface LoginType {
		final int LOGIN_TYPE_FACEBOOK = 1000;
		final int LOGIN_TYPE_EMAIL = 1001;
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		
		setupActionBar();
		
		setupView();
		setupLoginBtn();
	}
	
	@Override
	protected void onResume() {
		// Binds the SimpleFacebook instance to this activity on every resume, before a button can
		// call login or getProfile on it.
		mSimpleFacebook = SimpleFacebook.getInstance(this);
		
		super.onResume();
	}
	
	private void setupLoginBtn() {
		mLoginFB = (Button) findViewById(R.id.btn_fb_login);
		
		mLoginFB.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				getLocalyticsSession().tagEvent(LogHelper.Event.CLICK_FACEBOOK_LOGIN);
				
				//사용자가 FB로 로그인한 적이 있는지
				boolean loggedIn = new PreferenceHelper(LoginActivity.this).getBoolean(PreferenceHelper.Key.HAS_LOGGED_IN, false);
				// When HAS_LOGGED_IN is already true, a click only records the analytics event.
				if (!loggedIn) {
					requestLogin();
				}
				
			}
		});
		
	}
	
	private void requestLogin() {
		//앱을 설치한 후에 최초로 로그인하는 경우
		boolean agree = new PreferenceHelper(this).getBoolean(PreferenceHelper.Key.AGREE_WITH_SLA, false);
		// With the agreement already accepted, login starts at once. Otherwise the agreement
		// screen opens for a result, and a RESULT_OK with RC_SLA_AGREEMENT then calls
		// loginWithFacebook.
		if (agree) {
			loginWithFacebook();
		} else {
			Intent intent = new Intent(this, AgreementActivity.class);
			intent.putExtra(Const.KEY_LOGIN_WITH, LoginType.LOGIN_TYPE_FACEBOOK);
			startActivityForResult(intent, RC_SLA_AGREEMENT);
		}
	}
	
	private void getProfile() {
		// The progress, exception and failure callbacks are empty, so a failed profile fetch shows
		// no message and leaves the screen as it is.
		mSimpleFacebook.getProfile(new OnProfileListener() {

			@Override
			public void onThinking() {
				
			}

			@Override
			public void onException(Throwable throwable) {
			}

			@Override
			public void onFail(String reason) {
			}

			@Override
			public void onComplete(Profile response) {
				
				String email = response.getEmail();
				String name = response.getName();
				String fb_id = response.getId();
				int nonUserId = SessionHelper.getInstance().getNonUserId();
				// The Facebook access token and the non-user id from SessionHelper go into the
				// signup parameters with the profile's email, name and id; the reply is handled by
				// signupListener.
				String token = mSimpleFacebook.getSession().getAccessToken();
				Map<String, String> params = ApiHelper.buildUserSignupFBParams(email, name, fb_id, token, nonUserId);
				
				ApiHelper.userSignUpFB(signupListener, params);
			}
			
		});
	}

	private void setupView() {
		btnRegistration = (Button) findViewById(R.id.btn_registration);
		btnRegistration.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Registration uses plain startActivity with the email login type, so no result
				// comes back to onActivityResult.
				Intent intent = new Intent(LoginActivity.this, AgreementActivity.class);
				intent.putExtra(Const.KEY_LOGIN_WITH, LoginType.LOGIN_TYPE_EMAIL);
				startActivity(intent);
			}
			
		});
		
		btnFindPassword = (TextView) findViewById(R.id.btn_find_password);
		btnFindPassword.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(LoginActivity.this, FindPasswordActivity.class);
				startActivity(intent);
			}
			
		});
		
		mEtEmail = (EditText) findViewById(R.id.et_email);
		mEtPassword = (EditText) findViewById(R.id.et_password);
		
		mBtnLogin = (Button) findViewById(R.id.btn_login);
		mBtnLogin.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getLocalyticsSession().tagEvent(LogHelper.Event.CLICK_LOGIN);
				
				String email = mEtEmail.getText().toString();
				String password = mEtPassword.getText().toString();
				
				// A request is sent only when both fields are non-empty; the email format is not
				// checked here.
				if (!TextUtils.isEmpty(email) && !TextUtils.isEmpty(password)) {
					ApiHelper.postRequest(ApiConst.API_POST_USER_SIGNIN, 
							new Response.Listener<String>() {

								@Override
								public void onResponse(String response) {
									Gson gson = new Gson();
									SignedUser sUser = gson.fromJson(response, SignedUser.class);
									// The sign-in reply's error field reads as follows: 0 is
									// success, 1 is an unregistered email, and any other value is
									// treated as a wrong password.
									if (sUser.error == 0) {
										// The new access key is saved before the edit-user
										// request, which also carries the key and the stored GCM
										// token; that request's reply decides whether the app
										// restarts.
										SessionHelper.getInstance().saveAccessTokenToPref(sUser.accesskey);
										
										//기존 캐시를 모두 삭제
										Utils.clearProfileCache();
										
										String gcmToken = SessionHelper.getInstance().getGCMToken();
										ApiHelper.postRequest(ApiConst.API_POST_EDIT_USER, 
												editUserListner,
												ApiHelper.buildEditUserParams(sUser.accesskey, gcmToken, null, null, 1));
										
									} else if (sUser.error == 1) {
										Toast.makeText(LoginActivity.this, "가입하지 않은 이메일 입니다.", Toast.LENGTH_LONG).show();
	
									} else {
										Toast.makeText(LoginActivity.this, "잘못된 비밀번호 입니다.", Toast.LENGTH_LONG).show();
									}
								}
								
							}, 
							ApiHelper.buildUserSigninParams(email, password, SessionHelper.getInstance().getNonUserId()));
					
				} else {
					Toast.makeText(LoginActivity.this, getResources().getString(R.string.enter_both_email_and_password), Toast.LENGTH_LONG).show();
				}
				
			}
			
		});
		
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every result goes to SimpleFacebook first, before the check on our own request code, so
		// its login flow can finish. A recreated screen gets the result before onResume.
		mSimpleFacebook = SimpleFacebook.getInstance(this);
		mSimpleFacebook.onActivityResult(this, requestCode, resultCode, data);
		// Only RESULT_OK continues into Facebook login; a cancelled agreement leaves the user on
		// this screen.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case RC_SLA_AGREEMENT:
				loginWithFacebook();
				break;
			}
		}
	}
	
	private void loginWithFacebook() {
		// The failure, exception, progress and declined-permission callbacks are empty, so those
		// outcomes give no feedback.
		mSimpleFacebook.login(new OnLoginListener() {

			@Override
			public void onFail(String reason) {
			}

			@Override
			public void onException(Throwable throwable) {
			}

			@Override
			public void onThinking() {
			}

			@Override
			public void onLogin() {
				PreferenceHelper helper = new PreferenceHelper(LoginActivity.this);
				boolean agree =  helper.getBoolean(PreferenceHelper.Key.AGREE_WITH_SLA, false);
				// Storing the agreement flag here lets later Facebook taps skip the agreement
				// screen in requestLogin.
				if (!agree) {
					helper.putBoolean(PreferenceHelper.Key.AGREE_WITH_SLA, true);
				}
				getProfile();
			}

			@Override
			public void onNotAcceptingPermissions(
					Permission.Type type) {
				
			}
			
		});
	}
	
	/**
	 * Handles the Facebook signup reply. On success it stores the access key and the user name,
	 * clears the profile cache and posts the edit-user request. Error 1 shows an
	 * already-registered-by-email message, and any other code produces no feedback.
	 */
	Response.Listener<String> signupListener = new Response.Listener<String>() {

		@Override
		public void onResponse(String response) {
			Gson gson = new Gson();
			SignedUser signedUser = gson.fromJson(response, SignedUser.class);
			// Success is tested against the ordinal of
			// RegistrationActivity.ErrorCode.REGISTER_SUCCESS, so reordering that enum changes
			// what counts as success here.
			if (signedUser.error == RegistrationActivity.ErrorCode.REGISTER_SUCCESS.ordinal()) {
				
				SessionHelper.getInstance().saveAccessTokenToPref(signedUser.accesskey);
				SessionHelper.getInstance().saveUserNameToPref(signedUser.name);
				
				//기존 캐시를 모두 삭제
				
				String gcmToken = SessionHelper.getInstance().getGCMToken();
				Utils.clearProfileCache();
				ApiHelper.postRequest(ApiConst.API_POST_EDIT_USER, 
						editUserListner,
						ApiHelper.buildEditUserParams(signedUser.accesskey, gcmToken, null, null, 1));
				
			} else if (signedUser.error == 1){
				Toast.makeText(LoginActivity.this, "이미 이메일로 가입한 유저입니다. 해당 이메일로 로그인해주세요", Toast.LENGTH_LONG).show();
			}
		}
	};
	
	/**
	 * A reply that parses to null, or that has error 1, is only logged. Only error 0 restarts the
	 * application and closes this screen; any other value leaves the user here.
	 */
	Response.Listener<String> editUserListner = new Response.Listener<String>() {

		@Override
		public void onResponse(String response) {
			
			Gson gson = new Gson();
			ApiError error = gson.fromJson(response, ApiError.class);
			if(error == null || error.error == 1) {
				Log.e("LoginActivity", "error occured when edit user");
			}
			if(error != null && error.error == 0) {
				// The restart is requested before finish so the app comes back with the newly
				// saved session.
				ApplicationHelper.restartApplication(LoginActivity.this);
				finish();
			}
			
		}
	};

	/**
	 * Parses an ApiUser reply, stores its myinfo as the current user in SessionHelper, then opens
	 * profile settings and closes this screen.
	 */
	Response.Listener<String> getUserListner = new Response.Listener<String>() {

		@Override
		public void onResponse(String response) {
			
			Gson gson = new Gson();
			ApiUser apiUser = gson.fromJson(response, ApiUser.class);
			User user = apiUser.myinfo;
			SessionHelper.getInstance().setCurrentUserInfo(user);
			
			Intent intent = new Intent(LoginActivity.this, ProfileSettingActivity.class);
			startActivity(intent);
			finish();
		}
	};

	@Override
	public String tagScreen() {
		// Screen name reported to Localytics for this activity.
		return LogHelper.Screen.LOGIN;
	}


}
