/*
 * expand measures the view's natural height, shrinks it to one pixel and animates up to that
 * height; collapse animates from the current height down to 0. Both go through start, which sets
 * the shared 300 ms duration and, when the animation ends, puts the height back to wrap_content
 * with the final visibility.
 */
package com.garlavia.mrsmart.anim;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;

/**
 * Opens a view to its wrap_content height, or closes it to GONE, with an ExpandAnim.
 */
public class ExpandAnimUtils {
	private static final int DURATION = 300;

	public static void expand(final View view) {
		View parent = (View) view.getParent();
		// The view is measured at the parent's exact width when the parent has been laid out,
		// otherwise unbounded, with the height always unbounded, so getMeasuredHeight is what its
		// content wants at that width.
		int widthSpec = parent != null && parent.getWidth() > 0
				? View.MeasureSpec.makeMeasureSpec(parent.getWidth(), View.MeasureSpec.EXACTLY)
				: View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		view.measure(widthSpec, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		int targetHeight = view.getMeasuredHeight();

		// The height is cut to 1 before the view becomes visible, so it does not appear at full
		// size before the first frame.
		view.getLayoutParams().height = 1;
		view.setVisibility(View.VISIBLE);
		start(view, new ExpandAnim(view, 1, targetHeight, true), true);
	}

	public static void collapse(final View view) {
		// A view that has not been laid out has height 0, so nothing moves and it simply ends
		// GONE.
		start(view, new ExpandAnim(view, view.getHeight(), 0, false), false);
	}

	private static void start(final View view, ExpandAnim anim, final boolean expand) {
		anim.setDuration(DURATION);
		anim.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// Restoring wrap_content after the last frame lets an expanded view resize later
				// with its content; a collapsed view also gets wrap_content but stays GONE.
				view.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
				view.setVisibility(expand ? View.VISIBLE : View.GONE);
				view.requestLayout();
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}
		});
		view.startAnimation(anim);
	}
}
