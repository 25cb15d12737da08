/*
 * Lets the user reply to an existing comment on a sale. The intent supplies the parent comment's
 * author image, nickname, time and text for display, plus the sale id and the parent comment id.
 * The reply button posts non-empty text with the session access token, and the numeric "error"
 * field of the JSON response chooses a toast. Only error 0 returns RESULT_OK and closes the
 * screen; the action bar's home button also closes it.
 */
package com.garlavia.mrsmart;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;
import com.android.volley.Response;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.garlavia.mrsmart.base.BaseSherlockActivity;
import com.garlavia.mrsmart.model.SessionHelper;
import com.garlavia.mrsmart.util.ApiConst;
import com.garlavia.mrsmart.util.Const;
import com.garlavia.mrsmart.util.ApiHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class CommentInputActivity extends BaseSherlockActivity {

	private ActionBar mActionbar;

	private ImageView ivProfile;
	private TextView tvNickName, tvSentat, tvComment;
	private Button btnReply;
	private EditText etComment;

	private int salesId;
	private int parentId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_comment_input);

		ivProfile = (ImageView) findViewById(R.id.iv_profile);
		tvNickName = (TextView) findViewById(R.id.tv_nickname);
		tvSentat = (TextView) findViewById(R.id.tv_sentat);
		tvComment = (TextView) findViewById(R.id.tv_comment);
		btnReply = (Button) findViewById(R.id.btn_reply);

		etComment = (EditText) findViewById(R.id.et_comment);

		setupActionBar();
		setupParam(getIntent());
		setupButton();
	}

	public void setupButton() {
		btnReply.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Empty text sends nothing and shows no message.
				if (!TextUtils.isEmpty(etComment.getText().toString())) {
					requestPostReply(etComment.getText().toString());
				}
			}
		});

	}

	private void setupParam(Intent intent) {
		String userProfile = intent.getStringExtra(Const.KEY_USER_PROFILE);
		String userNickname = intent.getStringExtra(Const.KEY_USER_NICKNAME);
		String sentat = intent.getStringExtra(Const.KEY_SENT_AT);
		String parentReply = intent.getStringExtra(Const.KEY_REPLY);

		// Both ids default to -1 when the extra is missing. They are read once here and reused by
		// requestPostReply, so setupParam must run before any reply is sent.
		salesId = intent.getIntExtra(Const.KEY_ID, -1);
		parentId = intent.getIntExtra(Const.KEY_PARENT_ID, -1);

		ImageLoader.getInstance().displayImage(userProfile, ivProfile,
				MrSmartApplication.profileOptions);
		tvNickName.setText(userNickname);
		tvSentat.setText(sentat);
		tvComment.setText(parentReply);
	}

	private void requestPostReply(String comment) {
		String access_token = SessionHelper.getInstance().getAccessToken();

		// The sale id goes into the endpoint path through ApiConst.replaceId, while the parent id
		// travels in the body params built below.
		String url = ApiConst.replaceId(ApiConst.API_POST_REPLY, salesId);

		ApiHelper.postRequest(url, new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {

				JSONObject jObj;
				try {
					jObj = new JSONObject(response);
					// optInt yields 0 when "error" is absent, which handleResponse treats as
					// success. A response that is not JSON is only logged, and no toast appears.
					int error = jObj.optInt("error");
					handleResponse(error);
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		}, ApiHelper.buildCommentParams(access_token, comment, parentId));
	}

	/**
	 * Maps the server code to a message: 0 is success, 1 means the user does not exist, 2 means
	 * the comment does not exist, 3 means a reply cannot be added to a reply, and any other value
	 * is an unknown error.
	 */
	private void handleResponse(int error) {
		switch (error) {
		case 0:
			setResult(RESULT_OK);
			finish();
			Toast.makeText(this, "성공적으로 전송했습니다.", Toast.LENGTH_LONG).show();
			break;
		case 1:
			Toast.makeText(this, "유저가 존재하지 않습니다.", Toast.LENGTH_LONG).show();
			break;
		case 2:
			Toast.makeText(this, "댓글이 존재하지 않습니다..", Toast.LENGTH_LONG).show();
			break;
		case 3:
			Toast.makeText(this, "대댓글에는 댓글을 달 수 없습니다.", Toast.LENGTH_LONG)
					.show();
			break;
		default:
			Toast.makeText(this, "알수없는 에러가 발생하였습니다.", Toast.LENGTH_LONG)
					.show();
			break;
		}
	}

	@Override
	public String tagScreen() {
		return "CommentInputActivity";
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		default:
			break;
		}

		// Home closes the screen but still passes the item on to the superclass.
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void setupActionBar() {
		// Overrides the base action bar setup to show the home-as-up arrow next to the white app
		// icon.
		mActionbar = getSupportActionBar();
		mActionbar.setHomeButtonEnabled(true);
		mActionbar.setDisplayShowHomeEnabled(true);
		mActionbar.setDisplayHomeAsUpEnabled(true);
		mActionbar.setIcon(R.drawable.icon_app_white);
	}

}
