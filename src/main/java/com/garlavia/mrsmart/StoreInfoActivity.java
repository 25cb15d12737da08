/*
 * Fetches one store by the id in the Intent and fills the views when the answer arrives. The
 * request URL is API_GET_STORE with the id appended, and storeListener parses the answer with Gson
 * and hands storeinfo to showStore. showStore sets the texts and installs the dial and homepage
 * click handlers, hiding the homepage row when there is nothing to open.
 */
package com.garlavia.mrsmart;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Response;
import com.google.gson.Gson;
import com.localytics.android.LogHelper;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.garlavia.mrsmart.base.BaseSherlockActivity;
import com.garlavia.mrsmart.bean.ApiStore;
import com.garlavia.mrsmart.bean.Store;
import com.garlavia.mrsmart.util.ApiConst;
import com.garlavia.mrsmart.util.ApiHelper;
import com.garlavia.mrsmart.util.Const;

/**
 * The store of a sale ("store_id" extra): picture, name, address, hours, phone (tap dials) and
 * homepage (tap opens it).
 */
public class StoreInfoActivity extends BaseSherlockActivity {

	private ImageView ivPicture;
	private TextView tvName, tvAddress, tvHours, tvPhone, tvHomepage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_store_info);
		setupActionBar();

		ivPicture = (ImageView) findViewById(R.id.iv_store_picture);
		tvName = (TextView) findViewById(R.id.tv_store_name);
		tvAddress = (TextView) findViewById(R.id.tv_store_address);
		tvHours = (TextView) findViewById(R.id.tv_store_hours);
		tvPhone = (TextView) findViewById(R.id.tv_store_phone);
		tvHomepage = (TextView) findViewById(R.id.tv_store_homepage);

		// A missing extra gives -1, which is appended as is, so the URL ends in "-1".
		int storeId = getIntent().getIntExtra(Const.KEY_STORE_ID, -1);
		ApiHelper.getRequestBase(ApiConst.API_GET_STORE + storeId, null, storeListener, null);
	}

	/**
	 * A null answer, a null storeinfo or a finishing activity stops the listener before any view
	 * is touched.
	 */
	private Response.Listener<String> storeListener = new Response.Listener<String>() {

		@Override
		public void onResponse(String response) {
			ApiStore apiStore = new Gson().fromJson(response, ApiStore.class);
			if (apiStore == null || apiStore.storeinfo == null || isFinishing()) {
				return;
			}
			showStore(apiStore.storeinfo);
		}
	};

	/**
	 * store is final because both click listeners read it later, at tap time.
	 */
	private void showStore(final Store store) {
		ImageLoader.getInstance().displayImage(store.profile_pic, ivPicture,
				MrSmartApplication.phoneDetailOption);
		tvName.setText(store.name);
		tvAddress.setText(store.address);
		tvHours.setText(store.business_hours);
		tvPhone.setText(store.phone_number);
		tvPhone.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// An empty number makes the tap do nothing and logs no event.
				if (TextUtils.isEmpty(store.phone_number)) {
					return;
				}
				getLocalyticsSession().tagEvent(LogHelper.Event.CLICK_CALL);
				startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + store.phone_number)));
			}
		});

		// The early return also skips setting the text and click listener, so a hidden homepage
		// row never opens a browser.
		if (TextUtils.isEmpty(store.homepage) || ApiHelper.isUnknown(store.homepage)) {
			tvHomepage.setVisibility(View.GONE);
			return;
		}
		tvHomepage.setText(store.homepage);
		tvHomepage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getLocalyticsSession().tagEvent(LogHelper.Event.CLICK_HOMEPAGE);
				String url = store.homepage.startsWith("http") ? store.homepage : "http://" + store.homepage;
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
			}
		});
	}

	@Override
	public String tagScreen() {
		return LogHelper.Screen.STORE_INFO;
	}
}
