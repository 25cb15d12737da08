/*
 * Lists phone names and narrows them to those matching a typed keyword, using InitialSearch to
 * test each name. The adapter's own backing list is the same `filtered` list that the filter
 * edits, so changes posted to the UI thread show up directly in getView. setPhoneNames must supply
 * the full set of names before a non-empty keyword is filtered.
 */
package com.garlavia.mrsmart.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.garlavia.mrsmart.R;
import com.garlavia.mrsmart.util.InitialSearch;

import java.util.ArrayList;

public class SearchResultAdapter extends ArrayAdapter<String> implements
        Filterable {
    private static final String TAG = "AppsSearchListAdapter";
    private ArrayList<String> mPhoneNameList;
    private LayoutInflater inflater;
    private Activity mActivity;
    private int layout;

    /**
     * This is the same object as the list handed to ArrayAdapter, so clearing or adding to it also
     * changes what the base adapter counts.
     */
    public ArrayList<String> filtered; // shown items
    private Filter filter;

    public SearchResultAdapter(final Activity activity, final int aLayout, ArrayList<String> infos) {
        super(activity, aLayout, infos);
        mActivity = activity;
        inflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layout = aLayout;
        filtered = infos;
        filter = new PhoneNameFilter();
    }

    /**
     * Each filter run copies this list, so it keeps every searchable name while `filtered` holds
     * only the current matches.
     */
    public void setPhoneNames(ArrayList<String> names) {
        mPhoneNameList = names;
    }

    class ViewHolder {
        public TextView phoneName;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;

        // Reads from filtered, which is the base adapter's list, so position ranges over the
        // current matches.
        final String info = filtered.get(position);

        if (convertView == null) {
            viewHolder = new ViewHolder();

            convertView = inflater.inflate(layout, parent, false);
            viewHolder.phoneName = (TextView) convertView.findViewById(R.id.tv_phone_name);
            convertView.setTag(viewHolder);
        } else
            viewHolder = (ViewHolder) convertView.getTag();

        viewHolder.phoneName.setText(info);

        return convertView;
    }

    @Override
    public Filter getFilter() {
        // The constructor already builds the filter; this check only rebuilds it if the field has
        // been cleared.
        if (filter == null)
            filter = new PhoneNameFilter();

        return filter;
    }

    /**
     * 폰 이름으로 필터링
     */
    private class PhoneNameFilter extends Filter {
        /**
         * This runs on the filter's worker thread. Changes to `filtered` are posted to the UI
         * thread, because the adapter reads that list there, and each tells the list view.
         */
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults filterResults = new FilterResults();

            // A null or empty keyword does no work and hands back filtered unchanged, so the list
            // keeps the last matches rather than the full set of names.
            if (constraint != null && constraint.toString().length() > 0) {
                final ArrayList<String> list = new ArrayList<String>();
                // The loop works on a copy, so a setPhoneNames call during a run doesn't change
                // it; addAll throws NullPointerException if no names were set.
                list.addAll(mPhoneNameList);

                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        filtered.clear();
                        notifyDataSetChanged();
                    }
                });

                int count = list.size();
                for (int i = 0; i < count; i++) {
                    final String name = list.get(i);
                    // A name is kept only when index 0 of the returned array is not -1; the code
                    // treats -1 there as no match.
                    int initialIndex[] = InitialSearch.isKeywordExist(name, constraint.toString());

                    if (initialIndex[0] != -1)
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                filtered.add(name);
                                notifyDataSetChanged();
                            }
                        });

                }
                // The results hand back the shared `filtered` list itself, not a snapshot;
                // publishResults counts it again once the posted changes have run.
                synchronized (this) {
                    filterResults.count = filtered.size();
                    filterResults.values = filtered;
                }
            } else {
                synchronized (this) {
                    filterResults.values = filtered;
                    filterResults.count = filtered.size();
                }
            }
            return filterResults;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence constraint, final FilterResults results) {
            // The posted changes have all run by now, so the count is taken again here.
            results.count = filtered.size();
            notifyDataSetChanged();
        }
    }
}
