package com.garlavia.mrsmart.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garlavia.mrsmart.R;
import com.garlavia.mrsmart.bean.Rank;

import java.util.ArrayList;
import java.util.Map;

/**
 * The rank shown is position + 1, not Rank.index, so mTodayRanks must already be in rank order.
 */
public class PopularGridAdapter extends ArrayAdapter<Rank> {
	private LayoutInflater mInflater;
	private ArrayList<Rank> mTodayRanks;
	// 순위 오름 내림을 결정하기 위해서는 전날 순위가 필요하다.
	private Map<Integer, Rank> mYesterdayRank;

	public PopularGridAdapter(Context context, int textViewResourceId,
			ArrayList<Rank> todayRanks, Map<Integer, Rank> yesterdayRanks) {
		super(context, textViewResourceId, todayRanks);
		this.mTodayRanks = todayRanks;
		this.mYesterdayRank = yesterdayRanks;
		this.mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return mTodayRanks.size();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		ViewHolder holder;
		Rank rank = mTodayRanks.get(position);

		if (convertView == null) {
			v = mInflater.inflate(R.layout.popular_grid_item, null);
			holder = new ViewHolder();
			holder.tvPhoneName = (TextView) v.findViewById(R.id.tv_phone_name);
			holder.tvRank = (TextView) v.findViewById(R.id.tv_rank);
			holder.ivArrow = (ImageView) v.findViewById(R.id.iv_arrow);

			v.setTag(holder);
		} else {
			holder = (ViewHolder) v.getTag();
		}

		holder.tvRank.setText(String.valueOf(position + 1));
		holder.tvPhoneName.setText(rank.name);
		holder.ivArrow.setImageResource(getRankImageRes(rank));
		
		return v;
	}

	private class ViewHolder {
		public TextView tvPhoneName;
		public TextView tvRank;
		public ImageView ivArrow;
	}

	/**
	 * Yesterday's entry is looked up by searched_phone_id. The down arrow appears only when such
	 * an entry exists and today's index is strictly larger. Otherwise the arrow is up, including
	 * new entries and equal indexes. For example, today 5 and yesterday 2 give down; today 2 and
	 * yesterday 5 give up.
	 */
	public int getRankImageRes(Rank tRank) {
		Rank yRank = mYesterdayRank.get(tRank.searched_phone_id);
		int resId = R.drawable.icon_arrow_up;

		if (yRank != null) {
			if (tRank.index >= yRank.index) {
				if (tRank.index > yRank.index) {
					resId = R.drawable.icon_arrow_down;
				}
			}
		}

		return resId;
	}
}
