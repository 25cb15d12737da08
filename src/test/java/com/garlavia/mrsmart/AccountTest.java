/*
 * Runs account flows end to end against the ShopServer: email and social login, sign-up through
 * the agreement screens, password reset, profile editing, settings and drawer entries. Each test
 * starts the app through AppHost and drives real activities by clicking views and setting
 * checkboxes and text. It hands results between activities with Robolectric shadows, then checks
 * the toast, the next started activity and the user record the server returns. The social account
 * property is cleared before and after every test.
 */
package com.garlavia.mrsmart;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.garlavia.mrsmart.model.SessionHelper;
import com.garlavia.mrsmart.preference.PreferenceHelper;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {
	private static int sCount;
	/**
	 * JUnit makes one instance per test, so sCount gives each test its own suffix, and the
	 * nanoTime part, taken mod 10^9 and written in base 36, keeps the tag short. Names and emails
	 * built from it don't clash with accounts that earlier tests left on the shared server.
	 */
	private final String tag = "ac" + Long.toString(System.nanoTime() % 1000000000L, 36) + (sCount++);

	@Before
	@After
	public void clearAccount() {
		// Tests set this property to pick the account the social login gets; clearing it around
		// every test keeps one test's account from reaching the next.
		System.clearProperty("mrsmart.facebook.account");
	}

	@Test
	public void loginByEmailStoresKeySendsDeviceTokenAndRestartsWithUserInDrawer() throws Exception {
		// The account is made directly on the server without logging in, so the key can only come
		// from the login screen.
		signUp(tag, "pw" + tag, false);
		Activity login = drawer(main(), 0);
		type(login, R.id.et_email, tag + "@mail.example");
		type(login, R.id.et_password, "pw" + tag);
		login.findViewById(R.id.btn_login).performClick();
		// Login ends by starting a new activity; started only waits for that intent, so the
		// session can be checked before the restart runs.
		Intent restart = started(login);

		String key = SessionHelper.getInstance().getAccessToken();
		assertNotNull(key);
		// The app's device token must reach the server with the login.
		assertEquals(SessionHelper.getInstance().getGCMToken(), me(key).get("android_devicetoken").getAsString());
		assertHeaderShows(restart, tag);
	}

	@Test
	public void facebookLoginGoesThroughAgreementThenSignsUpAndRestarts() throws Exception {
		System.setProperty("mrsmart.facebook.account", tag + "@fb.example");
		Activity login = drawer(main(), 0);
		login.findViewById(R.id.btn_fb_login).performClick();
		// The login screen is recreated while the agreement is open: the result comes before its onResume.
		Intent restart = agreeAndReturn(login, Robolectric.buildActivity(LoginActivity.class, login.getIntent()).create().start().get());
		assertEquals(tag + "@fb.example", me(SessionHelper.getInstance().getAccessToken()).get("email").getAsString());
		assertHeaderShows(restart, tag);
	}

	@Test
	public void facebookLoginFailsQuietlyWithoutAccountAndRefusesAnEmailUsersAddress() throws Exception {
		Activity login = drawer(main(), 0);
		login.findViewById(R.id.btn_fb_login).performClick();
		// With no account set, the flow starts no activity, shows no toast and stores no key.
		assertNull(agreeAndReturn(login, login));
		assertNull(ShadowToast.getTextOfLatestToast());
		assertNull(SessionHelper.getInstance().getAccessToken());

		signUp(tag, "pw", false);
		// This is the address of the email account just made, which social login must refuse with
		// the toast below.
		System.setProperty("mrsmart.facebook.account", tag + "@mail.example");
		login.findViewById(R.id.btn_fb_login).performClick();
		assertNull(agreeAndReturn(login, login));
		assertToast("이미 이메일로 가입한 유저입니다. 해당 이메일로 로그인해주세요");
		assertNull(SessionHelper.getInstance().getAccessToken());
	}

	@Test
	public void loginAndFindPasswordShowTheirErrors() throws Exception {
		Activity login = drawer(main(), 0);
		// Both fields are empty on this click; the next two clicks try an unknown address, then a
		// known one with a wrong password, each with its own toast.
		login.findViewById(R.id.btn_login).performClick();
		assertToast(login.getString(R.string.enter_both_email_and_password));
		type(login, R.id.et_email, "nobody" + tag + "@mail.example");
		type(login, R.id.et_password, "x");
		login.findViewById(R.id.btn_login).performClick();
		assertToast("가입하지 않은 이메일 입니다.");
		// This address must already exist on the server, since the expected toast is the
		// wrong-password one.
		type(login, R.id.et_email, "user@mail.example");
		login.findViewById(R.id.btn_login).performClick();
		assertToast("잘못된 비밀번호 입니다.");
		assertNull(SessionHelper.getInstance().getAccessToken());

		login.findViewById(R.id.btn_find_password).performClick();
		Activity find = AppHost.follow(login);
		find.findViewById(R.id.btn_send_password).performClick();
		assertToast("이메일을 입력해주세요");
		type(find, R.id.et_email, "nobody" + tag + "@mail.example");
		find.findViewById(R.id.btn_send_password).performClick();
		assertToast("찾을 수 없는 이메일 주소 입니다.");
	}

	@Test
	public void findPasswordSendsTheResetMailForAKnownEmail() throws Exception {
		Activity login = drawer(main(), 0);
		login.findViewById(R.id.btn_find_password).performClick();
		Activity find = AppHost.follow(login);
		assertTrue(find instanceof FindPasswordActivity);
		type(find, R.id.et_email, "user@mail.example");
		find.findViewById(R.id.btn_send_password).performClick();
		assertToast("비밀번호 재설정 메일을 성공적으로 전송했습니다.");
	}

	@Test
	public void signUpThroughAgreementAndRegistrationLogsInAndRestarts() throws Exception {
		Activity login = drawer(main(), 0);
		login.findViewById(R.id.btn_registration).performClick();
		Activity agreement = AppHost.follow(login);
		agree(agreement);
		agreement.findViewById(R.id.btn_ok).performClick();
		Activity registration = AppHost.follow(agreement);
		type(registration, R.id.et_nickname, tag);
		type(registration, R.id.et_email, tag + "@mail.example");
		type(registration, R.id.et_password, "pw" + tag);
		registration.findViewById(R.id.btn_start).performClick();
		// Registration also ends by restarting; started has already run the looper, so the success
		// toast can be read without waiting.
		Intent restart = started(registration);
		assertEquals(registration.getString(R.string.register_success), ShadowToast.getTextOfLatestToast());
		assertEquals(tag, me(SessionHelper.getInstance().getAccessToken()).get("name").getAsString());
		assertHeaderShows(restart, tag);
	}

	@Test
	public void agreementNeedsAllBoxesAndRegistrationShowsEachErrorCode() throws Exception {
		// Called directly because this test starts the agreement screen itself instead of going
		// through main().
		AppHost.server();
		Activity agreement = AppHost.start(new Intent(RuntimeEnvironment.getApplication(), AgreementActivity.class)
				.putExtra("key_from", LoginActivity.LoginType.LOGIN_TYPE_EMAIL));
		agree(agreement);
		((CheckBox) agreement.findViewById(R.id.cb_agree_private)).setChecked(false);
		// Unticking any one box disables OK again.
		assertFalse(agreement.findViewById(R.id.btn_ok).isEnabled());
		// The terms link opens SlaActivity while the agreement stays open for the final OK.
		agreement.findViewById(R.id.btn_go_to_sla).performClick();
		assertTrue(AppHost.follow(agreement) instanceof SlaActivity);
		((CheckBox) agreement.findViewById(R.id.cb_agree_private)).setChecked(true);
		agreement.findViewById(R.id.btn_ok).performClick();

		Activity registration = AppHost.follow(agreement);
		registration.findViewById(R.id.btn_start).performClick();
		assertToast(registration.getString(R.string.field_required));
		// An account named tag makes the third and fourth cases hit a name and an email already in
		// use.
		signUp(tag, "pw", false);
		// Each row holds a nickname, an email and the expected toast, and differs from a valid
		// form in one field: a too-long name, a malformed email, a taken name, a taken email.
		String[][] cases = {
				{ "이름이스물한글자를넘는아주아주긴닉네임입니다", "n" + tag + "@mail.example", "잘못된 이름 입니다. 다시 시도해주세요" },
				{ "n" + tag, "not-an-email", "잘못된 이메일 입니다. 다시 시도해주세요" },
				{ tag, "n" + tag + "@mail.example", "이미 사용중인 닉네임 입니다. 다시 시도해주세요" },
				{ "n" + tag, tag + "@mail.example", "이미 사용중인 이메일 입니다. 다시 시도해주세요" } };
		for (String[] c : cases) {
			type(registration, R.id.et_nickname, c[0]);
			type(registration, R.id.et_email, c[1]);
			type(registration, R.id.et_password, "pw");
			registration.findViewById(R.id.btn_start).performClick();
			assertToast(c[2]);
		}
		// None of the failed attempts may log in.
		assertNull(SessionHelper.getInstance().getAccessToken());
	}

	@Test
	public void profileEditsNameAndUploadsAndRemovesThePicture() throws Exception {
		// signUp's api call has already run server(), so main() clears nothing more, and the key
		// saved here is in place when the app starts signed in.
		String key = signUp(tag, "pw", true);
		Activity main = main();
		assertTrue(AppHost.waitFor(() -> tag.equals(text(main, R.id.menu_nickname))));
		Activity profile = drawer(main, 0);
		assertTrue(profile instanceof ProfileSettingActivity);
		assertTrue(AppHost.waitFor(() -> tag.equals(text(profile, R.id.tv_profile_name))));

		profile.findViewById(R.id.btn_edit_name).performClick();
		// Started by hand instead of followed, so its result can be passed back below.
		Intent editIntent = shadowOf(profile).getNextStartedActivity();
		Activity edit = AppHost.start(editIntent);
		type(edit, R.id.et_nickname, tag + "x");
		edit.findViewById(R.id.btn_ok).performClick();
		assertTrue(AppHost.waitFor(edit::isFinishing));
		// The result is handed back to profile with the code and data the edit screen set.
		shadowOf(profile).receiveResult(editIntent, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
		assertEquals(tag + "x", text(profile, R.id.tv_profile_name));
		assertEquals(tag + "x", me(key).get("name").getAsString());

		// A 4x4 PNG in the cache directory is the picked image, and the upload must keep its bytes
		// unchanged.
		File png = new File(profile.getCacheDir(), "picked.png");
		try (OutputStream out = new FileOutputStream(png)) {
			Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		profile.findViewById(R.id.btn_change_picture).performClick();
		Intent pick = shadowOf(profile).getNextStartedActivity();
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		// The chooser's answer is given as a file URI to that PNG.
		shadowOf(profile).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
		assertTrue(AppHost.waitFor(() -> me(key).has("profile_pic")));
		assertToast("프로필 사진이 변경되었습니다.");
		// Fetches the picture from the URL the server stores and compares it byte for byte with
		// the file.
		try (InputStream in = new URL(me(key).get("profile_pic").getAsString()).openStream()) {
			assertArrayEquals(java.nio.file.Files.readAllBytes(png.toPath()), in.readAllBytes());
		}

		profile.findViewById(R.id.btn_remove_picture).performClick();
		assertTrue(AppHost.waitFor(() -> !me(key).has("profile_pic")));
	}

	@Test
	public void settingsSaveNotificationsShowRowsAndLogOut() throws Exception {
		String key = signUp(tag, "pw", true);
		Activity settings = drawer(main(), 4);
		assertTrue(settings instanceof SettingActivity);
		assertEquals("v1.0", text(settings.findViewById(R.id.setting_version), R.id.tv_setting_version_title));
		assertEquals("로그아웃", text(settings.findViewById(R.id.setting_logout), R.id.tv_name));

		settings.findViewById(R.id.setting_noti).performClick();
		Activity noti = AppHost.follow(settings);
		((CheckBox) noti.findViewById(R.id.cb_enable_noti)).setChecked(false);
		assertToast("알림을 받지않습니다.");
		assertEquals(0, me(key).get("push").getAsInt());
		((CheckBox) noti.findViewById(R.id.cb_enable_sound)).setChecked(false);
		((CheckBox) noti.findViewById(R.id.cb_enable_bibration)).setChecked(true);
		assertFalse(new PreferenceHelper(noti).getBoolean("key_noti_sound_on", true));
		assertTrue(new PreferenceHelper(noti).getBoolean("key_noti_bibration_on", false));

		settings.findViewById(R.id.setting_qna).performClick();
		Intent mail = shadowOf(settings).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("mailto:help@contact.example", mail.getDataString());
		settings.findViewById(R.id.setting_sla).performClick();
		Activity sla = AppHost.follow(settings);
		android.webkit.WebView web = (android.webkit.WebView) sla.findViewById(R.id.webview);
		String first = shadowOf(web).getLastLoadedUrl();
		sla.findViewById(R.id.btn_pla).performClick();
		String second = shadowOf(web).getLastLoadedUrl();
		sla.findViewById(R.id.btn_gps).performClick();
		// The set drops duplicates, so a size of 3 means the three buttons each loaded a different
		// URL.
		assertEquals(3, java.util.Set.of(first, second, shadowOf(web).getLastLoadedUrl()).size());

		settings.findViewById(R.id.setting_logout).performClick();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals(settings.getString(R.string.logout_confirm), shadowOf(dialog).getTitle());
		// Confirming clears the session, blanks the device token and push on the server, and
		// restarts the app from the application context, which the wait below catches.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertToast(settings.getString(R.string.logout_success));
		// A one-element array lets the lambda hand the intent out.
		Intent[] restart = new Intent[1];
		assertTrue(AppHost.waitFor(() -> (restart[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null));
		assertNull(SessionHelper.getInstance().getAccessToken());
		assertEquals("", me(key).get("android_devicetoken").getAsString());
		assertEquals(0, me(key).get("push").getAsInt());
		assertHeaderShows(restart[0], settings.getString(R.string.not_login_now));
	}

	@Test
	public void settingsForANonUserSavePushOnTheDeviceAndOfferLogin() throws Exception {
		Activity settings = drawer(main(), 4);
		// Without an account, the app fetches a non-user key in the background, and the push
		// setting below is saved under it.
		assertTrue(AppHost.waitFor(() -> SessionHelper.getInstance().getNonUserAccessToken() != null));
		settings.findViewById(R.id.setting_noti).performClick();
		Activity noti = AppHost.follow(settings);
		((CheckBox) noti.findViewById(R.id.cb_enable_noti)).setChecked(false);
		assertToast("알림을 받지않습니다.");
		assertEquals(0, api("/nonusers?accesskey=" + SessionHelper.getInstance().getNonUserAccessToken(), null)
				.getAsJsonObject("nonuser_info").get("push").getAsInt());

		// For a non-user, the logout row shows another label and leads to LoginActivity.
		assertEquals("로그인", text(settings.findViewById(R.id.setting_logout), R.id.tv_name));
		settings.findViewById(R.id.setting_logout).performClick();
		assertTrue(AppHost.follow(settings) instanceof LoginActivity);
		// The question screen must also open with no signed-in user.
		assertNotNull(AppHost.start(new Intent(settings, SettingQuestionActivity.class)));
	}

	@Test
	public void drawerOpensAppliedListFaqAboutAndContactMail() throws Exception {
		Activity main = main();
		Activity applied = drawer(main, 2);
		// The applied list is a WebActivity that must load exactly the URL in its webview_url
		// extra.
		assertEquals("신청 내역 조회", ((com.actionbarsherlock.app.SherlockFragmentActivity) applied).getSupportActionBar().getTitle());
		assertEquals(applied.getIntent().getStringExtra("webview_url"), shadowOf(((WebActivity) applied).webView).getLastLoadedUrl());
		Activity faq = drawer(main, 3);
		assertTrue(shadowOf(((WebActivity) faq).webView).getLastLoadedUrl().contains("faq"));

		ListView list = ((se.emilsjolander.stickylistheaders.StickyListHeadersListView) main.findViewById(R.id.left_drawer)).getWrappedList();
		// Position 5 starts a mail intent rather than an activity, so it is clicked here and the
		// intent read, without using drawer().
		list.performItemClick(null, 5, 0);
		Intent mail = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertTrue(mail.getDataString().startsWith("mailto:contact@service.example?subject="));

		Activity about = drawer(main, 6);
		about.findViewById(R.id.btn_cheer).performClick();
		assertEquals("market://details?id=com.garlavia.mrsmart", shadowOf(about).getNextStartedActivity().getDataString());
	}

	/**
	 * Marks the app as started before, launches the launcher activity and follows it, which must
	 * give MainTabActivity. It returns once the app holds a device token.
	 */
	private Activity main() throws Exception {
		AppHost.server();
		new PreferenceHelper(RuntimeEnvironment.getApplication()).putBoolean("first_start", false);
		Activity main = AppHost.follow(AppHost.launch());
		assertTrue(main instanceof MainTabActivity);
		assertTrue(AppHost.waitFor(() -> !SessionHelper.getInstance().getGCMToken().isEmpty()));
		return main;
	}

	private static Activity drawer(Activity main, int position) throws Exception {
		ListView list = ((se.emilsjolander.stickylistheaders.StickyListHeadersListView) main.findViewById(R.id.left_drawer)).getWrappedList();
		// Clicks by position with no view and id 0, then starts the activity the main screen
		// launched.
		list.performItemClick(null, position, 0);
		return AppHost.follow(main);
	}

	/**
	 * Starts the agreement screen that login asked for, agrees, and feeds the result code to
	 * receiver, which differs from login when the login screen was recreated. It returns what
	 * receiver started next, or null.
	 */
	private Intent agreeAndReturn(Activity login, Activity receiver) throws Exception {
		Intent intent = shadowOf(login).getNextStartedActivity();
		Activity agreement = AppHost.start(intent);
		assertTrue(agreement instanceof AgreementActivity);
		agree(agreement);
		agreement.findViewById(R.id.btn_ok).performClick();
		assertTrue(agreement.isFinishing());
		shadowOf(receiver).receiveResult(intent, shadowOf(agreement).getResultCode(), null);
		// A fixed settle is used instead of waitFor, because null is an expected answer too and no
		// condition could say when to stop.
		AppHost.settle(500);
		return shadowOf(receiver).getNextStartedActivity();
	}

	private static void agree(Activity agreement) {
		// OK must start disabled and become enabled once all three boxes are ticked.
		assertFalse(agreement.findViewById(R.id.btn_ok).isEnabled());
		for (int id : new int[] { R.id.cb_agree_sla, R.id.cb_agree_private, R.id.cb_agree_gps })
			((CheckBox) agreement.findViewById(id)).setChecked(true);
		assertTrue(agreement.findViewById(R.id.btn_ok).isEnabled());
	}

	private static Intent started(Activity from) throws Exception {
		Intent[] next = new Intent[1];
		// getNextStartedActivity consumes the intent, so the lambda keeps it in the array.
		assertTrue(AppHost.waitFor(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null));
		return next[0];
	}

	private static void assertHeaderShows(Intent restart, String name) throws Exception {
		// The restart intent's activity is started and then followed in turn, and must lead to a
		// MainTabActivity whose header shows the name.
		Activity again = AppHost.follow(AppHost.start(restart));
		assertTrue(again instanceof MainTabActivity);
		assertTrue(AppHost.waitFor(() -> name.equals(text(again, R.id.menu_nickname))));
	}

	private static void assertToast(String text) throws Exception {
		// Shows the expected and latest text on failure, and the reset keeps a stale toast from
		// satisfying the next check.
		assertTrue(text + " / " + ShadowToast.getTextOfLatestToast(), AppHost.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast())));
		ShadowToast.reset();
	}

	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	private static String text(Object parent, int id) {
		android.view.View view = parent instanceof Activity ? ((Activity) parent).findViewById(id) : ((android.view.View) parent).findViewById(id);
		return ((TextView) view).getText().toString();
	}

	private static String signUp(String name, String password, boolean logIn) throws Exception {
		// The email's @ is sent encoded as %40, and with logIn the returned key also becomes the
		// app's session.
		String key = api("/regusers/signup", "email=" + name + "%40mail.example&name=" + name + "&password=" + password + "&id=0")
				.get("accesskey").getAsString();
		if (logIn)
			SessionHelper.getInstance().saveAccessTokenToPref(key);
		return key;
	}

	private static JsonObject me(String key) {
		return api("/regusers?accesskey=" + key, null).getAsJsonObject("myinfo");
	}

	private static JsonObject api(String path, String form) {
		// Any server error or failed connection comes out as a RuntimeException from AppHost.api.
		return JsonParser.parseString(AppHost.api(path, form)).getAsJsonObject();
	}
}
