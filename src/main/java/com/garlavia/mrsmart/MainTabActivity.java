/*
 * Main screen: a three-page pager under sliding tabs, a navigation drawer with a profile header
 * and menu, push registration, and the rules for leaving the app. onCreate first checks the
 * network, then builds the drawer list, action bar, drawer toggle, pager and tabs, in that order,
 * and starts background registration when no usable registration id is stored. A loading dialog
 * opens at the end of onCreate and closes either when the visible tab calls onSalesLoadComplete or
 * when a 5000 ms alarm fires. PreferenceHelper stores the selected tab, the registration id with
 * its app version, the user id and the exit-popup counters across launches, and the SessionHelper
 * singleton supplies login state and the cached user.
 */
package com.garlavia.mrsmart;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.android.volley.Response;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.gson.Gson;
import com.localytics.android.LocalyticsSession;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.sherlock.navigationdrawer.compat.SherlockActionBarDrawerToggle;
import com.garlavia.mrsmart.adapter.MrSmartMenuAdapter;
import com.garlavia.mrsmart.base.BaseFragment;
import com.garlavia.mrsmart.base.ILogger;
import com.garlavia.mrsmart.bean.ApiGetNonUser;
import com.garlavia.mrsmart.bean.ApiNonuserReg;
import com.garlavia.mrsmart.bean.ApiUser;
import com.garlavia.mrsmart.bean.MrSmartMenuItem;
import com.garlavia.mrsmart.bean.NonUser;
import com.garlavia.mrsmart.bean.User;
import com.garlavia.mrsmart.event.ConditionEvent;
import com.garlavia.mrsmart.fragment.CustomFragment;
import com.garlavia.mrsmart.fragment.RecentFragment;
import com.garlavia.mrsmart.fragment.RecommendFragment;
import com.garlavia.mrsmart.model.SessionHelper;
import com.garlavia.mrsmart.preference.PreferenceHelper;
import com.garlavia.mrsmart.util.Alarm;
import com.garlavia.mrsmart.util.ApiConst;
import com.garlavia.mrsmart.util.ApiHelper;
import com.garlavia.mrsmart.util.Const;
import com.garlavia.mrsmart.util.NetworkUtils;
import com.garlavia.mrsmart.util.OnAlarmListener;
import com.garlavia.mrsmart.util.Utils;
import com.garlavia.mrsmart.widget.SlidingTabLayout;
import com.garlavia.mrsmart.widget.TransparentProgressDialog;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.concurrent.atomic.AtomicInteger;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * createTabs registers the activity as both the page-change and the tab-changed listener of the
 * tab layout, so page selection reaches onPageSelected.
 */
public class MainTabActivity extends SherlockFragmentActivity implements ILogger, ViewPager.OnPageChangeListener, SlidingTabLayout.OnTabChangedListener {
	/**
	 * These indices match the order of MyPagerAdapter.TITLES and the cases in its getItem, and
	 * they are the values stored under TAB_INDEX.
	 */
	public static final int TAB_IDX_RECENT = 0;
	public static final int TAB_IDX_RECOMMEND = 1;
	public static final int TAB_IDX_CUSTOM = 2;
	/**
	 * MILLIS_IN_SEC times BACKKEY_TIMEOUT gives the 2000 ms window for the second back press.
	 */
	private static final int MILLIS_IN_SEC = 1000;

	public static final String EXTRA_MESSAGE = "message";
	private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
	private String SENDER_ID = "YOUR_GCM_SENDER_ID";
	private GoogleCloudMessaging gcm;
	private AtomicInteger msgId = new AtomicInteger();
    private TransparentProgressDialog progressDialog;
	private PreferenceHelper helper;
	private SlidingTabLayout mainTabLayout;
	private ViewPager pager;
	/**
	 * Loaded from preferences in onCreate and overwritten by the registration thread;
	 * sendRegistrationIdToBackend reads it to build the signup parameters.
	 */
	private String regid;
	private DrawerLayout mDrawerLayout;
	private LayoutInflater mInflater;
	private MrSmartMenuAdapter mMenuAdapter;
	private ArrayList<MrSmartMenuItem> menuData;
	private StickyListHeadersListView mMrSmartMenuList;
	private RelativeLayout mrSmartMenuHeader;
	private ImageView ivProfile;
	private TextView tvNickname;

	// back key handling
	private static final int BACKKEY_TIMEOUT = 2;
	/**
	 * The message code that mTimerHandler handles, sent delayed by startAppTerminateTimer.
	 */
	private static final int MSG_TIMER_EXPIRED = 1;

	/**
	 * Set by the first back press and cleared by a second press or by the timer message;
	 * mCurrnetTimeInMillis holds the time of that first press.
	 */
	private boolean mIsBackKeyPressed = false;
	private long mCurrnetTimeInMillis=0;
	private LocalyticsSession localyticsSession;

	/**
	 * Fallback that dismisses the loading dialog if no tab reports completion within
	 * LOADING_ALARM_EXPIRE_TIME ms.
	 */
	private Alarm loadingAlarm = new Alarm();
	private static final int LOADING_ALARM_EXPIRE_TIME = 5000;	
	
	/**
	 * 알림을 통해 실행된 경우 true.
	 * 이 경우에는 맞춤 탭을 선택한다.
	 */
	private boolean fromNoti = false;

	private ActionBar mActionbar;

	  /**
	   * Bound to the main looper so the registration thread can hand its result string back; the
	   * result is only logged.
	   */
	  private Handler registerHandler = new Handler(Looper.getMainLooper()) {
		    @Override
		    public void handleMessage(Message msg) {
		      String response = msg.getData().getString("msg");
		    	Log.d("GCM", "response:"+response);
		    }
	  };
	  	
	  private Handler gcmExampleHandler = new Handler(Looper.getMainLooper()) {
		    @Override
		    public void handleMessage(Message msg) {
		      msg.getData().getString("my_message");
		    }
	  };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		helper = new PreferenceHelper(this);
		localyticsSession = new LocalyticsSession(getApplicationContext());
		localyticsSession.open();
		localyticsSession.upload();
		// FLAG_SECURE stops the window contents from appearing in screenshots or on non-secure
		// displays.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
		setContentView(R.layout.activity_main_tab);

		Intent intent = getIntent();
		// Must be read before createPager, which uses fromNoti to choose the first page.
		fromNoti = intent.getBooleanExtra(Const.KEY_FROM_NOTI, false);		

		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, Gravity.START);

		mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// menuData is built before the adapter and the drawer list, and the click handler indexes
		// it with position - 1.
		menuData = buildMenuList();

		mMenuAdapter = new MrSmartMenuAdapter(this, menuData);

		progressDialog = new TransparentProgressDialog(this, R.drawable.icon_loading);
		loadingAlarm.setOnAlarmListener(alarmListener);
		// The 5000 ms countdown starts here, before the layout is built, so it covers the whole
		// first load.
		loadingAlarm.setAlarm(LOADING_ALARM_EXPIRE_TIME);

		// Without a network the activity shows a toast, finishes, and skips the remaining setup.
		if (!NetworkUtils.isNetworkAvailable(this)) {
			NetworkUtils.toastNotAvailable(this);
			finish();
		}
		else {
			    // buildMenuLayout needs mMenuAdapter from above, and createTabs must follow
			    // createPager because it hands the pager to the tab layout.
			    buildMenuLayout();

			    setupActionBar();
				setupDrawer();
				createPager();
				createTabs();

				// getRegistrationId returns an empty string when no id is stored or the app
				// version changed, and either case triggers a new registration.
				if(checkPlayServices()) {
					gcm = GoogleCloudMessaging.getInstance(this);
					regid = getRegistrationId(this);

					if (TextUtils.isEmpty(regid)) {
						registerInBackground();
					}
				}

				// Registers for onEventMainThread; the progress dialog shown next is closed by
				// onSalesLoadComplete or the alarm.
				EventBus.getDefault().register(this);
				progressDialog.show();
		}
	}

	private void printKey() {
		try {
		    PackageInfo info = getPackageManager().getPackageInfo(
		            "com.garlavia.mrsmart",
		            PackageManager.GET_SIGNATURES);
		    for (Signature signature : info.signatures) {
		        MessageDigest md = MessageDigest.getInstance("SHA");
		        md.update(signature.toByteArray());
		        Log.d("KeyHash:", Base64.encodeToString(md.digest(), Base64.DEFAULT));
		   }
		} catch (PackageManager.NameNotFoundException e) {
		} catch (NoSuchAlgorithmException e) {
		}
	}

	private void createPager() {
        // With three pages, an offscreen limit of 3 keeps every fragment alive while the user
        // swipes between tabs.
        pager = (ViewPager)findViewById(R.id.pager);
		pager.setOffscreenPageLimit(3);
	    MyPagerAdapter adapter = new MyPagerAdapter(getSupportFragmentManager());
	    pager.setAdapter(adapter);
	    
	    // 알림으로 실행된 경우 매칭 리스트로 가도록 한다.
	    if(fromNoti) {
	    	helper.putInt(PreferenceHelper.Key.TAB_INDEX, TAB_IDX_CUSTOM);
	    	pager.setCurrentItem(TAB_IDX_CUSTOM);
	    } else {
			int tabIdx = helper.getInt(PreferenceHelper.Key.TAB_INDEX, -1);
			if (tabIdx == -1) {
				pager.setCurrentItem(TAB_IDX_RECOMMEND);
			} else {
				pager.setCurrentItem(tabIdx);
			}
	    }	    
	}
	
	private void createTabs() {
		mainTabLayout = (SlidingTabLayout)findViewById(R.id.sliding_tabs);
		mainTabLayout.setStyle(R.style.SlidingTab);
		mainTabLayout.setDisplayType(SlidingTabLayout.DisplayType.TITLE_ONLY);
		mainTabLayout.useBadge(false);
		// The tab strip starts at the stored index, defaulting to recommend; setViewPager comes
		// last, after both listeners are attached.
		mainTabLayout.setCurrentTabPosition(helper.getInt(PreferenceHelper.Key.TAB_INDEX, TAB_IDX_RECOMMEND));
		mainTabLayout.setOnPageChangeListener(this);
		mainTabLayout.setOnTabChangedListener(this);
		mainTabLayout.setViewPager(pager);
	}
	
	/**
	 * gcm.register blocks on the network, so it runs on a new thread; its outcome text, or the
	 * IOException message, is posted to registerHandler.
	 */
	private void registerInBackground() {
		new Thread(new Runnable() {
		    public void run() {
		      String msg = "";
		      try {
		        if (gcm == null) {
		          gcm = GoogleCloudMessaging.getInstance(MainTabActivity.this);
		          
		        }
		        if (gcm == null) {
		        	return;
		        }

				// This write to regid comes from the background thread; a non-logged-in device
				// also signs up with the backend before the id is persisted.
				regid = gcm.register(SENDER_ID);
		        msg = "Device registered";

		        	if (!SessionHelper.getInstance().isLoggedIn()) {
		        		sendRegistrationIdToBackend();        
		        	}

		        // Persist the regID - no need to register again.
				storeRegistrationId(regid);
		      } catch (IOException ex) {
		        msg = "Error :" + ex.getMessage();
		      }
		      		
		      Message msgBundle = new Message();
		      msgBundle.getData().putString("msg", msg); 
		      registerHandler.sendMessage(msgBundle);
		    }
		 }).start();
    }

	/**
	 * Saves the current versionCode next to the id so getRegistrationId can discard the id after
	 * an app update.
	 */
	private void storeRegistrationId(String regid) {
		PreferenceHelper helper = new PreferenceHelper(this);
	    int appVersion = getAppVersion(this);
	    
	    helper.putInt(PreferenceHelper.Key.APP_VERSION, appVersion);
	    helper.putString(PreferenceHelper.Key.REG_ID, regid);
	}
	
	private void sendRegistrationIdToBackend() {
        // Signs up as a non-user with buildNonUserSignupParams(1, regid), stores the returned id
        // and access key, then fetches non-user info with a query such as "?accesskey=abc" for
        // token "abc"; getNonUserListner handles that reply.
        ApiHelper.postRequest(ApiConst.API_POST_NON_USER_SIGNUP, new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				Gson gson = new Gson();
				ApiNonuserReg reg = gson.fromJson(response, ApiNonuserReg.class);
				
				SessionHelper.getInstance().saveNonUserIdToPref(reg.id);
				SessionHelper.getInstance().saveNonUserAccessTokenToPref(reg.accesskey);
				
				String nonUserToken = SessionHelper.getInstance().getNonUserAccessToken();
				String params = "?accesskey=" + nonUserToken;
				Log.d("gcmtest", "save non user token");
				ApiHelper.getRequestBase(ApiConst.API_GET_NON_USERINFO, params, getNonUserListner, null);
			}
        }, ApiHelper.buildNonUserSignupParams(1, regid));
	}
	
	/**
	 * Returns the stored id only when it is non-empty and was saved under the same versionCode;
	 * the Integer.MIN_VALUE default makes a missing stored version differ from the installed one.
	 */
	private String getRegistrationId(Context context) {
		PreferenceHelper helper = new PreferenceHelper(context);
	    String registrationId = helper.getString(PreferenceHelper.Key.REG_ID, "");
	    if (registrationId.isEmpty()) {
	        Log.i("test", "Registration not found.");
	        return "";
	    }
	    
	    // Check if app was updated; if so, it must clear the registration ID
	    // since the existing regID is not guaranteed to work with the new
	    // app version.
	    int registeredVersion = helper.getInt(PreferenceHelper.Key.APP_VERSION, Integer.MIN_VALUE);
	    int currentVersion = getAppVersion(context);
	    if (registeredVersion != currentVersion) {
	      Log.i("test", "App version changed.");
	      return "";
	    }
	    return registrationId;
	}
	
	/**
	 * Reads this package's versionCode; a lookup failure is rethrown unchecked instead of
	 * returning a default.
	 */
	private static int getAppVersion(Context context) {
		try {
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		    return packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
		    // should never happen
		    throw new RuntimeException("Could not get package name: " + e);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		localyticsSession.open();
	    // Check device for Play Services APK.
		checkPlayServices();
		
		updateHeaderView();
	}
	
	@Override
	protected void onPause() {
		// Closes and uploads the analytics session before super.onPause; onResume reopens it.
		localyticsSession.close();
		localyticsSession.upload();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}
	
	/**
	 * <pre>
	 *     Description : NavigationDrawer 설정.
	 * </pre>
	 */
	private void setupDrawer() {
		mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, Gravity.START);
		
		mDrawerToggle = new SherlockActionBarDrawerToggle(this,
				mDrawerLayout,
				R.drawable.ic_drawer,
				R.string.drawer_open,
				R.string.drawer_close) {

			@Override
			public void onDrawerClosed(View view) {
				invalidateOptionsMenu();

			}

			@Override
			public void onDrawerOpened(View drawerView) {
				invalidateOptionsMenu();
			}
		};

		mDrawerLayout.setDrawerListener(mDrawerToggle);
	}
	
	private void setupActionBar() {
		mActionbar = getSupportActionBar();
		// Home-as-up makes taps on the icon arrive as android.R.id.home in onOptionsItemSelected,
		// which opens or closes the drawer.
		mActionbar.setHomeButtonEnabled(true);
		mActionbar.setDisplayHomeAsUpEnabled(true);

		mActionbar.setDisplayShowHomeEnabled(true);
		mActionbar.setDisplayShowCustomEnabled(true);

		mActionbar.setCustomView(R.layout.title_layout);

		mActionbar.setIcon(R.drawable.icon_profile);
	}
	  	
	  private void gcmSendExample() {
		  new Thread(new Runnable() {
		      public void run() {
		        try {
		        	    Bundle data = new Bundle();
		              data.putString("my_message", "Hello World");
		              data.putString("my_action",
		                      "com.google.android.gcm.demo.app.ECHO_NOW");
		              String id = Integer.toString(msgId.incrementAndGet());
		              gcm.send(SENDER_ID + "@gcm.googleapis.com", id, data);
		              Message msg = new Message();
		              msg.setData(data);
		              gcmExampleHandler.sendMessage(msg);
		        } catch (IOException ex) {
		        	ex.printStackTrace();
		        }
		      }
		    }).start();
	  }

	  private void buildMenuLayout() {
		  // The header is added before setAdapter because a ListView accepts header views only
		  // before its adapter is set.
		  View headerView = buildHeaderView();
		  mMrSmartMenuList = (StickyListHeadersListView) findViewById(R.id.left_drawer);
		  mMrSmartMenuList.addHeaderView(headerView);

		  mMrSmartMenuList.setAdapter(mMenuAdapter);
		  mMrSmartMenuList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Position 0 is the header; other positions are shifted by one, for example
				// position 3 maps to menuData.get(2), the FAQ item, and the inner switch then
				// chooses the screen by itemId.
				switch(position) {
				case 0:					
					// Signed-in users go straight to profile settings; others go to login with a
					// redirect extra that sends them to profile settings afterwards.
					if (SessionHelper.getInstance().isLoggedIn()) {						
						Intent intent = new Intent(MainTabActivity.this, ProfileSettingActivity.class);
						startActivity(intent);
					}
					else {
						Intent logginIntent = new Intent(MainTabActivity.this, LoginActivity.class);
						logginIntent.putExtra(Const.KEY_REDIRECT_TO, Const.REDIRECT_TO_PROFILE_SETTING);
						startActivity(logginIntent);
					}
					break;
				default:
					MrSmartMenuItem item = menuData.get(position-1);
					switch(item.itemId) {
						case Const.CATEGORY_ITEM_RECENT_POST:
		                    Intent recentIntent = new Intent(MainTabActivity.this, SearchResultActivity.class);
		                    recentIntent.putExtra(Const.KEY_IS_RECENT, true);
		                    startActivity(recentIntent);		                    
							break;
						case Const.CATEGORY_ITEM_SHOW_APPLY:
							Intent intent = new Intent(MainTabActivity.this, WebActivity.class);
							intent.putExtra(Const.KEY_TITLE, "신청 내역 조회");
							intent.putExtra(Const.KEY_WEB_URL, "http://service.example/#/postedforms/check");
							startActivity(intent);
							break;
						case Const.CATEGORY_ITEM_FAQ:
							Intent faqIntent = new Intent(MainTabActivity.this, WebActivity.class);
							faqIntent.putExtra(Const.KEY_WEB_URL, "http://support.example/faqs");
							startActivity(faqIntent);						
							break;
						case Const.CATEGORY_ITEM_SETTING:						
							Intent settingIntent = new Intent(MainTabActivity.this, SettingActivity.class);
							startActivity(settingIntent);
							break;
						case Const.CATEGORY_ITEM_WHAT:
							Intent aboutIntent = new Intent(MainTabActivity.this, AboutActivity.class);
							startActivity(aboutIntent);						
							break;
						case Const.CATEGORY_ITEM_CONTACT:
	        				Intent emailIntent = getContactEmailIntent();
	        				startActivity(emailIntent);
		        			break;
					}
					break;
				}
			}
		  });
	  }

	  private Intent getContactEmailIntent() {
		// Builds a mailto URI whose subject carries a timestamp and whose body is an inquiry
		// template; spaces, such as the ones around the dash in the time pattern, are replaced
		// with %20 after parsing.
		Calendar now = Calendar.getInstance();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd - HH:mm:ss");
		String format = sdf.format(now.getTime());
		
		String body = "대리점명:\n지역:\n연락처:\n문의내용:";
		Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
		Uri uri = Uri.parse("mailto:contact@service.example?subject=[제휴문의] 제휴 문의 메일["
				+ format + "]&body=" + body);
		String uriString = uri.toString();
		uriString = uriString.replace(" ", "%20");
		uri = Uri.parse(uriString);
		emailIntent.setData(uri);
		return emailIntent;
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
	  super.onPostCreate(savedInstanceState);

	  // Syncs the drawer indicator with the restored open or closed state once the view hierarchy
	  // is ready.
	  mDrawerToggle.syncState();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		 getSupportMenuInflater().inflate(R.menu.main_tab, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Home toggles the drawer using the menu list as the drawer view, and search opens
		// SearchActivity for a result under REQ_SEARCH; every item is still passed to super.
		switch (item.getItemId()) {
			case android.R.id.home:
				if (mDrawerLayout.isDrawerOpen(mMrSmartMenuList)) {
					mDrawerLayout.closeDrawer(mMrSmartMenuList);
				} else {
					mDrawerLayout.openDrawer(mMrSmartMenuList);
				}

				break;
			case R.id.action_search:
				Intent intent = new Intent(this, SearchActivity.class);
				intent.putExtra(Const.KEY_SEARCH_FROM, SearchActivity.SEARCH_FROM_SEARCH_PHONE);
				startActivityForResult(intent, Const.REQ_SEARCH);
				break;
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * Created in setupDrawer and used by onPostCreate and onConfigurationChanged.
	 */
	private SherlockActionBarDrawerToggle mDrawerToggle;
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}
	
	private View buildHeaderView() {
		// When signed in, the header is filled asynchronously by getUserListner, which writes to
		// ivProfile and tvNickname; otherwise it shows the default picture and the not-logged-in
		// text.
		mrSmartMenuHeader = (RelativeLayout) mInflater.inflate(R.layout.mrsmart_menu_header, null);
		
		ivProfile = (ImageView) mrSmartMenuHeader.findViewById(R.id.menu_profile);
		tvNickname = (TextView) mrSmartMenuHeader.findViewById(R.id.menu_nickname);

		if (SessionHelper.getInstance().isLoggedIn()) {
			String token = SessionHelper.getInstance().getAccessToken();
			String params = "?accesskey=" + token;
	        ApiHelper.getRequestBase(ApiConst.API_GET_USERINFO, params, getUserListner, null);
		}
		else {
			ivProfile.setImageResource(R.drawable.default_profile);
			tvNickname.setText(getResources().getString(R.string.not_login_now));
		}
		return mrSmartMenuHeader;
	}

	private void updateHeaderView() {
		// Uses the user cached in SessionHelper by getUserListner; with no cached user the header
		// falls back to the signed-out look.
		User user = SessionHelper.getInstance().getCurrentUserInfo();
		if (user != null) {
			ImageLoader.getInstance().displayImage(user.profile_pic, ivProfile,
					MrSmartApplication.profileOptions);
			tvNickname.setText(user.name);
		} else {				
			ivProfile.setImageResource(R.drawable.default_profile);
			tvNickname.setText(getResources().getString(R.string.not_login_now));
		}
	}

	private ArrayList<MrSmartMenuItem> buildMenuList() {

		// Insertion order sets drawer positions: two FAVORITE items, then four INFO items, and the
		// click handler depends on this order through position - 1.
		ArrayList<MrSmartMenuItem> menus = new ArrayList<MrSmartMenuItem>();

		MrSmartMenuItem itemRecentPost = new MrSmartMenuItem();
		itemRecentPost.categoryId = Const.CATEGORY_TYPE_FAVORITE;
		itemRecentPost.imgResId = R.drawable.menu_icon_history;
		itemRecentPost.itemId = Const.CATEGORY_ITEM_RECENT_POST;
		itemRecentPost.text = getResources().getString(R.string.recent_post);
 		
		MrSmartMenuItem itemRecentApply = new MrSmartMenuItem();
		itemRecentApply.categoryId = Const.CATEGORY_TYPE_FAVORITE;
		itemRecentApply.imgResId = R.drawable.menu_icon_apply;
		itemRecentApply.itemId = Const.CATEGORY_ITEM_SHOW_APPLY;
		itemRecentApply.text = getResources().getString(R.string.recent_apply);

		MrSmartMenuItem itemFaq = new MrSmartMenuItem();
		itemFaq.categoryId = Const.CATEGORY_TYPE_INFO;
		itemFaq.imgResId = R.drawable.menu_icon_faq;
		itemFaq.itemId = Const.CATEGORY_ITEM_FAQ;
		itemFaq.text = getResources().getString(R.string.faq);

		MrSmartMenuItem itemSetting = new MrSmartMenuItem();
		itemSetting.categoryId = Const.CATEGORY_TYPE_INFO;
		itemSetting.imgResId = R.drawable.menu_icon_setting;
		itemSetting.itemId = Const.CATEGORY_ITEM_SETTING;
		itemSetting.text = getResources().getString(R.string.setting);

		MrSmartMenuItem itemContact = new MrSmartMenuItem();
		itemContact.categoryId = Const.CATEGORY_TYPE_INFO;
		itemContact.imgResId = R.drawable.menu_icon_contact;
		itemContact.itemId = Const.CATEGORY_ITEM_CONTACT;
		itemContact.text = getResources().getString(R.string.contact);

		MrSmartMenuItem itemAbout = new MrSmartMenuItem();
		itemAbout.categoryId = Const.CATEGORY_TYPE_INFO;
		itemAbout.imgResId = R.drawable.menu_icon_mrsmart;
		itemAbout.itemId = Const.CATEGORY_ITEM_WHAT;
		itemAbout.text = getResources().getString(R.string.what);
		
		menus.add(itemRecentPost);
		menus.add(itemRecentApply);
		menus.add(itemFaq);
		menus.add(itemSetting);
		menus.add(itemContact);
		menus.add(itemAbout);

		return menus;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Forwarded so the drawer toggle can adjust to the new configuration.
		mDrawerToggle.onConfigurationChanged(newConfig);
	}

	public int getCurrentTabIdx() {
		// Reads the tab strip's position, while getCurrentTabIndex reads the pager.
		return mainTabLayout.getCurrentTabPosition();
	}
	/**
	 * Page count comes from TITLES.length (3); getItem builds a fresh fragment per index, and
	 * indices outside 0 to 2 fall back to the recommend fragment.
	 */
	public class MyPagerAdapter extends FragmentPagerAdapter {
		private final String[] TITLES = { "최신", "추천", "맞춤" };
	
		  public MyPagerAdapter(FragmentManager fm) {
		    super(fm);
		  }
	
		  @Override
		  public CharSequence getPageTitle(int position) {
		    return TITLES[position];
		  }
	
		  @Override
		  public int getCount() {
		    return TITLES.length;
		  }
	
		@Override
		public SherlockFragment getItem(int position) {
			BaseFragment fragment;
			switch(position) {
				case TAB_IDX_RECENT:
					fragment = RecentFragment.newInstance();
					break;
				case TAB_IDX_RECOMMEND:
					fragment = RecommendFragment.newInstance();
					break;
				case TAB_IDX_CUSTOM:
					fragment = CustomFragment.newInstance();
					break;
				default:
					fragment = RecommendFragment.newInstance();
					break;
			}
			return fragment;
		}
	}

	 @Override
	 public void onTabChanged(int idx) {}
	
	 @Override
	 public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	 }
	
	 @Override
	 public void onPageSelected(int position) {
	    // Persisting every selection lets createPager and createTabs reopen the same tab on the
	    // next launch.
	    helper.putInt(PreferenceHelper.Key.TAB_INDEX, position);
	 }
	
	 @Override
	 public void onPageScrollStateChanged(int arg0) {
		 
	 }

	private boolean checkPlayServices() {
	    // Returns true only on SUCCESS; a recoverable error shows the resolution dialog with
	    // request code 9000, and any other error finishes the activity.
	    int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
	    if (resultCode != ConnectionResult.SUCCESS) {
	        if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
	            GooglePlayServicesUtil.getErrorDialog(resultCode, this,
	                    PLAY_SERVICES_RESOLUTION_REQUEST).show();
	        } else {
	            Log.i("test", "This device is not supported.");
	            finish();
	        }
	        return false;
	    }
	    
	    return true;
	}

	/**
	 * Only a report from the currently visible tab dismisses the dialog and cancels the pending
	 * timeout, so an offscreen page finishing first leaves the dialog up.
	 */
	public void onSalesLoadComplete(int tabIdx) {
		int idx = getCurrentTabIndex();
		if(tabIdx == idx && progressDialog != null) {
			if (loadingAlarm.alarmPending()) {
				loadingAlarm.cancelAlarm();
			}
		    progressDialog.dismiss();
		}
	}

	@Override
	public void onBackPressed() {
		// While the user has not opened the store from the exit dialog and has seen it fewer than
		// 3 times, back shows showFinishDialog, which increments the count. Otherwise exiting
		// takes two presses: a press at t=0 arms a 2000 ms timer, and a second press at t=1500
		// passes 1500 <= 0 + 2000 and finishes.
		int currentCount =	helper.getInt(PreferenceHelper.Key.KEY_RECOMMEND_POPUP_COUNT, 0);
		boolean hasRecommend = helper.getBoolean(PreferenceHelper.Key.KEY_HAS_RECOMMEND, false);

		if (!hasRecommend && currentCount < 3) {
			showFinishDialog();
		} else {
			if(!mIsBackKeyPressed) {
				mIsBackKeyPressed = true;
				mCurrnetTimeInMillis = Calendar.getInstance().getTimeInMillis();
				Toast.makeText(this, getResources().getString(R.string.back_btn), Toast.LENGTH_SHORT).show();
	
				startAppTerminateTimer();
			}
			else {
				mIsBackKeyPressed = false;
				long currentTimeTime = Calendar.getInstance().getTimeInMillis();
	
				if(currentTimeTime <= (mCurrnetTimeInMillis + (MILLIS_IN_SEC*BACKKEY_TIMEOUT))) {
					finish();
				}
			}
		}
	}
	
	private void startAppTerminateTimer() {
		// When the delayed message arrives, mTimerHandler clears the flag, so a later press starts
		// a new two-press cycle.
		mTimerHandler.sendEmptyMessageDelayed(MSG_TIMER_EXPIRED, (MILLIS_IN_SEC*BACKKEY_TIMEOUT));
	}
	
	/**
	 * Created during construction on the main thread, so its messages run there alongside
	 * onBackPressed.
	 */
	private Handler mTimerHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what)
			{
				case MSG_TIMER_EXPIRED:
				{
					mIsBackKeyPressed = false;
				}
				break;
			}
		}
	};

	private void showFinishDialog() {
		// The count is incremented before the dialog is shown, so each display counts toward the
		// limit of three.
		int currentCount =	helper.getInt(PreferenceHelper.Key.KEY_RECOMMEND_POPUP_COUNT, 0);
		helper.putInt(PreferenceHelper.Key.KEY_RECOMMEND_POPUP_COUNT, ++currentCount);
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setCancelable(true);

		View view = mInflater.inflate(R.layout.finish_dialog, null);

		Button btnFinish = (Button) view.findViewById(R.id.btn_ok);
		Button btnCancel = (Button) view.findViewById(R.id.btn_cancel);
		Button btnMarket = (Button) view.findViewById(R.id.btn_market);

		btnFinish.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				finish();
			}
		});
		
		btnCancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// dismiss does not call the OnCancelListener, so this button keeps the app open,
				// while the back key on the dialog cancels it and finishes.
				dialog.dismiss();
			}
		});
		
		btnMarket.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Setting KEY_HAS_RECOMMEND makes later back presses skip this dialog and use the
				// two-press exit.
				new PreferenceHelper(MainTabActivity.this).putBoolean(PreferenceHelper.Key.KEY_HAS_RECOMMEND, true);
				Utils.openPlayStore(MainTabActivity.this);
				dialog.dismiss();
			}
		});
		
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) {
				finish();
			}
		});
		dialog.setCanceledOnTouchOutside(false);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		dialog.setContentView(view);
		dialog.show();

		// The dim amount is applied after show, once the window's attributes can be read and
		// replaced.
		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
		lp.dimAmount=0.7f;
		dialog.getWindow().setAttributes(lp);
	}



	@Override
	public String tagScreen() {
		return "";
	}

	public int getCurrentTabIndex() {
		return pager.getCurrentItem();
	}
	
	public void setCurrentTabIndex(int itemIdx) {
		pager.setCurrentItem(itemIdx);
	}

	Response.Listener<String> getNonUserListner = new Response.Listener<String>() {
		
		@Override
		public void onResponse(String response) {
			Gson gson = new Gson();
			ApiGetNonUser apiNonUser = gson.fromJson(response, ApiGetNonUser.class);
			NonUser user = apiNonUser.nonuser_info;

			helper.putBoolean(PreferenceHelper.Key.KEY_NOTI_ON, user.push==1);
			int uid = helper.getInt(PreferenceHelper.Key.KEY_USER_ID, -1);
			if (uid == -1) {
				helper.putInt(PreferenceHelper.Key.KEY_USER_ID, user.id);
				SessionHelper.getInstance().setCurrentUserId(user.id);
			}
			else {
				SessionHelper.getInstance().setCurrentUserId(uid);
			}
		}
	};


	Response.Listener<String> getUserListner = new Response.Listener<String>() {

		@Override
		public void onResponse(String response) {
			Gson gson = new Gson();
			ApiUser apiUser = gson.fromJson(response, ApiUser.class);
			User user = apiUser.myinfo;
			ImageLoader.getInstance().displayImage(user.profile_pic, ivProfile,
					MrSmartApplication.profileOptions);
			tvNickname.setText(user.name);

			helper.putBoolean(PreferenceHelper.Key.KEY_NOTI_ON, user.push==1);
			int uid = helper.getInt(PreferenceHelper.Key.KEY_USER_ID, -1);
			if (uid == -1) {
				helper.putInt(PreferenceHelper.Key.KEY_USER_ID, user.id);
				SessionHelper.getInstance().setCurrentUserId(user.id);
			}
			else {
				SessionHelper.getInstance().setCurrentUserId(uid);
			}
			SessionHelper.getInstance().setCurrentUserInfo(user);
		}
	};

	/**
	 * EventBus calls this on the main thread; adding a new condition moves the tab strip to the
	 * custom tab.
	 */
	public void onEventMainThread(ConditionEvent.AddNewCondition event) {
		if (event != null){
			if(mainTabLayout != null) {
				mainTabLayout.setCurrentTabPosition(TAB_IDX_CUSTOM);
			}
		}
	}

	private OnAlarmListener alarmListener = new OnAlarmListener() {

		@Override
		public void onAlarm(Alarm alarm) {
		    if (progressDialog != null && progressDialog.isShowing()) {
		    	progressDialog.dismiss();
		    }
		}
	};

	@Override
	public LocalyticsSession getLocalyticsSession() {
		return localyticsSession;
	}

}
