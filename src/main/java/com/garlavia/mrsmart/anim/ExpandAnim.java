/*
 * Height animation: every frame sets the view's layout height between the start and end values and
 * requests a new layout.
 */
package com.garlavia.mrsmart.anim;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Animates a view's height from one value to another. An expanding view is made visible at the
 * start; a collapsing one is hidden (GONE) at the end.
 */
public class ExpandAnim extends Animation {
	private final View mView;
	private final int mFromHeight;
	private final int mToHeight;
	private final boolean mExpand;

	public ExpandAnim(View view, int fromHeight, int toHeight, boolean expand) {
		mView = view;
		mFromHeight = fromHeight;
		mToHeight = toHeight;
		mExpand = expand;
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		// Linear interpolation on the interpolated time: from 1 to 201 at 0.5 gives 1 + 200 * 0.5
		// = 101 pixels.
		mView.getLayoutParams().height = (int) (mFromHeight + (mToHeight - mFromHeight) * interpolatedTime);
		// An expanding view is made visible on every frame; a collapsing one is hidden only once
		// the time reaches 1.
		if (mExpand) {
			mView.setVisibility(View.VISIBLE);
		} else if (interpolatedTime >= 1f) {
			mView.setVisibility(View.GONE);
		}
		mView.requestLayout();
	}

	/**
	 * Returning true tells the framework that the animation changes the view's bounds.
	 */
	@Override
	public boolean willChangeBounds() {
		return true;
	}
}
