/*
 * Screen for picking a phone, either by typing a name or tag into an autocomplete field or by
 * tapping a grid of popular phones. onCreate sends two requests. The phone-list response fills
 * PhoneContainer and rebuilds the autocomplete. The rank response fills the grid's shared list and
 * map in place. The mSearchFrom extra decides what a pick does: add-condition mode stores the
 * phone in PhoneContainer and returns RESULT_OK, and search-phone mode opens SearchResultActivity.
 * Typing hides the grid, and Localytics and Google Analytics sessions follow the activity
 * lifecycle.
 */
package com.garlavia.mrsmart;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.android.volley.Response;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.gson.Gson;
import com.localytics.android.LocalyticsSession;
import com.garlavia.mrsmart.adapter.PopularGridAdapter;
import com.garlavia.mrsmart.adapter.SearchResultAdapter;
import com.garlavia.mrsmart.bean.ApiPhones;
import com.garlavia.mrsmart.bean.ApiRank;
import com.garlavia.mrsmart.bean.Phone;
import com.garlavia.mrsmart.bean.Rank;
import com.garlavia.mrsmart.bean.Tag;
import com.garlavia.mrsmart.model.PhoneContainer;
import com.garlavia.mrsmart.util.ApiConst;
import com.garlavia.mrsmart.util.ApiHelper;
import com.garlavia.mrsmart.util.Const;
import com.garlavia.mrsmart.util.IMEUtils;
import com.garlavia.mrsmart.util.InitialSearch;

import java.util.ArrayList;
import java.util.HashMap;

public class SearchActivity extends Activity {

	/**
	 * Values passed in the KEY_SEARCH_FROM extra. With any other value, an autocomplete pick only
	 * finishes the screen and a grid pick does nothing.
	 */
	public static int SEARCH_FROM_ADD_CONDITION = 100;
	public static int SEARCH_FROM_SEARCH_PHONE = 101;

	private SearchResultAdapter mSearchResultAdapter = null;
	private AutoCompleteTextView mEtSearch = null;
	/**
	 * Maps every name and tag offered as a suggestion back to its phone, and is rebuilt on each
	 * setupSearchList call.
	 */
	private HashMap<String, Phone> phoneMap = null;
	int mSearchFrom = SEARCH_FROM_SEARCH_PHONE;
	private ArrayList<String> mSearchedList;
	/**
	 * Today's ranks in grid order. The grid adapter holds this same list, so the rank listener
	 * clears and refills it rather than assigning a new one.
	 */
	private ArrayList<Rank> mPopularPhoneList;
	/**
	 * Yesterday's ranks keyed by searched_phone_id. The map is shared with the grid adapter in the
	 * same way as the list above.
	 */
	private HashMap<Integer, Rank> mYesterdayRank;
	private LinearLayout gridContainer;
	private PopularGridAdapter mPopularAdapter;
	private GridView mPopularGridView;
	private ImageView btnDeleteSearch;
	private LocalyticsSession localyticsSession;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);

		// A missing extra falls back to search-phone mode.
		mSearchFrom = getIntent().getIntExtra(Const.KEY_SEARCH_FROM, SEARCH_FROM_SEARCH_PHONE);
		
		// Assigns gridContainer and the list and map that the text watcher and the rank listener
		// use later.
		setupPopularGrid();
		// The phone-list response calls setupSearchList again. Until it arrives, the
		// setupSearchList call below uses whatever PhoneContainer already holds.
		getPhoneList();
		requestPhoneRank();
		setupSearchList();

		// Localytics Instance
		localyticsSession = new LocalyticsSession(getApplicationContext());
		localyticsSession.open(); // open the session
		localyticsSession.upload(); // upload any data
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Localytics code
		localyticsSession.open();
	}

	@Override
	protected void onPause() {
		// The Localytics session is closed and uploaded on each pause and reopened in onResume.
		localyticsSession.close();
		localyticsSession.upload();
		super.onPause();
	}

	@Override
	protected void onStart() {
		super.onStart();
		EasyTracker.getInstance(this).activityStart(this); // GoogleAnalytics
	}

	@Override
	protected void onStop() {
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this); // GoogleAnalytics
	}

	/**
	 * Fetches the phone list and appends it to the shared PhoneContainer. It then rebuilds the
	 * autocomplete so the new names and tags become suggestions.
	 */
	private void getPhoneList() {
		ApiHelper.getRequestBase(ApiConst.API_GET_PHONES, null, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				Gson gson = new Gson();
				ApiPhones apiPhones = gson.fromJson(response, ApiPhones.class);
				PhoneContainer.getInstance().addPhoneList(apiPhones.phonelist);
				setupSearchList();
			}
		}, null);
	}

	/**
	 * Rebuilds the suggestion source from PhoneContainer: each phone contributes its name and
	 * every tag, and each of those strings maps back to that phone. Each call replaces the map,
	 * list and adapter, and sets the field's listeners again.
	 */
	private void setupSearchList() {
		phoneMap = new HashMap<>();
		mSearchedList = new ArrayList<>();

		InitialSearch.setInitialSound(getResources().getString(R.string.initial_sount));
		mSearchResultAdapter = new SearchResultAdapter(SearchActivity.this, R.layout.search_result_item, mSearchedList);
		ArrayList<String> phoneList = new ArrayList<>();
		for (Phone p : PhoneContainer.getInstance().getPhoneList()) {
			phoneList.add(p.name);
			phoneMap.put(p.name, p);
			for (Tag tag : p.taglist) {
				phoneList.add(tag.tag);
				// A tag shared by two phones maps to the phone seen last. For example, tag x on
				// phone A and then on phone B gives phoneList [A, x, B, x] and phoneMap x to B.
				phoneMap.put(tag.tag, p);
			}
		}
		mSearchResultAdapter.setPhoneNames(phoneList);

		btnDeleteSearch = (ImageView) findViewById(R.id.delete_search_btn);

		mEtSearch = (AutoCompleteTextView) findViewById(R.id.et_search);
		mEtSearch.setAdapter(mSearchResultAdapter);
		// Places the suggestion drop-down 20 pixels below the field.
		mEtSearch.setDropDownVerticalOffset(20);
		mEtSearch.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The picked suggestion is a name or a tag string, and phoneMap resolves it to its
				// phone.
				String name = (String) parent.getItemAtPosition(position);
				Phone p = phoneMap.get(name);
				if (mSearchFrom == SEARCH_FROM_ADD_CONDITION) {
					PhoneContainer.getInstance().setSelectedPhone(p); // =>update
																		// selectedPhone
																		// info
																		// to
																		// phoneContainer
					setResult(RESULT_OK); // => make ResultCode.RESULT_OK
				} else if (mSearchFrom == SEARCH_FROM_SEARCH_PHONE) { // from
																		// searchPhone

					Intent intent = new Intent(SearchActivity.this, SearchResultActivity.class);
					// This path passes both id and name, while the grid passes only the id.
					intent.putExtra(Const.KEY_PHONE_ID, p.id);
					intent.putExtra(Const.KEY_PHONE_NAME, p.name);
					startActivity(intent);
				}

				// Both modes close the search screen after a suggestion is picked.
				finish();
			}
		});
		mEtSearch.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Any text hides the popular grid and shows the clear button. Empty text only
				// hides the clear button, so the grid stays hidden once typing has started.
				if (!TextUtils.isEmpty(s)) {
					gridContainer.setVisibility(View.GONE);
					btnDeleteSearch.setVisibility(View.VISIBLE);
				} else {
					btnDeleteSearch.setVisibility(View.GONE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		btnDeleteSearch.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clearing the text fires onTextChanged with empty text, which hides this button
				// again.
				mEtSearch.setText("");
			}
		});

		IMEUtils.showSoftKey(this, mEtSearch);
	}

	private void setupPopularGrid() {
		gridContainer = (LinearLayout) findViewById(R.id.search_grid_container);
		mPopularGridView = (GridView) findViewById(R.id.grid_popular_phone);
		mYesterdayRank = new HashMap<>();
		mPopularPhoneList = new ArrayList<>();
		// The adapter gets the same list and map instances that the rank listener later fills, so
		// notifyDataSetChanged is enough to redraw the grid.
		mPopularAdapter = new PopularGridAdapter(this, R.layout.popular_grid_item, mPopularPhoneList, mYesterdayRank);
		mPopularGridView.setAdapter(mPopularAdapter);

		mPopularGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// position indexes mPopularPhoneList directly, in the order the rank listener
				// added the items.
				Rank p = mPopularPhoneList.get(position);

				if (mSearchFrom == SEARCH_FROM_ADD_CONDITION) {
					// The selected phone carries only the name and id taken from the rank.
					Phone phone = new Phone();
					phone.name = p.name;
					phone.id = p.searched_phone_id;
					PhoneContainer.getInstance().setSelectedPhone(phone);
					setResult(RESULT_OK);
					finish();
				} else if (mSearchFrom == SEARCH_FROM_SEARCH_PHONE) {
					Intent intent = new Intent(SearchActivity.this, SearchResultActivity.class);
					intent.putExtra(Const.KEY_PHONE_ID, p.searched_phone_id);
					startActivity(intent);
				}
			}
		});
	}

	/**
	 * Parses both rank lists and stamps each rank with its 0-based position. It indexes
	 * yesterday's ranks by phone id, replaces today's list in place, then redraws and fades in the
	 * grid.
	 */
	private Response.Listener<String> getRankListener = new Response.Listener<String>() {

		@Override
		public void onResponse(String response) {
			Gson gson = new Gson();
			ApiRank apiRank = gson.fromJson(response, ApiRank.class);

			for (int i = 0; i < apiRank.yesterday_searchrank.size(); i++) {
				Rank yesterdayRank = apiRank.yesterday_searchrank.get(i);
				yesterdayRank.index = i;
			}

			// The map is never cleared, so a repeated response overwrites ranks by phone id and
			// keeps ids that are no longer present.
			for (Rank rank : apiRank.yesterday_searchrank) {
				mYesterdayRank.put(rank.searched_phone_id, rank);
			}

			mPopularPhoneList.clear();
			for (int i = 0; i < apiRank.today_searchrank.size(); i++) {
				Rank original = apiRank.today_searchrank.get(i);
				// Example: today's list [a, b, c] gets index 0, 1 and 2 in that order.
				original.index = i;
				mPopularPhoneList.add(original);
			}
			mPopularAdapter.notifyDataSetChanged();
			// Fades from transparent to opaque over 300 ms.
			Animation fadein = new AlphaAnimation(0, 1);
			fadein.setDuration(300);
			// The grid stays hidden while a search is typed.
			if (TextUtils.isEmpty(mEtSearch.getText())) {
				gridContainer.setVisibility(View.VISIBLE);
				gridContainer.startAnimation(fadein);
			}
		}
	};

	private void requestPhoneRank() {
		ApiHelper.getRequestBase(ApiConst.API_GET_RANK, null, getRankListener, null);
	}
}
