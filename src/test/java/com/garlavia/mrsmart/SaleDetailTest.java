/*
 * Exercises the sale detail screen and everything reached from it: fee display, comments and
 * replies, share, close requests, clipping, store info and the online application form. It also
 * checks the fee, resident-number and form-parameter helpers. Every test starts from a fresh
 * launch with the guides marked as seen, so the launch lands on MainTabActivity. Screens are
 * reached as a user would reach them: detail finds a sale in the recent list and clicks it.
 * Actions that need an account go through loginThenReopen, while signIn stores an access key
 * fetched straight from the server API.
 */
package com.garlavia.mrsmart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import com.garlavia.mrsmart.bean.OnlineRegisterInputs;
import com.garlavia.mrsmart.bean.Reply;
import com.garlavia.mrsmart.bean.Sales;
import com.garlavia.mrsmart.model.SessionHelper;
import com.garlavia.mrsmart.preference.PreferenceHelper;
import com.garlavia.mrsmart.util.PriceCalulator;
import com.garlavia.mrsmart.util.ValidationUtil;

import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class SaleDetailTest {
	private Activity main;

	@Before
	public void freshProcess() throws Exception {
		AppHost.server();
		// Skips the first-start guide that DeviceTest walks through.
		new PreferenceHelper(RuntimeEnvironment.getApplication()).putBoolean(PreferenceHelper.Key.FIRST_START, false);
		// The custom tab's one-time guide has been seen: it would open whenever that tab shows
		// before its conditions arrive.
		new PreferenceHelper(RuntimeEnvironment.getApplication()).putBoolean(PreferenceHelper.Key.KEY_SHOW_CUSTOM_GUIDE, true);
		relaunch();
	}

	/**
	 * main is replaced on every relaunch, and detail always reads the latest one.
	 */
	private void relaunch() throws Exception {
		main = AppHost.follow(AppHost.launch());
		assertTrue(main instanceof MainTabActivity);
	}

	private Activity detail(int saleId) throws Exception {
		ListView list = (ListView) main.findViewById(R.id.rec_list);
		// The list holds header rows besides sales, hence the instanceof check. More than ten
		// entries is taken as the server data having arrived.
		assertTrue(AppHost.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 10));
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (list.getAdapter().getItem(i) instanceof Sales && ((Sales) list.getAdapter().getItem(i)).id == saleId) {
				// The click starts the detail activity, which follow picks up; the name text is
				// filled only once the sale detail has loaded.
				list.performItemClick(null, i, i);
				Activity d = AppHost.follow(main);
				assertTrue(AppHost.waitFor(() -> d.findViewById(R.id.tv_detail_name) != null && text(d, R.id.tv_detail_name).length() > 0));
				return d;
			}
		throw new AssertionError("sale " + saleId + " not listed");
	}

	/**
	 * Called right after a click that needs an account, since it first expects that click's
	 * login-needed toast. After login the app restarts through SplashActivity, so the old main and
	 * detail are stale. The method therefore relaunches and opens the sale again, and returns the
	 * new detail.
	 */
	private Activity loginThenReopen(Activity from, String email, String password, int saleId) throws Exception {
		assertEquals(from.getString(R.string.login_needed), ShadowToast.getTextOfLatestToast());
		Activity login = AppHost.follow(from);
		assertTrue(login instanceof LoginActivity);
		type(login, R.id.et_email, email);
		type(login, R.id.et_password, password);
		login.findViewById(R.id.btn_login).performClick();
		assertTrue(AppHost.waitFor(login::isFinishing));
		assertEquals(SplashActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
		relaunch();
		return detail(saleId);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private static List<String> screen(Activity a) {
		// Collects the texts of the whole window, so assertions do not depend on which view holds
		// each value.
		return AppHost.texts(a.getWindow().getDecorView());
	}

	private static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void detailShowsFeesDescriptionIconsTooltipAndJoinsRecentList() throws Exception {
		// The fee texts match the PriceCalulator figures: 57,231 is 42,000 (72,000 less the 30,000
		// discount) plus 4,200 plus 11,031, and 365,839 is 183,000 plus 182,839.
		Activity d = detail(3);
		List<String> shown = screen(d);
		assertTrue(shown.toString(), shown.containsAll(List.of("S5 최저가 보장", "신규가입", "갤럭시 S5", "LTE 72", "183일", "250,000",
				"57,231원", "72,000원", "4,200원", "30,000원", "11,031원", "365,839원", "183,000원", "182,839원", "SKT 250,000", "댓글 3개")));
		assertEquals(View.VISIBLE, d.findViewById(R.id.webview).getVisibility());
		assertEquals(d.getResources().getColor(R.color.lt_gray), ((TextView) d.findViewById(R.id.tv_detail_add_fee)).getCurrentTextColor());
		ViewGroup tips = (ViewGroup) d.findViewById(R.id.tooltip_layout);
		// The first description tap shows one tooltip, and tapping another description leaves the
		// layout empty rather than holding two.
		d.findViewById(R.id.tv_monthly_fee_desc).performClick();
		assertEquals(1, tips.getChildCount());
		d.findViewById(R.id.tv_unregister_fee_desc).performClick();
		assertEquals(0, tips.getChildCount());

		// Sale 5 draws the additional-fee text in gray where sale 3 uses light gray. Sale 20 shows
		// no web description, and sale 22 hides its price and price info.
		Activity withService = detail(5);
		assertEquals(d.getResources().getColor(R.color.gray), ((TextView) withService.findViewById(R.id.tv_detail_add_fee)).getCurrentTextColor());
		assertEquals(View.GONE, detail(20).findViewById(R.id.webview).getVisibility());
		Activity hidden = detail(22);
		assertEquals(View.GONE, hidden.findViewById(R.id.tv_detail_price).getVisibility());
		assertEquals(View.GONE, hidden.findViewById(R.id.price_info_container).getVisibility());
		// Reopening 3 moves it to the end instead of adding it twice, so the visits 3, 5, 20, 22,
		// 3 are stored as 5_20_22_3.
		detail(3);
		assertEquals("5_20_22_3", new PreferenceHelper(d).getString("key_recent_phones", ""));
	}

	@Test
	public void commentsPageMoreNeedLoginPostAndReplyUnderTheParent() throws Exception {
		Activity d = detail(9);
		// Submitting while signed out leads to the login prompt that loginThenReopen expects.
		d.findViewById(R.id.btn_submit_comment).performClick();
		d = loginThenReopen(d, "user@mail.example", "user1234", 9);
		ExpandableListView list = (ExpandableListView) d.findViewById(R.id.comment_list);
		assertTrue(AppHost.waitFor(() -> list.getExpandableListAdapter().getGroupCount() > 0));
		d.findViewById(R.id.btn_submit_comment).performClick();
		assertEquals("댓글을 입력해주세요.", toast());
		// nanoTime makes this run's comments distinguishable from any already on the server.
		String mine = "댓글 " + System.nanoTime();
		// Twenty-one posts overflow one page. The first page shows the newest 20 with post 20 on
		// top, and the more footer loads the rest, putting post 0 at group 20.
		for (int i = 0; i < 21; i++) {
			// The toast count taken before each post lets the wait tell this post's toast from the
			// previous identical one.
			int toasts = ShadowToast.shownToastCount();
			type(d, R.id.et_comment, mine + " " + i);
			d.findViewById(R.id.btn_submit_comment).performClick();
			assertTrue(AppHost.waitFor(() -> ShadowToast.shownToastCount() > toasts));
			assertEquals("성공적으로 전송했습니다.", toast());
		}
		assertTrue(AppHost.waitFor(() -> reply(list, 0).comment.equals(mine + " 20")));
		assertEquals(20, list.getExpandableListAdapter().getGroupCount());
		HeaderViewListAdapter wrapped = (HeaderViewListAdapter) list.getAdapter();
		// The more footer is the last row of the wrapping HeaderViewListAdapter.
		View more = wrapped.getView(wrapped.getCount() - 1, null, list);
		assertEquals(View.VISIBLE, more.getVisibility());
		more.performClick();
		assertTrue(AppHost.waitFor(() -> list.getExpandableListAdapter().getGroupCount() > 20));
		assertEquals(mine + " 0", reply(list, 20).comment);

		// The top comment's reply button starts the reply input for a result. Its first three
		// texts are the author, the time and the parent comment.
		list.getExpandableListAdapter().getGroupView(0, false, null, list).findViewById(R.id.comment_reply).performClick();
		Intent replyIntent = shadowOf(d).getNextStartedActivityForResult().intent;
		Activity input = AppHost.start(replyIntent);
		assertEquals(List.of("스마트유저", reply(list, 0).reg_timestamp, mine + " 20"), screen(input).subList(0, 3));
		type(input, R.id.et_comment, "답글 " + mine);
		input.findViewById(R.id.btn_reply).performClick();
		assertTrue(AppHost.waitFor(input::isFinishing));
		assertEquals(Activity.RESULT_OK, shadowOf(input).getResultCode());
		// The result is not delivered by itself here, so the test feeds it back to the detail,
		// which then shows the reply as the comment's only child.
		shadowOf(d).receiveResult(replyIntent, Activity.RESULT_OK, null);
		assertTrue(AppHost.waitFor(() -> list.getExpandableListAdapter().getChildrenCount(0) == 1));
		assertEquals("답글 " + mine, ((Reply) list.getExpandableListAdapter().getChild(0, 0)).comment);
	}

	@Test
	public void replyErrorCodesShowTheirMessages() throws Exception {
		signIn("user@mail.example", "user1234");
		Activity d = detail(3);
		ExpandableListView list = (ExpandableListView) d.findViewById(R.id.comment_list);
		assertTrue(AppHost.waitFor(() -> list.getExpandableListAdapter().getGroupCount() > 0));
		list.getExpandableListAdapter().getGroupView(0, false, null, list).findViewById(R.id.comment_reply).performClick();
		Intent intent = shadowOf(d).getNextStartedActivityForResult().intent;
		// Each case pairs a key_parent_id with the message its server error shows, and in both the
		// input stays open.
		Object[][] cases = {{2, "대댓글에는 댓글을 달 수 없습니다."}, {99999, "댓글이 존재하지 않습니다.."}};
		for (Object[] c : cases) {
			Activity input = AppHost.start(new Intent(intent).putExtra("key_parent_id", (Integer) c[0]));
			type(input, R.id.et_comment, "답글");
			input.findViewById(R.id.btn_reply).performClick();
			assertTrue(AppHost.waitFor(() -> c[1].equals(toast())));
			assertFalse(input.isFinishing());
		}
		// An access key the server does not know yields the user-not-found message.
		SessionHelper.getInstance().saveAccessTokenToPref("unknown-key");
		Activity input = AppHost.start(intent);
		type(input, R.id.et_comment, "답글");
		input.findViewById(R.id.btn_reply).performClick();
		assertTrue(AppHost.waitFor(() -> "유저가 존재하지 않습니다.".equals(toast())));
	}

	@Test
	public void shareCloseRequestClipAndExpiredNotice() throws Exception {
		Activity d = detail(3);
		d.findViewById(R.id.btn_share_phone).performClick();
		Intent chooser = shadowOf(d).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		// The subject is built from the carrier, join type, model and price of sale 3, and the
		// text ends with that sale's /sales/3 link.
		assertEquals("[Mr. SmartPhone]\nSKT 신규가입 갤럭시 S5 - 250,000원!", share.getStringExtra(Intent.EXTRA_SUBJECT));
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("/sales/3"));

		d.findViewById(R.id.btn_expired_layout).performClick();
		// Confirming the dialog sends the close request, and the toast is polled because it
		// follows the server answer.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertTrue(AppHost.waitFor(() -> toast() != null && toast().startsWith("마감요청을 하였습니다.")));

		d.findViewById(R.id.iv_detail_clip).performClick();
		// Clipping needs an account, so the seller signs in. Confirming the store-condition dialog
		// brings main to the custom tab, and the test waits until type_new is shown there.
		Activity again = loginThenReopen(d, "seller@shop.example", "seller1234", 3);
		again.findViewById(R.id.iv_detail_clip).performClick();
		assertEquals(again.getString(R.string.store_condition), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertTrue(AppHost.waitFor(() -> d.getString(R.string.store_condition_confirm).equals(toast())));
		assertTrue(AppHost.waitFor(() -> main.findViewById(R.id.type_new).isShown()));
		assertEquals(MainTabActivity.TAB_IDX_CUSTOM, ((android.support.v4.view.ViewPager) main.findViewById(R.id.pager)).getCurrentItem());

		Activity expired = detail(2);
		// Sale 2 has expired, so its store info, online application and share buttons only show a
		// toast and start nothing. The toasts are reset each time so that an earlier toast cannot
		// satisfy the check.
		for (int id : new int[]{R.id.btn_store_info, R.id.btn_online_submit, R.id.btn_share_phone}) {
			ShadowToast.reset();
			expired.findViewById(id).performClick();
			assertEquals("정책이 종료된 상품입니다.", toast());
			assertEquals(null, shadowOf(expired).getNextStartedActivity());
		}
	}

	@Test
	public void storeInfoShowsFieldsDialsAndOpensHomepage() throws Exception {
		signIn("user@mail.example", "user1234");
		// Without its detail (here a sale the server does not know), store info, online application
		// and share do nothing.
		Activity early = AppHost.start(new Intent(main, PhoneDetailActivity.class).putExtra("id", 99999));
		// No detail was loaded for sale 99999, so none of these clicks starts an activity.
		for (int id : new int[]{R.id.btn_store_info, R.id.btn_online_submit, R.id.btn_share_phone})
			early.findViewById(id).performClick();
		assertEquals(null, shadowOf(early).getNextStartedActivity());
		Activity d = detail(3);
		d.findViewById(R.id.btn_store_info).performClick();
		Activity store = AppHost.follow(d);
		// The store screen fills after a server answer, so the test waits for the phone number
		// before checking the other fields.
		assertTrue(AppHost.waitFor(() -> screen(store).contains("02-555-0101")));
		assertTrue(screen(store).containsAll(List.of("스마트폰나라 강남점", "서울시 강남구 테헤란로 101", "10:00 - 21:00", "http://gangnam.shop.example")));
		// Tapping the phone number opens the dialer with it rather than placing a call.
		store.findViewById(R.id.tv_store_phone).performClick();
		Intent dial = shadowOf(store).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:02-555-0101", dial.getDataString());
		store.findViewById(R.id.tv_store_homepage).performClick();
		assertEquals("http://gangnam.shop.example", shadowOf(store).getNextStartedActivity().getDataString());
	}

	@Test
	public void onlineApplicationPopupAndThreeStepForm() throws Exception {
		signIn("user@mail.example", "user1234");
		Activity popup = popup(3);
		String url = "http://shop.example/#/regiforms/1";
		assertTrue(screen(popup).contains(url));
		popup.findViewById(R.id.btn_copy).performClick();
		ClipboardManager clipboard = (ClipboardManager) popup.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals(url, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
		popup.findViewById(R.id.btn_export).performClick();
		Intent chooser = shadowOf(popup).getNextStartedActivity();
		assertEquals(url, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
		// Opening the link also finishes the popup, so a new popup is opened to test cancel.
		popup.findViewById(R.id.pw_url).performClick();
		assertEquals(url, shadowOf(popup).getNextStartedActivity().getDataString());
		assertTrue(popup.isFinishing());
		Activity cancelled = popup(3);
		cancelled.findViewById(R.id.btn_cancel).performClick();
		assertTrue(cancelled.isFinishing());

		// The middle part varies with nanoTime, so this run's first application is new. The later
		// application with the same phone, after a relaunch, gets the duplicate-updated message
		// instead.
		String phone = "010-" + (System.nanoTime() % 10000) + "-5678";
		assertEquals("신청이 완료됐습니다.", apply(popup(3), phone));
		// Then, in the same run, a form without colours that asks only for phone and name.
		Activity popup12 = popup(12);
		// Sale 12's form has no colour spinner and only two steps after the agreement: first the
		// phone, then name and password.
		popup12.findViewById(R.id.btn_apply).performClick();
		Activity form = AppHost.follow(popup12);
		agree(form);
		assertEquals(View.GONE, form.findViewById(R.id.spinner_color).getVisibility());
		type(form, R.id.form_phone_number, phone);
		form.findViewById(R.id.btn_next).performClick();
		type(form, R.id.et_user_name, "홍길동");
		type(form, R.id.et_password, "pw1234");
		form.findViewById(R.id.btn_next).performClick();
		assertTrue(AppHost.waitFor(form::isFinishing));
		assertEquals("신청이 완료됐습니다.", toast());
		// The parameters equal exactly these four fields, so nothing from the earlier sale 3
		// application carries over.
		assertEquals(Map.of("user_operator", "0", "user_phone_num", phone, "user_name", "홍길동", "password", "pw1234"),
				OnlineRegisterInputs.getInstance().makePostParams());
		relaunch();
		assertEquals("동일한 전화번호의 신청서가 있습니다. 새로운 정보로 수정했습니다.", apply(popup(3), phone));
	}

	private Activity popup(int saleId) throws Exception {
		// Opens the sale's detail, requires its online application button to be enabled and
		// returns the popup that the click starts.
		Activity d = detail(saleId);
		assertTrue(d.findViewById(R.id.btn_online_submit).isEnabled());
		d.findViewById(R.id.btn_online_submit).performClick();
		return AppHost.follow(d);
	}

	private static void agree(Activity form) {
		((CheckBox) form.findViewById(R.id.cb_agree_online_register_1)).setChecked(true);
		((CheckBox) form.findViewById(R.id.cb_agree_online_register_2)).setChecked(true);
		form.findViewById(R.id.btn_next).performClick();
	}

	private String apply(Activity popup, String phone) throws Exception {
		// Walks sale 3's form through each validation stop in order and checks every message. Once
		// the form finishes and opens WebActivity on the status-check page, it returns the final
		// toast.
		popup.findViewById(R.id.btn_apply).performClick();
		Activity form = AppHost.follow(popup);
		View next = form.findViewById(R.id.btn_next);
		// Next without the agreement only shows a message and stays on the first step.
		next.performClick();
		assertEquals("서약서에 동의해야 다음단계를 진행할 수 있습니다.", toast());
		agree(form);
		assertTrue(screen(form).containsAll(List.of("갤럭시 S5", "SKT 신규가입", "블랙", "본인의 휴대폰 일련번호 뒷 4자리")));
		next.performClick();
		assertEquals("전화번호를 입력하지 않았습니다.", toast());
		type(form, R.id.form_phone_number, phone);
		type(form, R.id.form_phone_number2, "010-8765-4321");
		type(form, R.id.payment_info, "1234");
		next.performClick();
		type(form, R.id.et_user_name, "홍길동");
		type(form, R.id.et_addr, "서울시 마포구");
		type(form, R.id.et_buyer_email, "buyer@mail.example");
		type(form, R.id.et_id_field_1, "800101");
		type(form, R.id.et_id_field_2, "1234561");
		// With 800101, the second part 1234561 fails the check and the box unchecks itself, while
		// 1234560 passes.
		CheckBox idCheck = (CheckBox) form.findViewById(R.id.cb_id_check);
		idCheck.setChecked(true);
		assertEquals("적합한 주민번호가 아닙니다.", toast());
		assertFalse(idCheck.isChecked());
		// Next is refused until the ID check has passed.
		next.performClick();
		assertEquals("주민번호 적합성을 체크해주세요.", toast());
		type(form, R.id.et_id_field_2, "1234560");
		idCheck.setChecked(true);
		assertEquals("적합한 주민번호입니다.", toast());
		next.performClick();
		assertEquals("진행상황 조회 비밀번호를 입력해주세요.", toast());
		type(form, R.id.et_password, "pw1234");
		next.performClick();
		assertTrue(AppHost.waitFor(form::isFinishing));
		Intent applied = shadowOf(form).getNextStartedActivity();
		assertEquals(WebActivity.class.getName(), applied.getComponent().getClassName());
		assertEquals("http://shop.example/#/postedforms/check", applied.getStringExtra("webview_url"));
		return toast();
	}

	@Test
	public void feeRulesResidentNumberCheckFormParamsAndRecentList() throws Exception {
		// Expected values: 4,200 is 10% of 72,000 less 30,000, 57,231 is 42,000 plus 4,200 plus
		// 11,031, and 365,839 is 183,000 plus 182,839.
		PriceCalulator skt = new PriceCalulator(0, 72000, 250000, 30000, 183);
		assertEquals(List.of(4200, 11031, 57231, 183000, 182839, 365839),
				List.of(skt.getVat(), skt.getMontlyInstallMent(), skt.getMonthlyFee(), skt.getDiscountRefundFee(), skt.getRemainningInstallMent(), skt.getRateFee()));
		// Passing 1 or 2 as the first argument, with the other inputs the same, gives different
		// installments; the first case allows a difference of 1.
		assertEquals(26500, new PriceCalulator(1, 50000, 600000, 0, 30).getMontlyInstallMent(), 1);
		assertEquals(26475, new PriceCalulator(2, 50000, 600000, 0, 30).getMontlyInstallMent());

		// Passing and failing pairs differ only in the last digit of the second part. A five-digit
		// first part, or a non-digit character, fails.
		assertTrue(ValidationUtil.checkValidation("800101", "1234560"));
		assertTrue(ValidationUtil.checkValidation("900101", "1234568"));
		assertFalse(ValidationUtil.checkValidation("900101", "1234567"));
		assertFalse(ValidationUtil.checkValidation("90010", "1234568"));
		assertTrue(ValidationUtil.checkValidation("800101", "1234581"));
		assertFalse(ValidationUtil.checkValidation("800101", "1234580"));
		assertFalse(ValidationUtil.checkValidation("800101", "12345-1"));

		// OnlineRegisterInputs is one shared instance, so it is reset first. With nothing set,
		// only user_operator 0 is sent, and each value set adds its own key as a string.
		OnlineRegisterInputs inputs = OnlineRegisterInputs.getInstance();
		inputs.reset();
		assertEquals(Map.of("user_operator", "0"), inputs.makePostParams());
		inputs.setColorId(2);
		inputs.setUserAuthType(1);
		inputs.setUserAuthContent("4321");
		inputs.setPassword("pw");
		assertEquals(Map.of("user_operator", "0", "color_id", "2", "user_auth_type", "1", "user_auth_content", "4321", "password", "pw"), inputs.makePostParams());
		inputs.setUserPayMethodType(1);
		inputs.setCreditCardCorp("국민");
		inputs.setCreditCardNum("1234");
		inputs.setCreditCardYear(2016);
		inputs.setCreditCardMon(3);
		inputs.setAccountNumber("110-123");
		inputs.setBankName("신한");
		assertTrue(inputs.makePostParams().entrySet().containsAll(Map.of("user_pay_method_type", "1", "credit_card_corp", "국민",
				"credit_card_num", "1234", "credit_card_year", "2016", "credit_card_mon", "3", "account_number", "110-123", "bank_name", "신한").entrySet()));

		// Starting from twenty stored ids 1 to 20, opening 12 moves it to the end and drops 1,
		// which leaves nineteen ids.
		StringBuilder ids = new StringBuilder("1");
		for (int i = 2; i <= 20; i++)
			ids.append('_').append(i);
		new PreferenceHelper(main).putString("key_recent_phones", ids.toString());
		detail(12);
		assertEquals("2_3_4_5_6_7_8_9_10_11_13_14_15_16_17_18_19_20_12", new PreferenceHelper(main).getString("key_recent_phones", ""));
	}

	private void signIn(String email, String password) throws Exception {
		// Signs in through the server API instead of the login screen and stores the returned
		// accesskey as the session token.
		Map<?, ?> user = new com.google.gson.Gson().fromJson(AppHost.api("/regusers/signin", "email=" + email + "&password=" + password), Map.class);
		SessionHelper.getInstance().saveAccessTokenToPref((String) user.get("accesskey"));
	}

	private static Reply reply(ExpandableListView list, int group) {
		return (Reply) list.getExpandableListAdapter().getGroup(group);
	}
}
