/*
 * Lists recommended phone sales as an expandable list, with phones as groups and their sales as
 * children, under a header of ad pages that rotate on their own. onCreateView runs first and
 * creates the list, the pull-to-refresh layout and the header; onActivityCreated then attaches the
 * adapter and starts the ad request and the first sales request. Sales arrive in pages keyed by an
 * anchor: a full load replaces both lists, while scrolling near the end appends the page after
 * currentAnchor. The response and error listeners share the bRefresh and isLoadingMore flags to
 * stop the refresh spinner and to allow paging again.
 */
package com.garlavia.mrsmart.fragment;

import android.content.Intent;
import android.graphics.PointF;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.garlavia.mrsmart.LoginActivity;
import com.garlavia.mrsmart.MainTabActivity;
import com.garlavia.mrsmart.PhoneDetailActivity;
import com.garlavia.mrsmart.R;
import com.garlavia.mrsmart.adapter.HeaderPagerAdapter;
import com.garlavia.mrsmart.adapter.RecommandPhoneListAdapter;
import com.garlavia.mrsmart.base.BaseFragment;
import com.garlavia.mrsmart.bean.Ad;
import com.garlavia.mrsmart.bean.ApiAd;
import com.garlavia.mrsmart.bean.ApiRecommendedSales;
import com.garlavia.mrsmart.bean.RecommendedSale;
import com.garlavia.mrsmart.bean.Sales;
import com.garlavia.mrsmart.model.ConditionContainer;
import com.garlavia.mrsmart.model.SessionHelper;
import com.garlavia.mrsmart.util.Alarm;
import com.garlavia.mrsmart.util.ApiConst;
import com.garlavia.mrsmart.util.ApiHelper;
import com.garlavia.mrsmart.util.Const;
import com.garlavia.mrsmart.util.OnAlarmListener;
import com.garlavia.mrsmart.widget.SmoothScrollViewPager;
import com.localytics.android.LogHelper;

import java.util.ArrayList;

import uk.co.senab.actionbarpulltorefresh.extras.actionbarsherlock.PullToRefreshLayout;
import uk.co.senab.actionbarpulltorefresh.library.ActionBarPullToRefresh;
import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

public class RecommendFragment extends BaseFragment implements
OnRefreshListener {

	private ExpandableListView mListView;
	private PullToRefreshLayout mPullToRefreshLayout;
	private ArrayList<Ad> mAds = null;
	private HeaderPagerAdapter mHeaderAdapter;
	private RecommandPhoneListAdapter mAdapter;

	/**
	 * Kept in step with mChildList: entry i of mChildList holds the sales of group i here. The
	 * adapter and the click handlers index both lists by the same position, so the two must always
	 * be cleared and filled together.
	 */
	private ArrayList<RecommendedSale> mGroupList = null;
	private ArrayList<ArrayList<Sales>> mChildList = null;
	private static RecommendFragment instance;
	private SmoothScrollViewPager headerPager;
	/**
	 * True only from the start of a pull-to-refresh until its response or error arrives, so only
	 * refreshes call setRefreshComplete.
	 */
	private boolean bRefresh = false;
	private Alarm mPagerAlarm = new Alarm();
	/**
	 * Ad page that the rotation advances from. The alarm keeps it in 0..2, and swipes overwrite
	 * it.
	 */
	private int mCurrentHeaderPage = 0;
	/**
	 * Anchor of the last phone in the newest page. It stays null until a page with at least one
	 * phone arrives, and while it is null no next page is requested.
	 */
	private String currentAnchor;
	/**
	 * The server's morephone flag from the last reply. When it is false, paging stops until a
	 * pull-to-refresh sets it back to true.
	 */
	private boolean moreSales = true;
	// Set while a next page is on its way, so a second stop does not ask for the same page.
	private boolean isLoadingMore = false;


	protected String mParamsAnchor;
	private int mParamsDirection = -1;
	/**
	 * Paging starts when the last visible position is at least getCount minus this value. With 50
	 * rows, for example, stopping with position 30 or later visible asks for more.
	 */
	private int visibleThreshold = 20;

	/**
	 * Each call creates a new fragment.
	 */
	public static RecommendFragment newInstance() {
		instance = new RecommendFragment();
		return instance;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		mGroupList = new ArrayList<RecommendedSale>();
		mChildList = new ArrayList<ArrayList<Sales>>();
		mAdapter = new RecommandPhoneListAdapter(getActivity(), mGroupList, mChildList);
		// onCreateView has already run by this point, so mListView is set.
		mListView.setAdapter(mAdapter);
		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {		
				// The paging check runs only when scrolling stops after a page that carried an
				// anchor. Every other case, including an idle stop before any anchor exists, turns
				// on the adapter's animation.
				if(scrollState == SCROLL_STATE_IDLE && currentAnchor != null){
					if(moreSales && !isLoadingMore && mListView.getLastVisiblePosition()>=mListView.getCount() - visibleThreshold){
						mParamsDirection = 0;
						mParamsAnchor = currentAnchor;
						isLoadingMore = true;
						ApiHelper.getRequestBase(ApiConst.API_GET_RECOMMANDED_SALES, ApiHelper.buildRecommendSalesParams(mParamsDirection, mParamsAnchor), getMoreRecommendedSalesListner, salesErrorListener);
					}
				}else{
					mAdapter.setAnimate(true);
				}
			}
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
			}
		});
		// Both requests start only after the lists and adapters exist, because their listeners
		// write into them.
		getAdsFromServer();
		getRecommendListFromServer();

		super.onActivityCreated(savedInstanceState);
	}

	/**
	 * Handles a full first-page load, either the initial one or a pull-to-refresh. It replaces
	 * both lists instead of appending and moves currentAnchor to the last phone. If the fragment
	 * is no longer active, the reply is dropped.
	 */
	Response.Listener<String> getRecommendedSalesListner  = new Response.Listener<String>() {

		@Override
		public void onResponse(String response) {
			if (isActivityActivated && getActivity()!=null){
				((MainTabActivity)getActivity()).onSalesLoadComplete(MainTabActivity.TAB_IDX_RECOMMEND);

				Gson gson = new Gson();
				ApiRecommendedSales apiSales = gson.fromJson(response,ApiRecommendedSales.class);
				// moreSales is read even when phonelist is null, so a reply without a list can
				// still stop paging.
				if(apiSales != null) moreSales = apiSales.morephone;
				if(apiSales != null && apiSales.phonelist != null){
					if(apiSales.phonelist.size() > 0){
						// A page with no phones leaves the previous anchor unchanged.
						currentAnchor = apiSales.phonelist.get(apiSales.phonelist.size()-1).anchor;
					}
					mGroupList.clear();
					mChildList.clear();
					mGroupList.addAll(apiSales.phonelist);
					for(RecommendedSale rs : apiSales.phonelist){
						// Each group's sales are copied into a new list, so the child list does
						// not share the list held by the bean.
						mChildList.add(new ArrayList<Sales>(rs.salelist));
					}
					mAdapter.notifyDataSetChanged();
				}

				if (bRefresh) {
					bRefresh = false;
					mPullToRefreshLayout.setRefreshComplete();
				}
			}
		}
	};

	/**
	 * Handles a next-page reply. It clears isLoadingMore first, even if the fragment is gone, and
	 * then appends the page, so the new groups take the next indices in both lists.
	 */
	Response.Listener<String> getMoreRecommendedSalesListner  = new Response.Listener<String>() {

		@Override
		public void onResponse(String response) {
			isLoadingMore = false;
			if (isActivityActivated && getActivity()!=null){
				((MainTabActivity)getActivity()).onSalesLoadComplete(MainTabActivity.TAB_IDX_RECOMMEND);

				Gson gson = new Gson();
				ApiRecommendedSales apiSales = gson.fromJson(response,ApiRecommendedSales.class);
				if(apiSales != null) moreSales = apiSales.morephone;
				if(apiSales != null && apiSales.phonelist != null){
					if(apiSales.phonelist.size() > 0){
						currentAnchor = apiSales.phonelist.get(apiSales.phonelist.size()-1).anchor;
					}
					mGroupList.addAll(apiSales.phonelist);
					for(RecommendedSale rs : apiSales.phonelist){
						mChildList.add(new ArrayList<Sales>(rs.salelist));
					}
					mAdapter.notifyDataSetChanged();

					if (bRefresh) {
						bRefresh = false;
						mPullToRefreshLayout.setRefreshComplete();
					}
				}
			}
		}
	};

	/**
	 * A failed load lets paging try again and ends the spinner of a pull-to-refresh.
	 */
	Response.ErrorListener salesErrorListener = new Response.ErrorListener() {

		@Override
		public void onErrorResponse(VolleyError error) {
			isLoadingMore = false;
			if (bRefresh) {
				bRefresh = false;
				mPullToRefreshLayout.setRefreshComplete();
			}
		}
	};

	private void getRecommendListFromServer() {
		// No paging params and no error listener are passed, so a failed first load changes none
		// of this fragment's state and currentAnchor stays null.
		ApiHelper.getRequestBase(ApiConst.API_GET_RECOMMANDED_SALES, null, getRecommendedSalesListner,null);

	}	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.recommend_fragment, container,false);
		mPullToRefreshLayout = (PullToRefreshLayout) v.findViewById(R.id.ptr_layout);
		// A pull gesture on any child view calls this fragment's onRefreshStarted.
		ActionBarPullToRefresh.from(getActivity()).allChildrenArePullable().listener(this).setup(mPullToRefreshLayout);

		mListView = (ExpandableListView) v.findViewById(R.id.recommend_list);

		mAds = new ArrayList<Ad>();

		// The header is inflated against mListView without being attached, so it gets list layout
		// params; addHeaderView attaches it further down.
		View header = inflater.inflate(R.layout.recommend_list_header,mListView, false);

		headerPager = (SmoothScrollViewPager) header.findViewById(R.id.header_pager);
		mHeaderAdapter = new HeaderPagerAdapter(getActivity(), mAds);
		headerPager.setAdapter(mHeaderAdapter);
		headerPager.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				PointF downP = new PointF();
				PointF curP = new PointF();

				int act = event.getAction();
				if ( act == MotionEvent.ACTION_DOWN || act == MotionEvent.ACTION_MOVE || act == MotionEvent.ACTION_UP) {
					// keep the parent list from intercepting the pager's swipes
					((ViewGroup) v).requestDisallowInterceptTouchEvent(true);
					if(downP.x == curP.x && downP.y == curP.y){

					}
				}
				// Returning false leaves the event to the pager's own swipe handling.
				return false;
			}
		});



		final ImageView page1 = (ImageView)header.findViewById(R.id.page_1);

		final  ImageView page2 = (ImageView)header.findViewById(R.id.page_2);

		final  ImageView page3 = (ImageView)header.findViewById(R.id.page_3);

		headerPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener(){


			@Override
			public void onPageScrollStateChanged(int state) {
			}

			@Override
			public void onPageScrolled(int position , float positionOffset, int positionOffsetPixels) {
				// Each scroll callback restarts the 10-second countdown from the current position,
				// so auto-advance happens only after ten seconds without movement.
				cancelHeaderPagerAlarm();
				mCurrentHeaderPage = position;
				setHeaderPagerAlarm();
			}

			@Override
			public void onPageSelected(int position) {

				// There are only three indicator dots. A page index above 2 matches no case and
				// leaves the dots as they were.
				switch(position){

					case 0 :

						page1.setImageResource(R.drawable.page_p);

						page2.setImageResource(R.drawable.page_n);

						page3.setImageResource(R.drawable.page_n);

						break;

					case 1:

						page1.setImageResource(R.drawable.page_n);

						page2.setImageResource(R.drawable.page_p);

						page3.setImageResource(R.drawable.page_n);

						break;

					case 2:

						page1.setImageResource(R.drawable.page_n);

						page2.setImageResource(R.drawable.page_n);

						page3.setImageResource(R.drawable.page_p);

						break;

				}

			}

		});



		// The header is added as non-selectable. The long-click handler below reacts only to child
		// rows, so a long press on the header returns false.
		mListView.addHeaderView(header, null, false);
		mListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
				// groupPosition and childPosition index the two lists directly, in the same order
				// the adapter shows them.
				Sales sales = mChildList.get(groupPosition).get(childPosition);
				RecommendedSale group = mGroupList.get(groupPosition);

				Intent intent = new Intent(getActivity(),PhoneDetailActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra(Const.KEY_ID, sales.id);
				intent.putExtra(Const.KEY_PHONE_ID,group.phone_id);
				intent.putExtra(Const.KEY_HIDDEN_PRICE,sales.hidden_price);
				intent.putExtra(Const.KEY_EXPIRED,sales.expired);

				startActivity(intent);
				getActivity().overridePendingTransition(R.anim.open_next, R.anim.close_main);
				return true;
			}
		});

		mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener(){
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				boolean responded = false;
				// Only child rows (sales) react. Long presses on group rows or the header return
				// false, so normal handling continues.
				if (ExpandableListView.getPackedPositionType(id) == ExpandableListView.PACKED_POSITION_TYPE_CHILD) {
					// A user who is not logged in is sent to the login screen, and the press is
					// consumed without adding the sale.
					if (SessionHelper.getInstance().isLoggedIn()==false){
						Toast.makeText(getActivity(), getResources().getString(R.string.login_needed), Toast.LENGTH_LONG).show();

						Intent logginIntent = new Intent(getSherlockActivity(),LoginActivity.class);
						startActivity(logginIntent);
						responded = true;
					}else {
						int groupPos = ExpandableListView.getPackedPositionGroup(id);
						int childPos = ExpandableListView.getPackedPositionChild(id);

						Sales item = mChildList.get(groupPos).get(childPos);
						// For a logged-in user, a new condition is built from the pressed sale and
						// its phone_id.
						ConditionContainer.getInstance().addNewConditionFromSales(getActivity(), item,item.phone_id);

						responded = true;
					}
				}

				return responded;
			}			
		});

		setHeaderPagerAlarm();

		return v;
	}

	// advances the header pager every 10 seconds, wrapping after the third page
	private void setHeaderPagerAlarm() {
		// Each call registers a new listener on the shared Alarm, and onAlarm calls this method
		// again, so the rotation keeps going until cancelAlarm is called.
		mPagerAlarm.setAlarm(10000);
		mPagerAlarm.setOnAlarmListener(new OnAlarmListener() {

			@Override
			public void onAlarm(Alarm alarm) {
				mCurrentHeaderPage++;
				if(mCurrentHeaderPage > 2) mCurrentHeaderPage = 0;
				headerPager.setCurrentItem(mCurrentHeaderPage);
				setHeaderPagerAlarm();
			}
		});		
	}

	private void cancelHeaderPagerAlarm() {
		if(mPagerAlarm != null){
			mPagerAlarm.cancelAlarm();
		}
	}

	@Override
	public void onDestroyView() {
		// onCreateView arms the rotation again for a new view.
		cancelHeaderPagerAlarm();
		super.onDestroyView();
	}

	@Override
	public void onRefreshStarted(View view) {
		// Setting moreSales allows paging again. bRefresh tells the full-load listener or the
		// error listener to stop the spinner.
		moreSales = true;
		bRefresh = true;
		ApiHelper.getRequestBase(ApiConst.API_GET_RECOMMANDED_SALES, null, getRecommendedSalesListner, salesErrorListener);

	}

	private void getAdsFromServer() {
		ApiHelper.getRequest(ApiConst.API_GET_ADS, null,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						Gson gson = new Gson();
						ApiAd apiAd = gson.fromJson(response, ApiAd.class);
						// The ad list is cleared before the null check, so a reply that parses to
						// null or has no adlist leaves the pager with no pages.
						mAds.clear();
						if(apiAd != null && apiAd.adlist != null)mAds.addAll(apiAd.adlist);
						mHeaderAdapter.notifyDataSetChanged();
					}
				});
	}

	@Override
	public String tagScreen() {
		return LogHelper.Screen.TAB_RECOMMEND_SALES;
	}

}
