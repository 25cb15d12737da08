/*
 * Edits the user's nickname. The delete icon clears the text field, and OK posts the current text
 * with the session token to the edit-user endpoint. The response is parsed with Gson into
 * ApiError. On error 0, a success toast appears and the new nickname goes back to the caller in
 * the result intent under Const.KEY_NICKNAME. Any other code leaves the screen open with no
 * message.
 */
package com.garlavia.mrsmart;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.volley.Response;
import com.google.gson.Gson;
import com.localytics.android.LogHelper;
import com.garlavia.mrsmart.base.BaseSherlockActivity;
import com.garlavia.mrsmart.bean.ApiError;
import com.garlavia.mrsmart.model.SessionHelper;
import com.garlavia.mrsmart.util.ApiConst;
import com.garlavia.mrsmart.util.ApiHelper;
import com.garlavia.mrsmart.util.Const;

public class EditNameActivity extends BaseSherlockActivity {

	private EditText mEtNickname;
	private ImageView ivDelete;
	private Button mBtnOk;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_name);
		setupActionBar();
		setupView();
	}

	@Override
	public String tagScreen() {
		return LogHelper.Screen.EDIT_NAME;
	}

	private void setupView() {
		mEtNickname = (EditText) findViewById(R.id.et_nickname);
		ivDelete = (ImageView) findViewById(R.id.iv_delete_icon);
		ivDelete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mEtNickname.setText("");
			}
		});

		mBtnOk = (Button) findViewById(R.id.btn_ok);
		mBtnOk.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				requestEditNickname();
			}
		});

	}

	private void requestEditNickname() {
		String token = SessionHelper.getInstance().getAccessToken();
		// Declared final so the response listener can return this same text as the result. It is
		// sent exactly as typed, even when empty.
		final String nickname = mEtNickname.getText().toString();

		ApiHelper.postRequest(ApiConst.API_POST_EDIT_USER,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						Gson gson = new Gson();
						ApiError error = gson.fromJson(response, ApiError.class);
						if (error.error == 0) {
							Toast.makeText(
									EditNameActivity.this,
									getResources().getString(
											R.string.edit_success),
									Toast.LENGTH_LONG).show();

							Intent intent = new Intent();

							intent.putExtra(Const.KEY_NICKNAME, nickname);
							setResult(RESULT_OK, intent);
							finish();
						}

					}
				}, ApiHelper.buildEditUserParams(token, null, nickname, null,
						-1));

	}
}
