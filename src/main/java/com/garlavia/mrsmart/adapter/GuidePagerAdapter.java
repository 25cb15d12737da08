/*
 * Supplies a three-page ViewPager guide. Each page is inflated from one layout and filled with the
 * text and image at the same index of two parallel arrays. instantiateItem adds a page to the
 * container and destroyItem removes it. The inflated view itself serves as the page key, which
 * isViewFromObject checks by identity.
 */
package com.garlavia.mrsmart.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.garlavia.mrsmart.R;

public class GuidePagerAdapter extends PagerAdapter {

	/**
	 * These two fields are only used inside instantiateItem, and each call overwrites them.
	 */
	private TextView tvGuide;
	private ImageView ivGuide;
	private LayoutInflater mInflater;
	private String []guide ={"스마트폰 가격, 알고 계시나요?",
							"구매 시기와 대리점에 따라\n가격이 천차만별인 스마트폰!",
							"이제 미스터 스마트폰을 통해\n가격 비교 후 구입하세요!"};
	
	private int []img_guide = {R.drawable.guide_1,
						   R.drawable.guide_2,
						   R.drawable.guide_3};
	
	public GuidePagerAdapter(Context context) {
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// Fixed at 3 to match both arrays. A larger count would throw
		// ArrayIndexOutOfBoundsException in instantiateItem.
		return 3;
	}

	@Override
	public Object instantiateItem(View container, int position) {
		View v = mInflater.inflate(R.layout.guide_page_item, null);

		tvGuide = (TextView) v.findViewById(R.id.tv_guide);
		ivGuide = (ImageView) v.findViewById(R.id.img_guide);
		
		tvGuide.setText(guide[position]);
		ivGuide.setImageResource(img_guide[position]);
		
		((ViewPager) container).addView(v, 0);
		return v;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public void destroyItem(View container, int position, Object object) {
		((ViewPager) container).removeView((View) object);
	}
	
}
