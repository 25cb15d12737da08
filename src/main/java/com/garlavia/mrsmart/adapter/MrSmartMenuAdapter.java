/*
 * Backs a sticky-header list of menu items. Each row shows an item's icon and text, and each
 * header shows a category title. The header id is the item's categoryId, so consecutive items with
 * the same category share one header, and the header text is resolved from that id. Rows and
 * headers reuse holders stored as view tags.
 */
package com.garlavia.mrsmart.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garlavia.mrsmart.R;
import com.garlavia.mrsmart.bean.MrSmartMenuItem;
import com.garlavia.mrsmart.util.Const;

import java.util.ArrayList;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class MrSmartMenuAdapter extends BaseAdapter implements
		StickyListHeadersAdapter {

	private LayoutInflater mInflater;
	private Context mContext;

	ArrayList<MrSmartMenuItem> mMenuData;

	public MrSmartMenuAdapter(Context context,
			ArrayList<MrSmartMenuItem> listData) {
		this.mMenuData = listData;
		this.mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.mContext = context;
	}

	@Override
	public int getCount() {
		return mMenuData.size();
	}

	@Override
	public MrSmartMenuItem getItem(int position) {
		return mMenuData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		ViewHolder holder;
		MrSmartMenuItem item = mMenuData.get(position);

		if (v == null) {
			holder = new ViewHolder();
			// Inflating with a null parent means the layout root's XML layout params are not
			// applied.
			v = mInflater.inflate(R.layout.mrsmart_menu_item, null);

			holder.menuIcon = (ImageView) v.findViewById(R.id.menu_icon);
			holder.text = (TextView) v.findViewById(R.id.menu_text);

			v.setTag(holder);
		} else {
			holder = (ViewHolder) v.getTag();
		}

		holder.menuIcon.setImageResource(item.imgResId);
		holder.text.setText(item.text);

		return v;
	}

	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		IndexViewHolder holder;
		MrSmartMenuItem item = mMenuData.get(position);
		if (v == null) {
			holder = new IndexViewHolder();
			v = mInflater.inflate(R.layout.mrsmart_index_item, null);

			holder.categoryText = (TextView) v.findViewById(R.id.index_text);

			v.setTag(holder);
		} else {
			holder = (IndexViewHolder) v.getTag();
		}

		// The header is bound from the item at this position, so its text comes from that item's
		// categoryId.
		holder.categoryText.setText(getCategoryString(item.categoryId));

		return v;
	}

	/**
	 * Maps the three known category constants to string resources. Any other id yields an empty
	 * header text rather than an error.
	 */
	private String getCategoryString(int categoryId) {
		String categoryString;

		switch (categoryId) {
		case Const.CATEGORY_TYPE_PROFILE:
			categoryString = mContext.getResources().getString(
					R.string.menu_profile);
			break;
		case Const.CATEGORY_TYPE_FAVORITE:
			categoryString = mContext.getResources().getString(
					R.string.menu_list);
			break;
		case Const.CATEGORY_TYPE_INFO:
			categoryString = mContext.getResources().getString(
					R.string.menu_info);
			break;
		default:
			categoryString = "";
			break;
		}

		return categoryString;
	}

	@Override
	public long getHeaderId(int position) {
		// Items with equal ids are grouped under one header only while they sit next to each
		// other. The list order must therefore keep each category contiguous.
		MrSmartMenuItem item = mMenuData.get(position);
		return item.categoryId;
	}

	private class ViewHolder {
		ImageView menuIcon;
		TextView text;
	}

	class IndexViewHolder {
		TextView categoryText;
	}
}
