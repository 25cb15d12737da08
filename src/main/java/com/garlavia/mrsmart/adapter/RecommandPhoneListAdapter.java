/*
 * Builds the rows of an expandable list in which each group is a recommended phone and its
 * children are sale listings for it, taken from two parallel lists indexed by group position.
 * getGroupView keeps every group expanded and wires a button that opens the search result screen
 * for that group's phone id. getChildView fills a recycled row from one listing, shortens the
 * location names and lays an overlay over expired entries. Both view methods reuse rows through
 * holders stored in each view's tag.
 */
package com.garlavia.mrsmart.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.garlavia.mrsmart.R;
import com.garlavia.mrsmart.SearchResultActivity;
import com.garlavia.mrsmart.bean.RecommendedSale;
import com.garlavia.mrsmart.bean.Sales;
import com.garlavia.mrsmart.util.ApiHelper;
import com.garlavia.mrsmart.util.Const;

import java.util.ArrayList;
import java.util.HashMap;

public class RecommandPhoneListAdapter extends BaseExpandableListAdapter {
    /**
     * Group i's listings sit at index i of childList, so the two lists must stay the same length
     * and in the same order.
     */
    private ArrayList<RecommendedSale> groupList = null;
    private ArrayList<ArrayList<Sales>> childList = null;
    private LayoutInflater inflater = null;
    private GroupViewHolder mGroupViewHolder;
    private HashMap<String, Boolean> isConsumedMap = null;
    private boolean animate = false;
    private Context mContext = null;


    public RecommandPhoneListAdapter(Context c,
                                     ArrayList<RecommendedSale> _groupList,
                                     ArrayList<ArrayList<Sales>> _childList) {
        groupList = _groupList;
        childList = _childList;
        inflater = LayoutInflater.from(c);
        mContext = c;
        isConsumedMap = new HashMap<String, Boolean>();

    }


    /**
     * Throws IndexOutOfBoundsException if either position is outside the lists; getChildrenCount
     * gives the valid child range for a group.
     */
    public Sales getChild(int groupPosition, int childPosition) {
        return childList.get(groupPosition).get(childPosition);
    }

    /**
     * Ids are plain positions, so a child id is unique only within its own group.
     */
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }


    // child view getter(custom view)
    public View getChildView(final int groupPosition, final int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {
        RecommendedSale group = getGroup(groupPosition);
        Sales phone = getChild(groupPosition, childPosition);
        // Copies the group's phone id onto the listing object itself, so the Sales instance keeps
        // that id after the row is drawn.
        phone.phone_id = group.phone_id;
        ViewHolder h;
        // A new row is inflated and its subviews are looked up once; a recycled row brings its
        // holder back through its tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.recommend_list_item, null);
            h = new ViewHolder();
            h.itemLayout = convertView.findViewById(R.id.list_item);
            h.tvPhoneName = (TextView) convertView.findViewById(R.id.tv_phone_name);
            h.ivTelecom = (ImageView) convertView.findViewById(R.id.iv_telecom);
            h.tvPhoneType = (TextView) convertView.findViewById(R.id.tv_phone_type);
            h.tvPhoneRate = (TextView) convertView.findViewById(R.id.tv_phone_rate);
            h.tvPrice = (TextView) convertView.findViewById(R.id.price);
            h.tvPageCount = (TextView) convertView.findViewById(R.id.tv_page_count);
            h.tvLocation = (TextView) convertView.findViewById(R.id.tvLocation);
            h.tvVisit = (TextView) convertView.findViewById(R.id.buy_method);
            h.tvPrice = (TextView) convertView.findViewById(R.id.price);
            h.tvTitle = (TextView) convertView.findViewById(R.id.title);
            h.expireLayout = convertView.findViewById(R.id.item_expire);
            convertView.setTag(h);
        } else
            h = (ViewHolder) convertView.getTag();

        String pageCount = buildPageCount(phone.view_count, phone.reply_num);
        h.tvPageCount.setText(pageCount);
        h.tvPhoneName.setText(phone.name);
        h.ivTelecom.setImageResource(ApiHelper.getOperationImageRes(phone.operator_id));
        h.tvPhoneType.setText(mContext.getResources().getString(ApiHelper.getTypeStringRes(phone.type)));
        h.tvPhoneRate.setText(phone.rate_name);
        // Rows are recycled, so each visibility is set on both branches; the visit label goes
        // INVISIBLE rather than GONE, so it keeps its space in the layout.
        if (phone.offline == 1) {
            h.tvVisit.setVisibility(View.VISIBLE);
        } else {
            h.tvVisit.setVisibility(View.INVISIBLE);
        }
        if (phone.hidden_price == 0) {
            h.tvPrice.setVisibility(View.VISIBLE);
            h.tvPrice.setText(ApiHelper.getCurrency(phone.installment) + "원");
        } else {
            h.tvPrice.setVisibility(View.GONE);
        }

        // Runs after the price step, so an expired listing always shows the fixed closing label in
        // the price view, even when hidden_price would have hidden it.
        if (phone.expired == 1) {
            h.tvPrice.setVisibility(View.VISIBLE);
            h.tvPrice.setText("정책마감");
        }

        // location stays null when both names are empty; otherwise each part drops its trailing
        // suffix and is cut to three characters, e.g. "ABCD시" and "EF구" give "ABC EF".
        String location = null;
        if (!TextUtils.isEmpty(phone.localname1)) {
            String location1 = phone.localname1;

            if (location1.endsWith("시")) {
                location1 = location1.substring(0,
                        phone.localname1.length() - 1);
            }

            if (location1.length() > 3) {
                location1 = location1.substring(0, 3);
            }
            location = location1;
        }
        if (!TextUtils.isEmpty(phone.localname2)) {
            String location2 = phone.localname2;
            if (location2.endsWith("구")) {
                location2 = location2.substring(0,
                        phone.localname2.length() - 1);
            }
            if (location2.length() > 3) {
                location2 = location2.substring(0, 3);
            }
            // If only the second name is present it stands alone, with no leading space.
            location = location == null ? location2 : location + " " + location2;
        }

        if (!TextUtils.isEmpty(phone.title))
            h.tvTitle.setText(phone.title);
        else
            h.tvTitle.setText("");

        if (!TextUtils.isEmpty(location)) {
            h.tvLocation.setVisibility(View.VISIBLE);
            h.tvLocation.setText(location);
        } else {
            h.tvLocation.setVisibility(View.GONE);
        }
        // The overlay height can only match the row once layout has measured it, so it is set just
        // before the next draw.
        if (phone.expired == 1) {
            final ViewHolder expireHolder = h;
            // size the expired overlay to the item once it has been measured
            h.itemLayout.getViewTreeObserver().addOnPreDrawListener(
                    new ViewTreeObserver.OnPreDrawListener() {

                        @Override
                        public boolean onPreDraw() {
                            // The listener removes itself first, so it runs once per registration
                            // instead of on every frame.
                            expireHolder.itemLayout.getViewTreeObserver()
                                    .removeOnPreDrawListener(this);

                            expireHolder.expireLayout.setVisibility(View.VISIBLE);
                            // Returning true lets the draw go ahead with the overlay now visible
                            // and sized.
                            expireHolder.expireLayout.getLayoutParams().height = expireHolder.itemLayout.getMeasuredHeight();
                            return true;
                        }
                    });
        } else {
            // A recycled row that last showed an expired listing must hide the overlay again.
            h.expireLayout.setVisibility(View.GONE);
        }

        return convertView;
    }

    /**
     * For example, 12 views and 3 replies give "조회 12 | 댓글 3".
     */
    private String buildPageCount(int view_count, int reply_num) {
        return "조회 " + view_count + " | 댓글 " + reply_num;
    }

    public int getChildrenCount(int groupPosition) {
        return childList.get(groupPosition).size();
    }

    public RecommendedSale getGroup(int groupPosition) {
        return groupList.get(groupPosition);
    }

    public int getGroupCount() {
        return groupList.size();
    }

    public long getGroupId(int groupPosition) {
        return groupPosition;
    }


    /**
     * Expanding here on each bind keeps every group open; the cast requires the parent to be an
     * ExpandableListView.
     */
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        ((ExpandableListView) parent).expandGroup(groupPosition);
        if (convertView == null) {
            // mGroupViewHolder is shared across calls and holds only the holder of the row being
            // bound at that moment.
            mGroupViewHolder = new GroupViewHolder();
            convertView = inflater.inflate(R.layout.recommand_list_view_group, parent, false);
            mGroupViewHolder.tvPhoneName = (TextView) convertView.findViewById(R.id.tv_phone_name);
            mGroupViewHolder.btnShowMore = (TextView) convertView.findViewById(R.id.btn_show_more);
            convertView.setTag(mGroupViewHolder);
        } else {
            mGroupViewHolder = (GroupViewHolder) convertView.getTag();
        }
        // The position goes on the button's tag, so a click reads the position the row was last
        // bound to, even after the row has been recycled.
        mGroupViewHolder.btnShowMore.setTag(groupPosition);
        mGroupViewHolder.btnShowMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = (Integer) v.getTag();
                // Starts the search result screen and passes the group's phone_id under
                // Const.KEY_PHONE_ID.
                RecommendedSale sale = groupList.get(position);
                Intent intent = new Intent(mContext, SearchResultActivity.class);
                intent.putExtra(Const.KEY_PHONE_ID, sale.phone_id);
                mContext.startActivity(intent);
            }
        });
        mGroupViewHolder.tvPhoneName.setText(getGroup(groupPosition).name);
        return convertView;
    }

    public boolean hasStableIds() {
        // 그룹 id에 따라 child item의 id가 바뀌지 않을 경우
        return true;
    }

    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // 자식 아이템의 클릭 허용
        return true;
    }

    public void setAnimate(boolean animate) {
        this.animate = animate;
    }

    /**
     * Holds the child row's subviews, so a recycled row skips findViewById.
     */
    private class ViewHolder {
        public TextView tvPhoneName;
        public ImageView ivTelecom;
        public TextView tvPhoneType;
        public TextView tvPhoneRate;
        public TextView tvPageCount;
        public TextView tvPrice;
        public TextView tvLocation;
        public TextView tvTitle;
        public View itemLayout;
        public View expireLayout;
        public TextView tvVisit;
    }

    class GroupViewHolder {
        TextView tvPhoneName;
        TextView btnShowMore;
    }
}
