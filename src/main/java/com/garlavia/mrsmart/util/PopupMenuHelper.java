/*
 * Shows popup menus anchored to a view. showPopupMenu inflates the menu_card resource into a
 * compat popup whose item clicks are consumed without action. showCardMenu lists modify and delete
 * strings in a PopupWindow: modify opens RegisterPhoneActivity in edit mode for idx, and delete
 * marks that condition empty and asks the fragment to remove it from the server. Any item tap then
 * dismisses the window through the popupWindow field.
 */
package com.garlavia.mrsmart.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.garlavia.mrsmart.R;
import com.garlavia.mrsmart.RegisterPhoneActivity;
import com.garlavia.mrsmart.bean.Condition;
import com.garlavia.mrsmart.fragment.CustomFragment;
import com.garlavia.mrsmart.model.ConditionContainer;
import com.taig.pmc.PopupMenuCompat;

import java.util.ArrayList;
import java.util.List;

public class PopupMenuHelper {

	/**
	 * Set by each showCardMenu call and read by its item listener at click time, so a tap
	 * dismisses the window from the latest call on this instance.
	 */
	private PopupWindow popupWindow;
	private ListView mListView;
	
	public static void showPopupMenu(Context context, View v) {
		PopupMenuCompat popupMenu = PopupMenuCompat.newInstance(context, v);
		popupMenu.inflate(R.menu.menu_card);
		popupMenu.setOnMenuItemClickListener(new PopupMenuCompat.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {

				// Returning true reports the click handled.
				return true;
			}
		});
		popupMenu.show();
	}
	
	public void showCardMenu(final Context context, final CustomFragment fragmentParent, View v, final int idx) {
		List<String> mCardMenuArray = new ArrayList<String>();
		mCardMenuArray.add(context.getResources().getString(R.string.global_modify));
		mCardMenuArray.add(context.getResources().getString(R.string.global_delete));
		
		final MenuListAdapter adapter = new MenuListAdapter(context, R.layout.popup_card_menu_item, mCardMenuArray);
		
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View popupView = inflater.inflate(R.layout.popup_card_menu, null);
		popupView.setFocusable(true);
		
		mListView = (ListView) popupView.findViewById(R.id.menu_list);
		mListView.setAdapter(adapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				
				// Positions follow the list order: 0 is modify, 1 is delete.
				if (position == 0) {
					Intent intent = new Intent(context, RegisterPhoneActivity.class);
					intent.putExtra(Const.KEY_IDX,idx);
					intent.putExtra(Const.KEY_EDIT_CONDITION, true);
					
					context.startActivity(intent);
				} else if (position == 1) {
					Condition condition = ConditionContainer.getInstance().getConditionByIdx(idx);
					condition.isEmpty = true;
					fragmentParent.removeConditionFromServer(idx);
				}
				popupWindow.dismiss();
			}
		});
		
		// The last argument makes the window focusable; with outside touch enabled and a non-null
		// background, touching outside dismisses it.
		popupWindow = new PopupWindow(popupView, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setAnimationStyle(android.R.style.Animation_Dialog);
		// The y offset is the anchor's bottom within its parent, added below the anchor's own
		// bottom edge.
		popupWindow.showAsDropDown(v, 0, v.getBottom());
	}
	
	/**
	 * Its item layout's root must be a TextView, since getView casts both inflated and recycled
	 * views to one.
	 */
	private class MenuListAdapter extends ArrayAdapter<String> {

    	private List<String> mList; 
    	private LayoutInflater mInflater;
    	
    	public MenuListAdapter(Context context, int resource, List<String> objects) {
    		super(context, resource, objects);
    		mList = objects;
    		mInflater = LayoutInflater.from(context);
    	}

    	@Override
    	public int getCount() {
    		return mList.size();
    	}

    	@Override
    	public View getView(final int position, View convertView, ViewGroup parent) {
    		TextView v;
    		if (convertView == null) 
    			v = (TextView) mInflater.inflate(R.layout.popup_card_menu_item, null);
    		else
    			v = (TextView) convertView;
    		
    		v.setText(mList.get(position));
    		return v;
    	}
    }
}
