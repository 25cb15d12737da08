/*
 * Binds sales listings to list rows: name, operator icon, type, rate, view and comment counts, an
 * optional visit marker, price, a shortened region name and a title. Expired listings show a fixed
 * label in the price slot. They also get an overlay sized to the row's height on the next draw.
 * When animation is on, each position slides in only once, tracked by a position-keyed map of
 * flags.
 */
package com.garlavia.mrsmart.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garlavia.mrsmart.R;
import com.garlavia.mrsmart.bean.Sales;
import com.garlavia.mrsmart.util.ApiHelper;

import java.util.List;

public class PhoneListAdapter extends ArrayAdapter<Sales> {
	private final LayoutInflater mInflater;
	private List<Sales> mListData;
	private Context mContext;

	/**
	 * Marks positions that have already been shown. Positions bound while animate is false are
	 * marked too, so turning animation on later animates only positions not yet seen.
	 */
	private SparseArray<Boolean> isConsumedArray = null;

	private boolean animate = false;

	public PhoneListAdapter(Context context, int textViewResourceId,
			List<Sales> listData) {
		super(context, textViewResourceId, listData);
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.mListData = listData;
		this.mContext = context;
		this.isConsumedArray = new SparseArray<Boolean>();
	}

	@Override
	public int getCount() {
		return mListData.size();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View mView = convertView;
		final ViewHolder holder;
		final Sales phone = mListData.get(position);

		if (mView == null) {
			mView = mInflater.inflate(R.layout.recommend_list_item, null);
			holder = new ViewHolder();
			holder.itemLayout = mView.findViewById(R.id.list_item);
			holder.tvPhoneName = (TextView) mView
					.findViewById(R.id.tv_phone_name);
			holder.ivTelecom = (ImageView) mView.findViewById(R.id.iv_telecom);
			holder.tvPhoneType = (TextView) mView
					.findViewById(R.id.tv_phone_type);
			holder.tvPhoneRate = (TextView) mView
					.findViewById(R.id.tv_phone_rate);
			holder.tvPageCount = (TextView) mView
					.findViewById(R.id.tv_page_count);
			holder.tvLocation = (TextView) mView.findViewById(R.id.tvLocation);
			holder.tvVisit = (TextView) mView.findViewById(R.id.buy_method);
			holder.tvPrice = (TextView) mView.findViewById(R.id.price);
			holder.tvTitle = (TextView) mView.findViewById(R.id.title);
			holder.expireLayout = mView.findViewById(R.id.item_expire);
			mView.setTag(holder);
		} else {
			holder = (ViewHolder) mView.getTag();
		}

		// For example, view_count 120 and reply_num 4 give "조회 120 | 댓글 4".
		String pageCount = buildPageCount(phone.view_count, phone.reply_num);
		holder.tvPageCount.setText(pageCount);
		holder.tvPhoneName.setText(phone.name);
		holder.ivTelecom.setImageResource(ApiHelper
				.getOperationImageRes(phone.operator_id));
		holder.tvPhoneType.setText(mContext.getResources().getString(
				ApiHelper.getTypeStringRes(phone.type)));
		holder.tvPhoneRate.setText(phone.rate_name);

		if (phone.offline == 1) {
			holder.tvVisit.setVisibility(View.VISIBLE);
		} else {
			holder.tvVisit.setVisibility(View.GONE);
		}

		// A hidden_price of 0 shows the installment formatted by ApiHelper.getCurrency followed by
		// "원". Any other value hides the price.
		if (phone.hidden_price == 0) {
			holder.tvPrice.setVisibility(View.VISIBLE);
			holder.tvPrice.setText(ApiHelper.getCurrency(phone.installment)
					+ "원");
		} else {
			holder.tvPrice.setVisibility(View.GONE);
		}
		
		// This check comes after the hidden_price check, so an expired listing shows the label
		// even when its price is hidden.
		if (phone.expired == 1) {
			holder.tvPrice.setVisibility(View.VISIBLE);
			holder.tvPrice.setText("정책마감");
		}

		String localName = null;

		// The first region drops a trailing "시" and is then cut to at most 3 characters. For
		// example, "서울특별시" becomes "서울특별" and then "서울특".
		if (!TextUtils.isEmpty(phone.localname1)) {
			String lname1 = phone.localname1;
			if (lname1.endsWith("시")) {
				lname1 = lname1.substring(0, phone.localname1.length() - 1);
			}

			if (lname1.length() > 3) {
				lname1 = lname1.substring(0, 3);
			}

			localName = lname1;
		}

		if (!TextUtils.isEmpty(phone.localname2)) {
			String lname2 = phone.localname2;

			// "구" is dropped only from names longer than 3 characters. "강남구" stays as it is, while
			// "영등포구" becomes "영등포".
			if (lname2.length() > 3 && lname2.endsWith("구")) {
				lname2 = lname2.substring(0, phone.localname2.length() - 1);
			}

			if (lname2.length() > 3) {
				lname2 = lname2.substring(0, 3);
			}

			// Either part may be missing. When both are present they are joined with a space, for
			// example "서울특 영등포".
			localName = localName == null ? lname2 : localName + " " + lname2;
		}

		if (!TextUtils.isEmpty(localName)) {
			holder.tvLocation.setVisibility(View.VISIBLE);
			holder.tvLocation.setText(localName);
		} else {
			holder.tvLocation.setVisibility(View.GONE);
		}

		if (!TextUtils.isEmpty(phone.title)) {
			holder.tvTitle.setText(phone.title);
		} else {
			holder.tvTitle.setText("");
		}

		holder.tvLocation.setTag(phone);

		// While animation is off, each bound position is still marked as consumed here.
		if (animate) {
			animateToAttach(position, mView);
		} else {
			isConsumedArray.put(position, true);
		}
		
		if (phone.expired == 1) {
			// The overlay height is set in a pre-draw listener because the row's measured height
			// is known only after layout. The listener removes itself on its first call, so it
			// runs once per bind.
			holder.itemLayout.getViewTreeObserver().addOnPreDrawListener(
					new ViewTreeObserver.OnPreDrawListener() {
						@Override
						public boolean onPreDraw() {
							holder.itemLayout.getViewTreeObserver().removeOnPreDrawListener(this);
							holder.expireLayout.setVisibility(View.VISIBLE);
							holder.expireLayout.getLayoutParams().height = holder.itemLayout.getMeasuredHeight();
							return true;
						}
			});
		} else {
			// Non-expired rows hide the overlay so a recycled row does not keep it from an earlier
			// expired listing.
			holder.expireLayout.setVisibility(View.GONE);
		}

		return mView;
	}

	private String buildPageCount(int pageCount, int commentCount) {
		StringBuilder page = new StringBuilder();

		page.append("조회 ").append(pageCount).append(" | 댓글 ")
				.append(commentCount);
		return page.toString();
	}

	private class ViewHolder {
		public View itemLayout;
		public TextView tvPhoneName;
		public ImageView ivTelecom;
		public TextView tvPhoneType;
		public TextView tvPhoneRate;
		public TextView tvPageCount;
		public TextView tvTitle;
		public TextView tvLocation;
		public TextView tvVisit;
		public TextView tvPrice;
		public View expireLayout;
	}

	private void animateToAttach(int position, View v) {
		Boolean isConsumed = isConsumedArray.get(position);

		// A null entry means the position was never shown. The animation runs once and the
		// position is marked, so scrolling back does not replay it.
		if (isConsumed == null || !isConsumed) {
			Animation anim = AnimationUtils.makeInChildBottomAnimation(
					mContext);
			isConsumedArray.put(position, true);
			v.startAnimation(anim);
		}
	}

	/**
	 * Only affects getView calls made after this point. Positions already marked are never
	 * animated.
	 */
	public void setAnimate(boolean animate) {
		this.animate = animate;
	}
}
