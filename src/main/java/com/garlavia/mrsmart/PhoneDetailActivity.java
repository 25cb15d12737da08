/*
 * Shows one sale's detail screen. It reads the sale id and flags from the launching intent,
 * fetches the sale over the network, fills a list header with prices, fees and an HTML
 * description, and loads paged comments under that header. onCreate builds the views in a fixed
 * order, and the detail response then creates the graph, records the id in the recent list,
 * requests comments and calls setDetailUI, so handlers guard on mSalesDetail. groupList and
 * childList are the same objects the comment adapter holds, so reply responses change them in
 * place and then notify it.
 */
package com.garlavia.mrsmart;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager.LayoutParams;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import ch.boye.httpclientandroidlib.HttpResponse;
import ch.boye.httpclientandroidlib.client.HttpClient;
import ch.boye.httpclientandroidlib.client.methods.HttpPost;
import ch.boye.httpclientandroidlib.entity.StringEntity;
import ch.boye.httpclientandroidlib.impl.client.DefaultHttpClient;
import ch.boye.httpclientandroidlib.params.BasicHttpParams;
import ch.boye.httpclientandroidlib.params.HttpConnectionParams;
import ch.boye.httpclientandroidlib.params.HttpParams;

import com.actionbarsherlock.view.MenuItem;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.jjoe64.graphview.LineGraphView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.garlavia.mrsmart.adapter.CommentListAdapter;
import com.garlavia.mrsmart.adapter.SpinnerAdapter;
import com.garlavia.mrsmart.base.BaseSherlockActivity;
import com.garlavia.mrsmart.bean.ApiReply;
import com.garlavia.mrsmart.bean.ApiSalesDetail;
import com.garlavia.mrsmart.bean.Reply;
import com.garlavia.mrsmart.bean.Sales;
import com.garlavia.mrsmart.bean.SalesDetail;
import com.garlavia.mrsmart.event.ConditionEvent;
import com.garlavia.mrsmart.model.ConditionContainer;
import com.garlavia.mrsmart.model.SessionHelper;
import com.garlavia.mrsmart.preference.PreferenceHelper;
import com.garlavia.mrsmart.util.ApiConst;
import com.garlavia.mrsmart.util.ApiHelper;
import com.garlavia.mrsmart.util.Const;
import com.garlavia.mrsmart.util.DialogUtils;
import com.garlavia.mrsmart.util.PriceCalulator;
import com.garlavia.mrsmart.util.Utils;
import com.garlavia.mrsmart.widget.ToolTip;
import com.garlavia.mrsmart.widget.ToolTipRelativeLayout;
import com.garlavia.mrsmart.widget.ToolTipView;
import com.garlavia.mrsmart.widget.ToolTipView.OnToolTipViewClickedListener;
import com.garlavia.mrsmart.widget.TransparentProgressDialog;
import com.localytics.android.LogHelper;

import de.greenrobot.event.EventBus;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class PhoneDetailActivity extends BaseSherlockActivity {
	/**
	 * Request code checked in onActivityResult; a RESULT_OK result carrying this code reloads the
	 * comment list for the current sale.
	 */
	public static final int REQUEST_REPLY = 1000;
	/**
	 * Values of regiform_type: NONE disables the online register button in setDetailUI, and FORM
	 * sets the has-app-form extra to true in showOnlineRegisterWindow.
	 */
	public static final int REG_FORM_TYPE_NONE = 0;
	public static final int REG_FORM_TYPE_FORM = 1;

	/**
	 * share() builds the subject as this prefix plus operator, type, name and price, and the body
	 * as SHARE_TEXT plus SHARE_URL plus the sale id.
	 */
	private static final String TITLE_PREFIX = "[Mr. SmartPhone]\n";
	private static final String SHARE_TEXT = "지금 이 가격을 놓치지 마세요!\n";
	private static final String SHARE_URL = "http://api.store.example/sales/";

	/**
	 * Only read by the spinner listener in setupFilter, where a null value makes every selection
	 * do nothing.
	 */
	private LineGraphView graphView;
	/**
	 * The whole parsed detail response, kept because showOnlineRegisterWindow passes its
	 * color_info and regiform_info to the next screen.
	 */
	private ApiSalesDetail apiSales;

	private ExpandableListView commentList;
	private View footer;

	private CommentListAdapter commentListAdapter;
	/**
	 * Parallel lists: childList.get(i) holds the nested replies of groupList.get(i). The adapter
	 * keeps these exact instances, so they are cleared and refilled, never reassigned.
	 */
	private ArrayList<Reply> groupList;
	private ArrayList<ArrayList<Reply>> childList;

	private EditText etComment;

	/**
	 * Null until getSalesDetail's response arrives; click handlers check it before use, and
	 * setDetailUI and share() assume it is set.
	 */
	private SalesDetail mSalesDetail;
	private ImageButton btnSharePhone;

	/* HEADER LAYOUT */
	private View headerView;

	private ImageView phoneImg;

	private Button btnDetail;
	private Button btnDevice;
	private View infoDevice;
	private View infoNotice;
	private Button btnStoreInfo;
	private Button btnOnlineRegister;

	private View btnRequestExpire;

	private WebView webView;
	private TextView tvReplyCount;
	private Spinner sortSpinner;

	/* DETAIL LAYOUT */
	private View feeItem1;
	private View feeItem2;
	private View feeItem3;
	private View feeItem4;
	private View rateItem2;
	private View rateItem3;

	private ImageView ivDetailComm;
	private ImageView ivDetailClip;
	private TextView tvDetailType;
	private TextView tvDetailName;
	private TextView tvDetailRate;
	private TextView tvDetailRBD;

	private TextView tvDetailRegFee;
	private TextView tvDetailSimFee;
	private TextView tvDetailAddFee;

	private TextView tvMontlyFee;
	private TextView tvRateFee;
	private TextView tvMontlyFeeDesc;
	private TextView tvUnregisterFeeDesc;
	private View priceInfoContainer;

	private TextView tvDetailPrice;
	private View tvDetailPriceWon;
	private View tvDetailPriceStr;

	private TextView tvTitle;

	/* MR.SmartGraph */
	private MrSmartGraph mrSmartGraph;
	/* END GRAPH */

	private ToolTipRelativeLayout tooltip;
	/**
	 * The single tooltip currently shown, or null; both fee description labels share it, so only
	 * one tooltip is open at a time.
	 */
	private ToolTipView toolTipView;

	/**
	 * When true, onBackPressed opens MainTabActivity instead of popping the back stack.
	 */
	private boolean fromNoti;
	private boolean isExpired = false;

	private long minTime = Long.MAX_VALUE;
	private long maxTime = 0;
	private boolean hasPriceInfo = false;

	/**
	 * Taken from the intent extra, -1 when the extra is missing; used for reply, expire and detail
	 * requests.
	 */
	private int salesId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// FLAG_SECURE makes the window secure content, so the system blocks screenshots of it and
		// its display on non-secure displays.
		getWindow().setFlags(LayoutParams.FLAG_SECURE,
				LayoutParams.FLAG_SECURE);
		setContentView(R.layout.activity_phone_detail);
		setupActionBar();

		this.btnSharePhone = (ImageButton) findViewById(R.id.btn_share_phone);
		this.btnStoreInfo = (Button) findViewById(R.id.btn_store_info);
		this.btnOnlineRegister = (Button) findViewById(R.id.btn_online_submit);
		this.commentList = (ExpandableListView) findViewById(R.id.comment_list);

		fromNoti = getIntent().getBooleanExtra(Const.KEY_FROM_NOTI, false);
		salesId = getIntent().getIntExtra(Const.KEY_ID, -1);
		// The sale counts as expired only when the extra equals 1; a missing extra defaults to 0,
		// i.e. not expired.
		isExpired = getIntent().getIntExtra(Const.KEY_EXPIRED, 0) == 1;

		this.tooltip = (ToolTipRelativeLayout) findViewById(R.id.tooltip_layout);

		// Created before setupCommentView because the adapter is built over these instances.
		groupList = new ArrayList<Reply>();
		childList = new ArrayList<ArrayList<Reply>>();

		/* Header layout init */
		setupHeaderLayout();

		// setupHeaderLayout must run first, since setupView attaches listeners to header buttons
		// and setupCommentView adds the header to the list.
		setupView();

		setupCommentView();
		// Asynchronous; the header's text, prices and comments are filled in only when this
		// request answers.
		getSalesDetail(salesId);

		// Registers onEventMainThread with the bus; onDestroy unregisters it.
		EventBus.getDefault().register(this);
	}

	/**
	 * Inflates the header with no parent; setupCommentView later adds it to commentList as a
	 * header view, so it scrolls together with the comments.
	 */
	private void setupHeaderLayout() {
		headerView = LayoutInflater.from(this).inflate(
				R.layout.phone_detail_header_layout, null);

		this.phoneImg = (ImageView) headerView.findViewById(R.id.phone_img);

		this.btnDetail = (Button) headerView.findViewById(R.id.btn_detail);
		this.btnDevice = (Button) headerView.findViewById(R.id.btn_device);

		this.infoDevice = headerView.findViewById(R.id.detail_info_device);
		this.infoNotice = headerView.findViewById(R.id.detail_info_notice);
		this.btnRequestExpire = headerView
				.findViewById(R.id.btn_expired_layout);

		webView = (WebView) headerView.findViewById(R.id.webview);

		tvReplyCount = (TextView) headerView.findViewById(R.id.tv_reply_header);
	}

	private void setupCommentView() {
		etComment = (EditText) findViewById(R.id.et_comment);
		TextView btnSubmit = (TextView) findViewById(R.id.btn_submit_comment);

		btnSubmit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Without a session the comment is not sent; the user gets a toast and the login
				// screen, and the typed text stays in the field.
				if (!SessionHelper.getInstance().isLoggedIn()) {
					Toast.makeText(
							PhoneDetailActivity.this,
							PhoneDetailActivity.this
									.getResources()
									.getString(R.string.login_needed),
							Toast.LENGTH_LONG).show();
					Intent loginIntent = new Intent(
							PhoneDetailActivity.this,
							LoginActivity.class);
					loginIntent.putExtra(Const.KEY_REDIRECT_TO, Const.REDIRECT_TO_ONLINE_REGISTER);
					PhoneDetailActivity.this.startActivity(loginIntent);
				} else {
					// A non-empty comment is posted and the field is cleared right away, before
					// the server answers; an empty one only shows a toast.
					if (!TextUtils.isEmpty(etComment.getText().toString())) {
						requestPostReply(etComment.getText().toString());
						etComment.setText("");
					} else {
						Toast.makeText(PhoneDetailActivity.this,
								"댓글을 입력해주세요.", Toast.LENGTH_LONG).show();
					}
				}
			}
		});

		commentListAdapter = new CommentListAdapter(this, groupList, childList,
				salesId);
		// The header is added before setAdapter, since on older Android versions ListView rejects
		// headers added after an adapter is set.
		commentList.addHeaderView(headerView);
		commentList.setAdapter(commentListAdapter);
		// Returning false leaves the keyboard action to the default handling.
		etComment.setOnEditorActionListener(new OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				return false;
			}
		});

		footer = LayoutInflater.from(this).inflate(
				R.layout.comment_list_footer, null);
		footer.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Uses direction 0 and the id of the last loaded group reply as anchor, and
				// requestMoreComment appends the page. The footer is only visible after a
				// non-empty page, so groupList has at least one entry here.
				requestMoreComment(
						salesId,
						0,
						groupList.get(groupList.size() - 1).id,
						false);
			}
		});

		// Hidden until a reply response reports more_reply.
		footer.setVisibility(View.GONE);
		commentList.addFooterView(footer);
	}

	private void requestPostReply(String comment) {
		// Sends the comment with the session access token and -1 as the last argument of
		// buildCommentParams; the server's error code is passed to handleResponse, and a body that
		// is not JSON is only logged.
		ApiHelper.postRequest(
				ApiConst.replaceId(ApiConst.API_POST_REPLY, salesId),
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						try {
							JSONObject jsonResult = new JSONObject(response);
							// optInt yields 0 when "error" is absent, which handleResponse treats
							// as success.
							int error = jsonResult.optInt("error");
							handleResponse(error);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				},
				ApiHelper.buildCommentParams(SessionHelper.getInstance()
						.getAccessToken(), comment, -1)
		);
	}

	/**
	 * Maps the server's post-reply code to feedback: 0 shows a success toast and reloads comments
	 * with scrolling, 1 to 3 show specific messages, and any other value a generic error toast.
	 */
	private void handleResponse(int error) {
		switch (error) {
			case 0:
				Toast.makeText(PhoneDetailActivity.this, "성공적으로 전송했습니다.",
						Toast.LENGTH_LONG).show();
				// Reloads the first page with movePosition set, so the list scrolls to the top
				// reply after a successful post.
				requestGetComment(salesId, 1, -1, true);
				break;
			case 1:
				Toast.makeText(PhoneDetailActivity.this, "유저가 존재하지 않습니다.",
						Toast.LENGTH_LONG).show();
				break;
			case 2:
				Toast.makeText(PhoneDetailActivity.this,
						"댓글이 존재하지 않습니다..", Toast.LENGTH_LONG)
						.show();
				break;
			case 3:
				Toast.makeText(PhoneDetailActivity.this,
						"대댓글에는 댓글을 달 수 없습니다.", Toast.LENGTH_LONG).show();
				break;
			default:
				Toast.makeText(PhoneDetailActivity.this,
						"알수없는 에러가 발생하였습니다.", Toast.LENGTH_LONG).show();
				break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_REPLY) {
			// Relies on getSalesDetail having already set mSalesDetail, since it reads its id.
			requestGetComment(mSalesDetail.id, 1, -1, false);
		}
	}

	/**
	 * Keeps recent sale ids in preferences as an underscore-joined string, oldest first. For
	 * example, stored "3_7_9" with salesId 7 becomes [3,7,9], then 7 is removed giving [3,9], and
	 * appending gives "3_9_7". An empty stored value is replaced by the id alone.
	 */
	private void saveToRecentList(int salesId) {
		PreferenceHelper helper = new PreferenceHelper(this);
		String currentPhones = helper.getString(PreferenceHelper.Key.KEY_RECENT_PHONES, "");
		if (!TextUtils.isEmpty(currentPhones)){
			ArrayList<Integer> list = toIntArray(currentPhones);
			Iterator<Integer> iterator = list.iterator();

			// drop the oldest entry once the list is full
			if (list.size() == 20){
				iterator.next();
				iterator.remove();
			}

			while(iterator.hasNext()) {
				Integer id = iterator.next();
				// The Integer element is unboxed for the comparison, so ids are compared by value.
				if (id == salesId)
					iterator.remove();
			}

			list.add(salesId);
			helper.putString(PreferenceHelper.Key.KEY_RECENT_PHONES, arrayToString(list));
		} else {
			helper.putString(PreferenceHelper.Key.KEY_RECENT_PHONES, String.valueOf(salesId));
		}
	}

	/**
	 * Joins ids with "_", e.g. [3,9,7] gives "3_9_7"; an empty list gives "".
	 */
	private String arrayToString(ArrayList<Integer> list) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < list.size(); i++) {
			sb.append(list.get(i));
			if (i != list.size() - 1)
				sb.append("_");
		}
		return sb.toString();
	}

	/**
	 * Splits on "_" and parses each part; a part that is not an integer makes parseInt throw
	 * NumberFormatException. The caller only passes a non-empty string.
	 */
	private ArrayList<Integer> toIntArray(String string) {
		ArrayList<Integer> list = new ArrayList<Integer>();

		String[] strArray = string.split("_");
		for (String str : strArray) {
			list.add(Integer.parseInt(str));
		}

		return list;
	}

	@Override
	protected void onDestroy() {
		// Unregisters before super.onDestroy so the bus no longer delivers events to this
		// finishing activity.
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	private void loadWebView(String data) {
		// The description HTML is loaded as data with an empty base URL and JavaScript enabled;
		// overview mode with a wide viewport fits the page to the view width, and SINGLE_COLUMN
		// lays text out in one column.
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setLoadWithOverviewMode(true);
		webView.getSettings().setUseWideViewPort(true);
		webView.getSettings().setLayoutAlgorithm(
				WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

		webView.loadDataWithBaseURL("", data, "text/html", "UTF-8", "");
	}

	/**
	 * Shows a tooltip anchored to v and stores it in toolTipView. When it is removed, the listener
	 * clears the field and sets both description labels back to the normal question icon, so the
	 * next tap opens a tooltip again.
	 */
	private void addToolTipGuide(View v, CharSequence guide) {
		ToolTip guideTooltip = new ToolTip();
		guideTooltip.withText(guide);
		guideTooltip.withColor(getResources().getColor(R.color.tooltip));
		guideTooltip.withShadow(true);
		toolTipView = tooltip.showToolTipForView(guideTooltip, v);
		toolTipView.setOnToolTipViewClickedListener(new OnToolTipViewClickedListener() {
			@Override
			public void onToolTipViewClicked(ToolTipView toolTipView) {

			}

			@Override
			public void onToolTipRemoved() {
				// The null check keeps the icon reset from running twice for one tooltip.
				if (toolTipView != null) {
					toolTipView = null;
					Drawable d = getResources().getDrawable(
							R.drawable.icon_question_n);
					tvMontlyFeeDesc.setCompoundDrawablesWithIntrinsicBounds(null,
							null, d, null);
					tvUnregisterFeeDesc.setCompoundDrawablesWithIntrinsicBounds(
							null, null, d, null);
				}
			}
		});
	}

	private void getSalesDetail(int id) {
		// Parses the response with Gson. A missing saleinfo or a network error shows a toast and
		// finishes the screen. On success the order is: graph request, recent-list save, first
		// comment page, then setDetailUI.
		ApiHelper.getRequestBase(ApiConst.API_GET_SALE,
				String.valueOf(id), new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						Gson gson = new Gson();

						apiSales = gson.fromJson(response, ApiSalesDetail.class);
						mSalesDetail = apiSales.saleinfo;
						if (mSalesDetail == null) {
							Toast.makeText(
									PhoneDetailActivity.this,
									"휴대폰 정보가 없습니다. 나중에 다시 시도해 주세요",
									Toast.LENGTH_LONG).show();
							finish();
						} else {
							// The graph gets the header view to draw into; the initial
							// requestGraph(0, null, null) matches spinner position 0.
							mrSmartGraph = new MrSmartGraph(PhoneDetailActivity.this,
									headerView, mSalesDetail.phone_id, mSalesDetail.name);
							mrSmartGraph.requestGraph(0, null, null);
							saveToRecentList(mSalesDetail.id);
							requestGetComment(mSalesDetail.id, 1, -1, false);
							setDetailUI();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Toast.makeText(
								PhoneDetailActivity.this,
								"휴대폰 정보를 받아오는데 실패했습니다. 나중에 다시 시도해 주세요",
								Toast.LENGTH_LONG).show();
						finish();
					}
				});
	}

	/**
	 * Fills the sort spinner from R.array.op_array. Positions 0 to 2 pass the position to
	 * requestGraph, other positions are ignored, and nothing happens while graphView is null.
	 */
	private void setupFilter() {
		sortSpinner = (Spinner) headerView.findViewById(R.id.sort_spinner);
		sortSpinner.setPrompt("정책을 선택해주세요");

		String[] itemArray = getResources().getStringArray(R.array.op_array);
		SpinnerAdapter spinnerAdapter = new SpinnerAdapter(this,
				android.R.layout.simple_spinner_item, itemArray);
		spinnerAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		sortSpinner.setAdapter(spinnerAdapter);

		sortSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,

			int position, long id) {
				if (graphView != null) {
					switch (position) {
						case 0:
							mrSmartGraph.requestGraph(position, null, null);
							break;
						case 1:
							mrSmartGraph.requestGraph(position, null, null);
							break;
						case 2:
							mrSmartGraph.requestGraph(position, null, null);
							break;
						default:
							break;
					}
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
	}

	/**
	 * Replaces the whole comment list with the returned page. A null or empty page hides the
	 * footer and keeps the current list; a non-zero error shows a toast. movePosition scrolls to
	 * the first reply afterwards. No error listener is given, so a network failure changes nothing
	 * here.
	 */
	private void requestGetComment(final int id, int direction, int anchor,
	                               final boolean movePosition) {
		ApiHelper.getRequestBase(ApiConst.replaceId(ApiConst.API_GET_REPLY, id),
				ApiHelper.buildGetReplyParams(direction, anchor),
				new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				Gson gson = new Gson();
				ApiReply reply = gson.fromJson(response, ApiReply.class);
				if (reply.error != 0) {
					Toast.makeText(PhoneDetailActivity.this, "서버에러",
							Toast.LENGTH_LONG).show();
				} else {
					if (reply.replylist == null || reply.replylist.size() == 0) {
						footer.setVisibility(View.GONE);
					} else {
						// The footer (load more) is shown only while the server reports more
						// replies.
						if (reply.more_reply) {
							footer.setVisibility(View.VISIBLE);
						} else {
							footer.setVisibility(View.GONE);
						}
						// Clearing and refilling keeps the same list objects the adapter holds, so
						// notifyDataSetChanged sees the new data.
						PhoneDetailActivity.this.groupList.clear();
						PhoneDetailActivity.this.childList.clear();
						PhoneDetailActivity.this.groupList.addAll(reply.replylist);
						// One child list is added per group reply, empty when it has no nested
						// replies, so indexes stay aligned with groupList.
						for (Reply parent : PhoneDetailActivity.this.groupList) {
							ArrayList<Reply> child = new ArrayList<Reply>();
							if (parent.child_replylist != null
									&& parent.child_replylist.size() > 0) {
								child.addAll(parent.child_replylist);
							}
							PhoneDetailActivity.this.childList.add(child);
						}
						commentListAdapter.notifyDataSetChanged();
						if (movePosition) {
							// post defers the scroll until the list has laid out the new data.
							// Position getHeaderViewsCount is the first reply row; with the one
							// header it is position 1.
							commentList.post(new Runnable() {
								@Override
								public void run() {
									commentList.smoothScrollToPosition(commentList.getHeaderViewsCount());
								}
							});
						}
					}
				}
			}
		}, null);
	}

	/**
	 * Same request as requestGetComment, but appends the page to the current lists. An empty page
	 * leaves both the list and the footer visibility as they were.
	 */
	private void requestMoreComment(int id, int direction, int anchor,
	                                final boolean movePosition) {
		ApiHelper.getRequestBase(ApiConst.replaceId(ApiConst.API_GET_REPLY, id),
				ApiHelper.buildGetReplyParams(direction, anchor),
				new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				Gson gson = new Gson();
				ApiReply reply = gson.fromJson(response, ApiReply.class);
				if (reply.error != 0) {
					Toast.makeText(PhoneDetailActivity.this, "서버에러",
							Toast.LENGTH_LONG).show();
				} else {
					if (reply.replylist == null || reply.replylist.size() == 0) {

					} else {
						if (reply.more_reply) {
							footer.setVisibility(View.VISIBLE);
						} else {
							footer.setVisibility(View.GONE);
						}
						PhoneDetailActivity.this.groupList.addAll(reply.replylist);
						// Iterates only the new replies, so childList grows in the same order as
						// the appended groups.
						for (Reply parent : reply.replylist) {
							ArrayList<Reply> child = new ArrayList<Reply>();
							if (parent.child_replylist != null
									&& parent.child_replylist.size() > 0) {
								child.addAll(parent.child_replylist);
							}
							PhoneDetailActivity.this.childList.add(child);
						}
						commentListAdapter.notifyDataSetChanged();
						if (movePosition) {
							commentList.post(new Runnable() {
								@Override
								public void run() {
									commentList.smoothScrollToPosition(commentList.getHeaderViewsCount());
								}
							});
						}
					}
				}
			}
		}, null);
	}

	/**
	 * Looks up the header's detail views and binds them from mSalesDetail, so it must only run
	 * after the detail response has arrived. It also attaches the listeners that need the loaded
	 * sale.
	 */
	private void setDetailUI() {
		feeItem1 = headerView.findViewById(R.id.tv_fee_item_1);
		feeItem2 = headerView.findViewById(R.id.tv_fee_item_2);
		feeItem3 = headerView.findViewById(R.id.tv_fee_item_3);
		feeItem4 = headerView.findViewById(R.id.tv_fee_item_4);
		rateItem2 = headerView.findViewById(R.id.tv_rate_item_2);
		rateItem3 = headerView.findViewById(R.id.tv_rate_item_3);

		ivDetailComm = (ImageView) headerView.findViewById(R.id.iv_detail_comm);
		tvDetailType = (TextView) headerView.findViewById(R.id.tv_detail_type);
		tvDetailName = (TextView) headerView.findViewById(R.id.tv_detail_name);
		ivDetailClip = (ImageView) headerView.findViewById(R.id.iv_detail_clip);
		tvDetailRate = (TextView) headerView.findViewById(R.id.tv_detail_rate);
		tvDetailRBD = (TextView) headerView.findViewById(R.id.tv_detail_rbd);
		tvDetailRegFee = (TextView) headerView.findViewById(R.id.tv_detail_reg_fee);
		tvDetailSimFee = (TextView) headerView.findViewById(R.id.tv_detail_sim_fee);
		tvDetailAddFee = (TextView) headerView.findViewById(R.id.tv_detail_add_fee);

		tvDetailPrice = (TextView) headerView.findViewById(R.id.tv_detail_price);
		tvDetailPriceWon = headerView.findViewById(R.id.tv_detail_price_won);
		tvDetailPriceStr = headerView.findViewById(R.id.tv_detail_price_str);

		tvMontlyFee = (TextView) headerView.findViewById(R.id.tv_monthly_fee);
		tvRateFee = (TextView) headerView.findViewById(R.id.tv_rate_fee);
		tvMontlyFeeDesc = (TextView) headerView.findViewById(R.id.tv_monthly_fee_desc);
		tvUnregisterFeeDesc = (TextView) headerView
				.findViewById(R.id.tv_unregister_fee_desc);
		priceInfoContainer = headerView.findViewById(R.id.price_info_container);

		tvTitle = (TextView) headerView.findViewById(R.id.title);

		// A description of "unknown" is treated like an empty one and hides the web view.
		if (!TextUtils.isEmpty(mSalesDetail.description) &&
				!mSalesDetail.description.equals("unknown")) {
			loadWebView(mSalesDetail.description);
		} else {
			webView.setVisibility(View.GONE);
		}

		setFeeItem(mSalesDetail);

		// A reply count of 0 hides the count header; otherwise Utils formats the count text.
		if (mSalesDetail.reply_num == 0) {
			tvReplyCount.setVisibility(View.GONE);
		} else {
			tvReplyCount.setVisibility(View.VISIBLE);
			tvReplyCount.setText(Utils.getCommentHeaderText(
					PhoneDetailActivity.this, mSalesDetail.reply_num));
		}

		ImageLoader.getInstance().displayImage(mSalesDetail.detail_pic,
				phoneImg, MrSmartApplication.phoneDetailOption);

		ivDetailComm.setImageResource(ApiHelper
				.getOperationImageRes(mSalesDetail.operator_id));
		tvDetailType.setText(ApiHelper.getTypeStringRes(mSalesDetail.type));
        tvDetailName.setText(mSalesDetail.name);
		tvDetailRate.setText(mSalesDetail.rate_name);
        tvDetailRBD.setText(mSalesDetail.use_by_date + "일");

        Drawable regFee_n = getResources().getDrawable(R.drawable.info_1_n);
        Drawable regFee_p = getResources().getDrawable(R.drawable.info_1_p);
        Drawable simFee_n = getResources().getDrawable(R.drawable.info_2_n);
        Drawable simFee_p = getResources().getDrawable(R.drawable.info_2_p);
        Drawable addFee_n = getResources().getDrawable(R.drawable.info_3_n);
        Drawable addFee_p = getResources().getDrawable(R.drawable.info_3_p);

        int text_n = getResources().getColor(R.color.lt_gray);
        int text_p = getResources().getColor(R.color.gray);

        // A flag equal to 1 gets the _p drawable and the gray text color; any other value gets the
        // _n drawable and the lighter gray.
        if (mSalesDetail.reg_fee == 1) {
			tvDetailRegFee.setCompoundDrawablesWithIntrinsicBounds(regFee_p, null, null, null);
			tvDetailRegFee.setTextColor(text_p);
		} else {
			tvDetailRegFee.setCompoundDrawablesWithIntrinsicBounds(regFee_n, null, null, null);
			tvDetailRegFee.setTextColor(text_n);
		}

		if (mSalesDetail.sim_fee == 1) {
			tvDetailSimFee.setCompoundDrawablesWithIntrinsicBounds(simFee_p, null, null, null);
			tvDetailSimFee.setTextColor(text_p);
		} else {
			tvDetailSimFee.setCompoundDrawablesWithIntrinsicBounds(simFee_n, null, null, null);
			tvDetailSimFee.setTextColor(text_n);
		}

		if (mSalesDetail.added_service == 1) {
			tvDetailAddFee.setCompoundDrawablesWithIntrinsicBounds(addFee_p, null, null, null);
			tvDetailAddFee.setTextColor(text_p);
		} else {
			tvDetailAddFee.setCompoundDrawablesWithIntrinsicBounds(addFee_n, null, null, null);
			tvDetailAddFee.setTextColor(text_n);
		}

		if (!TextUtils.isEmpty(mSalesDetail.title)) {
			tvTitle.setVisibility(View.VISIBLE);
			tvTitle.setText(mSalesDetail.title);
		} else {
			tvTitle.setVisibility(View.GONE);
		}

		// hidden_price equal to 1 hides the price, its labels and the fee breakdown container;
		// otherwise the installment amount is formatted with getCurrency.
		if (mSalesDetail.hidden_price == 1) {
			tvDetailPriceStr.setVisibility(View.GONE);
			tvDetailPrice.setVisibility(View.GONE);
			tvDetailPriceWon.setVisibility(View.GONE);
			priceInfoContainer.setVisibility(View.GONE);
		} else {
			tvDetailPrice.setText(ApiHelper.getCurrency(mSalesDetail.installment));
		}

		// With no registration form type the online register button is disabled and drawn dark
		// gray.
		if (mSalesDetail.regiform_type == REG_FORM_TYPE_NONE) {
			btnOnlineRegister.setEnabled(false);
			btnOnlineRegister.setTextColor(Color.DKGRAY);
		} else {
			btnOnlineRegister.setEnabled(true);
			btnOnlineRegister.setTextColor(Color.WHITE);
		}

		// A logged-in tap converts the detail to a Sales and adds it as a condition; an
		// AddNewCondition event on the bus is handled by onEventMainThread.
		ivDetailClip.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!SessionHelper.getInstance().isLoggedIn()) {
					Toast.makeText(PhoneDetailActivity.this, getResources().getString(R.string.login_needed),
							Toast.LENGTH_LONG).show();
					Intent logginIntent = new Intent(
							PhoneDetailActivity.this,
							LoginActivity.class);
					logginIntent.putExtra(Const.KEY_REDIRECT_TO, Const.REDIRECT_TO_ONLINE_REGISTER);
					startActivity(logginIntent);
				} else {
					Sales p = mSalesDetail.convertToSales();
					ConditionContainer.getInstance().addNewConditionFromSales(
							PhoneDetailActivity.this, p, mSalesDetail.phone_id);
				}
			}
		});

		tvMontlyFeeDesc.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the guide tooltip when none is shown, switching this label to the pressed
				// icon; otherwise removes the open one, whose removal callback resets the icons.
				if (toolTipView == null) {
					Drawable d = getResources().getDrawable(
							R.drawable.icon_question_p);
					tvMontlyFeeDesc.setCompoundDrawablesWithIntrinsicBounds(null,
							null, d, null);
					addToolTipGuide(v, Html.fromHtml(getResources().getString(R.string.guide_1)));
				} else {
					toolTipView.remove();
				}
			}
		});

		tvUnregisterFeeDesc.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (toolTipView == null) {
					Drawable d = getResources().getDrawable(R.drawable.icon_question_p);
					tvUnregisterFeeDesc.setCompoundDrawablesWithIntrinsicBounds(null,
							null, d, null);
					addToolTipGuide(v, Html.fromHtml(getResources().getString(R.string.guide_2)));
				} else {
					toolTipView.remove();
				}
			}
		});

		// The expire-request button asks for confirmation before sending anything.
		btnRequestExpire.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showExpireDialog();
			}
		});

	}

	/**
	 * Each fee and rate row view contains an item_desc and an item_price text. PriceCalulator gets
	 * the operator, rate_num, installment, discount and use_by_date; use_by_date must hold an
	 * integer string or parseInt throws NumberFormatException. Every amount is formatted with
	 * getCurrency and followed by the won string.
	 */
	private void setFeeItem(SalesDetail detail) {
		TextView feeDesc1 = (TextView) feeItem1.findViewById(R.id.item_desc);
		TextView feePrice1 = (TextView)feeItem1.findViewById(R.id.item_price);

		TextView feeDesc2 = (TextView) feeItem2.findViewById(R.id.item_desc);
		TextView feePrice2 = (TextView)feeItem2.findViewById(R.id.item_price);

		TextView feeDesc3 = (TextView) feeItem3.findViewById(R.id.item_desc);
		TextView feePrice3 = (TextView)feeItem3.findViewById(R.id.item_price);

		TextView feeDesc4 = (TextView) feeItem4.findViewById(R.id.item_desc);
		TextView feePrice4 = (TextView)feeItem4.findViewById(R.id.item_price);

		TextView rateDesc2 = (TextView)rateItem2.findViewById(R.id.item_desc);
		TextView ratePrice2 = (TextView)rateItem2.findViewById(R.id.item_price);

		TextView rateDesc3= (TextView)rateItem3.findViewById(R.id.item_desc);
		TextView ratePrice3 = (TextView)rateItem3.findViewById(R.id.item_price);

		PriceCalulator pc = new PriceCalulator(detail.operator_id, detail.rate_num,
		                                       detail.installment, detail.discount, Integer.parseInt(detail.use_by_date));
		Resources res = getResources();
		String won = res.getString(R.string.won);

		tvMontlyFee.setText(ApiHelper.getCurrency(pc.getMonthlyFee()) + won);
		tvRateFee.setText(ApiHelper.getCurrency(pc.getRateFee()) + won);


		feeDesc1.setText(res.getString(R.string.basic_fee));
		feePrice1.setText(ApiHelper.getCurrency(pc.getBasicFee()) + won);

		feeDesc2.setText(res.getString(R.string.tax));
		feePrice2.setText(ApiHelper.getCurrency(pc.getVat()) + won);

		feeDesc3.setText(res.getString(R.string.price_sale));
		// The discount row is tinted with the mint color, both label and amount.
		feeDesc3.setTextColor(getResources().getColor(R.color.global_mint));
		feePrice3.setText(ApiHelper.getCurrency(pc.getRateDiscount()) + won);
		feePrice3.setTextColor(getResources().getColor(R.color.global_mint));

		feeDesc4.setText(res.getString(R.string.installment));
		feePrice4.setText(ApiHelper.getCurrency(pc.getMontlyInstallMent()) + won);

		rateDesc2.setText(res.getString(R.string.discount_return));
		ratePrice2.setText(ApiHelper.getCurrency(pc.getDiscountRefundFee()) + won);

		rateDesc3.setText(res.getString(R.string.remaining_fee));
		ratePrice3.setText(ApiHelper.getCurrency(pc.getRemainningInstallMent()) + won);
	}

	/**
	 * Gives the selected tab the _s background and the other the _n background.
	 */
	private void toggleBtn(View left, boolean bLeft,
	                       View right, boolean bRight) {
		if (bLeft) {
			left.setBackgroundResource(R.drawable.btn_tab_bg_s);
		} else {
			left.setBackgroundResource(R.drawable.btn_tab_bg_n);
		}

		if (bRight) {
			right.setBackgroundResource(R.drawable.btn_tab_bg_s);
		} else {
			right.setBackgroundResource(R.drawable.btn_tab_bg_n);
		}
	}

	/**
	 * Wires the two header tabs to switch between the device panel and the notice panel. It also
	 * wires the store, online register and share buttons, each checking the expired flag first.
	 */
	private void setupView() {
		btnDetail.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				toggleBtn(btnDetail, true, btnDevice, false);
				infoDevice.setVisibility(View.VISIBLE);
				infoNotice.setVisibility(View.GONE);
			}
		});

		btnDevice.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				toggleBtn(btnDetail, false, btnDevice, true);
				infoDevice.setVisibility(View.GONE);
				infoNotice.setVisibility(View.VISIBLE);
			}
		});

		btnStoreInfo.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Checks run in this order: expired shows a dialog, no session opens login, and a
				// loaded detail opens the store screen; before the detail loads a logged-in tap
				// does nothing.
				if (isExpired) {
					DialogUtils.showAlreadyExpiredSale(PhoneDetailActivity.this);
				} else {
					if (!SessionHelper.getInstance().isLoggedIn()) {
						Intent logginIntent = new Intent(
								PhoneDetailActivity.this,
								LoginActivity.class);
						logginIntent.putExtra(Const.KEY_REDIRECT_TO, Const.REDIRECT_TO_ONLINE_REGISTER);
						startActivity(logginIntent);
					} else if (mSalesDetail != null) {
						Intent intent = new Intent(PhoneDetailActivity.this,
								StoreInfoActivity.class);
						intent.putExtra(Const.KEY_STORE_ID,
								mSalesDetail.store_id);
						startActivity(intent);
					}
				}
			}
		});

		btnOnlineRegister.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isExpired) {
					DialogUtils.showAlreadyExpiredSale(PhoneDetailActivity.this);
				} else {
					if (!SessionHelper.getInstance().isLoggedIn()) {
						Intent loginIntent = new Intent(
								PhoneDetailActivity.this,
								LoginActivity.class);
						loginIntent.putExtra(Const.KEY_REDIRECT_TO, Const.REDIRECT_TO_ONLINE_REGISTER);
						startActivity(loginIntent);
					} else if (mSalesDetail != null) {
						// Passes the stored short registration URL straight to the popup.
						showOnlineRegisterWindow(mSalesDetail.reg_page_short);
					}
				}
			}
		});

		// Sharing is blocked for expired sales and until the detail has arrived, and needs no login.
		btnSharePhone.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isExpired) {
					DialogUtils.showAlreadyExpiredSale(PhoneDetailActivity.this);
				} else if (mSalesDetail != null) {
					// The analytics session may be null; then tagging is skipped and sharing still
					// goes ahead.
					if (getLocalyticsSession() != null)
						getLocalyticsSession().tagEvent(LogHelper.Event.CLICK_SHARE_SALE);
					share();
				}
			}
		});
	}

	/**
	 * Opens the online register popup with the URL, the sale's colors, form info, id and name. It
	 * reads both mSalesDetail and apiSales, so it may only run after the detail has loaded.
	 */
	private void showOnlineRegisterWindow(String url) {
		if (getLocalyticsSession() != null)
			getLocalyticsSession().tagEvent(LogHelper.Event.CLICK_ONLINE_REGISTER);
		Intent intent = new Intent(PhoneDetailActivity.this,
				OnlineRegisterPopup.class);
		intent.putExtra(PreferenceHelper.Key.KEY_HAS_APP_FORM,
				mSalesDetail.regiform_type == REG_FORM_TYPE_FORM);
		intent.putExtra(PreferenceHelper.Key.KEY_URL, url);
		intent.putParcelableArrayListExtra(Const.KEY_COLORS,
				apiSales.color_info);
		intent.putExtra(Const.KEY_ID, mSalesDetail.id);
		intent.putExtra(Const.KEY_REGI_FORM,
				apiSales.regiform_info);
		intent.putExtra(Const.KEY_PHONE_NAME,
				mSalesDetail.name);
		startActivity(intent);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result;
		switch (item.getItemId()) {
			case android.R.id.home:
				onBackPressed();
				result = true;
				break;
			default:
				result = super.onOptionsItemSelected(item);
		}
		return result;
	}

	/**
	 * Posts an expire request for salesId and shows a confirmation toast for any successful
	 * response body; no error listener is passed.
	 */
	private void queryExpireRequest() {
		ApiHelper.postRequest(
				ApiConst.replaceId(ApiConst.API_POST_EXPIRE_SALES, salesId),
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						Toast.makeText(
								PhoneDetailActivity.this,
								"마감요청을 하였습니다. 관리자의 확인 후 처리될 예정입니다.",
								Toast.LENGTH_LONG)
								.show();
					}
				}, null
		);
	}

	/**
	 * Sends the expire request only when the positive button is pressed; both buttons dismiss the
	 * dialog.
	 */
	private void showExpireDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this)
		.setTitle("마감 요청을 보내겠습니까?")
		.setPositiveButton("확인", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				queryExpireRequest();
				dialog.dismiss();
			}
		}).setNegativeButton("취소", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		builder.show();
	}

	@Override
	public void onBackPressed() {
		// Coming from a notification, back starts MainTabActivity and finishes this screen;
		// otherwise it is a normal back with the open_main/close_next transition.
		if (fromNoti) {
			Intent intent = new Intent(this, MainTabActivity.class);
			startActivity(intent);
			finish();
		} else {
			super.onBackPressed();
			overridePendingTransition(R.anim.open_main, R.anim.close_next);
		}
	}

	private void share() {
		// Builds the share subject from the operator string, type, name and price. For id 42 the
		// body ends with SHARE_URL followed by "42".
		String title = TITLE_PREFIX + ApiHelper.getOperationString(mSalesDetail.operator_id)
				+ " "
				+ getResources().getString(
				ApiHelper.getTypeStringRes(mSalesDetail.type))
				+ " " + mSalesDetail.name + " - "
				+ ApiHelper.getCurrency(mSalesDetail.installment) + "원!";

		String desc = SHARE_TEXT + SHARE_URL
				+ mSalesDetail.id;

		// The subject goes into both EXTRA_SUBJECT and EXTRA_TITLE, and the message is offered
		// through a chooser.
		Intent msg = new Intent(Intent.ACTION_SEND);
		msg.addCategory(Intent.CATEGORY_DEFAULT);
		msg.putExtra(Intent.EXTRA_SUBJECT, title);
		msg.putExtra(Intent.EXTRA_TEXT, desc);
		msg.putExtra(Intent.EXTRA_TITLE, title);
		msg.setType("text/plain");
		startActivity(Intent.createChooser(msg,
				getResources().getString(R.string.share)));
	}

	@Override
	public String tagScreen() {
		return LogHelper.Screen.PHONE_DETAIL;
	}

	/**
	 * EventBus calls this on the main thread for AddNewCondition events and navigates up to
	 * MainTabActivity.
	 */
	public void onEventMainThread(ConditionEvent.AddNewCondition event) {
		if (event != null) {
			Intent intent = new Intent(this, MainTabActivity.class);
			NavUtils.navigateUpTo(this, intent);
		}
	}

	/**
	 * Shows a progress dialog and POSTs {"longUrl": url} as JSON to GOOGLE_URL on a background
	 * thread. On status 200 it reads the body, and on the UI thread opens the online register
	 * window with the returned "id".
	 */
	private class ShortenUrlTask extends AsyncTask<String, Void, String> {
		TransparentProgressDialog progressDialog;
		private final String GOOGLE_URL = "https://www.googleapis.com/urlshortener/v1/url";
		private String mLongUrl = null;

		@Override
		protected void onPreExecute() {
			progressDialog = new TransparentProgressDialog(
					PhoneDetailActivity.this, R.drawable.icon_loading);
			progressDialog.show();
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			String result = null;
			mLongUrl = params[0];

			try {
				HttpParams httpParameters = new BasicHttpParams();
				// Allows 5 seconds to connect and 10 seconds between reads; a timeout raises an
				// exception caught below, leaving result null.
				int timeoutConnection = 5000;
				HttpConnectionParams.setConnectionTimeout(httpParameters,
						timeoutConnection);
				int timeoutSocket = 10000;
				HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);

				HttpClient hc = new DefaultHttpClient(httpParameters);
				HttpPost request = new HttpPost(GOOGLE_URL);

				request.setHeader("Content-type", "application/json");
				request.setHeader("Accept", "application/json");

				JSONObject obj = new JSONObject();
				obj.put("longUrl", mLongUrl);

				request.setEntity(new StringEntity(obj.toString(), "UTF-8"));

				HttpResponse response = hc.execute(request);

				// Any status other than 200 leaves result null, so onPostExecute only dismisses
				// the dialog.
				if (response.getStatusLine().getStatusCode() == 200) {

					ByteArrayOutputStream out = new ByteArrayOutputStream();
					response.getEntity().writeTo(out);
					out.close();
					result = out.toString();
				}

			} catch (Exception e) {
				e.printStackTrace();

			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			// The dialog is dismissed first, on every outcome.
			progressDialog.dismiss();
			if (result != null) {

				JSONObject json;

				try {
					json = new JSONObject(result);
					// getString throws JSONException when "id" is absent, and the catch below logs
					// it, so no window opens.
					final String id = json.getString("id");

					if (json.has("id")) {
						// onPostExecute already runs on the UI thread, so runOnUiThread runs the
						// action at once.
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								showOnlineRegisterWindow(id);
							}
						});
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
