/*
 * Shows the signed-in user's picture and name, first from the User cached in SessionHelper and
 * then from a fresh user-info request whose result replaces that cache. A new name comes back from
 * EditNameActivity through onActivityResult and is written to preferences and to the cached User.
 * A new picture takes three steps: the picked content is copied into a cache file, uploaded with
 * ApiHelper.uploadFile, and the returned image_url is sent in an edit-user request. Removing the
 * picture calls the remove-file API, and both picture paths end in onPictureChanged, which updates
 * the cached User and the ImageView.
 */
package com.garlavia.mrsmart;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.google.gson.Gson;
import com.localytics.android.LogHelper;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.garlavia.mrsmart.base.BaseSherlockActivity;
import com.garlavia.mrsmart.bean.ApiError;
import com.garlavia.mrsmart.bean.ApiImageUploadResponse;
import com.garlavia.mrsmart.bean.ApiUser;
import com.garlavia.mrsmart.bean.User;
import com.garlavia.mrsmart.model.SessionHelper;
import com.garlavia.mrsmart.util.ApiConst;
import com.garlavia.mrsmart.util.ApiHelper;
import com.garlavia.mrsmart.util.Const;
import com.garlavia.mrsmart.util.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The signed-in user's picture and name: edit the name (EditNameActivity), upload a new picture
 * or remove it. Changes go to the cached User, which the drawer header shows.
 */
public class ProfileSettingActivity extends BaseSherlockActivity {

	/**
	 * Request code for the image picker; it must differ from Const.REQ_EDIT_NAME because
	 * onActivityResult tells the two results apart only by this number.
	 */
	private static final int REQ_PICK_IMAGE = 9100;

	private ImageView ivPicture;
	private TextView tvName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_profile_setting);
		setupActionBar();

		ivPicture = (ImageView) findViewById(R.id.iv_profile_picture);
		tvName = (TextView) findViewById(R.id.tv_profile_name);

		((Button) findViewById(R.id.btn_edit_name)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivityForResult(new Intent(ProfileSettingActivity.this, EditNameActivity.class),
						Const.REQ_EDIT_NAME);
			}
		});
		((Button) findViewById(R.id.btn_change_picture)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
				intent.setType("image/*");
				startActivityForResult(intent, REQ_PICK_IMAGE);
			}
		});
		((Button) findViewById(R.id.btn_remove_picture)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				requestRemovePicture();
			}
		});

		// The cached user is drawn at once so the screen is filled while the request runs; a
		// non-null myinfo from the response then replaces both the cached user and the display.
		showUser(SessionHelper.getInstance().getCurrentUserInfo());
		ApiHelper.getRequestBase(ApiConst.API_GET_USERINFO,
				"?accesskey=" + SessionHelper.getInstance().getAccessToken(), new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						// A response whose ApiUser or myinfo comes out null is ignored, leaving
						// the cached values on screen.
						ApiUser apiUser = new Gson().fromJson(response, ApiUser.class);
						if (apiUser != null && apiUser.myinfo != null) {
							SessionHelper.getInstance().setCurrentUserInfo(apiUser.myinfo);
							showUser(apiUser.myinfo);
						}
					}
				}, null);
	}

	private void showUser(User user) {
		// A null user, such as when nothing is cached yet, leaves the views unchanged.
		if (user == null) {
			return;
		}
		ImageLoader.getInstance().displayImage(user.profile_pic, ivPicture,
				MrSmartApplication.profileOptions);
		tvName.setText(user.name);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled picker or editor, or a result without an Intent, changes nothing for either
		// request code.
		if (resultCode != RESULT_OK || data == null) {
			return;
		}
		if (requestCode == Const.REQ_EDIT_NAME) {
			String name = data.getStringExtra(Const.KEY_NICKNAME);
			// The name goes both to preferences and to the cached User object, so code reading
			// either one sees it without another request.
			SessionHelper.getInstance().saveUserNameToPref(name);
			User user = SessionHelper.getInstance().getCurrentUserInfo();
			if (user != null) {
				user.name = name;
			}
			tvName.setText(name);
		} else if (requestCode == REQ_PICK_IMAGE && data.getData() != null) {
			// The picked content is copied into a local file because the upload takes a File, not
			// a Uri; a failed copy shows a toast and uploads nothing.
			File file = copyToTempFile(data.getData());
			if (file == null) {
				Toast.makeText(this, "사진을 읽을 수 없습니다.", Toast.LENGTH_LONG).show();
				return;
			}
			ApiHelper.uploadFile(new Response.Listener<String>() {
				@Override
				public void onResponse(String response) {
					ApiImageUploadResponse upload = new Gson().fromJson(response, ApiImageUploadResponse.class);
					// Only an upload answer carrying image_url leads to the second request, which
					// stores that URL as the profile picture.
					if (upload != null && upload.image_url != null) {
						requestEditPicture(upload.image_url);
					}
				}
			}, file);
		}
	}

	private File copyToTempFile(Uri uri) {
		// The copy always goes to the same cache file name, so each pick overwrites the previous
		// copy.
		File file = new File(getCacheDir(), Const.TEMP_PHOTO_FILE_NAME);
		try {
			InputStream in = getContentResolver().openInputStream(uri);
			OutputStream out = new FileOutputStream(file);
			try {
				Utils.copy(in, out);
			} finally {
				in.close();
				out.close();
			}
		} catch (IOException e) {
			return null;
		}
		return file;
	}

	private void requestEditPicture(final String imageUrl) {
		// Passes the access token and imageUrl to buildEditUserParams, the other arguments being
		// null or -1; the picture is shown only after isSuccess accepts the answer.
		ApiHelper.postRequest(ApiConst.API_POST_EDIT_USER, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				if (isSuccess(response)) {
					onPictureChanged(imageUrl);
				}
			}
		}, ApiHelper.buildEditUserParams(SessionHelper.getInstance().getAccessToken(), null, null, imageUrl, -1));
	}

	private void requestRemovePicture() {
		// Removal sends only the access key; on success onPictureChanged gets null as the new
		// picture URL.
		ApiHelper.postRequest(ApiConst.API_POST_REMOVE_FILE, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				if (isSuccess(response)) {
					onPictureChanged(null);
				}
			}
		}, ApiHelper.buildAccessKeyParams(SessionHelper.getInstance().getAccessToken()));
	}

	/**
	 * Success means the response parses into a non-null ApiError whose error field is 0.
	 */
	private boolean isSuccess(String response) {
		ApiError error = new Gson().fromJson(response, ApiError.class);
		return error != null && error.error == 0;
	}

	/**
	 * Updates the cached User, clears the profile cache through Utils and redisplays the picture,
	 * in that order; imageUrl is null after a removal.
	 */
	private void onPictureChanged(String imageUrl) {
		User user = SessionHelper.getInstance().getCurrentUserInfo();
		if (user != null) {
			user.profile_pic = imageUrl;
		}
		Utils.clearProfileCache();
		ImageLoader.getInstance().displayImage(imageUrl, ivPicture, MrSmartApplication.profileOptions);
		Toast.makeText(this, "프로필 사진이 변경되었습니다.", Toast.LENGTH_LONG).show();
	}

	@Override
	public String tagScreen() {
		return LogHelper.Screen.PROFILE;
	}
}
