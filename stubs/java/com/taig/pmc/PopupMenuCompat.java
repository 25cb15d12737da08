// Replacement for PopupMenuCompat, on android.widget.PopupMenu.
package com.taig.pmc;

import android.content.Context;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

public class PopupMenuCompat {
	private final PopupMenu mPopupMenu;

	public interface OnMenuItemClickListener {
		boolean onMenuItemClick(MenuItem item);
	}

	private PopupMenuCompat(Context context, View anchor) {
		mPopupMenu = new PopupMenu(context, anchor);
	}

	public static PopupMenuCompat newInstance(Context context, View anchor) {
		return new PopupMenuCompat(context, anchor);
	}

	public void inflate(int menuRes) {
		mPopupMenu.inflate(menuRes);
	}

	public void setOnMenuItemClickListener(final OnMenuItemClickListener listener) {
		mPopupMenu.setOnMenuItemClickListener(listener == null ? null : new PopupMenu.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				return listener.onMenuItemClick(item);
			}
		});
	}

	public void show() {
		mPopupMenu.show();
	}
}
