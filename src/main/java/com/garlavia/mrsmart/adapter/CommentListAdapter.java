/*
 * Feeds an ExpandableListView with comments as groups and their replies as children. Entry i of
 * childList holds the replies to groupList item i. Group rows have a reply button. For a logged-in
 * user it opens the comment input screen for a result, carrying the parent comment's details and
 * the sales id; otherwise it opens login. Group and child rows both reuse view holders stored as
 * view tags, load profile pictures through ImageLoader and color the nickname by the seller flag.
 */
package com.garlavia.mrsmart.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.garlavia.mrsmart.CommentInputActivity;
import com.garlavia.mrsmart.LoginActivity;
import com.garlavia.mrsmart.MrSmartApplication;
import com.garlavia.mrsmart.PhoneDetailActivity;
import com.garlavia.mrsmart.R;
import com.garlavia.mrsmart.bean.Reply;
import com.garlavia.mrsmart.model.SessionHelper;
import com.garlavia.mrsmart.util.Const;

import java.util.ArrayList;

public class CommentListAdapter extends BaseExpandableListAdapter {
	private ArrayList<Reply> groupList = null;
	/**
	 * This list must have an entry for every group position. getChildrenCount and getChild index
	 * it by group position, so a missing entry throws IndexOutOfBoundsException.
	 */
	private ArrayList<ArrayList<Reply>> childList = null;
	private LayoutInflater inflater = null;
	/**
	 * Holds the holder of the row bound most recently. It is a field rather than a local, and
	 * every getGroupView call overwrites it.
	 */
	private ParentViewHolder mParentViewHolder;
	private Activity activity;
	/**
	 * Passed unchanged to the comment input screen under Const.KEY_ID.
	 */
	private int salesId;

	public CommentListAdapter(Activity activity, ArrayList<Reply> groupList,
			ArrayList<ArrayList<Reply>> childList, int salesId) {
		super();
		this.groupList = groupList;
		this.childList = childList;
		this.inflater = LayoutInflater.from(activity);
		this.activity = activity;
		this.salesId = salesId;
	}

	@Override
	public int getGroupCount() {
		return groupList.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return childList.get(groupPosition).size();
	}

	@Override
	public Reply getGroup(int groupPosition) {
		return groupList.get(groupPosition);
	}

	@Override
	public Reply getChild(int groupPosition, int childPosition) {
		return childList.get(groupPosition).get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Child ids are the child position alone, so the first reply in every group has id 0.
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public View getGroupView(final int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		// A group with a positive child_num is expanded every time its row is bound, even if the
		// user collapsed it. The cast needs the parent to be an ExpandableListView.
		if (groupList.get(groupPosition).child_num > 0) {
			((ExpandableListView) parent).expandGroup(groupPosition);
		}

		final Reply reply = groupList.get(groupPosition);

		if (convertView == null) {
			mParentViewHolder = new ParentViewHolder();
			// Inflating against the parent with attachToRoot false applies the parent's layout
			// params. The list attaches the row itself.
			convertView = inflater.inflate(R.layout.reply_item, parent, false);
			mParentViewHolder.tv_nickname = (TextView) convertView
					.findViewById(R.id.tv_nickname);
			mParentViewHolder.tv_sentat = (TextView) convertView
					.findViewById(R.id.tv_sentat);
			mParentViewHolder.tv_comment = (TextView) convertView
					.findViewById(R.id.tv_comment);
			mParentViewHolder.comment_reply = (TextView) convertView
					.findViewById(R.id.comment_reply);
			mParentViewHolder.iv_profile = (ImageView) convertView
					.findViewById(R.id.iv_profile);
			convertView.setTag(mParentViewHolder);

		} else {
			mParentViewHolder = (ParentViewHolder) convertView.getTag();
		}

		ImageLoader.getInstance().displayImage(reply.profile_pic,
				mParentViewHolder.iv_profile, MrSmartApplication.profileOptions);

		mParentViewHolder.tv_sentat.setText(reply.reg_timestamp);
		mParentViewHolder.tv_nickname.setText(reply.name);
		mParentViewHolder.tv_comment.setText(reply.comment);

		// The group position is kept on the button and read back in the click handler. A recycled
		// row therefore acts on the group it was last bound to, not the one it was created for.
		mParentViewHolder.comment_reply.setTag(groupPosition);
		mParentViewHolder.comment_reply
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(final View v) {
						final Integer position = (Integer) v.getTag();
						Reply comment = groupList.get(position);
						startReplyActivityForResult(comment);
					}
				});
		// A seller value of 1 makes the nickname mint and any other value makes it black. Both
		// branches set a color so a recycled row never keeps the previous row's color.
		if (reply.seller == 1) {
			mParentViewHolder.tv_nickname.setTextColor(activity.getResources()
					.getColor(R.color.global_mint));
		} else {
			mParentViewHolder.tv_nickname.setTextColor(activity.getResources()
					.getColor(R.color.global_black));
		}

		return convertView;
	}

	private void startReplyActivityForResult(Reply reply) {
		// 답리를 달기 위해서는 먼저 로그인이 필요하다.
		if (!SessionHelper.getInstance().isLoggedIn()) {
			// Without a login, only the login screen opens, with a redirect target. The reply
			// screen is not started, so the reply tap has to be repeated after logging in.
			Intent loginIntent = new Intent(activity, LoginActivity.class);
			loginIntent.putExtra(Const.KEY_REDIRECT_TO, Const.REDIRECT_TO_ONLINE_REGISTER);
			activity.startActivity(loginIntent);
		} else {
			Intent replyIntent = new Intent(activity,
					CommentInputActivity.class);
			replyIntent.putExtra(Const.KEY_USER_PROFILE, reply.profile_pic);
			replyIntent.putExtra(Const.KEY_ID, salesId);
			replyIntent.putExtra(Const.KEY_USER_NICKNAME, reply.name);
			replyIntent.putExtra(Const.KEY_SENT_AT, reply.reg_timestamp);
			replyIntent.putExtra(Const.KEY_REPLY, reply.comment);
			replyIntent.putExtra(Const.KEY_PARENT_ID, reply.id);
			// The screen is started for a result with PhoneDetailActivity.REQUEST_REPLY, so the
			// activity given to the constructor receives the outcome in its onActivityResult.
			activity.startActivityForResult(replyIntent, PhoneDetailActivity.REQUEST_REPLY);
		}
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		// Child rows have no reply button, so a reply can only be started from a group row.
		final Reply reply = getChild(groupPosition, childPosition);
		ChildViewHolder childViewHolder;

		if (convertView == null) {

			childViewHolder = new ChildViewHolder();
			convertView = inflater.inflate(R.layout.reply_child_item, parent,
					false);
			childViewHolder.tv_nickname = (TextView) convertView
					.findViewById(R.id.tv_nickname);
			childViewHolder.tv_sentat = (TextView) convertView
					.findViewById(R.id.tv_sentat);
			childViewHolder.tv_comment = (TextView) convertView
					.findViewById(R.id.tv_comment);
			childViewHolder.iv_profile = (ImageView) convertView
					.findViewById(R.id.iv_profile);
			convertView.setTag(childViewHolder);
		} else {
			childViewHolder = (ChildViewHolder) convertView.getTag();
		}

		ImageLoader.getInstance().displayImage(reply.profile_pic,
				childViewHolder.iv_profile, MrSmartApplication.profileOptions);

		childViewHolder.tv_sentat.setText(reply.reg_timestamp);
		childViewHolder.tv_nickname.setText(reply.name);
		childViewHolder.tv_comment.setText(reply.comment);

		// Child rows use the same seller color rule as group rows, for the same recycling reason.
		if (reply.seller == 1) {
			childViewHolder.tv_nickname.setTextColor(activity.getResources()
					.getColor(R.color.global_mint));
		} else {
			childViewHolder.tv_nickname.setTextColor(activity.getResources()
					.getColor(R.color.global_black));
		}

		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	class ParentViewHolder {

		public TextView tv_nickname;
		public TextView tv_sentat;
		public ImageView iv_profile;
		public TextView tv_comment;
		public TextView comment_reply;
	}

	private class ChildViewHolder {

		public TextView tv_nickname;
		public TextView tv_sentat;
		public ImageView iv_profile;
		public TextView tv_comment;
	}
}
