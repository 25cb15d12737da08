/*
 * Requests a password-reset mail. The send button reads the email field, issues a GET to the
 * find-password endpoint with the email as its parameter, and shows a toast with the outcome. The
 * Gson-parsed error code picks that toast: 0 means the reset mail was sent, and any other code is
 * reported as an unknown email address. The screen stays open either way.
 */
package com.garlavia.mrsmart;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.Response;
import com.google.gson.Gson;
import com.localytics.android.LogHelper;
import com.garlavia.mrsmart.base.BaseSherlockActivity;
import com.garlavia.mrsmart.bean.ApiError;
import com.garlavia.mrsmart.util.ApiConst;
import com.garlavia.mrsmart.util.ApiHelper;

public class FindPasswordActivity extends BaseSherlockActivity {

	private EditText mEtEmail;
	private Button mBtnSend;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_find_password);
		setupActionBar();
		setupView();
	}

	@Override
	public String tagScreen() {
		return LogHelper.Screen.FIND_PASSWORD;
	}

	private void setupView() {
		mEtEmail = (EditText) findViewById(R.id.et_email);
		mBtnSend = (Button) findViewById(R.id.btn_send_password);
		mBtnSend.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String email = mEtEmail.getText().toString();
				// An empty field shows a prompt toast and sends no request.
				if (TextUtils.isEmpty(email)) {
					Toast.makeText(FindPasswordActivity.this, "이메일을 입력해주세요",
							Toast.LENGTH_LONG).show();
				} else {
					ApiHelper.getRequest(ApiConst.API_GET_FIND_PASSWORD,
							ApiHelper.buildFindPasswordParams(email),
							new Response.Listener<String>() {

								@Override
								public void onResponse(String response) {
									Gson gson = new Gson();
									ApiError error = gson.fromJson(response,
											ApiError.class);

									if (error.error == 0) {
										Toast.makeText(FindPasswordActivity.this, "비밀번호 재설정 메일을 성공적으로 전송했습니다.",
												Toast.LENGTH_LONG).show();
									} else {
										Toast.makeText(FindPasswordActivity.this, "찾을 수 없는 이메일 주소 입니다.",
												Toast.LENGTH_LONG).show();
									}
								}
							});
				}
			}
		});
	}

}
