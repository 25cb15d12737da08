/*
 * Swaps the ViewPager's private mScroller, through reflection, for a decelerating Scroller that
 * lengthens any scroll shorter than SCROLL_DURATION. Page changes the pager animates through its
 * scroller therefore take at least that long. If the field can't be found or set, a warning is
 * logged and the default scroller stays.
 */
package com.garlavia.mrsmart.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.animation.DecelerateInterpolator;
import android.widget.Scroller;

import java.lang.reflect.Field;

/**
 * ViewPager whose page changes scroll more slowly (at least SCROLL_DURATION ms).
 */
public class SmoothScrollViewPager extends ViewPager {
	private static final int SCROLL_DURATION = 500;

	public SmoothScrollViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		try {
			Field scroller = ViewPager.class.getDeclaredField("mScroller");
			scroller.setAccessible(true);
			scroller.set(this, new SlowScroller(context));
		} catch (Exception e) {
			Log.w("SmoothScrollViewPager", "default scroller kept", e);
		}
	}

	private static class SlowScroller extends Scroller {

		SlowScroller(Context context) {
			super(context, new DecelerateInterpolator());
		}

		@Override
		public void startScroll(int startX, int startY, int dx, int dy, int duration) {
			// Only short scrolls are stretched: a 200 ms request runs 500 ms, while an 800 ms one
			// keeps 800.
			super.startScroll(startX, startY, dx, dy, Math.max(duration, SCROLL_DURATION));
		}
	}
}
