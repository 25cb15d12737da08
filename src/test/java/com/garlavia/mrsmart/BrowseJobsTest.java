/*
 * Drives the app's browsing screens end to end under Robolectric: the recent sales list with
 * paging, operator toggles, condition search and sorting; the recommend tab with its ad pager and
 * grouped sales; phone search with rank arrows and initial-sound suggestions; and one phone's
 * price graph, filters and recently viewed list. Each test launches from scratch through startMain
 * and then polls with AppHost.waitFor, because loads finish asynchronously. The private helpers
 * read list rows past the header, fake pull-to-refresh drags and walk view trees. They also pull
 * names and ids out of raw API JSON from AppHost.api, so expectations follow the server's data
 * rather than hard-coded lists.
 */
package com.garlavia.mrsmart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AutoCompleteTextView;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.garlavia.mrsmart.bean.RecommendedSale;
import com.garlavia.mrsmart.bean.Sales;
import com.garlavia.mrsmart.model.PhoneContainer;
import com.garlavia.mrsmart.model.SessionHelper;
import com.garlavia.mrsmart.preference.PreferenceHelper;
import com.squareup.timessquare.CalendarCellView;
import com.squareup.timessquare.CalendarPickerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;
import uk.co.senab.actionbarpulltorefresh.extras.actionbarsherlock.PullToRefreshLayout;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
public class BrowseJobsTest {
	/**
	 * Runs before every test: AppHost.server() is called first, and first_start is stored as false
	 * before any activity launches, so every launch in the test reads the preference already set.
	 */
	@Before
	public void fresh() throws Exception {
		AppHost.server();
		new PreferenceHelper(RuntimeEnvironment.getApplication()).putBoolean("first_start", false);
	}

	@Test
	public void recentTabListsFiltersSortsPagesAndOpensSales() throws Exception {
		Activity main = startMain();
		ListView list = (ListView) main.findViewById(R.id.rec_list);
		tab(main, "최신");
		// Twenty rows is the first page; the loop below checks that reg_timestamp never rises down
		// the list, so the newest sale comes first.
		assertTrue(AppHost.waitFor(() -> sales(list).size() == 20));
		List<Sales> page = sales(list);
		for (int i = 1; i < page.size(); i++)
			assertTrue(page.get(i - 1).reg_timestamp.compareTo(page.get(i).reg_timestamp) >= 0);

		// A recycled row bound to a sale without a title shows none.
		View recycled = list.getAdapter().getView(1, null, list);
		// The blanked sale is read back through adapter position 2 into the row first built for
		// position 1. The assertion passes only if binding overwrites the old title with "" rather
		// than leaving the previous one showing.
		sales(list).get(1).title = "";
		assertEquals("", text(list.getAdapter().getView(2, recycled, list), R.id.title));

		// With the network gone, the next page fails and paging tries again; a pull stops spinning.
		AbsListView.OnScrollListener scroll = shadowOf(list).getOnScrollListener();
		// The first idle stop runs inside AppHost.offline, so its page request fails, and
		// settle(300) lets that failure be handled before the network returns. The online stop
		// after it must still fetch, which shows that a failed page does not block later paging:
		// 20 + 2 = 22 rows.
		AppHost.offline(() -> {
			scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
			AppHost.settle(300);
		});
		scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		assertTrue(AppHost.waitFor(() -> sales(list).size() == 22));
		// After the failing pull, a real pull on rec_list goes back to the first page, so the
		// count drops from 22 to 20.
		offlinePull(list);
		pull(main.findViewById(R.id.rec_list));
		assertTrue(AppHost.waitFor(() -> sales(list).size() == 20));

		// Operator toggles combine. btn_skt alone gives 8 rows and adding btn_kt gives 14 (8 + 6).
		// Dropping btn_skt leaves btn_kt's 6, and with neither selected all 20 come back, so an
		// empty selection means no operator filter.
		main.findViewById(R.id.btn_skt).performClick();
		assertTrue(AppHost.waitFor(() -> sales(list).size() == 8));
		main.findViewById(R.id.btn_kt).performClick();
		assertTrue(AppHost.waitFor(() -> sales(list).size() == 14));
		// With both buttons on, only operator_id 0 or 1 may appear.
		for (Sales s : sales(list))
			assertTrue(s.operator_id <= 1);
		main.findViewById(R.id.btn_skt).performClick();
		assertTrue(AppHost.waitFor(() -> sales(list).size() == 6));
		main.findViewById(R.id.btn_kt).performClick();
		assertTrue(AppHost.waitFor(() -> sales(list).size() == 20));
		// btn_mvno narrows the list to exactly four known ids, and a second click lifts that
		// filter again.
		main.findViewById(R.id.btn_mvno).performClick();
		assertTrue(AppHost.waitFor(() -> ids(list).equals(Set.of(7, 11, 14, 21))));
		main.findViewById(R.id.btn_mvno).performClick();
		assertTrue(AppHost.waitFor(() -> sales(list).size() == 20));

		// "3만원" has non-digits and is refused with the invalid price toast. "300000" is accepted,
		// and the condition search then lists six sales.
		main.findViewById(R.id.tv_condition_search).performClick();
		main.findViewById(R.id.tv_new).performClick();
		main.findViewById(R.id.tv_6).performClick();
		main.findViewById(R.id.tv_6m).performClick();
		((TextView) main.findViewById(R.id.et_installment)).setText("3만원");
		main.findViewById(R.id.btn_ok).performClick();
		assertEquals("잘못된 휴대폰 가격을 입력했습니다.", ShadowToast.getTextOfLatestToast());
		((TextView) main.findViewById(R.id.et_installment)).setText("300000");
		main.findViewById(R.id.btn_ok).performClick();
		assertTrue(AppHost.waitFor(() -> ids(list).equals(Set.of(7, 11, 14, 15, 16, 21))));

		((Spinner) main.findViewById(R.id.sort_spinner)).setSelection(1);
		// Sort index 1 orders by installment ascending, so sale 16 comes first and the loop checks
		// each installment is no larger than the next.
		assertTrue(AppHost.waitFor(() -> sales(list).get(0).id == 16));
		page = sales(list);
		for (int i = 1; i < page.size(); i++)
			assertTrue(page.get(i - 1).installment <= page.get(i).installment);
		((Spinner) main.findViewById(R.id.sort_spinner)).setSelection(3);
		// Sort index 3 is the distance sort, and no last known location is set in this test, so it
		// only toasts. waitFor's result is not asserted because the full message is checked on the
		// next line.
		AppHost.waitFor(() -> ShadowToast.getTextOfLatestToast().startsWith("위치정보"));
		assertEquals("위치정보 설정이 되어있지 않아 위치정보를 얻어오는데 실패했습니다.", ShadowToast.getTextOfLatestToast());

		// Position 1 is the first sale after the header row, so the detail intent carries sale
		// 16's id. A long press while logged out toasts login_needed and starts LoginActivity
		// instead of saving anything.
		list.performItemClick(null, 1, 0);
		Intent detail = shadowOf(main).getNextStartedActivity();
		assertEquals(PhoneDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(16, detail.getIntExtra("id", -1));
		list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 0);
		assertEquals(main.getString(R.string.login_needed), ShadowToast.getTextOfLatestToast());
		assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void recentTabSortsByDistanceFromTheLastLocation() throws Exception {
		// A GPS fix registered as the last known location before the app starts gives the distance
		// sort (spinner index 3) a point to measure from.
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(37.5551);
		here.setLongitude(126.9368);
		here.setTime(System.currentTimeMillis());
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
		Activity main = startMain();
		ListView list = (ListView) main.findViewById(R.id.rec_list);
		tab(main, "최신");
		assertTrue(AppHost.waitFor(() -> sales(list).size() == 20));
		((Spinner) main.findViewById(R.id.sort_spinner)).setSelection(3);
		assertTrue(AppHost.waitFor(() -> "서대문구".equals(sales(list).get(0).localname2)));
		// Each localname2 is collected the first time it appears. The assertion therefore checks
		// that rows come grouped by area in the expected order, not only which area is first.
		List<String> order = new ArrayList<>();
		for (Sales s : sales(list))
			if (!order.contains(s.localname2))
				order.add(s.localname2);
		assertEquals(List.of("서대문구", "강남구", "분당구", "해운대구"), order);
	}

	@Test
	public void recommendTabShowsAdsAndGroupsAndSavesALongPressedSale() throws Exception {
		// signUp stores the access key in the session, so the long press at the end saves instead
		// of asking for login; key is also used to read the saved orders back from the API.
		String key = signUp();
		Activity main = startMain();
		ViewPager ads = (ViewPager) main.findViewById(R.id.header_pager);
		ExpandableListView list = (ExpandableListView) main.findViewById(R.id.recommend_list);
		// Three ad pages and six recommended phone groups must both have arrived before the group
		// order is checked.
		assertTrue(AppHost.waitFor(() -> ads.getAdapter().getCount() == 3 && list.getExpandableListAdapter().getGroupCount() == 6));
		List<Integer> phones = new ArrayList<>();
		for (int g = 0; g < 6; g++)
			phones.add(((RecommendedSale) list.getExpandableListAdapter().getGroup(g)).phone_id);
		assertEquals(List.of(3, 6, 1, 4, 2, 5), phones);
		assertEquals(3, list.getExpandableListAdapter().getChildrenCount(2));
		// The same recycling check as on the recent tab: group 2's child 1 is bound into the view
		// built for child 0 and must show an empty title.
		View recycled = list.getExpandableListAdapter().getChildView(2, 0, false, null, list);
		((Sales) list.getExpandableListAdapter().getChild(2, 1)).title = "";
		assertEquals("", text(list.getExpandableListAdapter().getChildView(2, 1, false, recycled, list), R.id.title));

		// The first ad opens WebActivity with its URL in webview_url. Idling eleven seconds lets
		// the pager advance on its own to item 1, and the indicator follows: page_2 is drawn with
		// page_p and page_1 with page_n.
		ads.getChildAt(0).performClick();
		Intent ad = shadowOf(main).getNextStartedActivity();
		assertEquals(WebActivity.class.getName(), ad.getComponent().getClassName());
		assertEquals("http://shop.example/events/summer", ad.getStringExtra("webview_url"));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
		assertEquals(1, ads.getCurrentItem());
		assertEquals(R.drawable.page_p, shadowOf(((ImageView) main.findViewById(R.id.page_2)).getDrawable()).getCreatedFromResId());
		assertEquals(R.drawable.page_n, shadowOf(((ImageView) main.findViewById(R.id.page_1)).getDrawable()).getCreatedFromResId());
		// Every page created so far is clicked. Each started intent is recorded as short class
		// name plus phone_id, or plus the id extra when phone_id is absent, so both an ad opening
		// a search result and one opening a phone detail are checked.
		for (int i = 0; i < ads.getChildCount(); i++)
			ads.getChildAt(i).performClick();
		Set<String> opened = new HashSet<>();
		for (Intent next; (next = shadowOf(main).getNextStartedActivity()) != null;)
			opened.add(next.getComponent().getShortClassName() + next.getIntExtra("phone_id", next.getIntExtra("id", 0)));
		assertTrue(opened.toString(), opened.containsAll(Set.of(".SearchResultActivity6", ".PhoneDetailActivity3")));

		// The group's show-more button opens SearchResultActivity for the first group's phone, 3.
		// Group 0's first child, found by its flat list position, opens sale 12.
		list.findViewById(R.id.btn_show_more).performClick();
		Intent more = shadowOf(main).getNextStartedActivity();
		assertEquals(SearchResultActivity.class.getName(), more.getComponent().getClassName());
		assertEquals(3, more.getIntExtra("phone_id", -1));
		int child = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 0));
		list.performItemClick(null, child, list.getItemIdAtPosition(child));
		assertEquals(12, shadowOf(main).getNextStartedActivity().getIntExtra("id", -1));

		// An idle stop, a failing pull and then a successful pull; after the reload all six groups
		// must still be there.
		shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		offlinePull(list);
		PullToRefreshLayout ptr = (PullToRefreshLayout) list.getParent();
		pull(list);
		assertTrue(ptr.isRefreshing());
		assertTrue(AppHost.waitFor(() -> !ptr.isRefreshing()));
		assertEquals(6, list.getExpandableListAdapter().getGroupCount());

		// Long-pressing that child and confirming the dialog saves a customized order. The API is
		// polled until the saved list contains a phone_id, then the stored phone, operator and
		// type are checked in the reply.
		list.getOnItemLongClickListener().onItemLongClick(list, null, child, list.getItemIdAtPosition(child));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(AppHost.waitFor(() -> AppHost.api("/regusers/customizedorders?accesskey=" + key, null).contains("phone_id")));
		String saved = AppHost.api("/regusers/customizedorders?accesskey=" + key, null);
		assertTrue(saved, saved.contains("\"phone_id\":3,\"name\":\"G3\",\"operator_id\":1,\"type\":2"));
	}

	@Test
	public void searchShowsRankArrowsAndFindsPhonesByNameTagAndInitials() throws Exception {
		Activity main = startMain();
		// performClick returns true only when a click listener ran, so the search action must be
		// wired to open the search screen.
		assertTrue(main.getWindow().getDecorView().findViewById(R.id.action_search).performClick());
		Activity search = AppHost.follow(main);
		GridView grid = (GridView) search.findViewById(R.id.grid_popular_phone);
		assertTrue(AppHost.waitFor(() -> grid.getAdapter().getCount() == 6));
		String rank = AppHost.api("/phones/topsearch", null);
		// The topsearch reply is split at "yesterday". Names before it are today's ranking and
		// names after it are yesterday's, each in JSON order.
		List<String> today = names(rank.substring(0, rank.indexOf("yesterday"))), yesterday = names(rank.substring(rank.indexOf("yesterday")));
		for (int i = 0; i < 6; i++) {
			View item = grid.getAdapter().getView(i, null, grid);
			assertEquals(today.get(i), ((TextView) item.findViewById(R.id.tv_phone_name)).getText().toString());
			// A down arrow is expected when today's position i is greater than yesterday's index,
			// otherwise an up arrow. For example, i = 2 with yesterday index 4 expects up, and
			// with index 1 expects down; a phone absent yesterday has index -1, so it always
			// expects down.
			int arrow = i > yesterday.indexOf(today.get(i)) ? R.drawable.icon_arrow_down : R.drawable.icon_arrow_up;
			assertEquals(today.get(i), arrow, shadowOf(((ImageView) item.findViewById(R.id.iv_arrow)).getDrawable()).getCreatedFromResId());
		}
		grid.performItemClick(null, 0, 0);
		// The first grid item opens results for that phone, whose id is looked up by name in
		// /phones.
		assertEquals(phoneId(today.get(0)), shadowOf(search).getNextStartedActivity().getIntExtra("phone_id", -1));

		AutoCompleteTextView field = (AutoCompleteTextView) search.findViewById(R.id.et_search);
		// Each call types a query and waits until the suggestions equal exactly these names in
		// this order: initial consonants alone, Latin text ignoring case, and initials mixed with
		// a digit.
		suggests(field, "ㄱㄹㅅ", "갤럭시 S5", "갤럭시S5", "갤럭시 노트3");
		suggests(field, "iphone", "iphone 5s", "iphone 6");
		suggests(field, "g3", "G3", "엘지 G3", "lg g3");
		suggests(field, "ㅇㅇㅍ6", "아이폰 6", "아이폰6");
		// The item click is delivered with a throwaway ListView holding the field's adapter as its
		// parent. Picking position 1 of the last query opens results for phone 6 and finishes the
		// search screen.
		field.getOnItemClickListener().onItemClick(new ListView(search) {{ setAdapter(field.getAdapter()); }}, null, 1, 1);
		Intent pick = shadowOf(search).getNextStartedActivity();
		assertEquals(SearchResultActivity.class.getName(), pick.getComponent().getClassName());
		assertEquals(6, pick.getIntExtra("phone_id", -1));
		assertTrue(search.isFinishing());
	}

	@Test
	public void phoneSalesShowPriceGraphFiltersAndRecentlyViewed() throws Exception {
		Activity main = startMain();
		main.getWindow().getDecorView().findViewById(R.id.action_search).performClick();
		Activity search = AppHost.follow(main);
		AutoCompleteTextView field = (AutoCompleteTextView) search.findViewById(R.id.et_search);
		suggests(field, "ㄱㄹㅅ", "갤럭시 S5", "갤럭시S5", "갤럭시 노트3");
		field.getOnItemClickListener().onItemClick(new ListView(search) {{ setAdapter(field.getAdapter()); }}, null, 0, 0);
		// Choosing the first suggestion for "ㄱㄹㅅ" opens that phone's SearchResultActivity.
		Activity phone = AppHost.follow(search);
		// Before any price has arrived (here, for a phone that has none), a tap on the date opens no picker.
		Activity none = AppHost.start(new Intent(phone, SearchResultActivity.class).putExtra("phone_id", 99));
		AppHost.settle(300);
		none.findViewById(R.id.price_date).performClick();
		// getLatestAlertDialog is null only if no dialog has been shown at all in this test, so
		// this check comes before any dialog opens.
		assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
		ListView list = (ListView) phone.findViewById(R.id.result_list);
		ViewGroup graph = (ViewGroup) phone.findViewById(R.id.graph_container);
		// The graph view and the seven sales arrive separately, so both are awaited in one
		// condition.
		assertTrue(AppHost.waitFor(() -> graph.getChildCount() == 1 && ids(list).equals(Set.of(1, 2, 3, 4, 5, 6, 7))));
		assertEquals("갤럭시 S5", text(phone, R.id.phone_name));
		assertEquals(LocalDate.now().toString(), text(phone, R.id.price_date));
		// prices returns only the visible price rows, each labelled by operator with the amount
		// grouped by thousands.
		assertEquals(List.of("SKT 250,000", "KT 310,000", "LGT 270,000"), prices(phone));

		((Spinner) phone.findViewById(R.id.price_sort_spinner)).setSelection(1);
		// price_sort_spinner index 1 leaves a single operator row, and index 0 brings all three
		// back.
		assertTrue(AppHost.waitFor(() -> prices(phone).equals(List.of("KT 150,000"))));
		((Spinner) phone.findViewById(R.id.price_sort_spinner)).setSelection(0);
		assertTrue(AppHost.waitFor(() -> prices(phone).size() == 3));
		// Item 2 of the price_setting dialog is chosen and given a second to load. A date 50 days
		// back then shows a single row at a different price, and picking today from the last month
		// resets the date field.
		phone.findViewById(R.id.price_setting).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 2, 2);
		AppHost.settle(1000);
		pickDate(phone, LocalDate.now().minusDays(50), false);
		assertEquals(List.of("SKT 350,000"), prices(phone));
		pickDate(phone, LocalDate.now(), true);

		// A cancelled max price no longer narrows the list.
		((TextView) phone.findViewById(R.id.et_installment)).setText("260000");
		phone.findViewById(R.id.btn_ok).performClick();
		// A max installment of 260000 keeps only sales 3, 6 and 7; btn_cancel followed by btn_ok
		// lists all seven again.
		assertTrue(AppHost.waitFor(() -> ids(list).equals(Set.of(3, 6, 7))));
		phone.findViewById(R.id.btn_cancel).performClick();
		phone.findViewById(R.id.btn_ok).performClick();
		assertTrue(AppHost.waitFor(() -> ids(list).size() == 7));

		phone.findViewById(R.id.btn_skt).performClick();
		// btn_skt narrows the list to sales 1, 2 and 3. Sort index 1 puts 3 first and 1 last, and
		// a pull refresh must keep that order.
		assertTrue(AppHost.waitFor(() -> ids(list).equals(Set.of(1, 2, 3))));
		((Spinner) phone.findViewById(R.id.sort_spinner)).setSelection(1);
		assertTrue(AppHost.waitFor(() -> sales(list).get(0).id == 3 && sales(list).get(2).id == 1));
		PullToRefreshLayout ptr = (PullToRefreshLayout) list.getParent();
		pull(list);
		assertTrue(ptr.isRefreshing());
		assertTrue(AppHost.waitFor(() -> !ptr.isRefreshing()));
		assertEquals(List.of(3, 2, 1), List.of(sales(list).get(0).id, sales(list).get(1).id, sales(list).get(2).id));
		// Without a last known location, the distance sort sends nothing (not from latitude 0, longitude 0).
		((Spinner) phone.findViewById(R.id.sort_spinner)).setSelection(3);
		// The spinner goes to distance, away and back to distance, so the distance sort is tried
		// twice; the order must stay 3, 2, 1.
		AppHost.settle(300);
		((Spinner) phone.findViewById(R.id.sort_spinner)).setSelection(1);
		AppHost.settle(300);
		((Spinner) phone.findViewById(R.id.sort_spinner)).setSelection(3);
		AppHost.settle(1000);
		assertEquals(List.of(3, 2, 1), List.of(sales(list).get(0).id, sales(list).get(1).id, sales(list).get(2).id));
		// mLoadHelper is private, so reflection reads its isLoading flag. It must be false,
		// because a distance sort that sent nothing must not leave paging marked busy and block
		// later pages.
		java.lang.reflect.Field paging = SearchResultActivity.class.getDeclaredField("mLoadHelper");
		paging.setAccessible(true);
		assertFalse(((com.garlavia.mrsmart.util.LoadMoreHelper) paging.get(phone)).isLoading);

		// Position 3 is sales index 2 and position 1 is index 0, one header row above them.
		// key_recent_phones records them in click order joined by "_", while the recent screen
		// opened from drawer item 1 lists the latest visit first.
		String viewed = sales(list).get(2).id + "_" + sales(list).get(0).id;
		list.performItemClick(null, 3, 0);
		AppHost.follow(phone);
		list.performItemClick(null, 1, 0);
		AppHost.follow(phone);
		PreferenceHelper prefs = new PreferenceHelper(phone);
		assertTrue(AppHost.waitFor(() -> prefs.getString("key_recent_phones", "").equals(viewed)));
		((StickyListHeadersListView) main.findViewById(R.id.left_drawer)).getWrappedList().performItemClick(null, 1, 0);
		Activity recent = AppHost.follow(main);
		ListView recentList = (ListView) recent.findViewById(R.id.result_list);
		assertTrue(AppHost.waitFor(() -> sales(recentList).size() == 2));
		assertEquals(List.of(sales(list).get(0).id, sales(list).get(2).id), List.of(sales(recentList).get(0).id, sales(recentList).get(1).id));
		// A pull on the recently viewed list does not leave it refreshing.
		pull(recentList);
		assertFalse(((PullToRefreshLayout) recentList.getParent()).isRefreshing());
	}

	private Activity startMain() throws Exception {
		// AppHost.launch starts the entry activity, and follow moves to the activity that one
		// started next, which the tests use as the main screen.
		return AppHost.follow(AppHost.launch());
	}

	private static void tab(Activity main, String title) throws Exception {
		// Finds the tab by its visible text among the sliding tab strip's touchable views and
		// clicks every match.
		for (View v : main.findViewById(R.id.sliding_tabs).getTouchables())
			if (v instanceof TextView && title.equals(((TextView) v).getText().toString()))
				v.performClick();
		AppHost.waitFor(() -> true);
	}

	private static void pull(View list) {
		View layout = (View) list.getParent();
		// A synthetic downward drag on the list's parent. It goes down at y = 50, moves every 30
		// px from 60 to 630, and lifts at 650. Event times grow with y, so the layout sees one
		// continuous pull of 600 px.
		long t = SystemClock.uptimeMillis();
		layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 50, 0));
		for (int y = 60; y <= 650; y += 30)
			layout.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
		layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 700, MotionEvent.ACTION_UP, 100, 650, 0));
	}

	/** Opens the price date picker, scrolled to its first or last month, and picks the day. */
	private static void pickDate(Activity phone, LocalDate day, boolean lastMonth) {
		// idleFor(100 ms) lets the dialog lay out its calendar before the picker is searched for,
		// and again after scrolling so the month views exist. setSelection(0) jumps to the first
		// month and count - 1 to the last.
		phone.findViewById(R.id.price_date).performClick();
		View dialog = ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		CalendarPickerView picker = (CalendarPickerView) first(dialog, v -> v instanceof CalendarPickerView);
		picker.setSelection(lastMonth ? picker.getAdapter().getCount() - 1 : 0);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		// The month title is found by formatting the day as "MMMM yyyy" with SimpleDateFormat in
		// the default locale and matching it among the MonthView texts.
		String month = new SimpleDateFormat("MMMM yyyy").format(java.sql.Date.valueOf(day));
		View monthView = first(dialog, v -> v.getClass().getSimpleName().equals("MonthView") && AppHost.texts(v).contains(month));
		// isCurrentMonth skips the leading and trailing days of neighbouring months, whose numbers
		// can repeat in the same grid, such as a 30 shown before the 1st.
		first(monthView, v -> v instanceof CalendarCellView && ((CalendarCellView) v).isCurrentMonth()
				&& ((CalendarCellView) v).getDayOfMonthTextView().getText().toString().equals("" + day.getDayOfMonth())).performClick();
		assertEquals(day.toString(), text(phone, R.id.price_date));
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** A pull while the network is gone stops spinning when its request fails. */
	private static void offlinePull(View list) throws Exception {
		// The pull starts while AppHost.offline is in effect, and the wait for the spinner to stop
		// stays inside that block, so the request fails before the network returns.
		PullToRefreshLayout ptr = (PullToRefreshLayout) list.getParent();
		AppHost.offline(() -> {
			pull(list);
			assertTrue(ptr.isRefreshing());
			assertTrue(AppHost.waitFor(() -> !ptr.isRefreshing()));
		});
	}

	private static List<String> prices(Activity a) {
		List<String> out = new ArrayList<>();
		// Only visible rows are counted, so an operator that is filtered out is missing from the
		// list rather than present as an empty string.
		for (int id : new int[] {R.id.skt_price, R.id.kt_price, R.id.lgt_price})
			if (a.findViewById(id).getVisibility() == View.VISIBLE)
				out.add(text(a, id));
		return out;
	}

	private static View first(View v, Predicate<View> wanted) {
		// Depth-first search, each view before its children, returning the first match or null.
		// Callers dereference the result, so a view that is not found fails with a
		// NullPointerException.
		if (wanted.test(v))
			return v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View found = first(((ViewGroup) v).getChildAt(i), wanted);
				if (found != null)
					return found;
			}
		return null;
	}

	private static void suggests(AutoCompleteTextView field, String typed, String... expected) throws Exception {
		// Suggestions come from PhoneContainer, so all six phones must be loaded before typing.
		// The poll rebuilds shown each time and its result is ignored; the assertion after it
		// reports the last list seen on failure.
		assertTrue(AppHost.waitFor(() -> PhoneContainer.getInstance().getPhoneList().size() == 6));
		field.setText(typed);
		List<String> shown = new ArrayList<>();
		AppHost.waitFor(() -> {
			shown.clear();
			for (int i = 0; i < field.getAdapter().getCount(); i++)
				shown.add((String) field.getAdapter().getItem(i));
			return shown.equals(List.of(expected));
		});
		assertEquals(List.of(expected), shown);
	}

	private static List<String> names(String json) {
		List<String> out = new ArrayList<>();
		// Returns every "name" string value in the order found; a value holding an escaped quote
		// is cut at that quote.
		Matcher m = Pattern.compile("\"name\":\"([^\"]+)\"").matcher(json);
		while (m.find())
			out.add(m.group(1));
		return out;
	}

	private static int phoneId(String name) {
		// The name goes into the pattern unescaped and must directly follow its id in the JSON;
		// the result is -1 when no phone matches.
		Matcher m = Pattern.compile("\"id\":(\\d+),\"name\":\"" + name + "\"").matcher(AppHost.api("/phones", null));
		return m.find() ? Integer.parseInt(m.group(1)) : -1;
	}

	private static String signUp() throws Exception {
		// A base-36 nanoTime suffix makes each sign-up email new. replaceAll keeps only the hex
		// accesskey, and if the reply has none it returns the whole reply unchanged.
		String name = "b" + Long.toString(System.nanoTime(), 36);
		String answer = AppHost.api("/regusers/signup", "email=" + name + "@browse.example&name=" + name + "&password=pw123456&id=-1");
		String key = answer.replaceAll(".*\"accesskey\":\"([0-9a-f]+)\".*", "$1");
		SessionHelper.getInstance().saveAccessTokenToPref(key);
		SessionHelper.getInstance().saveUserNameToPref(name);
		return key;
	}

	private static List<Sales> sales(ListView list) {
		List<Sales> out = new ArrayList<>();
		// Header rows are skipped, so index 0 is the first sale. With no adapter yet the list is
		// empty, which lets waitFor poll before the first load.
		if (list.getAdapter() != null)
			for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount(); i++)
				out.add((Sales) list.getAdapter().getItem(i));
		return out;
	}

	private static Set<Integer> ids(ListView list) {
		// A set, so comparisons ignore row order and duplicate sales.
		Set<Integer> out = new HashSet<>();
		for (Sales s : sales(list))
			out.add(s.id);
		return out;
	}
}
