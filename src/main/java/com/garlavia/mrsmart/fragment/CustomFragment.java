/*
 * Shows the user's saved phone-search conditions as a row of slots in a list header and, below it,
 * the sales matching the selected slot, fetched from the server in pages. Selection lives in
 * PreferenceHelper as CONDITION_SELECTED_IDX (default 0), while the slots themselves live in the
 * shared ConditionContainer. getConditionsFromServer refills every slot, redraws the header
 * through updateHeaderView and then loads the first sales page. Add, edit and delete requests each
 * end by calling it again. Sales replies go to getSalesListener (first page or refresh) or
 * getMoreSalesListner (next page), which share the anchor, paging and refresh flags.
 */
package com.garlavia.mrsmart.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.garlavia.mrsmart.LoginActivity;
import com.garlavia.mrsmart.MainTabActivity;
import com.garlavia.mrsmart.PhoneDetailActivity;
import com.garlavia.mrsmart.R;
import com.garlavia.mrsmart.RegisterPhoneActivity;
import com.garlavia.mrsmart.TransParentGuideActivity;
import com.garlavia.mrsmart.adapter.PhoneListAdapter;
import com.garlavia.mrsmart.base.BaseFragment;
import com.garlavia.mrsmart.bean.ApiCondition;
import com.garlavia.mrsmart.bean.ApiConditionList;
import com.garlavia.mrsmart.bean.ApiError;
import com.garlavia.mrsmart.bean.ApiRegCondition;
import com.garlavia.mrsmart.bean.ApiSales;
import com.garlavia.mrsmart.bean.Condition;
import com.garlavia.mrsmart.bean.Sales;
import com.garlavia.mrsmart.event.ConditionEvent;
import com.garlavia.mrsmart.model.ConditionContainer;
import com.garlavia.mrsmart.model.SessionHelper;
import com.garlavia.mrsmart.preference.PreferenceHelper;
import com.garlavia.mrsmart.util.ApiConst;
import com.garlavia.mrsmart.util.ApiHelper;
import com.garlavia.mrsmart.util.Const;
import com.garlavia.mrsmart.util.PopupMenuHelper;
import com.localytics.android.LogHelper;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import uk.co.senab.actionbarpulltorefresh.extras.actionbarsherlock.PullToRefreshLayout;
import uk.co.senab.actionbarpulltorefresh.library.ActionBarPullToRefresh;
import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

/**
 * Implements OnRefreshListener so the pull-to-refresh layout calls onRefreshStarted on this
 * fragment.
 */
public class CustomFragment extends BaseFragment implements OnRefreshListener {

	/**
	 * True only between a pull-to-refresh start and the reply, error or empty-condition branch
	 * that ends its spinner.
	 */
	private boolean						bRefresh			 = false;
	private PullToRefreshLayout			mPullToRefreshLayout;
	private ListView					mListView;
	private PhoneListAdapter			mAdapter;
	private Activity					mActivity;
	private ArrayList<Sales>			mListData;
	/**
	 * Paging starts once the last visible row is within this many rows of the list's end.
	 */
	private int							visibleThreshold	 = 20;
	/**
	 * Anchor of the last sale received, sent as the start point of the next page; null until a
	 * non-empty page arrives, which keeps paging off.
	 */
	private String						currentAnchor		 = null;
	/**
	 * Copied from the server's moresale flag on every reply; false stops further page requests.
	 */
	private boolean						moreSales			 = true;
	// Set while a next page is on its way, so a second stop does not ask for the same page.
	private boolean						isLoadingMore		 = false;
	private TextView					mTvNoCondition		 = null;
	private ImageView					mImgGuide			 = null;
	private View						mNoConditionContainer = null;
	private View						view;
	private LinearLayout				headerView;
	private LayoutInflater				inflater;
	/**
	 * Cached by newInstance, so every call after the first returns this same object.
	 */
	private static CustomFragment		instance			 = null;
	/**
	 * Request code for the login screen started from an empty slot; onActivityResult reloads the
	 * conditions when it comes back.
	 */
	private static final int			REGISTER_PHONE_REQUEST = 10001;

	private PreferenceHelper			helper;

	/**
	 * Returns the cached fragment, creating it on the first call only.
	 */
	public static CustomFragment newInstance() {
		if (instance == null) {
			instance = new CustomFragment();
		}

		return instance;
	}

	/**
	 * Registers for EventBus events before anything else, so the onEventMainThread handlers
	 * receive add and edit events while attached; onDetach undoes it.
	 */
	@Override
	public void onAttach(Activity activity) {
		EventBus.getDefault().register(this);

		mActivity = activity;
		super.onAttach(activity);
	}

	@Override
	public void onDetach() {
		EventBus.getDefault().unregister(this);

		super.onDetach();
	}

	/**
	 * Builds the layout, the refresh header and the list header, then asks for the conditions; the
	 * adapter itself is set up later in onActivityCreated.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		this.inflater = inflater;

		// The helper is created here because getSalesFromServer and the header code read the
		// selected index through it.
		helper = new PreferenceHelper(mActivity);
		view = inflater.inflate(R.layout.custom_fragment, container, false);

		mPullToRefreshLayout = (PullToRefreshLayout) view.findViewById(R.id.ptr_layout);

		// We can now setup the PullToRefreshLayout
		ActionBarPullToRefresh.from(getActivity())
				.allChildrenArePullable().listener(this).setup(mPullToRefreshLayout);

		mListView = (ListView) view.findViewById(R.id.rec_list);

		mTvNoCondition = ((TextView) view.findViewById(R.id.tv_no_condition));
		mNoConditionContainer = view.findViewById(R.id.noConditionContainer);
		mImgGuide = (ImageView) view.findViewById(R.id.imgGuide);

		// The header is inflated with no parent and added as a non-selectable header view, so it
		// scrolls with the list and takes list position 0.
		headerView = (LinearLayout) inflater.inflate(R.layout.custom_list_header_layout, null);

		mListView.addHeaderView(headerView, null, false);

		setupListener();
		getConditionsFromServer();

		return view;
	}

	/**
	 * Resets paging and asks again for the first page of the selected condition, with an empty
	 * anchor, through getSalesListener.
	 */
	@Override
	public void onRefreshStarted(View view) {
		bRefresh = true;
		moreSales = true;
		getSalesFromServer(0, "", getSalesListener);
	}

	/**
	 * Checks for the next page only when scrolling stops, not on every scroll frame.
	 */
	public void setupListener() {
		mListView.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					// No anchor yet or no more sales on the server means there is nothing to page.
					if (currentAnchor == null || moreSales == false) {
						return;
					}
					// load the next page when the end of the list comes close
					if (!isLoadingMore && mListView.getLastVisiblePosition() >= mListView.getCount() - visibleThreshold) {
						isLoadingMore = true;
						getSalesFromServer(0, currentAnchor, getMoreSalesListner);
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});
	}

	/**
	 * Creates the backing list and adapter once the activity exists, then requests the first sales
	 * page of the selected slot.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		mListData = new ArrayList<Sales>();
		mAdapter = new PhoneListAdapter(getActivity(), R.layout.recommend_list_item, mListData);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// List positions count the single header first, so position 1 maps to the first
				// sale at index 0.
				Sales sales = mListData.get(position-1);

				Intent intent = new Intent(getActivity(), PhoneDetailActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra(Const.KEY_ID, sales.id);
				intent.putExtra(Const.KEY_PHONE_ID, sales.phone_id);
				intent.putExtra(Const.KEY_HIDDEN_PRICE, sales.hidden_price);
				intent.putExtra(Const.KEY_EXPIRED, sales.expired);
				startActivity(intent);
				getActivity().overridePendingTransition(R.anim.open_next, R.anim.close_main);
			}
		});
		mListView.setOnItemLongClickListener(new OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View v, int position, long id) {
				// A long press adds a new condition built from the pressed sale, through
				// ConditionContainer.
				Sales p = mListData.get(position - mListView.getHeaderViewsCount());
				ConditionContainer.getInstance().addNewConditionFromSales(getActivity(), p, p.phone_id);

				return true;
			}
		});
		
		getSalesFromServer(0, "", getSalesListener);
		super.onActivityCreated(savedInstanceState);
	}

	/**
	 * Every sales request goes through here, using the condition in the selected slot; the
	 * direction argument is passed on unchanged to the parameter builder.
	 */
	private void getSalesFromServer(int direction, String anchor, Listener<String> listener) {
		int idx = helper.getInt(PreferenceHelper.Key.CONDITION_SELECTED_IDX, 0);
		Condition condition = ConditionContainer.getInstance().getConditionByIdx(idx);

		// For an empty condition no request is sent; the tab is just reported as loaded, and a
		// pull-to-refresh ends.
		if (!condition.isEmpty) {
			ApiHelper.getRequestBase(ApiConst.API_GET_SALES, builderSalesParams(direction, anchor, condition), listener, getSalesErrorListener);
		} else {
			((MainTabActivity) getSherlockActivity()).onSalesLoadComplete(MainTabActivity.TAB_IDX_CUSTOM);
			if (bRefresh) {
				bRefresh = false;
				mPullToRefreshLayout.setRefreshComplete();
			}
		}

	}

	/**
	 * Thin wrapper so each sales request builds its query the same way from direction, anchor and
	 * condition.
	 */
	private String builderSalesParams(int direction, String anchor, Condition condition) {
		return ApiHelper.buildConditionParams(direction, anchor, condition);
	}

	/**
	 * Only the login round trip started from an empty slot triggers a reload of the conditions.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d("CustomFragment", "onActivityResult");

		if (requestCode == REGISTER_PHONE_REQUEST) {
			getConditionsFromServer();
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Redraws each header slot from ConditionContainer: slot i uses header child i, shows
	 * operators, types and name for a filled condition, or a plus image for an empty one. The slot
	 * index is stored as each view's tag, so the listeners read it from the view they get.
	 */
	public void updateHeaderView(LayoutInflater inflater, boolean first) {
		int size = ConditionContainer.getInstance().getSize();

		for (int i = 0; i < size; ++i) {
			View child =  headerView.getChildAt(i);
			View conditionContainer = child.findViewById(R.id.container_condition);
			final ImageView moreView = ((ImageView) child.findViewById(R.id.more));
			View imgPlus = child.findViewById(R.id.img_plus);

			TextView opSkt = ((TextView) child.findViewById(R.id.op_skt));
			TextView opKt = ((TextView) child.findViewById(R.id.op_kt));
			TextView opLgt = ((TextView) child.findViewById(R.id.op_lgt));
			TextView opMvno = ((TextView) child.findViewById(R.id.op_mvno));

			TextView tvNew = ((TextView) child.findViewById(R.id.type_new));
			TextView tvMove = ((TextView) child.findViewById(R.id.type_move));
			TextView tvChange = ((TextView) child.findViewById(R.id.type_change));

			Condition condition = ConditionContainer.getInstance().getConditionByIdx(i);

			if (!condition.isEmpty) {
				
				boolean mvno = false;
				boolean skt = false;
				boolean kt = false;
				boolean lgt = false;
				
				// operator_id is a bit set: any of the first three bits counts as MVNO, and the
				// fourth, fifth and sixth stand for SKT, KT and LGT. E.g. only the fourth and
				// sixth bits set shows the SKT and LGT labels and hides MVNO and KT.
				if ((condition.operator_id & ApiHelper.CODE_1BIT) == ApiHelper.CODE_1BIT ||
				   ((condition.operator_id & ApiHelper.CODE_2BIT) == ApiHelper.CODE_2BIT) ||
				   ((condition.operator_id & ApiHelper.CODE_3BIT) == ApiHelper.CODE_3BIT)) {
					mvno = true;
				}

				if ((condition.operator_id & ApiHelper.CODE_4BIT) == ApiHelper.CODE_4BIT) {
					skt = true;
				}

				if ((condition.operator_id & ApiHelper.CODE_5BIT) == ApiHelper.CODE_5BIT) {
					kt = true;
				}

				if ((condition.operator_id & ApiHelper.CODE_6BIT) == ApiHelper.CODE_6BIT) {
					lgt = true;
				}
				
				// In the ALL case only the MVNO label shows, as "ALL"; the other operator labels are
				// hidden.
				if (mvno && skt && kt && lgt) {
					opSkt.setVisibility(View.GONE);
					opKt.setVisibility(View.GONE);
					opLgt.setVisibility(View.GONE);
					opMvno.setVisibility(View.VISIBLE);
					opMvno.setText("ALL");
					opMvno.setTextColor(getResources().getColor(R.color.global_mint));
				} else {

					// OPERATOR
					if (mvno) {
						opMvno.setVisibility(View.VISIBLE);
						opMvno.setText("MVNO");
						opMvno.setTextColor(getResources().getColor(R.color.mvno));
					} else {
						opMvno.setVisibility(View.GONE);
					}

					if (skt) {
						opSkt.setVisibility(View.VISIBLE);
						opSkt.setText("SKT");
						opSkt.setTextColor(getResources().getColor(R.color.skt));
					} else {
						opSkt.setVisibility(View.GONE);
					}

					if (kt) {
						opKt.setVisibility(View.VISIBLE);
						opKt.setText("KT");
						opKt.setTextColor(getResources().getColor(R.color.kt));
					} else {
						opKt.setVisibility(View.GONE);
					}

					if (lgt) {
						opLgt.setVisibility(View.VISIBLE);
						opLgt.setText("LGT");
						opLgt.setTextColor(getResources().getColor(R.color.lgt));
					} else {
						opLgt.setVisibility(View.GONE);
					}
				}
				// ENDOF OPERATOR
				boolean typeMove = false;
				boolean typeNew = false;
				boolean typeChange = false;
				// TYPE
				if((condition.type & ApiHelper.TYPE_CODE_1BIT) == ApiHelper.TYPE_CODE_1BIT) {
				    typeNew=true;
				}
				if((condition.type & ApiHelper.TYPE_CODE_2BIT) == ApiHelper.TYPE_CODE_2BIT) {
				    typeMove=true;
				}
				if((condition.type & ApiHelper.TYPE_CODE_3BIT) == ApiHelper.TYPE_CODE_3BIT) {
				    typeChange=true;
				}
				if (typeMove){
				    tvMove.setVisibility(View.VISIBLE);
				}else{
				    tvMove.setVisibility(View.GONE);
				}
				if (typeNew){
					tvNew.setVisibility(View.VISIBLE);
				}else{
					tvNew.setVisibility(View.GONE);
				}
				if (typeChange){
					tvChange.setVisibility(View.VISIBLE);
				}else{
					tvChange.setVisibility(View.GONE);
				}

				// ENDOF TYPE

				TextView name = ((TextView) child.findViewById(R.id.phone_name));

				name.setText(condition.name);

				// The slot equal to the stored selection gets the pressed background; the others
				// get the plain one.
				if (helper.getInt(PreferenceHelper.Key.CONDITION_SELECTED_IDX, 0) == i) {
					conditionContainer.setBackgroundResource(R.drawable.rounded_corner_condition_bg_p);
				} else {
					conditionContainer.setBackgroundResource(R.drawable.rounded_corner_condition_bg);
				}

				conditionContainer.setVisibility(View.VISIBLE);
				imgPlus.setVisibility(View.GONE);

				final ImageView button = (ImageView) child.findViewById(R.id.more);
				// Tapping a filled slot stores it as the selection, redraws the header to move the
				// highlight, and loads its first page, which replaces the list through
				// getSalesListener.
				child.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						int idx = (Integer) v.getTag();
						helper.putInt(PreferenceHelper.Key.CONDITION_SELECTED_IDX, idx);
						updateHeaderView(null, false);
						
						Condition condition = ConditionContainer.getInstance().getConditionByIdx(idx);

						ApiHelper.getRequestBase(ApiConst.API_GET_SALES, builderSalesParams(0, "", condition), getSalesListener, null);
					}
				});
				// A long press on the slot opens the same card menu as the more button, anchored
				// at that button.
				child.setOnLongClickListener(new OnLongClickListener() {
					@Override
					public boolean onLongClick(View v) {
						int idx = (Integer) v.getTag();
						PopupMenuHelper helper = new PopupMenuHelper();
						helper.showCardMenu(getActivity(), CustomFragment.this, button, idx);
						
						return true;
					}
				});

				child.setTag(i);

				button.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						int idx = (Integer) v.getTag();
						PopupMenuHelper helper = new PopupMenuHelper();
						helper.showCardMenu(getActivity(), CustomFragment.this, v, idx);
					}
				});

				button.setTag(i);
			} else {

				// An empty slot shows only the plus image; tapping it sends a user who is not
				// logged in to login with a result code, and otherwise opens phone registration
				// for that slot index.
				imgPlus.setVisibility(View.VISIBLE);
				conditionContainer.setVisibility(View.GONE);

				imgPlus.setTag(i);
				imgPlus.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (!SessionHelper.getInstance().isLoggedIn()) {
							Toast.makeText(getActivity(), getResources().getString(R.string.login_needed), Toast.LENGTH_LONG).show();

							Intent logginIntent = new Intent(getActivity(), LoginActivity.class);
							logginIntent.putExtra(Const.KEY_REDIRECT_TO, Const.REDIRECT_TO_ONLINE_REGISTER);
							mActivity.startActivityForResult(logginIntent, REGISTER_PHONE_REQUEST);
						} else {
							int idx = (Integer) v.getTag();
							Intent intent = new Intent(mActivity, RegisterPhoneActivity.class);
							intent.putExtra(Const.KEY_IDX, idx);

							startActivity(intent);
						}
					}
				});
			}
		}
		
		// Hides the no-condition notice after every redraw; setConditionEmpty shows it again after
		// this call.
		mNoConditionContainer.setVisibility(View.GONE);

	}

	public void removeConditionFromServer(final int idx) {
		// Clears the list at once when the removed slot is the selected one. With no stored index
		// slot 0 is the selected one, as everywhere in this class.
		if (idx == helper.getInt(PreferenceHelper.Key.CONDITION_SELECTED_IDX, 0)) {
			if (mListData != null) {
				mListData.clear();
			}

			if (mAdapter != null) {
				mAdapter.notifyDataSetChanged();
			}
		}

		// The delete request puts the slot's condition id into the URL and passes the access
		// token; its reply reloads all conditions, which redraws the header.
		String accessToken = SessionHelper.getInstance().getAccessToken();
		int id = ConditionContainer.getInstance().getConditionByIdx(idx).id;
		ApiHelper.postRequest(ApiConst.replaceId(ApiConst.API_POST_DEL_CONDITION, id), new Listener<String>() {
			@Override
			public void onResponse(final String response) {
				getConditionsFromServer();
			}
		}, ApiHelper.buildAccessKeyParams(accessToken));
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		if (isVisibleToUser && mListView != null) {
			// showGuide reads the header's on-screen location, so it runs after a short delay and
			// only if the tab is still in its screen and current then.
			mListView.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (isAdded() && ((MainTabActivity) getSherlockActivity()).getCurrentTabIdx() == MainTabActivity.TAB_IDX_CUSTOM) {
						showGuide();
					}
				}
			}, 200);

		}

		super.setUserVisibleHint(isVisibleToUser);
	}

	/**
	 * Opens the transparent guide at most while the container has no conditions and the
	 * shown-guide preference is false. Its position is the first list child's screen location plus
	 * two dimension paddings, passed as guidePostX and guidePostY.
	 */
	public void showGuide() {
		PreferenceHelper helper = new PreferenceHelper(getSherlockActivity());

		if (ConditionContainer.getInstance().isEmpty() && !helper.getBoolean(PreferenceHelper.Key.KEY_SHOW_CUSTOM_GUIDE, false)) {
			int[] loc = new int[2];

			if (mListView.getHeaderViewsCount() > 0) {
				// Child 0 is the header while the list is at its top; loc stays 0,0 when there is
				// no header.
				View header = mListView.getChildAt(0);
				header.getLocationOnScreen(loc);
			}

			int padding = getSherlockActivity().getResources().getDimensionPixelSize(R.dimen.custom_fragment_guide_padding_left);
			int paddingY = getSherlockActivity().getResources().getDimensionPixelSize(R.dimen.custom_fragment_guide_padding_top);

			Intent intent = new Intent(getSherlockActivity(), TransParentGuideActivity.class);
			intent.putExtra("guidePostX", loc[0] + padding);
			intent.putExtra("guidePostY", loc[1] + paddingY);
			startActivity(intent);
		}
	}

	/**
	 * Loads all saved conditions, rebuilds every slot of ConditionContainer from them and then
	 * redraws the header and loads sales. The reply is dropped once the fragment has left its
	 * activity or the inherited isActivityActivated flag is false.
	 */
	public void getConditionsFromServer() {
		ApiHelper.getRequestBase(ApiConst.API_GET_CONDITION, ApiHelper.buildGetConditionParams(SessionHelper.getInstance().getAccessToken()), new Listener<String>() {
			@Override
			public void onResponse(String response) {
				if (!isAdded()) {
					return;
				}

				if (!isActivityActivated) {
					return;
				}

				Gson gson = new Gson();
				ApiConditionList list = gson.fromJson(response, ApiConditionList.class);
				ArrayList<ApiCondition> conditions = list.customized_orderlist;

				if (conditions == null) {
					setConditionEmpty();
				} else {
					ConditionContainer container = ConditionContainer.getInstance();

					// Slots are filled in server order; e.g. with two returned conditions slots 0
					// and 1 get them, and each slot from 2 up to MAX_CONDITION_SIZE - 1 gets a
					// blank Condition.
					int size = conditions.size();
					for (int i = 0; i < size; ++i) {
						ApiCondition condition = conditions.get(i);
						Condition cond = condition.toCondition(false);
						container.addNewCondition(cond, i);
					}

					// fill the remaining slots with empty conditions
					for (int i = size; i < ConditionContainer.MAX_CONDITION_SIZE; ++i) {
						container.addNewCondition(new Condition(), i);
					}

					if (conditions == null || conditions.size() == 0) {
						setConditionEmpty();
					} else {
						updateHeaderView(inflater, true);

						// The stored selection can point at an empty slot. In that case no sales
						// request is sent and the list is emptied.
						int newIdx = helper.getInt(PreferenceHelper.Key.CONDITION_SELECTED_IDX, 0);
						Condition condition = ConditionContainer.getInstance().getConditionByIdx(newIdx);
						if (!condition.isEmpty) {
							ApiHelper.getRequestBase(ApiConst.API_GET_SALES, builderSalesParams(0, "", condition), getSalesListener, getSalesErrorListener);
						} else {
							mListData.clear();
							mAdapter.notifyDataSetChanged();
						}
					}
				}
			}
		}, null);
	}

	public void onResume() {
		super.onResume();

	}

	/**
	 * Shows the empty state: redraws the header, clears the sales list and then, after
	 * updateHeaderView has hidden it, turns the no-condition notice back on.
	 */
	public void setConditionEmpty() {
		updateHeaderView(inflater, true);
		mListData.clear();
		mAdapter.notifyDataSetChanged();
		mNoConditionContainer.setVisibility(View.VISIBLE);
		mTvNoCondition.setText(getResources().getString(R.string.no_condition));
		mImgGuide.setImageResource(R.drawable.icon_use_custom_phone);
	}

	/**
	 * Handles first-page and refresh replies: replaces the whole list and keeps the last sale's
	 * anchor for paging. A null salelist leaves the list as it was, but a pending refresh still
	 * ends.
	 */
	Listener<String> getSalesListener = new Listener<String>() {
		@Override
		public void onResponse(final String response) {
			// The reply can arrive after the fragment has left its activity.
			if (!isAdded()) {
				return;
			}

			((MainTabActivity) getActivity()).onSalesLoadComplete(MainTabActivity.TAB_IDX_CUSTOM);
			Gson gson = new Gson();
			ApiSales apiSales = gson.fromJson(response, ApiSales.class);
			List<Sales> sales = apiSales.salelist;
			moreSales = apiSales.moresale;

			if (sales != null) {
				if (sales.size() > 0) {
					currentAnchor = sales.get(sales.size() - 1).anchor;
					mNoConditionContainer.setVisibility(View.GONE);
				} else {
					// An empty but non-null page shows the fixed no-match notice with its own
					// image in place of the list.
					mNoConditionContainer.setVisibility(View.VISIBLE);
					mTvNoCondition.setText("등록하신 조건의 스마트폰이 없습니다.\n조건에 맞는 스마트폰이 게시되면 알림을 제공합니다.");
					mImgGuide.setImageResource(R.drawable.icon_no_custom_phone);
				}

				mListData.clear();
				mListData.addAll(sales);
				mAdapter.notifyDataSetChanged();
			}

			if (bRefresh) {
				bRefresh = false;
				mPullToRefreshLayout.setRefreshComplete();
			}
		}
	};

	/**
	 * Handles next-page replies by appending to the list. isLoadingMore is cleared first, so an
	 * empty or null page still lets a later scroll stop ask again.
	 */
	Listener<String> getMoreSalesListner = new Listener<String>() {
		@Override
		public void onResponse(final String response) {
			isLoadingMore = false;
			Gson gson = new Gson();
			ApiSales apiSales = gson.fromJson(response, ApiSales.class);
			List<Sales> sales = apiSales.salelist;
			moreSales = apiSales.moresale;

			if (sales == null || sales.size() == 0) {
				return;
			}

			if (sales.size() > 0) {
				currentAnchor = sales.get(sales.size() - 1).anchor;
			}

			mListData.addAll(sales);
			mAdapter.notifyDataSetChanged();
		}
	};

	/**
	 * A failed load lets paging try again and ends the spinner of a pull-to-refresh.
	 */
	ErrorListener getSalesErrorListener = new ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			isLoadingMore = false;
			if (bRefresh) {
				bRefresh = false;
				mPullToRefreshLayout.setRefreshComplete();
			}
		}
	};

	/**
	 * Screen name used when logging views of this tab.
	 */
	@Override
	public String tagScreen() {
		return LogHelper.Screen.TAB_CUSTOM_SALES;
	}

	/**
	 * Registers a new condition from the fields of newCondition. Server error 0 confirms with a
	 * toast and reloads the conditions, codes 1 and 2 each show their own fixed message, and code
	 * 3 is only logged.
	 */
	public void requestAddCondition(Condition newCondition, int idx) {
		String accessToken = SessionHelper.getInstance().getAccessToken();

		Map<String, String> params = ApiHelper.buildRegConditionParams(accessToken, newCondition.phone_id, newCondition.operator_id, newCondition.type, newCondition.installment, newCondition.rate,
				newCondition.use_by_date);

		ApiHelper.postRequest(ApiConst.API_POST_REG_CONDITION, new Listener<String>() {
			@Override
			public void onResponse(final String response) {
				Gson gson = new Gson();
				ApiRegCondition regCondition = gson.fromJson(response, ApiRegCondition.class);
				if (regCondition.error == 0) {
					Toast.makeText(mActivity, mActivity.getResources().getString(R.string.store_condition_confirm), Toast.LENGTH_LONG).show();
					getConditionsFromServer();
				} else if (regCondition.error == 1) {
					Toast.makeText(mActivity, "같은 조건이 이미 등록되어 있습니다.", Toast.LENGTH_LONG).show();
				} else if (regCondition.error == 2) {
					Toast.makeText(mActivity, "맞춤 스마트폰은 3개까지만 추가 할 수 있습니다.", Toast.LENGTH_LONG).show();
				} else if (regCondition.error == 3) {
					Log.e("CustomFragment", "invalid accesstoken");
				}
			}
		}, params);
	}

	/**
	 * EventBus calls this on the main thread for add events, because of the onEventMainThread
	 * name; it forwards the condition to requestAddCondition.
	 */
	public void onEventMainThread(ConditionEvent.AddNewCondition event) {
		int idx = event.getIdx();
		Condition addedCondition = event.getCondition();

		requestAddCondition(addedCondition, idx);
	}

	/**
	 * Edit events arrive the same way and go to requestEditCondition with the slot index.
	 */
	public void onEventMainThread(ConditionEvent.EditCondition event) {
		int idx = event.getIdx();
		Condition addedCondition = event.getCondition();

		requestEditCondition(addedCondition, idx);
	}

	/**
	 * Edits the condition currently stored in slot idx: its id goes into both the URL and the
	 * parameters, and the field values come from the new condition. Error 0 reloads the
	 * conditions; the other codes show a toast or are only logged.
	 */
	private void requestEditCondition(Condition condition, int idx) {
		final Condition existing = ConditionContainer.getInstance().getConditionByIdx(idx);
		String accessToken = SessionHelper.getInstance().getAccessToken();
		Map<String, String> params = ApiHelper.buildEditConditionParams(accessToken, condition.phone_id, condition.operator_id, condition.type, condition.installment, condition.rate,
				condition.use_by_date, existing.id);
		ApiHelper.postRequest(ApiConst.replaceId(ApiConst.API_POST_EDIT_CONDITION, existing.id), new Listener<String>() {
			@Override
			public void onResponse(final String response) {
				Gson gson = new Gson();
				ApiError errorCondition = gson.fromJson(response, ApiError.class);

				if (errorCondition.error == 0) {
					getConditionsFromServer();
				} else if (errorCondition.error == 1) {
					Toast.makeText(mActivity, "같은 조건이 이미 등록되어 있습니다.", Toast.LENGTH_LONG).show();
				} else if (errorCondition.error == 2) {
					Log.e("CustomFragment", "Non exist id");
				} else if (errorCondition.error == 3) {
					Log.e("CustomFragment", "invalid accesstoken");
				}
			}
		}, params);
	}
}
