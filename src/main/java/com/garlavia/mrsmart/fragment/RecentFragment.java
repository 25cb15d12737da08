/*
 * Shows a pull-to-refresh list of phone sales with a collapsible header of search conditions, and
 * keeps a Google Play services location fix for sorting by distance. onCreateView builds the list
 * header and wires the controls. onActivityCreated then creates the adapter, sends the first sales
 * request and starts the location client. Every request goes through builderSalesParams, which
 * packs the mParams* fields, the paging anchor and the last coordinates. getSalesListner replaces
 * the rows and getMoreSalesListner appends a page, and both keep the shared LoadMoreHelper's
 * loading flag, more flag and anchor in step. Operator toggles and the sort spinner reload at
 * once, while the type, rate, use-by-date and installment conditions wait for the confirm button.
 */
package com.garlavia.mrsmart.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.ScaleAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.location.LocationClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.gson.Gson;
import com.garlavia.mrsmart.LoginActivity;
import com.garlavia.mrsmart.MainTabActivity;
import com.garlavia.mrsmart.PhoneDetailActivity;
import com.garlavia.mrsmart.R;
import com.garlavia.mrsmart.adapter.PhoneListAdapter;
import com.garlavia.mrsmart.adapter.SpinnerAdapter;
import com.garlavia.mrsmart.anim.ExpandAnim;
import com.garlavia.mrsmart.anim.ExpandAnimUtils;
import com.garlavia.mrsmart.base.BaseFragment;
import com.garlavia.mrsmart.bean.ApiSales;
import com.garlavia.mrsmart.bean.Sales;
import com.garlavia.mrsmart.model.ConditionContainer;
import com.garlavia.mrsmart.model.SessionHelper;
import com.garlavia.mrsmart.preference.PreferenceHelper;
import com.garlavia.mrsmart.util.ApiConst;
import com.garlavia.mrsmart.util.ApiHelper;
import com.garlavia.mrsmart.util.Const;
import com.garlavia.mrsmart.util.IMEUtils;
import com.garlavia.mrsmart.util.LoadMoreHelper;
import com.garlavia.mrsmart.widget.ToolTip;
import com.garlavia.mrsmart.widget.ToolTipRelativeLayout;
import com.garlavia.mrsmart.widget.ToolTipView;
import com.localytics.android.LogHelper;

import java.util.ArrayList;
import java.util.List;

import uk.co.senab.actionbarpulltorefresh.extras.actionbarsherlock.PullToRefreshLayout;
import uk.co.senab.actionbarpulltorefresh.library.ActionBarPullToRefresh;
import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

public class RecentFragment extends BaseFragment implements OnRefreshListener,
		GooglePlayServicesClient.ConnectionCallbacks,
		GooglePlayServicesClient.OnConnectionFailedListener, LocationListener {

	/**
	 * Request code handed to startResolutionForResult so the host activity can tell this
	 * resolution result apart from others.
	 */
	private final static int CONNECTION_FAILURE_RESOLUTION_REQUEST = 9000;
	/**
	 * Location update interval in milliseconds; requestLocation passes it to setInterval, so
	 * updates are asked for about every 5 s.
	 */
	private static final long UPDATE_INTERVAL = 5000;
	/**
	 * Fastest update rate in milliseconds; updates arriving sooner than 1 s apart are throttled by
	 * the location request.
	 */
	private static final long FASTEST_INTERVAL = 1000;

	private LocationClient mLocationClient;
	private LocationRequest mLocationRequest;
	/**
	 * Latest fix, from getLastLocation on connect or from onLocationChanged; it is null until one
	 * arrives.
	 */
	private Location mCurrentLocation;
	/**
	 * Coordinates sent with every sales request; they stay 0.0 until the first non-null fix is
	 * stored.
	 */
	private double mLat, mLng;

	/**
	 * Non-null only while the use-by-date tooltip is on screen; the click handler on tvUseByDate
	 * shows or removes the tooltip depending on this.
	 */
	private ToolTipView toolTipView;
    private ToolTipRelativeLayout tooltip ;
	

	private static final int MILLISECONDS_PER_SECOND = 1000;
	public static final int UPDATE_INTERVAL_IN_SECONDS = 5;
	private static final int FASTEST_INTERVAL_IN_SECONDS = 1;

	private View headerView;
	private TextView conditionSearch;
	private LinearLayout containerSearchMore;

	private TextView tvSKT, tvKT, tvLGT, tvMVNO;
	private TextView tvNew, tvMove, tvChange;
	private TextView tvUseByDate;
	private TextView tv3mon,tv6mon,tv12mon;
	private TextView tv40000, tv60000, tv80000;
	private Button btnCancel, btnConfirm;
	private EditText etInstallment;
	private Activity mActivity;
	private PreferenceHelper mHelper;
	
	private Spinner sortSpinner;

	/**
	 * True while the condition panel is open; the header toggle, cancel and confirm keep it in
	 * step with the collapse and expand calls.
	 */
	private boolean expended = false;
	/**
	 * Collapsed and expanded heights, in pixels, handed to the ExpandAnim pair built in
	 * setupHeaderView.
	 */
	private int fromHeight = 0;
	private int toHeight = 0;
	private ExpandAnim expand, fold;

	/**
	 * Operator toggle states; each click flips one and folds them into mParamsOpId before
	 * reloading.
	 */
	private boolean op_skt = false, op_kt = false, op_lgt = false,
			op_mvno = false;
	/**
	 * Operator filter sent to the API; -1 until an operator toggle is clicked.
	 */
	private int mParamsOpId;
	/**
	 * Marks that the running first-page request came from pull-to-refresh, so whichever listener
	 * finishes it also stops the refresh indicator.
	 */
	private boolean bRefresh = false;

	/**
	 * Contract-type toggle states; each click flips one and recombines all three into mParamsType
	 * through ApiHelper.buildType.
	 */
	private boolean type_new = false, type_move = false, type_change = false;
	private int mParamsType;
	/**
	 * Installment value from the edit text, set only on confirm with a digit string; -1 when
	 * unset.
	 */
	private int mParamsInstallment;
	private int mParamsRate;
	private int mParamsUseByDate;
	private int mParamsFilter;
	private int mParamsStoreId;

	/**
	 * Shared instance handed out by newInstance; it lives as long as the class is loaded.
	 */
	private static RecentFragment instance;
	private PullToRefreshLayout mPullToRefreshLayout;
	private ListView mListView;
	private PhoneListAdapter mAdapter;
	private ArrayList<Sales> mListData;
	/**
	 * Rows from the end of the list at which the next page is requested when scrolling stops.
	 */
	private int visibleThreshold = 20;

	private LoadMoreHelper mLoadHelper = null;
	
	/**
	 * True only while the client is connected and a non-null fix has been stored; the sort spinner
	 * checks it before asking for distance order.
	 */
	private boolean isConnected = false;

	/**
	 * Creates the fragment on the first call and returns that same object on every later call.
	 */
	public static RecentFragment newInstance() {
		if (null == instance) {
			instance = new RecentFragment();
		}
		return instance;
	}

	/**
	 * Called once the client has connected. It starts periodic updates only when mUpdatesRequested
	 * was set from preferences in onResume. It then takes the last known fix as the starting
	 * coordinates.
	 */
	@Override
	public void onConnected(Bundle bundle) {
		if (null != mLocationClient) {
			if (mUpdatesRequested) {
				mLocationClient.requestLocationUpdates(mLocationRequest, this);
			}
			
			isConnected = true;
			
			// getLastLocation can return null when the device has no fix yet; in that case
			// isConnected is dropped again, so a connection without a location does not turn on
			// distance sorting.
			mCurrentLocation = mLocationClient.getLastLocation();
			
			if(mCurrentLocation == null){
				isConnected = false;
			}else{
				mLat = mCurrentLocation.getLatitude();
				mLng = mCurrentLocation.getLongitude();
			}
						
		}

	}

	/**
	 * A non-null fix refreshes the coordinates used by the next request. A null one clears
	 * isConnected, and a later non-null one does not set it again.
	 */
	@Override
	public void onLocationChanged(Location location) {
		mCurrentLocation = location;
		
		if(mCurrentLocation == null){
			isConnected = false;
		}else{
			mLat = mCurrentLocation.getLatitude();
			mLng = mCurrentLocation.getLongitude();
		}
				
	}

	/**
	 * Losing the connection turns off distance sorting until onConnected runs again and finds a
	 * fix.
	 */
	@Override
	public void onDisconnected() {
		Toast.makeText(getSherlockActivity(), "Disconnected. Please re-connect.", Toast.LENGTH_SHORT).show();
		isConnected = false;
	}

	/**
	 * When Google Play services offers no resolution, nothing else happens here: the client stays
	 * unconnected and isConnected stays false.
	 */
	@Override
	public void onConnectionFailed(ConnectionResult connectionResult) {
		/*
		 * Google Play services can resolve some errors it detects. If the error
		 * has a resolution, try sending an Intent to start a Google Play
		 * services activity that can resolve error.
		 */
		if (connectionResult.hasResolution()) {
			try {
				// Start an Activity that tries to resolve the error
				connectionResult.startResolutionForResult(getSherlockActivity(),
						CONNECTION_FAILURE_RESOLUTION_REQUEST);
				/*
				 * Thrown if Google Play services canceled the original
				 * PendingIntent
				 */
			} catch (IntentSender.SendIntentException e) {
				// Log the error
				e.printStackTrace();
			}
		}
	}
	
	/*
	 * Create a new location client, using the enclosing class to handle callbacks.
	 */
	private void requestLocation() {
		// With Google Play services unavailable no client is made, so mLocationClient stays null,
		// onStart and onStop skip it, and distance sorting stays off.
		if (servicesConnected()) {
			// Reset before connecting, so updates are only requested if onResume later reads true
			// from preferences before onConnected fires.
			mUpdatesRequested = false;
			mLocationClient = new LocationClient(getSherlockActivity(),
					this, this);
			mLocationRequest = LocationRequest.create();
			/*
			 * Set the update interval
			 */
			mLocationRequest.setInterval(UPDATE_INTERVAL);

			// Use high accuracy
			mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

			// Set the interval ceiling to one second
			mLocationRequest.setFastestInterval(FASTEST_INTERVAL);

			// Connecting is asynchronous; the result arrives through onConnected or
			// onConnectionFailed on this fragment.
			mLocationClient.connect();
		}
	}

	
	@Override
	public void onStart() {
		super.onStart();
		// onStop disconnects the client, so it connects again here for a fresh location.
		if (null != mLocationClient) {
			mLocationClient.connect();
		}
	}

	/**
	 * Removes the update listener before disconnecting; the connected check skips both steps when
	 * the client was never made or never connected.
	 */
	@Override
	public void onStop() {

		// If the client is connected
		if (null != mLocationClient && mLocationClient.isConnected()) {
			/*
			 * Remove location updates for a listener. This fragment is
			 * the listener, so the argument is "this".
			 */
			mLocationClient.removeLocationUpdates(this);
			/*
			 * After disconnect() is called, the client is considered "dead".
			 */
			mLocationClient.disconnect();
		}
		super.onStop();
	}
	
	/**
	 * Decides in onConnected whether periodic updates are requested; it is filled from the
	 * KEY_UPDATES_ON preference in onResume.
	 */
	private boolean mUpdatesRequested;

	/**
	 * Needs mHelper, which onActivityCreated creates, so it depends on onActivityCreated having
	 * run first. The first run stores false under the key and leaves mUpdatesRequested unchanged.
	 */
	@Override
	public void onResume() {
		// Get any previous setting for location updates from the preferences
		if (mHelper.contains(PreferenceHelper.Key.KEY_UPDATES_ON)) {
			mUpdatesRequested = mHelper.getBoolean(
					PreferenceHelper.Key.KEY_UPDATES_ON, false);
		} else {
			mHelper.putBoolean(PreferenceHelper.Key.KEY_UPDATES_ON, false);
		}
		
		super.onResume();
		
	}
	
	/*
	 * Verify that Google Play services is available before making a request.
	 */
	private boolean servicesConnected() {

		// Check that Google Play services is available
		int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getSherlockActivity());

		// If Google Play services is available
		if (ConnectionResult.SUCCESS == resultCode) {
			// Log the status
			Log.d("Location Updates", "Google Play services is available.");
			// Continue
			return true;
		}
		// Any result other than SUCCESS, including a missing or outdated Google Play services,
		// makes requestLocation skip the client.
		return false;
	}


	/**
	 * Builds the view tree, then the header and listeners. The order of the setup calls matters:
	 * setupHeaderView adds the header before the filter, operator and condition setup look up
	 * views inside headerView.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.recent_fragment, container, false);
		mPullToRefreshLayout = (PullToRefreshLayout) v.findViewById(R.id.ptr_layout);
		ActionBarPullToRefresh.from(getActivity()).allChildrenArePullable()
				.listener(this).setup(mPullToRefreshLayout);
		mListView = (ListView) v.findViewById(R.id.rec_list);
        tooltip = (ToolTipRelativeLayout)v.findViewById(R.id.tooltip_layout);
		// Made here rather than in onActivityCreated, because the listeners wired below and the
		// first request both use it.
		mLoadHelper = new LoadMoreHelper();
		initProperties();
		setupHeaderView(inflater);
		setupListener();
		setupOperator();
		setupFilter();
		setupConditionSearch();
		return v;
	}

	/**
	 * Every condition starts at -1, the same value the toggles write when deselected, and the sort
	 * starts at most-recent.
	 */
	private void initProperties() {
		mParamsFilter = ApiHelper.Filter.SORT_BY_RECENT;
		mParamsOpId = -1;
		mParamsType = -1;
		mParamsInstallment = -1;
		mParamsRate = -1;
		mParamsUseByDate = -1;
		mParamsStoreId = -1;
	}

	/**
	 * The list data and adapter are only made in onActivityCreated, so these handlers rely on no
	 * click or scroll reaching them before that.
	 */
	public void setupListener() {
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// List positions count the header row. With one header, tapping position 1 opens
				// mListData index 0.
				Sales sales = mListData.get(position
						- mListView.getHeaderViewsCount());
				Intent intent = new Intent(mActivity, PhoneDetailActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra(Const.KEY_HIDDEN_PRICE,
						sales.hidden_price);
				intent.putExtra(Const.KEY_PHONE_ID,
						sales.phone_id);
				intent.putExtra(Const.KEY_ID, sales.id);
				intent.putExtra(Const.KEY_EXPIRED, sales.expired);
				startActivity(intent);
				mActivity.overridePendingTransition(R.anim.open_next, R.anim.close_main);
			}
		});

		// Returning true consumes the long press, so the normal item click does not also open the
		// detail screen.
		mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View v,
					int position, long id) {
				
				// A signed-out user is sent to the login screen and nothing is saved; a signed-in
				// user has the pressed sale stored as a new condition.
				if(!SessionHelper.getInstance().isLoggedIn()){
					Toast.makeText(getActivity(), getResources().getString(R.string.login_needed), Toast.LENGTH_LONG).show();
					Intent logginIntent = new Intent(getSherlockActivity(),LoginActivity.class);
					startActivity(logginIntent);
				}else{
					Sales sales = mListData.get(position
							- mListView.getHeaderViewsCount());
					ConditionContainer.getInstance().addNewConditionFromSales(getActivity(), sales, sales.phone_id);
				}
				return true;
			}
		});
		
		// Paging waits for the scroll to settle instead of reacting in onScroll, so one fling
		// triggers at most one page request.
		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			 
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

                // A null anchor means the last first-page result was empty or has not arrived, so
                // there is nothing to page from.
                if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                		&& mLoadHelper.anchor != null) {
        				
                    // load the next page when the end of the list is near
                    if (!mLoadHelper.isLoading
                                && mLoadHelper.hasMore
                                && mListView.getLastVisiblePosition() >= mListView.getCount() - visibleThreshold) {
                    	mLoadHelper.direction = 0;
        				// Set before the request so that further idle scroll events do not start a
        				// second page load. The more-listener, or the error listener, clears it.
        				mLoadHelper.isLoading = true;
        				// Passing false keeps the anchor taken from the last row, so the server
        				// continues after it and the results are appended.
        				ApiHelper.getRequestBase(ApiConst.API_GET_SALES,
        						builderSalesParams(false), getMoreSalesListner, salesErrorListener);
                    
                    }
                } else {
                	// Scrolling and flinging switch the adapter's animation on.
                	mAdapter.setAnimate(true);
                }
            }
 
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                    int visibleItemCount, int totalItemCount) {
            }
        });
		
	}
	
	/**
	 * Clears the paging state and asks for the first page again; bRefresh tells the success or
	 * error listener to stop the refresh indicator.
	 */
	@Override
	public void onRefreshStarted(View view) {
		bRefresh = true;
		mLoadHelper.init();
		mLoadHelper.isLoading = true;
		ApiHelper.getRequestBase(ApiConst.API_GET_SALES,
				builderSalesParams(true), getSalesListner, salesErrorListener);
	}
	
	/**
	 * Inflates the list header holding the sort spinner, operator toggles and the collapsible
	 * condition panel, and adds it as a non-selectable header row.
	 */
	private void setupHeaderView(LayoutInflater inflater) {
		headerView = inflater.inflate(R.layout.recent_list_header, null);

		// hide the price guide container
		headerView.findViewById(R.id.price_container).setVisibility(View.GONE);
		
		fromHeight = 1;
		// The expanded height is three item heights plus 2 px; with a 48 px item height that gives
		// 48 * 3 + 2 = 146 px.
		toHeight = getResources().getDimensionPixelSize(R.dimen.global_item_height)*3 + 2;

		conditionSearch = (TextView) headerView.findViewById(R.id.tv_condition_search);
		containerSearchMore = (LinearLayout) headerView.findViewById(R.id.container_search_more);

		
		tvUseByDate = (TextView)headerView.findViewById(R.id.tv_phone_name4);
		
		ScaleAnimation growAnim = new ScaleAnimation(1.0f, 1.0f, 0.0f, 1.0f);
		growAnim.setDuration(300);
		ScaleAnimation shrinkAnim = new ScaleAnimation(1.0f, 1.0f, 1.0f, 0.0f);
		shrinkAnim.setDuration(300);

		// The condition title toggles the panel; closing it also hides the keyboard in case the
		// installment field had focus.
		conditionSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!expended) {
					ExpandAnimUtils.expand(containerSearchMore);
					expended = true;
				} else {
					ExpandAnimUtils.collapse(containerSearchMore);
					expended = false;
					
					IMEUtils.hideSoftKey(mActivity, etInstallment);
				}
			}
		});

		expand = new ExpandAnim(containerSearchMore, fromHeight, toHeight, true);
		expand.setDuration(400);
		fold = new ExpandAnim(containerSearchMore, toHeight, fromHeight, false);
		fold.setDuration(400);

		// add header view
		mListView.addHeaderView(headerView, null, false);
		
		// The first tap swaps in the pressed question icon and shows the guide tooltip. A second
		// tap removes it, and the removal callback set in addToolTipGuide restores the icon and
		// clears toolTipView.
		tvUseByDate.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(null == toolTipView){
					Drawable d = getResources().getDrawable(R.drawable.icon_question_p);
					tvUseByDate.setCompoundDrawablesWithIntrinsicBounds(null, null, d, null);
					addToolTipGuide(v,Html.fromHtml(getResources().getString(R.string.guide_5)));
				}else{
					toolTipView.remove();
				}
			}
		});

	}

	/**
	 * Marks one of three sort labels as chosen with the selected color and an underline; the other
	 * two get the normal color and bold only.
	 */
	@SuppressWarnings("deprecation")
	private void updateSortButton(TextView enable, TextView disable, TextView disable2){
		enable.setTextColor(getActivity().getResources().getColor(R.color.sort_s));
		disable.setTextColor(getActivity().getResources().getColor(R.color.sort_n));
		disable2.setTextColor(getActivity().getResources().getColor(R.color.sort_n));
		
		enable.setPaintFlags(Paint.FAKE_BOLD_TEXT_FLAG | Paint.UNDERLINE_TEXT_FLAG);
		disable.setPaintFlags(Paint.FAKE_BOLD_TEXT_FLAG);
		disable2.setPaintFlags(Paint.FAKE_BOLD_TEXT_FLAG);
	}
	
	/**
	 * Each spinner position sets the sort order and reloads from the first page. Position order
	 * has to match the strings in R.array.sort_array.
	 */
	private void setupFilter() {
		sortSpinner = (Spinner)headerView.findViewById(R.id.sort_spinner);
		
		sortSpinner.setPrompt("정렬 방법을 선택해주세요");
		
		String[] itemArray = getResources().getStringArray(R.array.sort_array);
		SpinnerAdapter sortAdapter = new SpinnerAdapter(getSherlockActivity(), android.R.layout.simple_spinner_item, itemArray);
		
		sortAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		sortSpinner.setAdapter(sortAdapter);
		
		sortSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				switch (position) {
					case 0:
						mParamsFilter = ApiHelper.Filter.SORT_BY_RECENT;
						mLoadHelper.isLoading = true;
						ApiHelper.getRequestBase(ApiConst.API_GET_SALES,
								builderSalesParams(true), getSalesListner, salesErrorListener);
						break;
					case 1:
						mParamsFilter = ApiHelper.Filter.SORT_BY_PRICE;
						mLoadHelper.isLoading = true;
						ApiHelper.getRequestBase(ApiConst.API_GET_SALES,
								builderSalesParams(true), getSalesListner, salesErrorListener);
						break;
					case 2:
						mParamsFilter = ApiHelper.Filter.SORT_BY_POPULARITY;
						mLoadHelper.isLoading = true;
						ApiHelper.getRequestBase(ApiConst.API_GET_SALES,
								builderSalesParams(true), getSalesListner, salesErrorListener);
						break;
					// mParamsFilter switches even when no request is sent, so the next reload from
					// another control asks for distance order with the current coordinates.
					case 3:
						// 거리순 정렬은 위치정보가 있을 때만 요청하고, 없으면 에러 메시지를 표시
						mParamsFilter = ApiHelper.Filter.SORT_BY_LOCATION;
						if(isConnected){
							mLoadHelper.isLoading = true;
							ApiHelper.getRequestBase(ApiConst.API_GET_SALES,
									builderSalesParams(true), getSalesListner, salesErrorListener);
						}else{
							Toast.makeText(getSherlockActivity(), "위치정보 설정이 되어있지 않아 위치정보를 얻어오는데 실패했습니다.", Toast.LENGTH_LONG).show();
						}
						break;
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
	});
	}

	/**
	 * Wires the condition panel. Type toggles may combine freely. The rate and use-by-date groups
	 * each allow at most one choice, kept as a Boolean tag on each view. None of these send a
	 * request until confirm is pressed.
	 */
	private void setupConditionSearch() {
		etInstallment 			= (EditText)headerView.findViewById(R.id.et_installment);
		tvNew 					= (TextView)headerView.findViewById(R.id.tv_new);
		tvMove 					= (TextView)headerView.findViewById(R.id.tv_move);
		tvChange 				= (TextView)headerView.findViewById(R.id.tv_change);		
		tv40000 				= (TextView)headerView.findViewById(R.id.tv_4);
		tv60000 				= (TextView)headerView.findViewById(R.id.tv_6);
		tv80000 				= (TextView)headerView.findViewById(R.id.tv_8);
		tv3mon 					= (TextView)headerView.findViewById(R.id.tv_3m);
		tv6mon					= (TextView)headerView.findViewById(R.id.tv_6m); 
		tv12mon 				= (TextView)headerView.findViewById(R.id.tv_12m);	
		
		btnCancel 				= (Button)headerView.findViewById(R.id.btn_cancel);
		btnConfirm 				= (Button)headerView.findViewById(R.id.btn_ok);
		
		tvNew.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (type_new) {
					type_new = false;
					tvNew.setTextColor(getResources().getColor(R.color.text_n));
				} else {
					type_new = true;
					tvNew.setTextColor(getResources().getColor(R.color.text_p));
				}

				// Recomputed after every flip, so mParamsType always matches the three current
				// flags.
				mParamsType = ApiHelper.buildType(type_new, type_move, type_change);
			}
		});

		tvMove.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (type_move) {
					type_move = false;
					tvMove.setTextColor(getResources().getColor(R.color.text_n));
				} else {
					type_move = true;
					tvMove.setTextColor(getResources().getColor(R.color.text_p));
				}

				mParamsType = ApiHelper.buildType(type_new, type_move, type_change);
			}
		});

		tvChange.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (type_change) {
					type_change = false;
					tvChange.setTextColor(getResources().getColor(R.color.text_n));
				} else {
					type_change = true;
					tvChange.setTextColor(getResources().getColor(R.color.text_p));
				}

				mParamsType = ApiHelper.buildType(type_new, type_move, type_change);
			}
		});
		

		// The tag must hold a Boolean before any click, because the handler casts getTag to
		// Boolean.
		tv40000.setTag(false);
		tv40000.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clicking the selected rate clears it back to -1; clicking an unselected one
				// picks it. Either way the other two are reset, so at most one rate is ever
				// chosen.
				boolean isSelected = (Boolean) tv40000.getTag();
				if (!isSelected) {
					tv40000.setTag(true);
					tv40000.setTextColor(mActivity.getResources().getColor(
							R.color.text_p));
					mParamsRate = ApiHelper.RATE_40000;
				} else {
					tv40000.setTag(false);
					tv40000.setTextColor(mActivity.getResources().getColor(
							R.color.text_n));
					mParamsRate = -1;
				}
				tv60000.setTextColor(mActivity.getResources().getColor(
						R.color.text_n));
				tv80000.setTextColor(mActivity.getResources().getColor(
						R.color.text_n));
				tv60000.setTag(false);
				tv80000.setTag(false);
			}
		});

		tv60000.setTag(false);
		tv60000.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				boolean isSelected = (Boolean) tv60000.getTag();
				if (!isSelected) {
					tv60000.setTag(true);
					tv60000.setTextColor(mActivity.getResources().getColor(
							R.color.text_p));
					mParamsRate = ApiHelper.RATE_60000;
				} else {
					tv60000.setTag(false);
					tv60000.setTextColor(mActivity.getResources().getColor(
							R.color.text_n));
					mParamsRate = -1;
				}

				tv40000.setTextColor(mActivity.getResources().getColor(
						R.color.text_n));
				tv80000.setTextColor(mActivity.getResources().getColor(
						R.color.text_n));
				tv40000.setTag(false);
				tv80000.setTag(false);
			}
		});

		tv80000.setTag(false);
		tv80000.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				boolean isSelected = (Boolean) tv80000.getTag();
				if (!isSelected) {
					tv80000.setTag(true);
					tv80000.setTextColor(mActivity.getResources().getColor(
							R.color.text_p));
					mParamsRate = ApiHelper.RATE_80000;
				} else {
					tv80000.setTag(false);
					tv80000.setTextColor(mActivity.getResources().getColor(
							R.color.text_n));
					mParamsRate = -1;
				}

				tv40000.setTextColor(mActivity.getResources().getColor(
						R.color.text_n));
				tv60000.setTextColor(mActivity.getResources().getColor(
						R.color.text_n));
				tv40000.setTag(false);
				tv60000.setTag(false);
			}
		});
		
		// Same one-of-three pattern as the rate group, writing mParamsUseByDate; a second click on
		// the chosen period clears it to -1.
		tv3mon.setTag(false);
		tv3mon.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				boolean isSelected = (Boolean) tv3mon.getTag();
				if (!isSelected) {
					tv3mon.setTag(true);
					tv3mon.setTextColor(mActivity.getResources().getColor(
							R.color.text_p));
					mParamsUseByDate = ApiHelper.UBD_3;
				} else {
					tv3mon.setTag(false);
					tv3mon.setTextColor(mActivity.getResources().getColor(
							R.color.text_n));
					mParamsUseByDate = -1;
				}
				tv6mon.setTextColor(mActivity.getResources().getColor(
						R.color.text_n));
				tv12mon.setTextColor(mActivity.getResources().getColor(
						R.color.text_n));
				tv6mon.setTag(false);
				tv12mon.setTag(false);			
			}
		});

		tv6mon.setTag(false);
		tv6mon.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				boolean isSelected = (Boolean) tv6mon.getTag();
				if (!isSelected) {
					tv6mon.setTag(true);
					tv6mon.setTextColor(mActivity.getResources().getColor(
							R.color.text_p));
					mParamsUseByDate = ApiHelper.UBD_6;
				} else {
					tv6mon.setTag(false);
					tv6mon.setTextColor(mActivity.getResources().getColor(
							R.color.text_n));
					mParamsUseByDate = -1;
				}
				tv3mon.setTextColor(mActivity.getResources().getColor(
						R.color.text_n));
				tv12mon.setTextColor(mActivity.getResources().getColor(
						R.color.text_n));
				tv3mon.setTag(false);
				tv12mon.setTag(false);		
			}
		});
		
		tv12mon.setTag(false);
		tv12mon.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				boolean isSelected = (Boolean) tv12mon.getTag();
				if (!isSelected) {
					tv12mon.setTag(true);
					tv12mon.setTextColor(mActivity.getResources().getColor(
							R.color.text_p));
					mParamsUseByDate = ApiHelper.UBD_12;
				} else {
					tv12mon.setTag(false);
					tv12mon.setTextColor(mActivity.getResources().getColor(
							R.color.text_n));
					mParamsUseByDate = -1;
				}
				tv3mon.setTextColor(mActivity.getResources().getColor(
						R.color.text_n));
				tv6mon.setTextColor(mActivity.getResources().getColor(
						R.color.text_n));
				tv3mon.setTag(false);
				tv6mon.setTag(false);				
			}
		});
		
		// Cancel clears the panel's conditions without reloading, so the list keeps showing
		// results for the old conditions until the next request is sent.
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ExpandAnimUtils.collapse(containerSearchMore);
				expended = false;
				resetConditionView();
			}
		});
		// Confirm checks the installment text, sends a first-page request with all conditions,
		// then closes the panel and the keyboard.
		btnConfirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String strInstallment = etInstallment.getText().toString();
				// Only an empty field or a digits-only string passes; text such as "12a" shows an
				// error and leaves the panel open.
				if (TextUtils.isEmpty(strInstallment)
						|| TextUtils.isDigitsOnly(strInstallment)) {
					// An empty field leaves mParamsInstallment at its earlier value rather than
					// resetting it to -1.
					if (!TextUtils.isEmpty(strInstallment)) {
						mParamsInstallment = Integer.parseInt(strInstallment);
					}
					mLoadHelper.isLoading = true;
					ApiHelper.getRequestBase(ApiConst.API_GET_SALES,
							builderSalesParams(true), getSalesListner, salesErrorListener);
					ExpandAnimUtils.collapse(containerSearchMore);
					IMEUtils.hideSoftKey(mActivity, etInstallment);
					expended = false;
				} else {
					Toast.makeText(getActivity(), "잘못된 휴대폰 가격을 입력했습니다.",
							Toast.LENGTH_LONG).show();
				}
			}
		});
	}

	/**
	 * Every request code goes to the base class; this fragment handles none itself.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	    switch (requestCode) {
	        default:
	        	super.onActivityResult(requestCode, resultCode, data);
	        	break;
	    }
	}
	
	/**
	 * Resets only the panel's conditions and their views; operator toggles, the sort order and the
	 * store id keep their values.
	 */
	private void resetConditionView() {
		mParamsType = -1;
		mParamsRate = -1;
		mParamsUseByDate = -1;		
		mParamsInstallment = -1;
		type_new = false;
		type_move = false;
		type_change = false;
		etInstallment.setText("");

		tv3mon.setTag(false);
		tv6mon.setTag(false);
		tv12mon.setTag(false);
		tv40000.setTag(false);
		tv60000.setTag(false);
		tv80000.setTag(false);

		tv3mon.setTextColor(mActivity.getResources()
				.getColor(R.color.text_n));	
		tv6mon.setTextColor(mActivity.getResources()
				.getColor(R.color.text_n));
		tv12mon.setTextColor(mActivity.getResources()
				.getColor(R.color.text_n));
		tv40000.setTextColor(mActivity.getResources()
				.getColor(R.color.text_n));
		tv60000.setTextColor(mActivity.getResources()
				.getColor(R.color.text_n));
		tv80000.setTextColor(mActivity.getResources()
				.getColor(R.color.text_n));
		tvNew.setTextColor(mActivity.getResources()
				.getColor(R.color.text_n));
		tvMove.setTextColor(mActivity.getResources()
				.getColor(R.color.text_n));
		tvChange.setTextColor(mActivity.getResources()
				.getColor(R.color.text_n));
	}

	/**
	 * Operator toggles act at once. Each click flips its flag, restyles the button, rebuilds
	 * mParamsOpId from the toggle flags through ApiHelper.buildOperationId and reloads from the
	 * first page.
	 */
	private void setupOperator() {
		tvSKT = (TextView) headerView.findViewById(R.id.btn_skt);
		tvKT = (TextView) headerView.findViewById(R.id.btn_kt);
		tvLGT = (TextView) headerView.findViewById(R.id.btn_lgt);
		tvMVNO = (TextView) headerView.findViewById(R.id.btn_mvno);

		tvSKT.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (op_skt) {
					op_skt = false;
					v.setBackgroundResource(R.drawable.btn_comm_n);
					
					((TextView)v).setTextColor(getActivity().getResources().getColor(R.color.gray));
				} else {
					op_skt = true;
					v.setBackgroundResource(R.drawable.btn_comm_p);
					
					((TextView)v).setTextColor(getActivity().getResources().getColor(R.color.global_mint));
				}
				mParamsOpId = ApiHelper.buildOperationId(op_mvno, op_mvno,
						op_mvno, op_skt, op_kt, op_lgt);
				mLoadHelper.isLoading = true;
				ApiHelper.getRequestBase(ApiConst.API_GET_SALES,
						builderSalesParams(true), getSalesListner, salesErrorListener);
			}
		});
		tvKT.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (op_kt) {
					op_kt = false;
					v.setBackgroundResource(R.drawable.btn_comm_n);
					
					((TextView)v).setTextColor(getActivity().getResources().getColor(R.color.gray));
				} else {
					op_kt = true;
					v.setBackgroundResource(R.drawable.btn_comm_p);
					((TextView) v).setTextColor(getActivity().getResources().getColor(R.color.global_mint));
				}
				mParamsOpId = ApiHelper.buildOperationId(op_mvno, op_mvno,
						op_mvno, op_skt, op_kt, op_lgt);
				mLoadHelper.isLoading = true;
				ApiHelper.getRequestBase(ApiConst.API_GET_SALES,
						builderSalesParams(true), getSalesListner, salesErrorListener);
			}
		});
		tvLGT.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (op_lgt) {
					op_lgt = false;
					v.setBackgroundResource(R.drawable.btn_comm_n);
					
					((TextView)v).setTextColor(getActivity().getResources().getColor(R.color.gray));
				} else {
					op_lgt = true;
					v.setBackgroundResource(R.drawable.btn_comm_p);
					
					((TextView)v).setTextColor(getActivity().getResources().getColor(R.color.global_mint));
				}
				mParamsOpId = ApiHelper.buildOperationId(op_mvno, op_mvno,
						op_mvno, op_skt, op_kt, op_lgt);
				mLoadHelper.isLoading = true;
				ApiHelper.getRequestBase(ApiConst.API_GET_SALES,
						builderSalesParams(true), getSalesListner, salesErrorListener);
			}
		});
		tvMVNO.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (op_mvno) {
					op_mvno = false;
					v.setBackgroundResource(R.drawable.btn_comm_n);
					
					((TextView)v).setTextColor(getActivity().getResources().getColor(R.color.gray));
				} else {
					op_mvno = true;
					v.setBackgroundResource(R.drawable.btn_comm_p);
					
					((TextView)v).setTextColor(getActivity().getResources().getColor(R.color.global_mint));
				}
				mParamsOpId = ApiHelper.buildOperationId(op_mvno, op_mvno,
						op_mvno, op_skt, op_kt, op_lgt);
				mLoadHelper.isLoading = true;
				ApiHelper.getRequestBase(ApiConst.API_GET_SALES,
						builderSalesParams(true), getSalesListner, salesErrorListener);
			}
		});
	}


	/**
	 * Runs after onCreateView, so mListView and mLoadHelper already exist. Sets up preferences,
	 * the host activity and the adapter over mListData, sends the first request, then starts
	 * location.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		mHelper = new PreferenceHelper(getSherlockActivity());
		mActivity = getActivity();
		mListData = new ArrayList<Sales>();
		mAdapter = new PhoneListAdapter(mActivity, R.layout.recommend_list_item, mListData);
		mListView.setAdapter(mAdapter);
		// Set before each request so an idle scroll cannot start a page load while the first page
		// is still on its way.
		mLoadHelper.isLoading = true;
		ApiHelper.getRequestBase(ApiConst.API_GET_SALES,
				builderSalesParams(true), getSalesListner, salesErrorListener);
		
		// The first request goes out before any fix exists, so it carries 0.0 coordinates.
		requestLocation();
		super.onActivityCreated(savedInstanceState);
	}

	/**
	 * Handles a further page: it stores the more flag, clears loading, moves the anchor to the
	 * last new row and appends the rows. A null list changes no rows.
	 */
	Response.Listener<String> getMoreSalesListner = new Response.Listener<String>() {

		@Override
		public void onResponse(String response) {
			Gson gson = new Gson();
			ApiSales apiSales = gson.fromJson(response, ApiSales.class);
			List<Sales> sales = apiSales.salelist;
			mLoadHelper.hasMore = apiSales.moresale;
			mLoadHelper.isLoading = false;
			if (sales != null) {
				if(sales.size() > 0){
					// The anchor is only moved when the page has rows; an empty page keeps the
					// previous anchor.
					mLoadHelper.anchor = sales.get(sales.size() - 1).anchor;	
				}
				mListData.addAll(sales);
				mAdapter.notifyDataSetChanged();
			}
		}
	};

	/**
	 * Handles a first page: it replaces all rows, tells the host tab activity this tab finished
	 * loading, and ends pull-to-refresh if one started it. A null list is treated as empty and
	 * clears the list.
	 */
	Response.Listener<String> getSalesListner = new Response.Listener<String>() {

		@Override
		public void onResponse(String response) {
			Gson gson = new Gson();
			ApiSales apiSales = gson.fromJson(response, ApiSales.class);
			List<Sales> sales = apiSales.salelist;
			mLoadHelper.hasMore = apiSales.moresale;
			mLoadHelper.isLoading = false;

			if (sales == null) {
				sales = new ArrayList<Sales>();
			}
			// A first-page request was built with the anchor cleared, so an empty result leaves it
			// null and the scroll listener then requests no further pages.
			if(sales.size() > 0){
				mLoadHelper.anchor = sales.get(sales.size() - 1).anchor;	
			}
			
			((MainTabActivity)mActivity).onSalesLoadComplete(MainTabActivity.TAB_IDX_RECENT);
			// The rows are replaced in place because the adapter was built on this same list
			// object.
			mListData.clear();
			mListData.addAll(sales);
			mAdapter.notifyDataSetChanged();
			if(bRefresh){
				bRefresh = false;
				mPullToRefreshLayout.setRefreshComplete();
			}
		}
	};

	/**
	 * A failed load ends loading, so paging can try again, and ends the spinner of a
	 * pull-to-refresh.
	 */
	Response.ErrorListener salesErrorListener = new Response.ErrorListener() {

		@Override
		public void onErrorResponse(VolleyError error) {
			mLoadHelper.isLoading = false;
			if(bRefresh){
				bRefresh = false;
				mPullToRefreshLayout.setRefreshComplete();
			}
		}
	};

	/**
	 * Builds the query for the sales API. With fromFirst true it first clears the anchor and
	 * direction, so the server returns the first page. With false it reuses the anchor from the
	 * last row loaded.
	 */
	private String builderSalesParams(boolean fromFirst) {
		if (fromFirst) {
			mLoadHelper.anchor = null;
			mLoadHelper.direction = 0;
		}
		return ApiHelper.buildSalesParams(mParamsFilter, mLoadHelper.direction,
				mLoadHelper.anchor, mParamsOpId, mParamsType,
				mParamsInstallment, mParamsRate, mParamsUseByDate,
				mParamsStoreId, -1, mLat, mLng);
	}
	
	/**
	 * Shows a non-cancelable dialog; "Yes" opens the system location settings and "No" just closes
	 * the dialog.
	 */
	private void buildAlertMessageNoGps() {
		 
		  AlertDialog.Builder builder = new AlertDialog.Builder(getSherlockActivity());
		  builder.setMessage("Your GPS seems to be disabled, do you want to enable it?")
		         .setCancelable(false)
		         .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
			      	  public void onClick(DialogInterface dialog, int id) {
		        	   startActivity(new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS));
		           }
		       })
		       .setNegativeButton("No", new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int id) {
		                dialog.cancel();
		           }
		       });
		  AlertDialog alert = builder.create();
		  alert.show();
	}

	/**
	 * Screen tag reported for this tab.
	 */
	@Override
	public String tagScreen() {
		return LogHelper.Screen.TAB_RECENT_SALES;
	}
	
	
	/**
	 * Shows the guide tooltip anchored to the tapped view inside the tooltip layout, and keeps the
	 * returned view so the next tap can remove it.
	 */
	private void addToolTipGuide(View v, CharSequence guide){
		final ToolTip guideTooltip = new ToolTip();
        guideTooltip.withText(guide);
        guideTooltip.withColor(getResources().getColor(R.color.tooltip));
        guideTooltip.withShadow(true);                
        toolTipView = tooltip.showToolTipForView(guideTooltip, v);
        
    	toolTipView.setOnToolTipViewClickedListener(new ToolTipView.OnToolTipViewClickedListener() {
    		
    		@Override
    		public void onToolTipViewClicked(ToolTipView toolTipView) {
    		}


    		// Inside this callback toolTipView is the fragment field; clearing it lets the next
    		// tap show the guide again.
    		@Override
    		public void onToolTipRemoved() {
    			
    			// The null check makes a repeated removal callback harmless, so the icon is reset
    			// only once.
    			if(toolTipView != null){
    				toolTipView = null;
    				Drawable d = getResources().getDrawable(R.drawable.icon_question_n);
    				tvUseByDate.setCompoundDrawablesWithIntrinsicBounds(null, null, d, null);
    			}
    		}
    	});
        
    	
	}

}
