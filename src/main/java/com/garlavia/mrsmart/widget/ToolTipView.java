/*
 * Stacks an upward pointer, the coloured text bubble and a downward pointer. Once, before its
 * first draw, it finds its anchor's position within the parent, moves itself there through
 * RelativeLayout margins and shows only the pointer that faces the anchor. The parent must be a
 * RelativeLayout, since placement casts the layout params to that type. A tap removes it, and the
 * listener hears of every removal.
 */
package com.garlavia.mrsmart.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * A tooltip bubble with a pointer, placed under its anchor view (above it when there is no room
 * below). A tap removes it.
 */
public class ToolTipView extends LinearLayout implements View.OnClickListener, ViewTreeObserver.OnPreDrawListener {

	public interface OnToolTipViewClickedListener {
		void onToolTipViewClicked(ToolTipView toolTipView);

		void onToolTipRemoved();
	}

	private final View mAnchor;
	private final PointerView mTopPointer;
	private final PointerView mBottomPointer;
	private OnToolTipViewClickedListener mListener;

	@SuppressWarnings("deprecation")
	ToolTipView(Context context, ToolTip toolTip, View anchor) {
		super(context);
		mAnchor = anchor;
		setOrientation(VERTICAL);

		mTopPointer = new PointerView(context, toolTip.getColor(), true);
		mBottomPointer = new PointerView(context, toolTip.getColor(), false);

		TextView text = new TextView(context);
		text.setText(toolTip.getText());
		text.setTextColor(Color.WHITE);
		text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
		int padding = dp(10);
		text.setPadding(padding, padding, padding, padding);
		GradientDrawable bubble = new GradientDrawable();
		bubble.setColor(toolTip.getColor());
		bubble.setCornerRadius(dp(4));
		text.setBackgroundDrawable(bubble);
		// Elevation exists only from Lollipop, so older devices get no shadow even when one is
		// asked for.
		if (toolTip.hasShadow() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			text.setElevation(dp(4));
		}

		int margin = dp(8);
		LayoutParams textParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		textParams.leftMargin = margin;
		textParams.rightMargin = margin;
		addView(mTopPointer, new LayoutParams(LayoutParams.MATCH_PARENT, dp(8)));
		addView(text, textParams);
		addView(mBottomPointer, new LayoutParams(LayoutParams.MATCH_PARENT, dp(8)));
		// INVISIBLE rather than GONE keeps both pointer rows in the measured height, so the size
		// used for placement doesn't change when one is shown.
		mTopPointer.setVisibility(INVISIBLE);
		mBottomPointer.setVisibility(INVISIBLE);

		setOnClickListener(this);
		getViewTreeObserver().addOnPreDrawListener(this);
	}

	public void setOnToolTipViewClickedListener(OnToolTipViewClickedListener listener) {
		mListener = listener;
	}

	public void remove() {
		ViewGroup parent = (ViewGroup) getParent();
		// A detached view returns early and calls no listener, so a second remove() does nothing.
		if (parent == null) {
			return;
		}
		getViewTreeObserver().removeOnPreDrawListener(this);
		parent.removeView(this);
		if (mListener != null) {
			mListener.onToolTipRemoved();
		}
	}

	@Override
	public void onClick(View v) {
		// Removal comes first, so the listener hears onToolTipRemoved before onToolTipViewClicked.
		remove();
		if (mListener != null) {
			mListener.onToolTipViewClicked(this);
		}
	}

	@Override
	public boolean onPreDraw() {
		// Unregistered at once, so placement runs on the first pre-draw pass only; later layout
		// changes don't move the tooltip.
		getViewTreeObserver().removeOnPreDrawListener(this);
		View parent = (View) getParent();
		if (parent == null) {
			return true;
		}
		int[] parentLocation = new int[2];
		int[] anchorLocation = new int[2];
		parent.getLocationOnScreen(parentLocation);
		mAnchor.getLocationOnScreen(anchorLocation);
		int anchorLeft = anchorLocation[0] - parentLocation[0];
		int anchorTop = anchorLocation[1] - parentLocation[1];
		int anchorCenter = anchorLeft + mAnchor.getWidth() / 2;

		int x = anchorCenter - getWidth() / 2;
		// Centred on the anchor, then clamped into the parent. An anchor at 100 and 40 wide has
		// its centre at 120, which gives a 200-wide tooltip x 20; in a 300-wide parent, x may run
		// from 0 to 100.
		x = Math.max(0, Math.min(x, parent.getWidth() - getWidth()));
		int below = anchorTop + mAnchor.getHeight();
		// Goes above only when it overflows below and fits above; when neither fits, it stays
		// below.
		boolean above = below + getHeight() > parent.getHeight() && anchorTop - getHeight() >= 0;

		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) getLayoutParams();
		params.leftMargin = x;
		params.topMargin = above ? anchorTop - getHeight() : below;
		setLayoutParams(params);

		PointerView pointer = above ? mBottomPointer : mTopPointer;
		pointer.setPointerX(anchorCenter - x);
		pointer.setVisibility(VISIBLE);
		// False cancels this draw, so the tooltip isn't drawn at its old place before the new
		// margins are laid out.
		return false;
	}

	private int dp(int value) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
	}

	private static class PointerView extends View {
		private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		private final Path mPath = new Path();
		private final boolean mPointsUp;
		private int mPointerX;

		PointerView(Context context, int color, boolean pointsUp) {
			super(context);
			mPaint.setColor(color);
			mPointsUp = pointsUp;
		}

		void setPointerX(int x) {
			mPointerX = x;
			invalidate();
		}

		@Override
		protected void onDraw(Canvas canvas) {
			int h = getHeight();
			// Keeps the base, which spans h on either side of the tip, at least h from each edge,
			// matching the bubble's 8dp side margins. With h at 8 px and width 300, the tip stays
			// within 16..284.
			int x = Math.max(2 * h, Math.min(mPointerX, getWidth() - 2 * h));
			mPath.reset();
			mPath.moveTo(x - h, mPointsUp ? h : 0);
			mPath.lineTo(x + h, mPointsUp ? h : 0);
			mPath.lineTo(x, mPointsUp ? 0 : h);
			mPath.close();
			canvas.drawPath(mPath, mPaint);
		}
	}
}
