// Replacement for ActionBar-PullToRefresh 0.9 API, on support-v4's SwipeRefreshLayout (one child: the list).
package uk.co.senab.actionbarpulltorefresh.extras.actionbarsherlock;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;

/** Pulls only once ActionBarPullToRefresh's setup has joined it (given its refresh listener). */
public class PullToRefreshLayout extends SwipeRefreshLayout {
	private boolean mJoined;

	public PullToRefreshLayout(Context context) {
		super(context);
	}

	public PullToRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setOnRefreshListener(OnRefreshListener listener) {
		super.setOnRefreshListener(listener);
		mJoined = listener != null;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return mJoined && super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return mJoined && super.onTouchEvent(ev);
	}

	public void setRefreshComplete() {
		setRefreshing(false);
	}
}
