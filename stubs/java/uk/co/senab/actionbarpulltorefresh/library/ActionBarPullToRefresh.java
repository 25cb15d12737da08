// Replacement for ActionBar-PullToRefresh 0.9 API, on support-v4's SwipeRefreshLayout.
package uk.co.senab.actionbarpulltorefresh.library;

import android.app.Activity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;

import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

public class ActionBarPullToRefresh {

	public static SetupWizard from(Activity activity) {
		return new SetupWizard();
	}

	public static class SetupWizard {
		private OnRefreshListener mListener;

		/**
		 * Does nothing here; in the library it makes every child of the layout pullable.
		 */
		public SetupWizard allChildrenArePullable() {
			return this;
		}

		public SetupWizard listener(OnRefreshListener listener) {
			mListener = listener;
			return this;
		}

		public void setup(final SwipeRefreshLayout layout) {
			final OnRefreshListener listener = mListener;
			layout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
				@Override
				public void onRefresh() {
					if (listener != null) {
						View pulled = layout.getChildCount() > 0 ? layout.getChildAt(0) : layout;
						listener.onRefreshStarted(pulled);
					}
				}
			});
		}
	}
}
