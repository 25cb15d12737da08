/*
 * Turns each Ad in the list into a centre-cropped ImageView page loaded through ImageLoader and
 * opens the ad's target when a page is tapped. The list is held as passed, not copied, so a caller
 * changes it and then calls notifyDataSetChanged, and getItemPosition returning POSITION_NONE
 * makes the pager rebuild every page then. Taps go to openAd, which logs an analytics event when
 * the context can supply a session and picks the screen from the ad type.
 */
package com.garlavia.mrsmart.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.garlavia.mrsmart.MrSmartApplication;
import com.garlavia.mrsmart.PhoneDetailActivity;
import com.garlavia.mrsmart.SearchResultActivity;
import com.garlavia.mrsmart.WebActivity;
import com.garlavia.mrsmart.base.ILogger;
import com.garlavia.mrsmart.bean.Ad;
import com.garlavia.mrsmart.util.Const;
import com.localytics.android.LocalyticsSession;
import com.localytics.android.LogHelper;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * Ad banner pages. A tap opens the ad: type 1 a phone's sales (related_id = phone id), type 2 a
 * sale (related_id = sale id), any other type (0) its url in WebActivity.
 */
public class HeaderPagerAdapter extends PagerAdapter {
	private static final int TYPE_PHONE = 1;
	private static final int TYPE_SALE = 2;

	private final Context mContext;
	private final ArrayList<Ad> mAds;

	public HeaderPagerAdapter(Context context, ArrayList<Ad> ads) {
		mContext = context;
		mAds = ads;
	}

	@Override
	public int getCount() {
		return mAds.size();
	}

	/**
	 * Each page's view is itself the key object returned to the pager, which is why
	 * isViewFromObject compares by identity and destroyItem can cast the key back to a View.
	 */
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		final Ad ad = mAds.get(position);
		ImageView image = new ImageView(mContext);
		image.setScaleType(ImageView.ScaleType.CENTER_CROP);
		ImageLoader.getInstance().displayImage(ad.picture_url, image, MrSmartApplication.phoneDetailOption);
		image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openAd(ad);
			}
		});
		container.addView(image);
		return image;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	/**
	 * Reporting every page as gone forces the pager to destroy and recreate all pages on each
	 * notifyDataSetChanged, so changed ads are redrawn.
	 */
	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}

	private void openAd(Ad ad) {
		// Logging is optional: a context that is not an ILogger, or whose session is null, still
		// opens the ad.
		if (mContext instanceof ILogger) {
			LocalyticsSession session = ((ILogger) mContext).getLocalyticsSession();
			if (session != null) {
				session.tagEvent(LogHelper.Event.CLICK_AD);
			}
		}
		Intent intent;
		switch (ad.type) {
		case TYPE_PHONE:
			intent = new Intent(mContext, SearchResultActivity.class);
			intent.putExtra(Const.KEY_PHONE_ID, ad.related_id);
			break;
		case TYPE_SALE:
			intent = new Intent(mContext, PhoneDetailActivity.class);
			intent.putExtra(Const.KEY_ID, ad.related_id);
			break;
		// Every type other than 1 and 2 uses the url; an empty url makes the tap do nothing.
		default:
			if (TextUtils.isEmpty(ad.url)) {
				return;
			}
			String url = ad.url;
			if (!url.startsWith("http://") && !url.startsWith("https://")) {
				url = "http://" + url;
			}
			intent = new Intent(mContext, WebActivity.class);
			intent.putExtra(Const.KEY_WEB_URL, url);
			break;
		}
		mContext.startActivity(intent);
	}
}
