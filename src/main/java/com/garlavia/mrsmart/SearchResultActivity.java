/*
 * Shows a list of phone sales offers and lets the user re-sort and filter it, with pages loaded as
 * the user scrolls. onCreate reads the intent extras and picks one of two modes. In recent mode it
 * requests sales for a stored id list and skips the header, pull-to-refresh and paging. In normal
 * mode it builds a list header holding a graph, operator toggles, a sort spinner and a foldable
 * condition panel, then requests the offers for one phone id. Filter changes call
 * builderSalesParams(true), and getSalesListner replaces the list; scrolling near the end calls
 * builderSalesParams(false), and getMoreSalesListner appends. The distance sort first connects a
 * LocationClient, whose onConnected stores latitude and longitude and sends the request again;
 * mLoadHelper's anchor, isLoading and hasMore flags tie all of these requests together.
 */
package com.garlavia.mrsmart;

import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.graphics.Paint;
import android.location.Location;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.animation.ScaleAnimation;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.location.LocationClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.gson.Gson;
import com.garlavia.mrsmart.adapter.PhoneListAdapter;
import com.garlavia.mrsmart.adapter.SpinnerAdapter;
import com.garlavia.mrsmart.anim.ExpandAnim;
import com.garlavia.mrsmart.anim.ExpandAnimUtils;
import com.garlavia.mrsmart.base.BaseSherlockActivity;
import com.garlavia.mrsmart.bean.ApiSales;
import com.garlavia.mrsmart.bean.Sales;
import com.garlavia.mrsmart.model.ConditionContainer;
import com.garlavia.mrsmart.model.SessionHelper;
import com.garlavia.mrsmart.preference.PreferenceHelper;
import com.garlavia.mrsmart.util.ApiConst;
import com.garlavia.mrsmart.util.ApiHelper;
import com.garlavia.mrsmart.util.Const;
import com.garlavia.mrsmart.util.LoadMoreHelper;
import com.localytics.android.LogHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import uk.co.senab.actionbarpulltorefresh.extras.actionbarsherlock.PullToRefreshLayout;
import uk.co.senab.actionbarpulltorefresh.library.ActionBarPullToRefresh;
import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

public class SearchResultActivity extends BaseSherlockActivity implements OnRefreshListener, GooglePlayServicesClient.ConnectionCallbacks, GooglePlayServicesClient.OnConnectionFailedListener, LocationListener {

    /**
     * Preference store, read in onResume for the location-updates flag.
     */
    private PreferenceHelper mHelper;
    private PullToRefreshLayout mPullToRefreshLayout;  
    private ArrayList<Sales> mListData;
    private PhoneListAdapter mAdapter;
    private ListView mListView;
    /**
     * True from the start of a pull-to-refresh until the next full-list response, which then ends
     * the refresh indicator.
     */
    private boolean bRefresh = false;
    private String mParamsAnchor = null;
    /**
     * Number of rows from the end of the list at which the scroll listener asks for the next page.
     */
    private int visibleThreshold = 20;
    /**
     * Phone id from the intent; -1 means none, which makes onCreate throw in normal mode.
     */
    private int mParamsPhoneId = -1;
    private String mParamsPhoneName;
    private LoadMoreHelper mLoadHelper = null;

    /**
     * Filter state sent by builderSalesParams; for the int fields, -1 is the value the handlers
     * use to mean the condition is not set.
     */
    private int mParamsFilter = ApiHelper.Filter.SORT_BY_RECENT;
    private int mParamsOpId = -1;
    private int mParamsType = -1;
    private int mParamsInstallment = -1;
    private int mParamsRate = -1;
    private int mParamsUseByDate = -1;
    private int mParamsStoreId = -1;

    /**
     * Operator toggle flags; each operator button flips one of them and recombines all four into
     * mParamsOpId.
     */
    private boolean op_skt = false;
    private boolean op_kt = false;
    private boolean op_lgt = false;
    private boolean op_mvno = false;

    private TextView conditionSearch;
    private LinearLayout containerSearchMore;
    private boolean fromNoti = false;
    /**
     * Set from the intent; when true, the header, pull-to-refresh and scroll paging are all
     * skipped.
     */
    private boolean isRecent;

    private View headerView;

    /**
     * Pixel heights between which the condition panel's ExpandAnim objects run; fromHeight is 1
     * and toHeight is set in setupHeaderView.
     */
    private int fromHeight;
    private int toHeight;
    
    private ExpandAnim expand, fold;
    private Spinner sortSpinner;

    private TextView tvSKT, tvKT, tvLGT, tvMVNO;

    private EditText etInstallment;
    private TextView tv3mon, tv6mon, tv12mon, tv40000, tv60000, tv80000;
    private TextView tvNew, tvMove, tvChange;
    private Button btnCancel, btnConfirm;

    private MrSmartGraph mrSmartGraph;
    
    /**
     * True once onConnected has obtained a last known location, and false again after
     * onDisconnected; the distance sort reads it to decide whether to send the request at once or
     * connect first.
     */
    private boolean isConnected = false;
    
    private Location mCurrentLocation;

    private LocationClient mLocationClient;
    /**
     * Read from preferences in onResume and cleared by requestLocation; onConnected starts
     * periodic updates only if it is true at that moment.
     */
    private boolean mUpdatesRequested;
    
    private LocationRequest mLocationRequest;
    
    /**
     * Millisecond intervals that requestLocation gives to the LocationRequest: 5 s normally, never
     * faster than 1 s.
     */
    private static final long UPDATE_INTERVAL = 5000;
    private static final long FASTEST_INTERVAL = 1000;
    
	private static final int MILLISECONDS_PER_SECOND = 1000;
    public static final int UPDATE_INTERVAL_IN_SECONDS = 5;
    private static final int FASTEST_INTERVAL_IN_SECONDS = 1;
    
	/**
	 * Request code passed to startResolutionForResult when the Play services connection fails.
	 */
	private static final int CONNECTION_FAILURE_RESOLUTION_REQUEST = 9000;
	/**
	 * Coordinates sent with every filtered request; they stay 0.0 until onConnected or
	 * onLocationChanged sets them.
	 */
	private double mLat;
	private double mLng;
	
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // FLAG_SECURE keeps the window's content out of screenshots and off non-secure displays.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
        		WindowManager.LayoutParams.FLAG_SECURE);
        setContentView(R.layout.activity_search_result);
        mHelper = new PreferenceHelper(this);
        
        // Every intent extra falls back to a default: false, false, -1 and null for the phone
        // name.
        fromNoti = getIntent().getBooleanExtra(Const.KEY_FROM_NOTI, false);
        isRecent = getIntent().getBooleanExtra(Const.KEY_IS_RECENT, false);
        mParamsPhoneId = getIntent().getIntExtra(Const.KEY_PHONE_ID, -1);
        mParamsPhoneName = getIntent().getStringExtra(Const.KEY_PHONE_NAME);
        
        Log.d("GCM", "phone id = " + mParamsPhoneId);
        
        mLoadHelper = new LoadMoreHelper();
        mListView = (ListView) findViewById(R.id.result_list);
        setupActionBar();

        // Pull-to-refresh and the header exist only in normal mode, so mPullToRefreshLayout stays
        // null in recent mode, and getSalesListner checks for that.
        if (!isRecent) {
            mPullToRefreshLayout = (PullToRefreshLayout) findViewById(R.id.ptr_layout);

            ActionBarPullToRefresh.from(this)
            .allChildrenArePullable()
            .listener(this)
            .setup(mPullToRefreshLayout);

            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // setupHeaderView must run first, because the three calls after it look up views
            // inside headerView, which it inflates.
            setupHeaderView(inflater);
            setupOperator();
            setupFilter();
            setupConditionSearch();
        } else {
            getSupportActionBar().setTitle("최근 본 휴대폰");
        }
        
        // Runs after the header has been added, so the adapter is set on a list that already has
        // its header view.
        setupView();

        // If no recent ids are stored, buildRecentSalesParams returns null, a toast is shown, and
        // no request is sent, so the list stays empty.
        if (isRecent) {
            String params = buildRecentSalesParams();
            if (params == null) {
                Toast.makeText(this, "최근 본 휴대폰이 없습니다.", Toast.LENGTH_LONG).show();
            } else {
                ApiHelper.getRequestBase(ApiConst.API_GET_RECENT_SALE, params, getSalesListner, null);
            }
        } else {
            // Normal mode cannot work without a phone id, so a missing one stops activity creation
            // with an exception.
            if (mParamsPhoneId == -1) {
                throw new IllegalArgumentException("invalid id");
            }
            // The first load uses buildSalesParams, which sends only paging values and the phone
            // id, not the filter, operator or location fields.
            ApiHelper.getRequestBase(ApiConst.API_GET_SALES, buildSalesParams(true), getSalesListner, null);
        }
    }
    
    private void setupHeaderView(LayoutInflater inflater) {
        // Inflated with no parent, because the ListView attaches it as a header below.
        headerView = inflater.inflate(R.layout.recent_list_header, null);

        fromHeight = 1;
        
        // Height of three list items plus 2 px; for example, a 48 px item height gives 146.
        toHeight = getResources().getDimensionPixelSize(R.dimen.global_item_height) * 3 + 2 ;

        conditionSearch = (TextView) headerView.findViewById(R.id.tv_condition_search);
        containerSearchMore = (LinearLayout) headerView.findViewById(R.id.container_search_more);

        ScaleAnimation scaleExpand = new ScaleAnimation(1, 1, 0, 1);
        scaleExpand.setDuration(300);

        ScaleAnimation scaleFold = new ScaleAnimation(1, 1, 1, 0);
        scaleFold.setDuration(300);

        // Tapping the title toggles the panel using the expended flag; the cancel and confirm
        // buttons also collapse it and clear the flag, so the next tap expands it again.
        conditionSearch.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!expended) {
                    ExpandAnimUtils.expand(containerSearchMore);
                    expended = true;
                } else {
                    ExpandAnimUtils.collapse(containerSearchMore);
                    expended = false;
                }
            }
        });

        expand = new ExpandAnim(containerSearchMore, fromHeight, toHeight, true);
        expand.setDuration(400);
        
        fold = new ExpandAnim(containerSearchMore, toHeight, fromHeight, false);
        fold.setDuration(400);
        
        // Added as a non-selectable header, so list positions are shifted by one, and the item
        // listeners subtract getHeaderViewsCount.
        mListView.addHeaderView(headerView, null, false);
        // The graph is built on views inside the header, using the phone id and name from the
        // intent, and its request is issued once here.
        mrSmartGraph = new MrSmartGraph(this, headerView, mParamsPhoneId, mParamsPhoneName);
        
        mrSmartGraph.requestGraph(0, null, null);
    }
    
    /**
     * True while the condition panel is open, shared by the title, cancel and confirm click
     * handlers.
     */
    protected boolean expended;
    
    private void updateSortButton(TextView s1, TextView s2, TextView s3) {
    	// Marks s1 as the chosen option with the selected colour, bold and underline; s2 and s3
    	// get the normal colour and bold only, since setPaintFlags replaces all earlier flags.
    	s1.setTextColor(getResources().getColor(R.color.sort_s));
    	s2.setTextColor(getResources().getColor(R.color.sort_n));
    	s3.setTextColor(getResources().getColor(R.color.sort_n));
    	
    	s1.setPaintFlags(Paint.FAKE_BOLD_TEXT_FLAG | Paint.UNDERLINE_TEXT_FLAG);
    	s2.setPaintFlags(Paint.FAKE_BOLD_TEXT_FLAG);
    	s3.setPaintFlags(Paint.FAKE_BOLD_TEXT_FLAG);
    }
    
    private void setupFilter() {
    	sortSpinner = (Spinner) headerView.findViewById(R.id.sort_spinner);
        sortSpinner.setPrompt("정렬 방법을 선택해주세요");

        // The spinner labels come from sort_array, and the switch below maps each position 0 to 3
        // to a Filter code.
        String[] itemArray = getResources().getStringArray(R.array.sort_array);
  	  	SpinnerAdapter sortAdapter = new SpinnerAdapter(this, android.R.layout.simple_spinner_item, itemArray);
  	  	sortAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
  	  	sortSpinner.setAdapter(sortAdapter);
  	  	// Spinner also reports its initial selection once laid out, so case 0 can run without a
  	  	// tap and send a second first-page request after the one from onCreate.
  	  	sortSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// The spinner position is the filter code, in R.array.sort_array order, as on the
				// Recent tab.
				switch(position) {
					// Each case stores the sort code, sets isLoading so scroll paging waits, and
					// reloads from the first page.
					case 0:
						mParamsFilter = ApiHelper.Filter.SORT_BY_RECENT;
						mLoadHelper.isLoading = true;
						ApiHelper.getRequestBase(ApiConst.API_GET_SALES, builderSalesParams(true), getSalesListner, null);
						break;
					case 1:
						mParamsFilter = ApiHelper.Filter.SORT_BY_PRICE;
						mLoadHelper.isLoading = true;
						ApiHelper.getRequestBase(ApiConst.API_GET_SALES, builderSalesParams(true), getSalesListner, null);
						break;
					case 2:
						mParamsFilter = ApiHelper.Filter.SORT_BY_POPULARITY;
						mLoadHelper.isLoading = true;
						ApiHelper.getRequestBase(ApiConst.API_GET_SALES, builderSalesParams(true), getSalesListner, null);
						break;
					// With no location yet, requestLocation only starts a connection; onConnected
					// then sends the request with the new coordinates, or clears isLoading if none
					// is available.
					case 3:
						mParamsFilter = ApiHelper.Filter.SORT_BY_LOCATION;
						mLoadHelper.isLoading = true;
						if (isConnected) {
							ApiHelper.getRequestBase(ApiConst.API_GET_SALES, builderSalesParams(true), getSalesListner, null);
						} else {
							requestLocation();
						}
						break;
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
  	  		
  	  	});
    }
    
    
    
    private void setupConditionSearch() {
    	etInstallment = (EditText) headerView.findViewById(R.id.et_installment);
    	
    	tvNew = (TextView) headerView.findViewById(R.id.tv_new);
    	tvMove = (TextView) headerView.findViewById(R.id.tv_move);
    	tvChange = (TextView) headerView.findViewById(R.id.tv_change);
    	
    	tv40000 = (TextView) headerView.findViewById(R.id.tv_4);
    	tv60000 = (TextView) headerView.findViewById(R.id.tv_6);
    	tv80000 = (TextView) headerView.findViewById(R.id.tv_8);
    	
    	tv3mon = (TextView) headerView.findViewById(R.id.tv_3m);
    	tv6mon = (TextView) headerView.findViewById(R.id.tv_6m);
    	tv12mon = (TextView) headerView.findViewById(R.id.tv_12m);
    	
    	btnCancel = (Button) headerView.findViewById(R.id.btn_cancel);
    	btnConfirm = (Button) headerView.findViewById(R.id.btn_ok);
    	
    	// Each option view keeps its selected state as a Boolean tag. The three options in a group
    	// act as a radio group that can also be cleared: tapping the selected one sets the
    	// parameter back to -1, and tapping another selects it and clears its siblings. For
    	// example, tapping tvNew and then tvMove leaves mParamsType at the move value, with
    	// tvNew's tag false. The handlers only store values, and nothing is sent until confirm.
    	tvNew.setTag(false);
    	tvNew.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				boolean isSelected = (Boolean) tvNew.getTag();
				
				if (!isSelected) {
					tvNew.setTag(true);
					tvNew.setTextColor(getResources().getColor(R.color.text_p));
					mParamsType = ApiHelper.getTypeParams(ApiHelper.PRICE_TYPE_NEW);
				} else {
					tvNew.setTag(false);
					tvNew.setTextColor(getResources().getColor(R.color.text_n));
					mParamsType = -1;
				}
				
				tvMove.setTextColor(getResources().getColor(R.color.text_n));
				tvChange.setTextColor(getResources().getColor(R.color.text_n));
				
				tvMove.setTag(false);
				tvChange.setTag(false);
			}
    		
    	});
    	
    	tvMove.setTag(false);
    	tvMove.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				boolean isSelected = (Boolean) tvMove.getTag();
				
				if (!isSelected) {
					tvMove.setTag(true);
					tvMove.setTextColor(getResources().getColor(R.color.text_p));
					mParamsType = ApiHelper.getTypeParams(ApiHelper.PRICE_TYPE_MOVE);
				} else {
					tvMove.setTag(false);
					tvMove.setTextColor(getResources().getColor(R.color.text_n));
					mParamsType = -1;
				}
				
				tvNew.setTextColor(getResources().getColor(R.color.text_n));
				tvChange.setTextColor(getResources().getColor(R.color.text_n));
				
				tvNew.setTag(false);
				tvChange.setTag(false);
			}
    		
    	});
    	
    	tvChange.setTag(false);
    	tvChange.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				boolean isSelected = (Boolean) tvChange.getTag();
				
				if (!isSelected) {
					tvChange.setTag(true);
					tvChange.setTextColor(getResources().getColor(R.color.text_p));
					mParamsType = ApiHelper.getTypeParams(ApiHelper.PRICE_TYPE_CHANGE);
				} else {
					tvChange.setTag(false);
					tvChange.setTextColor(getResources().getColor(R.color.text_n));
					mParamsType = -1;
				}
				
				tvNew.setTextColor(getResources().getColor(R.color.text_n));
				tvMove.setTextColor(getResources().getColor(R.color.text_n));
				
				tvNew.setTag(false);
				tvMove.setTag(false);
			}
    		
    	});
    	
    	// Rate group: each option sets mParamsRate to its ApiHelper constant, following the same
    	// tag rules as the type group.
    	tv40000.setTag(false);
    	tv40000.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				boolean isSelected = (Boolean) tv40000.getTag();
				
				if (!isSelected) {
					tv40000.setTag(true);
					tv40000.setTextColor(getResources().getColor(R.color.text_p));
					mParamsRate = ApiHelper.RATE_40000;
				} else {
					tv40000.setTag(false);
					tv40000.setTextColor(getResources().getColor(R.color.text_n));
					mParamsRate = -1;
				}
				
				tv60000.setTextColor(getResources().getColor(R.color.text_n));
				tv80000.setTextColor(getResources().getColor(R.color.text_n));
				
				tv60000.setTag(false);
				tv80000.setTag(false);
			}
    		
    	});
    	
    	tv60000.setTag(false);
    	tv60000.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				boolean isSelected = (Boolean) tv60000.getTag();
				
				if (!isSelected) {
					tv60000.setTag(true);
					tv60000.setTextColor(getResources().getColor(R.color.text_p));
					mParamsRate = ApiHelper.RATE_60000;
				} else {
					tv60000.setTag(false);
					tv60000.setTextColor(getResources().getColor(R.color.text_n));
					mParamsRate = -1;
				}
				
				tv40000.setTextColor(getResources().getColor(R.color.text_n));
				tv80000.setTextColor(getResources().getColor(R.color.text_n));
				
				tv40000.setTag(false);
				tv80000.setTag(false);
			}
    		
    	});
    	
    	tv80000.setTag(false);
    	tv80000.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				boolean isSelected = (Boolean) tv80000.getTag();
				
				if (!isSelected) {
					tv80000.setTag(true);
					tv80000.setTextColor(getResources().getColor(R.color.text_p));
					mParamsRate = ApiHelper.RATE_80000;
				} else {
					tv80000.setTag(false);
					tv80000.setTextColor(getResources().getColor(R.color.text_n));
					mParamsRate = -1;
				}
				
				tv40000.setTextColor(getResources().getColor(R.color.text_n));
				tv60000.setTextColor(getResources().getColor(R.color.text_n));
				
				tv40000.setTag(false);
				tv60000.setTag(false);
			}
    		
    	});
    	
    	// Use-by-date group: each option sets mParamsUseByDate to its UBD constant, again
    	// following the same tag rules.
    	tv3mon.setTag(false);
    	tv3mon.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				boolean isSelected = (Boolean) tv3mon.getTag();
				
				if (!isSelected) {
					tv3mon.setTag(true);
					tv3mon.setTextColor(getResources().getColor(R.color.text_p));
					mParamsUseByDate = ApiHelper.UBD_3;
				} else {
					tv3mon.setTag(false);
					tv3mon.setTextColor(getResources().getColor(R.color.text_n));
					mParamsUseByDate = -1;
				}
				
				tv6mon.setTextColor(getResources().getColor(R.color.text_n));
				tv12mon.setTextColor(getResources().getColor(R.color.text_n));
				
				tv6mon.setTag(false);
				tv12mon.setTag(false);
			}
    		
    	});
    	
    	tv6mon.setTag(false);
    	tv6mon.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				boolean isSelected = (Boolean) tv6mon.getTag();
				
				if (!isSelected) {
					tv6mon.setTag(true);
					tv6mon.setTextColor(getResources().getColor(R.color.text_p));
					mParamsUseByDate = ApiHelper.UBD_6;
				} else {
					tv6mon.setTag(false);
					tv6mon.setTextColor(getResources().getColor(R.color.text_n));
					mParamsUseByDate = -1;
				}
				
				tv3mon.setTextColor(getResources().getColor(R.color.text_n));
				tv12mon.setTextColor(getResources().getColor(R.color.text_n));
				
				tv3mon.setTag(false);
				tv12mon.setTag(false);
			}
    		
    	});

    	tv12mon.setTag(false);
    	tv12mon.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				boolean isSelected = (Boolean) tv12mon.getTag();
				
				if (!isSelected) {
					tv12mon.setTag(true);
					tv12mon.setTextColor(getResources().getColor(R.color.text_p));
					mParamsUseByDate = ApiHelper.UBD_12;
				} else {
					tv12mon.setTag(false);
					tv12mon.setTextColor(getResources().getColor(R.color.text_n));
					mParamsUseByDate = -1;
				}
				
				tv3mon.setTextColor(getResources().getColor(R.color.text_n));
				tv6mon.setTextColor(getResources().getColor(R.color.text_n));
				
				tv3mon.setTag(false);
				tv6mon.setTag(false);
			}
    		
    	});
    	
    	// Cancel folds the panel and clears every condition through resetConditionView.
    	btnCancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				ExpandAnimUtils.collapse(containerSearchMore);
                expended = false;
                
                resetConditionView();
			}
    		
    	});
    	
    	// Confirm checks the price text, then sends all stored conditions as a first-page request
    	// and folds the panel.
    	btnConfirm.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				String strInstallment = etInstallment.getText().toString();
				
				// Empty text is accepted, but text with a non-digit is rejected with a toast and
				// the panel stays open; for example, "12a" is rejected and "50000" passes.
				if (!TextUtils.isEmpty(strInstallment) && !TextUtils.isDigitsOnly(strInstallment)) {
					Toast.makeText(SearchResultActivity.this, "잘못된 휴대폰 가격을 입력했습니다.", Toast.LENGTH_LONG).show();
				} else {
					// Empty text leaves mParamsInstallment at its earlier value; a digit string
					// beyond the int range makes parseInt throw NumberFormatException.
					if (!TextUtils.isEmpty(strInstallment)) {
						mParamsInstallment = Integer.parseInt(strInstallment);
					}
					
					mLoadHelper.isLoading = true;
					ApiHelper.getRequestBase(ApiConst.API_GET_SALES, builderSalesParams(true), getSalesListner, null);
					
					ExpandAnimUtils.collapse(containerSearchMore);
					expended = false;
				}
			}
    		
    	});
    }
    
    private void setupOperator() {
    	tvSKT = (TextView) headerView.findViewById(R.id.btn_skt);
    	tvKT = (TextView) headerView.findViewById(R.id.btn_kt);
    	tvLGT = (TextView) headerView.findViewById(R.id.btn_lgt);
    	tvMVNO = (TextView) headerView.findViewById(R.id.btn_mvno);
    	
    	// Unlike the condition panel, each operator button reloads at once: it flips its flag,
    	// swaps between the pressed and normal background for its position, recomputes mParamsOpId
    	// and requests the first page.
    	tvSKT.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (op_skt) {
					op_skt = false;
					v.setBackgroundResource(R.drawable.btn_comm_left_n);
					((TextView)v).setTextColor(getResources().getColor(R.color.gray));
				} else {
					op_skt = true;
					v.setBackgroundResource(R.drawable.btn_comm_left_p);
					((TextView)v).setTextColor(getResources().getColor(R.color.white));
				}
				
				mParamsOpId = ApiHelper.buildOperationId(op_mvno, op_mvno, op_mvno, op_skt, op_kt, op_lgt);
				mLoadHelper.isLoading = true;
				ApiHelper.getRequestBase(ApiConst.API_GET_SALES, builderSalesParams(true), getSalesListner, null);
			}
    		
    	});
    	
    	tvKT.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (op_kt) {
					op_kt = false;
					v.setBackgroundResource(R.drawable.btn_comm_center_n);
					((TextView)v).setTextColor(getResources().getColor(R.color.gray));
				} else {
					op_kt = true;
					v.setBackgroundResource(R.drawable.btn_comm_center_p);
					((TextView)v).setTextColor(getResources().getColor(R.color.white));
				}
				
				mParamsOpId = ApiHelper.buildOperationId(op_mvno, op_mvno, op_mvno, op_skt, op_kt, op_lgt);
				mLoadHelper.isLoading = true;
				ApiHelper.getRequestBase(ApiConst.API_GET_SALES, builderSalesParams(true), getSalesListner, null);
			}
    		
    	});
    	
    	tvLGT.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (op_lgt) {
					op_lgt = false;
					v.setBackgroundResource(R.drawable.btn_comm_center_n);
					((TextView)v).setTextColor(getResources().getColor(R.color.gray));
				} else {
					op_lgt = true;
					v.setBackgroundResource(R.drawable.btn_comm_center_p);
					((TextView)v).setTextColor(getResources().getColor(R.color.white));
				}
				
				mParamsOpId = ApiHelper.buildOperationId(op_mvno, op_mvno, op_mvno, op_skt, op_kt, op_lgt);
				mLoadHelper.isLoading = true;
				ApiHelper.getRequestBase(ApiConst.API_GET_SALES, builderSalesParams(true), getSalesListner, null);
			}
    		
    	});
    	
    	tvMVNO.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (op_mvno) {
					op_mvno = false;
					v.setBackgroundResource(R.drawable.btn_comm_right_n);
					((TextView)v).setTextColor(getResources().getColor(R.color.gray));
				} else {
					op_mvno = true;
					v.setBackgroundResource(R.drawable.btn_comm_right_p);
					((TextView)v).setTextColor(getResources().getColor(R.color.white));
				}

				mParamsOpId = ApiHelper.buildOperationId(op_mvno, op_mvno, op_mvno, op_skt, op_kt, op_lgt);
				mLoadHelper.isLoading = true;
				ApiHelper.getRequestBase(ApiConst.API_GET_SALES, builderSalesParams(true), getSalesListner, null);
			}
    		
    	});
    }
    
    /**
     * With fromFirst true, the anchor and direction are cleared so the server starts from the top;
     * with false, the anchor from the last response is kept, so the next page follows it.
     */
    private String builderSalesParams(boolean fromFirst) {
        if (fromFirst) {
            mLoadHelper.anchor = null;
            mLoadHelper.direction = 0;
        }
        
        // Every filter field is sent on each request, so conditions set earlier stay in force when
        // only the sort or the operator changes.
        return ApiHelper.buildSalesParams(mParamsFilter, mLoadHelper.direction, mLoadHelper.anchor, mParamsOpId, mParamsType, 
        		mParamsInstallment, mParamsRate, mParamsUseByDate, mParamsStoreId, mParamsPhoneId, mLat, mLng);
    }
    
    /**
     * Clears the type, rate, use-by-date and price parameters, the price text and the option
     * colours and selections. It sends no request, so the list keeps the last confirmed results.
     */
    private void resetConditionView() {
    	mParamsType = -1;
    	mParamsRate = -1;
    	mParamsUseByDate = -1;
    	mParamsInstallment = -1;
    	
    	etInstallment.setText("");
    	tv3mon.setTag(false);
    	tv6mon.setTag(false);
    	tv12mon.setTag(false);
    	tv40000.setTag(false);
    	tv60000.setTag(false);
    	tv80000.setTag(false);
    	tvNew.setTag(false);
    	tvMove.setTag(false);
    	tvChange.setTag(false);
    	tv3mon.setTextColor(getResources().getColor(R.color.text_n));
    	tv6mon.setTextColor(getResources().getColor(R.color.text_n));
    	tv12mon.setTextColor(getResources().getColor(R.color.text_n));
    	
    	tv40000.setTextColor(getResources().getColor(R.color.text_n));
    	tv60000.setTextColor(getResources().getColor(R.color.text_n));
    	tv80000.setTextColor(getResources().getColor(R.color.text_n));
    	
    	tvNew.setTextColor(getResources().getColor(R.color.text_n));
    	tvMove.setTextColor(getResources().getColor(R.color.text_n));
    	tvChange.setTextColor(getResources().getColor(R.color.text_n));
    }
    
    private void setupView() {
        // The adapter wraps this same list, so the response listeners change it in place and then
        // call notifyDataSetChanged.
        mListData = new ArrayList<Sales>();
        mAdapter = new PhoneListAdapter(this, R.layout.recommend_list_item, mListData);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                // The position counts header rows; with the one header in normal mode, position 3
                // maps to index 2. In recent mode no header is added, so the position is used
                // unchanged.
                Sales sales = mListData.get(position - mListView.getHeaderViewsCount());
                Intent intent = new Intent(SearchResultActivity.this, PhoneDetailActivity.class);
                // CLEAR_TOP means that if a PhoneDetailActivity is already in the task, the
                // activities above it are closed and the intent is sent to it.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra(Const.KEY_ID, sales.id);
                intent.putExtra(Const.KEY_PHONE_ID, sales.phone_id);
                intent.putExtra(Const.KEY_HIDDEN_PRICE, sales.hidden_price);
                intent.putExtra(Const.KEY_EXPIRED, sales.expired);

                startActivity(intent);
            }
            
        });

        mListView.setOnItemLongClickListener(new OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View v,
                    int position, long id) {
                // Saving a condition needs a login; a guest sees a toast and the login screen
                // instead.
                if (!SessionHelper.getInstance().isLoggedIn()) {
                    Toast.makeText(SearchResultActivity.this, 
                            getResources().getString(R.string.login_needed), Toast.LENGTH_LONG).show();
                    Intent logginIntent = new Intent(SearchResultActivity.this, LoginActivity.class);
                    startActivity(logginIntent);
                } else {
                    Sales p = mListData.get(position - mListView.getHeaderViewsCount());
                    ConditionContainer.getInstance().addNewConditionFromSales(SearchResultActivity.this, p, p.phone_id);
                }

                // Returning true consumes the long press, so no item click follows it.
                return true;
            }
        });
        
        mListView.setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Recent mode loads its whole list in one request and never pages.
                if (isRecent)
                    return;
                
                if (scrollState == SCROLL_STATE_IDLE) {
                    // A page is requested only when an earlier response set an anchor, no request
                    // is in flight, and the server reported more results.
                    if (mLoadHelper.anchor != null && !mLoadHelper.isLoading && mLoadHelper.hasMore) {
                        // getCount includes the header; for example, with 49 rows plus the header,
                        // getCount is 50, so loading starts once position 30 is visible.
                        if (mListView.getLastVisiblePosition() >= mListView.getCount() - visibleThreshold) {
                            mLoadHelper.direction = 0;
                            mLoadHelper.isLoading = true;
                            // Keeps the current anchor and sends the response to
                            // getMoreSalesListner, which appends instead of replacing.
                            ApiHelper.getRequestBase(ApiConst.API_GET_SALES, builderSalesParams(false), getMoreSalesListner, null);
                        }
                    }
                }
            }
            
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) { }
        });
    }

    @Override
    public void onRefreshStarted(View view) {
        // Resets the paging state and reloads page one; bRefresh makes getSalesListner end the
        // refresh indicator when the response arrives.
        if (!isRecent) {
            bRefresh = true;
            mLoadHelper.init();
            mLoadHelper.isLoading = true;
            ApiHelper.getRequestBase(ApiConst.API_GET_SALES, builderSalesParams(true), getSalesListner, null);
        }
    }

    /**
     * Handles every first-page response by replacing the whole list, whether it came from startup,
     * a filter, a location fix or a refresh.
     */
    Response.Listener<String> getSalesListner = new Response.Listener<String>() {

        @Override
        public void onResponse(String s) {
            Gson gson = new Gson();
            ApiSales api = gson.fromJson(s, ApiSales.class);
            List<Sales> list = api.salelist;
            // In recent mode the order given by the server is reversed before display.
            if (isRecent && list != null)
            	Collections.reverse(list);
            
            // Clearing isLoading here lets scroll paging run again after any full reload.
            mLoadHelper.hasMore = api.moresale;
            mLoadHelper.isLoading = false;

            // A missing list is treated as an empty one, so the steps below always work on a list.
            if (list == null) list = new ArrayList<Sales>();
            if (list.size() > 0) {
                // The last row's anchor marks where the next page starts; on an empty result the
                // anchor stays null, as builderSalesParams left it, so scroll paging stays off.
                mLoadHelper.anchor = list.get(list.size() - 1).anchor;
            }

            mListData.clear();
            mListData.addAll(list);
            mAdapter.notifyDataSetChanged();
            
            View v = findViewById(R.id.noResultContainer);
            
            // An empty result shows the no-result view and hides the graph; a non-empty one hides
            // the no-result view.
            if (list.size() == 0) {
            	if (mrSmartGraph != null) {
            		mrSmartGraph.setVisibility(View.GONE);
            	}

                v.setVisibility(View.VISIBLE);
            } else {
                v.setVisibility(View.GONE);
            }

            // Only a response to a pull-to-refresh ends the indicator, and the null check covers
            // recent mode, which has no refresh layout.
            if (bRefresh) {
                bRefresh = false;
                if (mPullToRefreshLayout != null) {
                    mPullToRefreshLayout.setRefreshComplete();
                }
            }
        }
    };

    /**
     * Handles scroll-paging responses by appending the new rows after the existing ones.
     */
    Response.Listener<String> getMoreSalesListner = new Response.Listener<String>() {

        @Override
        public void onResponse(String s) {
            Gson gson = new Gson();
            ApiSales responseData = gson.fromJson(s, ApiSales.class);
            List<Sales> saleList = responseData.salelist;

            mLoadHelper.hasMore = responseData.moresale;
            mLoadHelper.isLoading = false;

            // An empty or missing page still updates hasMore and isLoading but leaves the anchor
            // and the list as they are.
            if (saleList == null || saleList.size() == 0) return;

            if (saleList.size() > 0) {
                mLoadHelper.anchor = saleList.get(saleList.size() - 1).anchor;
            }

            mListData.addAll(saleList);
            mAdapter.notifyDataSetChanged();
        }
    };

    @Override
    public void onBackPressed() {
        // When opened from a notification, back starts MainTabActivity and finishes this one
        // instead of taking the default back step.
        if (fromNoti) {
            Intent intent = new Intent(this, MainTabActivity.class);
            startActivity(intent);
            finish();
        } else {
            super.onBackPressed();
        }
    }
    
    /**
     * build sales parameter for requesting to server
     * 
     * @param fromFirst flag
     * @return parameter String
     */
    private String buildSalesParams(boolean fromFirst) {        
        if (fromFirst) {
            mLoadHelper.anchor = null;
            mLoadHelper.direction = 0;
        }
        
        // Unlike builderSalesParams, only direction, anchor and phone id are sent, with no filter,
        // operator or location values.
        return ApiHelper.buildPhoneSalesParams(mLoadHelper.direction, mLoadHelper.anchor, mParamsPhoneId);
    }
    
    private String buildRecentSalesParams() {
        // The paging state is reset even though recent mode never pages.
        mLoadHelper.anchor = null;
        mLoadHelper.direction = 0;
        
        String phoneList = new PreferenceHelper(this).getString(PreferenceHelper.Key.KEY_RECENT_PHONES, "");

        StringBuilder builder = new StringBuilder();
        // The stored preference string is appended as it is, so a stored value X becomes
        // "?id_array=X"; an empty or missing value returns null instead.
        builder.append("?id_array=");

        if (!TextUtils.isEmpty(phoneList))
        	builder.append(phoneList);
        else
        	return null;
        
        return builder.toString();
    }
    
    @Override
    public String tagScreen() {
        // Returns the screen constant for this activity from LogHelper.Screen.
        return LogHelper.Screen.SALES_SEARCH_RESULT;
    }

	/**
	 * Periodic updates start only when mUpdatesRequested is set. The last known location is what
	 * drives the immediate request. If it is null, no request is sent here and loading ends.
	 */
	@Override
	public void onConnected(Bundle bundle) {
		if (mLocationClient != null) {
            // If already requested, start periodic updates
            if (mUpdatesRequested) {
                mLocationClient.requestLocationUpdates(mLocationRequest, this);
            }

			// The last known location decides whether the distance sort request goes out now;
			// periodic updates, if started above, only refresh the coordinates later.
			mCurrentLocation = mLocationClient.getLastLocation();
			
			if (mCurrentLocation != null) {
				isConnected = true;
				mLat = mCurrentLocation.getLatitude();
				mLng = mCurrentLocation.getLongitude();
							
				// In recent mode a location fix stores the coordinates but sends nothing.
				if (!isRecent) {
					ApiHelper.getRequestBase(ApiConst.API_GET_SALES, builderSalesParams(true), getSalesListner, null);
				}
			} else {
				// No location: the distance sort sends nothing, and paging is not held back.
				mLoadHelper.isLoading = false;
			}
		}
	}

	@Override
	public void onDisconnected() {
		// Clearing isConnected makes the next distance-sort selection call requestLocation again,
		// which builds a new client.
		Toast.makeText(this, "Disconnected. Please re-connect.",Toast.LENGTH_SHORT).show();
		
		isConnected = false;
	}

	@Override
	public void onLocationChanged(Location loc) {
		// Only stores the new coordinates; no request is sent, and the next filtered request picks
		// them up.
		mCurrentLocation = loc;

		if (mCurrentLocation != null) {
			mLat = mCurrentLocation.getLatitude();
			mLng = mCurrentLocation.getLongitude();
		}
	}

	@Override
	public void onConnectionFailed(ConnectionResult connectionResult) {
		// Only a failure with a resolution gets handling, via the Play services resolution screen.
		// Otherwise nothing happens, and isLoading stays as the distance sort left it.
		if (connectionResult.hasResolution()) {
            try {
                connectionResult.startResolutionForResult(this, CONNECTION_FAILURE_RESOLUTION_REQUEST);
                
            } catch (IntentSender.SendIntentException e) {
                e.printStackTrace();
            }
        }
	}
	
    private void requestLocation() {
        // If Play services is not available, nothing happens, and the distance sort neither
        // connects nor sends a request.
        if (servicesConnected()) {
        	
            mUpdatesRequested = false;
            
            // A new client is created on every call, with this activity as both the connection and
            // failure callback.
            mLocationClient = new LocationClient(SearchResultActivity.this, this, this);
            
            mLocationRequest = LocationRequest.create();
            mLocationRequest.setInterval(UPDATE_INTERVAL);
            mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
            mLocationRequest.setFastestInterval(FASTEST_INTERVAL);
            
            // The connection is asynchronous; its outcome arrives through onConnected or
            // onConnectionFailed.
            mLocationClient.connect();
        }
    }
    
    @Override
    protected void onStop() {
        
        // Updates are removed and the client is disconnected only if it is still connected; the
        // client object itself is kept.
        if (mLocationClient != null && mLocationClient.isConnected()) {
            mLocationClient.removeLocationUpdates(this);
            mLocationClient.disconnect();
        }

        super.onStop();
    }
	
	@Override
	protected void onResume() {
	
		// When the key is absent, it is written as false so it exists next time, and
		// mUpdatesRequested keeps its current value.
		if (mHelper.contains(PreferenceHelper.Key.KEY_UPDATES_ON)) {
			mUpdatesRequested = mHelper.getBoolean(PreferenceHelper.Key.KEY_UPDATES_ON, false);
		} else {
			mHelper.putBoolean(PreferenceHelper.Key.KEY_UPDATES_ON, false);
		}
		
		super.onResume();
	}
	
	private boolean servicesConnected() {
		boolean ret = false;
		int resultCode =
                GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        // Only SUCCESS counts as available; any other result code returns false without showing an
        // error to the user.
        if (ConnectionResult.SUCCESS == resultCode) {
            Log.d("Location Updates",
                    "Google Play services is available.");
            ret = true;
        }
        return ret;
	}
}
