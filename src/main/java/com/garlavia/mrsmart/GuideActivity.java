/*
 * Runs a three-page first-launch guide in a pager with three indicator dots and one button. Each
 * page change updates the dots and switches the button label to start on the last page. The button
 * advances one page with smooth scrolling. On the last page it writes FIRST_START as false, opens
 * the main tab screen and closes this one.
 */
package com.garlavia.mrsmart;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.garlavia.mrsmart.adapter.GuidePagerAdapter;
import com.garlavia.mrsmart.preference.PreferenceHelper;
import com.garlavia.mrsmart.widget.SmoothScrollViewPager;

public class GuideActivity extends Activity {

	private GuidePagerAdapter mAdapter;
	private SmoothScrollViewPager mPager;

	private ImageView page1, page2, page3;

	private Button btnNext;

	private PreferenceHelper helper;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activty_guide);

		helper = new PreferenceHelper(this);

		setupView();

	}

	private void setupView() {
		mAdapter = new GuidePagerAdapter(this);
		mPager = (SmoothScrollViewPager) findViewById(R.id.guide_pager);

		page1 = (ImageView) findViewById(R.id.page_1);
		page2 = (ImageView) findViewById(R.id.page_2);
		page3 = (ImageView) findViewById(R.id.page_3);

		mPager.setAdapter(mAdapter);

		// btnNext is bound after this listener is set. That works because onPageSelected runs only
		// on later page changes and reads the field when it is called.
		mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// Index 2 is the last of the three pages, so the label reads start there and next
				// on the others. page_p marks the selected dot and page_n the rest; for example,
				// position 1 lights only page2.
				if (position == 2) {
					btnNext.setText(getResources().getString(R.string.start));
				} else {
					btnNext.setText(getResources().getString(R.string.next));
				}
				switch (position) {
				case 0:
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

				default:
					break;
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});

		btnNext = (Button) findViewById(R.id.btn_next);
		btnNext.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				int position = mPager.getCurrentItem();
				// Positions 0 and 1 move to 1 and 2, and position 2 finishes the guide.
				if (position < 2) {
					mPager.setCurrentItem(position + 1, true);
				} else {
					helper.putBoolean(PreferenceHelper.Key.FIRST_START, false);
					goToMainActivity();
					finish();
				}
			}
		});
	}

	private void goToMainActivity() {
		Intent intent = new Intent(this, MainTabActivity.class);
		// CLEAR_TOP removes any activities above an existing main tab instance. The fade pair
		// below replaces the default transition.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
	}

}
