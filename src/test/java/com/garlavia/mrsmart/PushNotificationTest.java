/*
 * Checks how a GCM message becomes a notification and which screen a tap on it opens. Each message
 * goes through push, which broadcasts the receive intent and idles the main looper so the receiver
 * runs. It then asserts that the receiver started GcmIntentService, runs that service directly and
 * reads what was posted under GcmIntentService.NOTIFICATION_ID. The type extra picks the target
 * screen. The notification settings stay stored across screens and decide sound, vibration and
 * whether anything is posted at all.
 */
package com.garlavia.mrsmart;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.CheckBox;

import com.garlavia.mrsmart.gcm.GcmIntentService;
import com.garlavia.mrsmart.preference.PreferenceHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PushNotificationTest {
	private Application app;
	private NotificationManager notifications;

	@Before
	public void freshApp() throws Exception {
		AppHost.server();
		app = RuntimeEnvironment.getApplication();
		notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	@Test
	public void gcmMessageReachesTheServiceAndItsNotificationOpensThePhoneSalesThenMain() throws Exception {
		// Type 2 shows the fixed title with the msg text, and by default it has a sound and no
		// vibration.
		Notification n = push("type", "2", "phone_id", "3", "msg", "G3 새 정책");
		assertEquals("미스터 스마트폰 알림", n.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("G3 새 정책", n.extras.getString(Notification.EXTRA_TEXT));
		assertTrue(n.sound != null && n.vibrate == null);

		// The saved intent is what a tap would start; for type 2 it opens SearchResultActivity
		// with phone_id 3.
		Intent open = shadowOf(n.contentIntent).getSavedIntent();
		SearchResultActivity sales = (SearchResultActivity) AppHost.start(open);
		assertEquals(3, open.getIntExtra("phone_id", 0));
		// Back from this screen starts MainTabActivity and finishes the sales screen.
		sales.onBackPressed();
		assertEquals(MainTabActivity.class.getName(), shadowOf(sales).getNextStartedActivity().getComponent().getClassName());
		assertTrue(sales.isFinishing());
	}

	@Test
	public void eachTypeOpensItsScreenAndTheSettingsRuleSoundVibrationAndSilence() throws Exception {
		Intent web = shadowOf(push("type", "1", "url", "shop.example/event", "msg", "m").contentIntent).getSavedIntent();
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		assertEquals("http://shop.example/event", web.getDataString());

		// Type 3 passes id_list through as key_custom_ids, and MainTabActivity started with it
		// lands on pager item 2.
		Notification custom = push("type", "3", "id_list", "4_5", "msg", "m");
		Intent tabs = shadowOf(custom.contentIntent).getSavedIntent();
		assertEquals("4_5", tabs.getStringExtra("key_custom_ids"));
		MainTabActivity main = (MainTabActivity) AppHost.start(tabs);
		assertEquals(2, ((ViewPager) main.findViewById(R.id.pager)).getCurrentItem());

		// Type 4 opens PhoneDetailActivity with sale_id as id and marks it as opened from a
		// notification.
		Intent detail = shadowOf(push("type", "4", "sale_id", "12", "msg", "m").contentIntent).getSavedIntent();
		assertEquals(PhoneDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(12, detail.getIntExtra("id", 0));
		assertTrue(detail.getBooleanExtra("key_from_noti", false));

		// The settings screen is opened only after launch has stored key_user_id. The two clicks
		// flip the defaults seen in the first test, so sound goes off and vibration comes on.
		PreferenceHelper prefs = new PreferenceHelper(app);
		prefs.putBoolean(PreferenceHelper.Key.FIRST_START, false);
		AppHost.follow(AppHost.launch());
		assertTrue(AppHost.waitFor(() -> prefs.getInt("key_user_id", -1) != -1));
		android.app.Activity settings = AppHost.start(new Intent(app, SettingNotiActivity.class));
		settings.findViewById(R.id.cb_enable_sound).performClick();
		settings.findViewById(R.id.cb_enable_bibration).performClick();
		// Type 5 takes its title and text from the title and content extras instead of the fixed
		// title and msg.
		Notification own = push("type", "5", "sale_id", "9", "title", "가격 인하", "content", "5S 기기변경");
		assertEquals("가격 인하", own.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("5S 기기변경", own.extras.getString(Notification.EXTRA_TEXT));
		assertEquals(9, shadowOf(own.contentIntent).getSavedIntent().getIntExtra("id", 0));
		assertNull(own.sound);
		assertArrayEquals(new long[] {0, 100, 200, 300}, own.vibrate);

		// A type 1 message without a url posts nothing.
		assertNull(push("type", "1", "msg", "no link"));
		// Off stays off on reopening and silences pushes; on brings them back at once.
		((CheckBox) settings.findViewById(R.id.cb_enable_noti)).setChecked(false);
		// The toast comes asynchronously, so the test polls for it before reopening the screen.
		assertTrue(AppHost.waitFor(() -> "알림을 받지않습니다.".equals(ShadowToast.getTextOfLatestToast())));
		CheckBox reopened = (CheckBox) AppHost.start(new Intent(app, SettingNotiActivity.class)).findViewById(R.id.cb_enable_noti);
		assertFalse(reopened.isChecked());
		assertNull(push("type", "2", "phone_id", "3", "msg", "m"));
		reopened.setChecked(true);
		assertTrue(AppHost.waitFor(() -> "알림을 받습니다.".equals(ShadowToast.getTextOfLatestToast())));
		assertNotNull(push("type", "2", "phone_id", "3", "msg", "m"));
	}

	/** Delivers a GCM message as the platform would and runs the service the receiver started. */
	private Notification push(String... extras) {
		// Clearing first means a null return shows that this message posted nothing, rather than
		// an older notification being left over.
		notifications.cancelAll();
		Intent message = new Intent("com.google.android.c2dm.intent.RECEIVE");
		// The extras are read as key, value pairs, so an odd count throws on the last key.
		for (int i = 0; i < extras.length; i += 2)
			message.putExtra(extras[i], extras[i + 1]);
		app.sendBroadcast(message);
		// The broadcast reaches the receiver only when the main looper runs, so no service has
		// been started before this call.
		org.robolectric.shadows.ShadowLooper.idleMainLooper();
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(GcmIntentService.class.getName(), started.getComponent().getClassName());
		// A started service does not run by itself here, so the test builds the intent service and
		// handles the started intent synchronously.
		Robolectric.buildIntentService(GcmIntentService.class, started).create().handleIntent();
		return shadowOf(notifications).getNotification(GcmIntentService.NOTIFICATION_ID);
	}
}
