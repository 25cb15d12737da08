/*
 * Creates the ToolTipView for a tooltip and its anchor and adds it at wrap-content size as a child
 * of this RelativeLayout. The view then moves itself next to the anchor before its first draw.
 */
package com.garlavia.mrsmart.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

/**
 * Overlay laid over a screen's content; tooltips are added to it next to their anchor views.
 */
public class ToolTipRelativeLayout extends RelativeLayout {

	public ToolTipRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ToolTipView showToolTipForView(ToolTip toolTip, View view) {
		ToolTipView toolTipView = new ToolTipView(getContext(), toolTip, view);
		addView(toolTipView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		return toolTipView;
	}
}
