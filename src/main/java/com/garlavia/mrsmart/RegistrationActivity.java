/*
 * Signs a new user up from nickname, email and password fields, then sends the session's GCM token
 * through an edit-user call and restarts the app once that call succeeds. Each server reply is
 * parsed with Gson. The signup's numeric error code is matched against the ErrorCode ordinals to
 * pick a message.
 */
package com.garlavia.mrsmart;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.Response;
import com.google.gson.Gson;
import com.garlavia.mrsmart.base.BaseSherlockActivity;
import com.garlavia.mrsmart.bean.ApiError;
import com.garlavia.mrsmart.bean.ApiUser;
import com.garlavia.mrsmart.bean.SignedUser;
import com.garlavia.mrsmart.bean.User;
import com.garlavia.mrsmart.model.SessionHelper;
import com.garlavia.mrsmart.util.ApiConst;
import com.garlavia.mrsmart.util.ApiHelper;
import com.garlavia.mrsmart.util.ApplicationHelper;
import com.localytics.android.LogHelper;

import java.util.Map;

public class RegistrationActivity extends BaseSherlockActivity {

    EditText etNickName, etEmail, etPassword;
    Button btnStart;
    CheckBox cbAgree;

    /**
     * Handles the signup reply; on success the access key is stored before the edit-user request
     * that uses it.
     */
    Response.Listener<String> signupListener = new Response.Listener<String>() {

        @Override
        public void onResponse(String response) {
            Gson gson = new Gson();
            SignedUser signedUser = gson.fromJson(response, SignedUser.class);

            // Codes are compared by ordinal, so 0 means success and 1 to 4 are the failures in
            // ErrorCode order; for example code 3 matches OCCUPIED_NAME. Any other value shows
            // nothing.
            if (signedUser.error == ErrorCode.REGISTER_SUCCESS.ordinal()) {
                Toast.makeText(RegistrationActivity.this, getResources().getString(R.string.register_success), Toast.LENGTH_LONG).show();
                SessionHelper.getInstance().saveAccessTokenToPref(signedUser.accesskey);
                String gcmToken = SessionHelper.getInstance().getGCMToken();
                // The edit-user call carries the new access key and the saved GCM token, and its
                // reply goes to editUserListner.
                ApiHelper.postRequest(ApiConst.API_POST_EDIT_USER, editUserListner, ApiHelper.buildEditUserParams(signedUser.accesskey, gcmToken, null, null, 1));

            } else if (signedUser.error == ErrorCode.WRONG_NAME.ordinal()) {
                Toast.makeText(RegistrationActivity.this, "잘못된 이름 입니다. 다시 시도해주세요", Toast.LENGTH_LONG).show();
            } else if (signedUser.error == ErrorCode.WORNG_EMAIL.ordinal()) {
                Toast.makeText(RegistrationActivity.this, "잘못된 이메일 입니다. 다시 시도해주세요", Toast.LENGTH_LONG).show();
            } else if (signedUser.error == ErrorCode.OCCUPIED_NAME.ordinal()) {
                Toast.makeText(RegistrationActivity.this, "이미 사용중인 닉네임 입니다. 다시 시도해주세요", Toast.LENGTH_LONG).show();
            } else if (signedUser.error == ErrorCode.OCCUPIED_EMAIL.ordinal()) {
                Toast.makeText(RegistrationActivity.this, "이미 사용중인 이메일 입니다. 다시 시도해주세요", Toast.LENGTH_LONG).show();
            }
        }
    };

    Response.Listener<String> editUserListner = new Response.Listener<String>() {

        @Override
        public void onResponse(String s) {
            // The reply is parsed into ApiError, and only its error code is used.
            Gson gson = new Gson();
            ApiError error = gson.fromJson(s, ApiError.class);

            // A missing body or code 1 is only logged, and the user stays on this screen.
            if (error == null || error.error == 1) {
                Log.e("RegistrationActivity", "error occured when edit user");
            }

            // Only code 0 restarts the application and closes this screen; values other than 0 and
            // 1 do nothing.
            if (error != null && error.error == 0) {
                ApplicationHelper.restartApplication(RegistrationActivity.this);
                finish();
            }
        }
    };

    /**
     * Stores the parsed myinfo as the current user and moves on to ProfileSettingActivity,
     * finishing this screen.
     */
    Response.Listener<String> getUserListner = new Response.Listener<String>() {

        @Override
        public void onResponse(String s) {
            Gson gson = new Gson();
            ApiUser apiUser = gson.fromJson(s, ApiUser.class);

            User user = apiUser.myinfo;
            SessionHelper.getInstance().setCurrentUserInfo(user);
            Intent intent = new Intent(RegistrationActivity.this, ProfileSettingActivity.class);
            startActivity(intent);
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registration);

        setupActionBar();
        setupView();
    }

    private void setupView() {
        etNickName = (EditText) findViewById(R.id.et_nickname);
        etEmail = (EditText) findViewById(R.id.et_email);
        etPassword = (EditText) findViewById(R.id.et_password);

        btnStart = (Button) findViewById(R.id.btn_start);
        // Pressing Start runs the field check and the signup request in requestRegistration.
        btnStart.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                requestRegistration();
            }
        });
    }

    private void requestRegistration() {
        String email = etEmail.getText().toString();
        String name = etNickName.getText().toString();
        String password = etPassword.getText().toString();

        // All three fields must be non-empty before any request is sent, otherwise a
        // required-field message is shown.
        if (TextUtils.isEmpty(email) || TextUtils.isEmpty(name) || TextUtils.isEmpty(password)) {
            Toast.makeText(this, getResources().getString(R.string.field_required), Toast.LENGTH_LONG).show();
            return;
        }

        // The session's non-user id is sent along with the signup details.
        int nonUserId = SessionHelper.getInstance().getNonUserId();
        Map<String, String> params = ApiHelper.buildUserSignupParams(email, name, password, nonUserId);
        ApiHelper.postRequest(ApiConst.API_POST_USER_SIGNUP, signupListener, params);
    }

    /**
     * Ordinals double as server error codes, so reordering members would change which message each
     * code shows.
     */
    public enum ErrorCode {
        REGISTER_SUCCESS,
        WRONG_NAME,
        WORNG_EMAIL,
        OCCUPIED_NAME,
        OCCUPIED_EMAIL
    }


    /**
     * Returns the LogHelper screen name for user registration.
     */
    @Override
    public String tagScreen() {
        return LogHelper.Screen.USER_REGISTRATION;
    }
}
