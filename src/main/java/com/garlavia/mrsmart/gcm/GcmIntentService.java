/*
 * Receives GCM intents handed over by GcmBroadcastReceiver and turns ordinary data messages into
 * one tappable notification. The numeric "type" extra picks which Intent the notification opens: a
 * web page, the search result screen, the phone detail screen or the main tab screen.
 * sendNotification reads user preferences to decide whether to show anything at all, and whether
 * to add sound and vibration. The wake lock is released after the message is handled, including
 * for empty extras, send errors and deleted-message notices.
 */
package com.garlavia.mrsmart.gcm;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.garlavia.mrsmart.MainTabActivity;
import com.garlavia.mrsmart.PhoneDetailActivity;
import com.garlavia.mrsmart.R;
import com.garlavia.mrsmart.SearchResultActivity;
import com.garlavia.mrsmart.preference.PreferenceHelper;
import com.garlavia.mrsmart.util.Const;

public class GcmIntentService extends IntentService {
	/**
	 * Every notify call uses this id, so a newer push replaces the notification still showing
	 * instead of stacking beside it.
	 */
	public static final int NOTIFICATION_ID = 1;
	private NotificationManager mNotificationManager;

	private static String TAG = "GcmIntentService";

	public GcmIntentService() {
		super("GcmIntentService");
	}
	

	@Override
	protected void onHandleIntent(Intent intent) {
		Bundle extras = intent.getExtras();
		GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);

		Intent phoneIntent = null;
		String msg = "";
		// getMessageType separates send errors, server-side deletion notices and ordinary
		// messages, and only the last leads to a notification.
		String messageType = gcm.getMessageType(intent);
		if (!extras.isEmpty()) {
			Log.d("GCM", "messageType:" + messageType);
			if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType)) {
				Log.d("GCM", "Send error: " + extras.toString());
			} else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType)) {
				Log.d("GCM", "Deleted Message: " + extras.toString());
			} else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
				
				// The type arrives as a string and is parsed to choose a case below; a value
				// outside 1 to 5 matches no case and shows nothing.
				int type = Integer.parseInt(extras.getString("type"));
				msg = extras.getString("msg");
				
				Log.d("GCM", "type:" + type + " msg:" + msg);
				switch(type) {
				// A missing or empty url skips the notification entirely.
				case 1:
					String url = extras.getString("url");
					if(!TextUtils.isEmpty(url)) {
						if(!url.startsWith("http://") && !url.startsWith("https://"))
							url = "http://" + url;
						phoneIntent = getWebIntent(url);
						sendNotification(phoneIntent, Const.NOTIFICATION_TITLE, msg);
					}
					break;
				case 2:
					int phoneId = Integer.parseInt(extras.getString("phone_id"));
					Log.d("GCM", "type:" + type + " phoneId:" + phoneId);
					phoneIntent = getSaleIntent(phoneId);
					sendNotification(phoneIntent, Const.NOTIFICATION_TITLE, msg);
					break;
				// The id list is passed on as the raw string, without parsing.
				case 3:
					String customIdList = extras.getString("id_list");
					phoneIntent = getCustomIntent(customIdList);
					sendNotification(phoneIntent, Const.NOTIFICATION_TITLE, msg);
					break;
					
				case 4:
					
					phoneIntent = getSaleIntentWithSaleId(Integer.parseInt(extras.getString("sale_id")));
					sendNotification(phoneIntent, Const.NOTIFICATION_TITLE, msg);
					
					break;
					
				// Opens the same screen as case 4, but the title and text come from the payload
				// instead of the constant title and msg.
				case 5:
					
					String title = extras.getString("title");
					String content = extras.getString("content");
					phoneIntent = getSaleIntentWithSaleId(Integer.parseInt(extras.getString("sale_id")));
					
					sendNotification(phoneIntent, title, content);
					
					break;
				}
			}
		}
		// Release the wake lock provided by the WakefulBroadcastReceiver.
		GcmBroadcastReceiver.completeWakefulIntent(intent);
	}

	/**
	 * Shows nothing when KEY_NOTI_ON is false; the preference defaults to true when it was never
	 * set.
	 */
	private void sendNotification(Intent intent, String title, String msg) {
		
		PreferenceHelper mPrefHelper = new PreferenceHelper(this);
		
		boolean notiOn = mPrefHelper.getBoolean(PreferenceHelper.Key.KEY_NOTI_ON, true);
		if(notiOn) {
			mNotificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
			
			// With request code 0 and FLAG_UPDATE_CURRENT, a PendingIntent that matches an earlier
			// one (same target, extras aside) has its extras replaced, so a tap opens the newest
			// target.
			PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			
			// Auto-cancel removes the notification once tapped, and BigTextStyle lets a long
			// message expand past one line.
			NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this)
			.setAutoCancel(true)
			.setSmallIcon(R.drawable.app_icon)
			.setContentTitle(title)				
			.setStyle(new NotificationCompat.BigTextStyle()
				.bigText(msg))
			.setContentText(msg);
			
			boolean isAlarmOn = mPrefHelper.getBoolean(PreferenceHelper.Key.KEY_NOTI_SOUND_ON, true);
			if(isAlarmOn) {
				// Falls back from the notification sound to the alarm sound to the ringtone; if
				// all three are null, no sound is set.
				Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
				if (alarmSound == null) {
					alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);
					if (alarmSound == null) {
						alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
					}
				}
				if (alarmSound != null) {
					mBuilder.setSound(alarmSound);
				}

			}
			
			// Vibration defaults to off; the pattern starts at once (0 ms delay), vibrates 100 ms,
			// pauses 200 ms, then vibrates 300 ms.
			boolean isVibrateOn = mPrefHelper.getBoolean(PreferenceHelper.Key.KEY_NOTI_BIBRATION_ON, false);
			if(isVibrateOn)
				mBuilder.setVibrate(new long[]{ 0, 100, 200, 300 });

			mBuilder.setContentIntent(contentIntent);
			mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
		}

	}
	
	/**
	 * This is an implicit intent, so the system picks the app that handles the URL.
	 */
	private Intent getWebIntent(String url) {
		Intent phoneIntent = new Intent(Intent.ACTION_VIEW);
		phoneIntent.setData(Uri.parse(url));
		return phoneIntent;
	}
	
	private Intent getSaleIntent(int phoneId) {
		Intent intent = new Intent(this, SearchResultActivity.class);
		intent.putExtra(Const.KEY_PHONE_ID, phoneId);
		intent.putExtra(Const.KEY_FROM_NOTI, true);
		return intent;
	}
	
	private Intent getSaleIntentWithSaleId(int saleId) {
		Intent intent = new Intent(this, PhoneDetailActivity.class);
		intent.putExtra(Const.KEY_ID, saleId);
		intent.putExtra(Const.KEY_FROM_NOTI, true);
		return intent;
	}
	
	private Intent getCustomIntent(String phoneIds) {
		Intent intent = new Intent(this, MainTabActivity.class);
		// If MainTabActivity is already in the task, the activities above it are closed and the
		// existing instance receives this intent instead of a new one being created.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.putExtra(Const.KEY_CUSTOM_IDS, phoneIds);
		intent.putExtra(Const.KEY_FROM_NOTI, true);
		Log.d("GCM", "getCustomIntent:" + phoneIds);
		return intent;
	}

}
