/*
 * Builds one TextView tab per page of a ViewPager inside an inner TabStrip and keeps the strip,
 * the selected tab's colour and the horizontal scroll in step with the pager. setViewPager
 * installs an InternalPageChangeListener, which moves the underline and the scroll while pages are
 * dragged, updates mCurrentTab and the colours when a page is selected, and then forwards each
 * event to the optional listeners. TabStrip draws the underline under the current tab, sliding it
 * toward the next one by the scroll offset. setStyle also restyles tabs that already exist, so it
 * works before or after setViewPager.
 */
package com.garlavia.mrsmart.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Tab strip bound to a ViewPager: one title per page, the selected one coloured and underlined.
 */
public class SlidingTabLayout extends HorizontalScrollView {

	public enum DisplayType {
		TITLE_ONLY
	}

	/**
	 * Called after a page is selected, following the OnPageChangeListener set through
	 * setOnPageChangeListener.
	 */
	public interface OnTabChangedListener {
		void onTabChanged(int idx);
	}

	// sorted by attribute id, as obtainStyledAttributes requires
	private static final int[] STYLE_ATTRS = { android.R.attr.textSize, android.R.attr.textColor,
			android.R.attr.background, android.R.attr.colorAccent };

	/**
	 * Sole child of this scroll view; it holds only the tab TextViews, so child i is the tab of
	 * page i.
	 */
	private final TabStrip mTabStrip;
	private ViewPager mViewPager;
	private ViewPager.OnPageChangeListener mPageChangeListener;
	private OnTabChangedListener mTabChangedListener;
	private DisplayType mDisplayType = DisplayType.TITLE_ONLY;
	private boolean mUseBadge;
	private int mCurrentTab;
	/**
	 * Last state from onPageScrollStateChanged, used to decide whether onPageSelected snaps the
	 * underline itself.
	 */
	private int mScrollState = ViewPager.SCROLL_STATE_IDLE;
	/**
	 * In pixels; the constructor's default is 16sp converted with the display metrics.
	 */
	private float mTextSize;
	private int mTextColor = Color.GRAY;
	private int mSelectedColor = Color.BLACK;

	public SlidingTabLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setHorizontalScrollBarEnabled(false);
		setFillViewport(true);
		mTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, getResources().getDisplayMetrics());
		mTabStrip = new TabStrip(context);
		addView(mTabStrip, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	@SuppressWarnings("deprecation")
	public void setStyle(int styleRes) {
		// Indices 0 to 3 follow the order of STYLE_ATTRS; an attribute missing from the style
		// keeps the current value, and a missing background leaves the current background.
		TypedArray a = getContext().obtainStyledAttributes(styleRes, STYLE_ATTRS);
		mTextSize = a.getDimension(0, mTextSize);
		mTextColor = a.getColor(1, mTextColor);
		Drawable background = a.getDrawable(2);
		if (background != null) {
			setBackgroundDrawable(background);
		}
		mSelectedColor = a.getColor(3, mSelectedColor);
		a.recycle();
		for (int i = 0; i < mTabStrip.getChildCount(); i++) {
			((TextView) mTabStrip.getChildAt(i)).setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSize);
		}
		updateTabColors();
	}

	public void setDisplayType(DisplayType displayType) {
		mDisplayType = displayType;
	}

	public void useBadge(boolean useBadge) {
		mUseBadge = useBadge;
	}

	/**
	 * With a pager attached this goes through setCurrentItem, which triggers onPageSelected when
	 * the page changes; without one the value lasts only until setViewPager reads the pager's
	 * current item.
	 */
	public void setCurrentTabPosition(int position) {
		mCurrentTab = position;
		if (mViewPager != null) {
			mViewPager.setCurrentItem(position);
		}
	}

	public int getCurrentTabPosition() {
		return mCurrentTab;
	}

	/**
	 * setViewPager takes the pager's own listener slot, so outside code gets page events through
	 * this method instead.
	 */
	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		mPageChangeListener = listener;
	}

	public void setOnTabChangedListener(OnTabChangedListener listener) {
		mTabChangedListener = listener;
	}

	/**
	 * Clears the old tabs first, so calling again with another pager rebuilds the strip and null
	 * leaves it empty; the pager must already have its adapter, since its count and titles are
	 * read here.
	 */
	public void setViewPager(ViewPager viewPager) {
		mTabStrip.removeAllViews();
		mViewPager = viewPager;
		if (viewPager == null) {
			return;
		}
		viewPager.setOnPageChangeListener(new InternalPageChangeListener());
		PagerAdapter adapter = viewPager.getAdapter();
		// 12dp of padding on every side of each tab.
		int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
		for (int i = 0; i < adapter.getCount(); i++) {
			TextView tab = new TextView(getContext());
			tab.setGravity(Gravity.CENTER);
			tab.setText(adapter.getPageTitle(i));
			tab.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSize);
			tab.setPadding(padding, padding, padding, padding);
			final int position = i;
			tab.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					mViewPager.setCurrentItem(position);
				}
			});
			// Width 0 with weight 1 gives every tab an equal share of the strip's width.
			mTabStrip.addView(tab, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
		}
		// the pager's page is the one shown, so the strip follows it
		mCurrentTab = viewPager.getCurrentItem();
		mTabStrip.setPosition(mCurrentTab, 0f);
		updateTabColors();
	}

	/**
	 * Marks the tab at mCurrentTab selected and gives it mSelectedColor; the others get
	 * mTextColor.
	 */
	private void updateTabColors() {
		for (int i = 0; i < mTabStrip.getChildCount(); i++) {
			TextView tab = (TextView) mTabStrip.getChildAt(i);
			tab.setSelected(i == mCurrentTab);
			tab.setTextColor(i == mCurrentTab ? mSelectedColor : mTextColor);
		}
	}

	private void scrollToTab(int position, float offset) {
		View tab = mTabStrip.getChildAt(position);
		if (tab != null) {
			// Aims at the point offset of the way across the tab and scrolls so the tab is
			// centred: left 300, width 100, a 400-wide view and offset 0 give scrollTo(300 - 150)
			// = 150, and offset 0.5 gives 200; HorizontalScrollView clamps values past either end.
			int x = tab.getLeft() + (int) (offset * tab.getWidth());
			scrollTo(x - (getWidth() - tab.getWidth()) / 2, 0);
		}
	}

	private class InternalPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			// Runs on every frame of a drag or settle, so the underline and the scroll follow the
			// finger.
			mTabStrip.setPosition(position, positionOffset);
			scrollToTab(position, positionOffset);
			if (mPageChangeListener != null) {
				mPageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
			}
		}

		@Override
		public void onPageSelected(int position) {
			mCurrentTab = position;
			// During a drag or settle onPageScrolled already moves the underline, so only a
			// selection made while idle is snapped here.
			if (mScrollState == ViewPager.SCROLL_STATE_IDLE) {
				mTabStrip.setPosition(position, 0f);
				scrollToTab(position, 0f);
			}
			updateTabColors();
			if (mPageChangeListener != null) {
				mPageChangeListener.onPageSelected(position);
			}
			if (mTabChangedListener != null) {
				mTabChangedListener.onTabChanged(position);
			}
		}

		@Override
		public void onPageScrollStateChanged(int state) {
			// Stored for the idle check in onPageSelected.
			mScrollState = state;
			if (mPageChangeListener != null) {
				mPageChangeListener.onPageScrollStateChanged(state);
			}
		}
	}

	private class TabStrip extends LinearLayout {
		private final Paint mIndicatorPaint = new Paint();
		private final int mIndicatorHeight;
		private int mPosition;
		private float mOffset;

		TabStrip(Context context) {
			super(context);
			// A LinearLayout skips onDraw by default; this turns it on so the underline is drawn.
			setWillNotDraw(false);
			// Underline height: 3dp in pixels.
			mIndicatorHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, getResources().getDisplayMetrics());
		}

		void setPosition(int position, float offset) {
			mPosition = position;
			mOffset = offset;
			invalidate();
		}

		@Override
		protected void onDraw(Canvas canvas) {
			super.onDraw(canvas);
			// No tab at mPosition, as with an empty strip, draws nothing.
			View tab = getChildAt(mPosition);
			if (tab == null) {
				return;
			}
			float left = tab.getLeft();
			float right = tab.getRight();
			View next = getChildAt(mPosition + 1);
			// Blends the current tab's edges toward the next tab's: tab 0 at 0..100, tab 1 at
			// 100..220 and offset 0.25 give an underline from 25 to 130.
			if (mOffset > 0f && next != null) {
				left += mOffset * (next.getLeft() - left);
				right += mOffset * (next.getRight() - right);
			}
			// The colour is read at each draw, so a setStyle change shows on the next redraw.
			mIndicatorPaint.setColor(mSelectedColor);
			canvas.drawRect(left, getHeight() - mIndicatorHeight, right, getHeight(), mIndicatorPaint);
		}
	}
}
