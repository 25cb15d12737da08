// Stand-in for Google Cloud Messaging (not served): register gives a generated token kept in SharedPreferences.
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import java.io.IOException;
import java.util.UUID;

public class GoogleCloudMessaging {
	public static final String MESSAGE_TYPE_MESSAGE = "gcm";
	public static final String MESSAGE_TYPE_DELETED = "deleted_messages";
	public static final String MESSAGE_TYPE_SEND_ERROR = "send_error";

	private static final String TAG = "GCM-stub";
	private static final String PREFS = "gcm_stub";
	private static final String KEY_TOKEN = "registration_token";
	private static GoogleCloudMessaging sInstance;

	private final Context mContext;

	private GoogleCloudMessaging(Context context) {
		mContext = context.getApplicationContext();
	}

	public static synchronized GoogleCloudMessaging getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new GoogleCloudMessaging(context);
		}
		return sInstance;
	}

	/**
	 * Makes up a token and keeps it in preferences, ignoring senderIds; the library registers with
	 * Google's servers for its token.
	 */
	public synchronized String register(String... senderIds) throws IOException {
		SharedPreferences prefs = mContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		String token = prefs.getString(KEY_TOKEN, null);
		if (token == null) {
			token = "stub-gcm-" + UUID.randomUUID().toString().replace("-", "");
			prefs.edit().putString(KEY_TOKEN, token).commit();
		}
		Log.d(TAG, "register -> " + token);
		return token;
	}

	/**
	 * Only logs here; nothing is sent upstream.
	 */
	public void send(String to, String msgId, Bundle data) throws IOException {
		Log.d(TAG, "send to " + to + " id " + msgId + ": " + data);
	}

	public String getMessageType(Intent intent) {
		String type = intent == null ? null : intent.getStringExtra("message_type");
		return type == null ? MESSAGE_TYPE_MESSAGE : type;
	}
}
