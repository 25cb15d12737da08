/*
 * Passes the item layout and a fixed label array straight to ArrayAdapter and adds nothing of its
 * own.
 */
package com.garlavia.mrsmart.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

/**
 * Spinner adapter over a fixed array of labels.
 */
public class SpinnerAdapter extends ArrayAdapter<String> {

	public SpinnerAdapter(Context context, int resource, String[] objects) {
		super(context, resource, objects);
	}
}
