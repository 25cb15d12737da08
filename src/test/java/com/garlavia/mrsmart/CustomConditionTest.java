/*
 * Covers the custom-condition tab. When logged out it shows a one-time guide overlay and a login
 * prompt. Logged in, a condition is created through RegisterPhoneActivity with a phone picked in
 * SearchActivity, and a card row selects, edits and deletes up to three saved conditions while the
 * list below shows matching sales. Conditions are seeded and read back through AppHost.api with
 * the key from login, so assertions check what the server stored and not only the screen. The last
 * test exercises ConditionContainer's three slots and ApiHelper's masks without any screen.
 */
package com.garlavia.mrsmart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.garlavia.mrsmart.bean.ApiCondition;
import com.garlavia.mrsmart.bean.ApiConditionList;
import com.garlavia.mrsmart.bean.Condition;
import com.garlavia.mrsmart.bean.Rank;
import com.garlavia.mrsmart.bean.SignedUser;
import com.garlavia.mrsmart.fragment.CustomFragment;
import com.garlavia.mrsmart.model.ConditionContainer;
import com.garlavia.mrsmart.model.SessionHelper;
import com.garlavia.mrsmart.preference.PreferenceHelper;
import com.garlavia.mrsmart.util.ApiHelper;
import com.garlavia.mrsmart.util.Const;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CustomConditionTest {
	/**
	 * The access key of the user created by login(); conditions() and the seeding calls need it,
	 * so login() must run first.
	 */
	private String key;

	@Before
	public void freshApp() throws Exception {
		AppHost.server();
		new PreferenceHelper(RuntimeEnvironment.getApplication()).putBoolean("first_start", false);
	}

	@Test
	public void loggedOutTabShowsTheGuideOnceNoConditionsAndAPlusThatAsksForLogin() throws Exception {
		MainTabActivity main = main();
		// Index 2 is the custom tab. The first visit starts TransParentGuideActivity with the
		// guide position extras, and tapping guide_root closes it. Switching away and back then
		// starts nothing, so the guide shows only once.
		main.setCurrentTabIndex(2);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		Intent guide = shadowOf(main).getNextStartedActivity();
		assertEquals(TransParentGuideActivity.class.getName(), guide.getComponent().getClassName());
		assertTrue(guide.hasExtra("guidePostX") && guide.hasExtra("guidePostY"));
		TransParentGuideActivity overlay = (TransParentGuideActivity) AppHost.start(guide);
		overlay.findViewById(R.id.guide_root).performClick();
		assertTrue(overlay.isFinishing());
		main.setCurrentTabIndex(0);
		main.setCurrentTabIndex(2);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		assertNull(shadowOf(main).getNextStartedActivity());

		View tab = CustomFragment.newInstance().getView();
		assertTrue(AppHost.waitFor(() -> AppHost.texts(tab).contains(main.getString(R.string.no_condition))));
		// One "맞춤 조건 추가" text per empty slot, three in all. Logged out, img_plus toasts
		// login_needed and starts LoginActivity for a result.
		assertEquals(3, AppHost.texts(tab).stream().filter(t -> t.contains("맞춤 조건 추가")).count());
		tab.findViewById(R.id.img_plus).performClick();
		assertEquals(main.getString(R.string.login_needed), ShadowToast.getTextOfLatestToast());
		assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivityForResult().intent.getComponent().getClassName());
	}

	@Test
	public void plusOpensTheConditionScreenWhosePhoneSearchAndChoicesSaveACard() throws Exception {
		login();
		MainTabActivity main = main();
		View tab = CustomFragment.newInstance().getView();
		assertTrue(AppHost.waitFor(() -> AppHost.texts(tab).contains(main.getString(R.string.no_condition))));
		tab.findViewById(R.id.img_plus).performClick();
		RegisterPhoneActivity reg = (RegisterPhoneActivity) AppHost.follow(main);
		// Confirming before a phone is chosen stops at enter_phone_name; after the pick,
		// confirming without a type stops at enter_phone_type.
		confirm(reg, "", R.string.enter_phone_name);

		reg.findViewById(R.id.container_search).performClick();
		// pickPhone returns the search's launch request, so the test can check it came from the
		// add-condition flow with REQ_SEARCH_FROM_RESISTER.
		IntentForResult search = pickPhone(reg, "G3");
		assertEquals(SearchActivity.SEARCH_FROM_ADD_CONDITION, search.intent.getIntExtra("search_from", 0));
		assertEquals(Const.REQ_SEARCH_FROM_RESISTER, search.requestCode);
		assertEquals("G3", ((TextView) reg.findViewById(R.id.tv_phone_result)).getText().toString());

		confirm(reg, "", R.string.enter_phone_type);
		reg.findViewById(R.id.tv_new).performClick();
		reg.findViewById(R.id.tv_kt).performClick();
		reg.findViewById(R.id.tv_8).performClick();
		reg.findViewById(R.id.tv_12m).performClick();
		// "3만" has non-digits and "3000000000" is beyond int range, so both are refused with the
		// same toast. The reset clears the first toast, so the second assertion sees a new one.
		confirm(reg, "3만", 0);
		assertEquals("잘못된 휴대폰 가격을 입력했습니다.", ShadowToast.getTextOfLatestToast());
		ShadowToast.reset();
		confirm(reg, "3000000000", 0);
		assertEquals("잘못된 휴대폰 가격을 입력했습니다.", ShadowToast.getTextOfLatestToast());
		confirm(reg, "300000", 0);
		assertTrue(reg.isFinishing());
		assertTrue(AppHost.waitFor(() -> main.getString(R.string.store_condition_confirm).equals(ShadowToast.getTextOfLatestToast())));

		ApiCondition saved = conditions().get(0);
		// The saved condition holds phone 3, tv_kt as 0x02, tv_new as 0x04, the typed 300000, tv_8
		// as rate 80000 and tv_12m as use_by_date 380.
		assertEquals(List.of(3, 0x02, 0x04, 300000, 80000, 380), List.of(saved.phone_id, saved.operator_id, saved.type, saved.installment, saved.rate, saved.use_by_date));
		ListView list = (ListView) tab.findViewById(R.id.rec_list);
		// onlyMatch holds when the list has the card row plus one sale with the given title.
		assertTrue(AppHost.waitFor(() -> onlyMatch(list, "G3 신규")));
		assertEquals(List.of("G3", "KT", "신규가입"), AppHost.texts(card(tab, 0)));

		// A sales reply that arrives once the tab has left its screen is dropped.
		CustomFragment custom = CustomFragment.newInstance();
		// A refresh is started and the fragment removed before the reply can arrive; the test
		// passes if handling that late reply during the settle throws nothing.
		custom.onRefreshStarted(tab);
		main.getSupportFragmentManager().beginTransaction().remove(custom).commit();
		main.getSupportFragmentManager().executePendingTransactions();
		assertFalse(custom.isAdded());
		AppHost.settle(500);
	}

	@Test
	public void cardsSelectListMatchesEditDeleteRefreshPageAndRefuseAFourth() throws Exception {
		login();
		// Three conditions are seeded. Operator 63 is 0x3F, all six bits, and type 7 is 0x04 |
		// 0x02 | 0x01, all three types, so card 0 shows "ALL" and every type. The list then holds
		// the card row plus 20 sales, 21 items.
		AppHost.api("/regusers/customizedorders", "accesskey=" + key + "&phone_id=-1&operator_id=63&type=7&installment=-1&rate=-1&use_by_date=-1");
		AppHost.api("/regusers/customizedorders", "accesskey=" + key + "&phone_id=2&operator_id=2&type=1&installment=-1&rate=80000&use_by_date=190");
		AppHost.api("/regusers/customizedorders", "accesskey=" + key + "&phone_id=4&operator_id=4&type=4&installment=-1&rate=-1&use_by_date=-1");
		MainTabActivity main = main();
		CustomFragment custom = CustomFragment.newInstance();
		View tab = custom.getView();
		ListView list = (ListView) tab.findViewById(R.id.rec_list);
		assertTrue(AppHost.waitFor(() -> list.getAdapter().getCount() == 21));
		assertEquals(List.of("ALL", "신규가입", "번호이동", "기기변경"), AppHost.texts(card(tab, 0)));
		assertFalse(AppHost.texts(tab).toString().contains("맞춤 조건 추가"));

		AbsListView.OnScrollListener scroll = shadowOf(list).getOnScrollListener();
		// A second stop before the next page arrives asks for nothing more.
		scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		// One further page of 2 makes 23; a later stop leaves the count at 23.
		assertTrue(AppHost.waitFor(() -> list.getAdapter().getCount() == 23));
		scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		AppHost.settle(300);
		assertEquals(23, list.getAdapter().getCount());

		// With three conditions stored the slots are full, so saving a long-pressed sale as a
		// fourth fails with store_condition_fail.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 0);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(main.getString(R.string.store_condition_fail), ShadowToast.getTextOfLatestToast());

		// Tapping card 1 stores its index as condition_idx and reloads the list for that
		// condition.
		card(tab, 1).performClick();
		assertEquals(1, new PreferenceHelper(main).getInt("condition_idx", 0));
		assertTrue(AppHost.waitFor(() -> onlyMatch(list, "5S 기기변경")));

		// Popup item 0 edits: the form opens prefilled, with chosen options in text_p and tv_skt
		// unselected. Adding tv_skt makes the operator 0x04 | 0x02 = 0x06.
		menu(tab, 1, 0);
		RegisterPhoneActivity edit = (RegisterPhoneActivity) AppHost.follow(main);
		assertEquals("아이폰 5S", ((TextView) edit.findViewById(R.id.tv_phone_result)).getText().toString());
		int on = main.getResources().getColor(R.color.text_p);
		for (int id : new int[] {R.id.tv_kt, R.id.tv_change, R.id.tv_8, R.id.tv_6m})
			assertEquals(on, ((TextView) edit.findViewById(id)).getCurrentTextColor());
		assertTrue(((TextView) edit.findViewById(R.id.tv_skt)).getCurrentTextColor() != on);
		edit.findViewById(R.id.tv_skt).performClick();
		confirm(edit, "", 0);
		assertTrue(AppHost.waitFor(() -> AppHost.texts(card(tab, 1)).containsAll(List.of("SKT", "KT"))));
		assertEquals(0x06, conditions().get(1).operator_id);

		SwipeRefreshLayout ptr = (SwipeRefreshLayout) tab.findViewById(R.id.ptr_layout);
		// A pull whose request fails in the network stops spinning.
		AppHost.offline(() -> {
			// The spinner is switched on by hand because onRefreshStarted is called directly
			// rather than through a gesture. It must stop whether the request fails or succeeds.
			ptr.setRefreshing(true);
			custom.onRefreshStarted(ptr);
			assertTrue(AppHost.waitFor(() -> !ptr.isRefreshing()));
		});
		ptr.setRefreshing(true);
		custom.onRefreshStarted(ptr);
		assertTrue(AppHost.waitFor(() -> !ptr.isRefreshing()));
		// An online refresh for condition 1 yields the card row plus one sale.
		assertEquals(2, list.getAdapter().getCount());

		// Item 1 deletes: the later condition moves up into slot 1, the last slot becomes the plus
		// card, and the server keeps 2 conditions.
		menu(tab, 1, 1);
		assertTrue(AppHost.waitFor(() -> AppHost.texts(tab).contains("+ 맞춤 조건 추가")));
		assertEquals(2, conditions().size());
		assertEquals(List.of("베가 아이언2", "SKT", "신규가입"), AppHost.texts(card(tab, 1)));
		assertTrue(AppHost.waitFor(() -> onlyMatch(list, "베가 아이언2 공짜폰")));

		// An ALL condition moving into the slot that showed SKT shows ALL alone; deleting down to no
		// conditions leaves no sales listed.
		AppHost.api("/regusers/customizedorders", "accesskey=" + key + "&phone_id=-1&operator_id=63&type=4&installment=-1&rate=-1&use_by_date=-1");
		menu(tab, 1, 1);
		assertTrue(AppHost.waitFor(() -> list.getAdapter().getCount() > 2));
		assertEquals(List.of("ALL", "신규가입"), AppHost.texts(card(tab, 1)));
		// Deleting slot 0 twice empties every slot; the list keeps only the card row, a count of
		// 1.
		menu(tab, 0, 1);
		assertTrue(AppHost.waitFor(() -> AppHost.texts(card(tab, 1)).contains("+ 맞춤 조건 추가")));
		assertEquals(1, list.getAdapter().getCount());
		menu(tab, 0, 1);
		assertTrue(AppHost.waitFor(() -> AppHost.texts(tab).contains(main.getString(R.string.no_condition))));
		assertEquals(1, list.getAdapter().getCount());
		// With the selected slot empty, a pull stops at once.
		ptr.setRefreshing(true);
		custom.onRefreshStarted(ptr);
		assertFalse(ptr.isRefreshing());
	}

	@Test
	public void slotsFillInPlaceAndMasksEncodeTheChoices() {
		// ConditionContainer is a singleton with three slots. addNewCondition copies into the
		// existing slot object, so a reference held earlier sees phone_id 5. getVacantIndex
		// returns the first empty slot and -1 when full; an add at index 3, past the last slot,
		// does not throw and leaves the container full.
		ConditionContainer slots = ConditionContainer.getInstance();
		assertTrue(slots.isEmpty() && !slots.isFull());
		assertEquals(3, slots.getSize());
		Condition one = slots.getConditionByIdx(1);
		Condition filled = new Condition();
		filled.isEmpty = false;
		filled.phone_id = 5;
		slots.addNewCondition(filled, 1);
		assertSame(one, slots.getConditionByIdx(1));
		assertEquals(5, one.phone_id);
		assertEquals(0, slots.getVacantIndex());
		slots.addNewCondition(filled, 0);
		slots.addNewCondition(filled, 2);
		slots.addNewCondition(new Condition(), 3);
		assertTrue(slots.isFull());
		assertEquals(-1, slots.getVacantIndex());
		slots.clearCondition();
		assertTrue(ConditionContainer.getInstance().isEmpty());

		int[] opBits = {0x04, 0x02, 0x01, 0x08, 0x10, 0x20};
		for (int op = 0; op < opBits.length; op++)
			assertEquals(opBits[op], ApiHelper.getOperationIdParams(op));
		assertEquals(List.of(0x04, 0x02, 0x01), List.of(ApiHelper.getTypeParams(0), ApiHelper.getTypeParams(1), ApiHelper.getTypeParams(2)));
		assertEquals(0x3F, ApiHelper.buildOperationId(false, false, false, false, false, false));
		assertEquals(0x38 | 0x01, ApiHelper.buildOperationId(true, true, true, false, false, true));
		assertEquals(0, ApiHelper.buildType(false, false, false));
		assertEquals(0x05, ApiHelper.buildType(true, false, true));

		// A blank Condition sends only the default masks and Integer.MAX_VALUE limits. A filled
		// one sends every field, with the anchor URL-encoded.
		assertEquals("?direction=0&operator_id=69905&type=273&installment=" + Integer.MAX_VALUE + "&rate_num=" + Integer.MAX_VALUE,
				ApiHelper.buildConditionParams(-1, null, new Condition()));
		Condition c = new Condition();
		c.phone_id = 3; c.operator_id = 6; c.type = 4; c.installment = 100; c.rate = 60000; c.use_by_date = 190;
		assertEquals("?direction=0&anchor=a%20b&phone_id=3&operator_id=6&type=4&installment=100&rate_num=60000&use_by_date=190",
				ApiHelper.buildConditionParams(0, "a b", c));
	}

	private static IntentForResult pickPhone(RegisterPhoneActivity reg, String name) throws Exception {
		// Takes the intent RegisterPhoneActivity started for a result and runs SearchActivity on
		// it. It then clicks the popular grid item whose Rank.name equals name and hands the
		// result code back with a null data Intent.
		IntentForResult started = shadowOf(reg).getNextStartedActivityForResult();
		SearchActivity search = (SearchActivity) AppHost.start(started.intent);
		GridView grid = (GridView) search.findViewById(R.id.grid_popular_phone);
		assertTrue(AppHost.waitFor(() -> grid.getAdapter().getCount() > 0));
		for (int i = 0; i < grid.getAdapter().getCount(); i++)
			if (name.equals(((Rank) grid.getAdapter().getItem(i)).name))
				grid.performItemClick(null, i, i);
		assertTrue(search.isFinishing());
		shadowOf(reg).receiveResult(started.intent, shadowOf(search).getResultCode(), null);
		return started;
	}

	private static void confirm(RegisterPhoneActivity reg, String price, int toast) {
		((EditText) reg.findViewById(R.id.et_installment)).setText(price);
		reg.findViewById(R.id.btn_confirm).performClick();
		if (toast != 0)
			assertEquals(reg.getString(toast), ShadowToast.getTextOfLatestToast());
	}

	private static boolean onlyMatch(ListView list, String title) {
		// Two adapter items means the card row and one sale; child 1 is that sale's row and exists
		// only once laid out.
		return list.getAdapter().getCount() == 2 && list.getChildCount() > 1 && AppHost.texts(list.getChildAt(1)).contains(title);
	}

	private static View card(View tab, int idx) {
		// Child 0 of rec_list is the row of condition cards, and idx picks a card within it.
		return ((ViewGroup) ((ListView) tab.findViewById(R.id.rec_list)).getChildAt(0)).getChildAt(idx);
	}

	private static void menu(View tab, int card, int item) {
		// Opens a card's more popup and clicks a menu_list item; the tests use 0 to edit and 1 to
		// delete.
		card(tab, card).findViewById(R.id.more).performClick();
		View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		ListView items = (ListView) popup.findViewById(R.id.menu_list);
		items.performItemClick(null, item, item);
	}

	private static MainTabActivity main() throws Exception {
		MainTabActivity main = (MainTabActivity) AppHost.follow(AppHost.launch());
		// 500 ms lets the first loads arrive before a test looks at the tabs.
		AppHost.settle(500);
		return main;
	}

	private void login() throws Exception {
		// A nanoTime-based name keeps each sign-up unique. The reply is parsed with Gson for its
		// accesskey, which is kept in key and stored in the session.
		String n = "cu" + System.nanoTime() % 1000000000L;
		key = new Gson().fromJson(AppHost.api("/regusers/signup", "email=" + n + "@mail.example&name=" + n + "&password=pw&id=-1"), SignedUser.class).accesskey;
		SessionHelper.getInstance().saveAccessTokenToPref(key);
	}

	private List<ApiCondition> conditions() throws Exception {
		// Reads the user's stored conditions in the order the server returns them.
		return new Gson().fromJson(AppHost.api("/regusers/customizedorders?accesskey=" + key, null), ApiConditionList.class).customized_orderlist;
	}
}
