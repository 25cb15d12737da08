/*
 * Supplies the three pages of the main tab pager, mapping each MainTabActivity tab index to a new
 * fragment. getItem returns null for any position that matches none of the three TAB_IDX
 * constants, so those constants must be the positions 0 to 2 that getCount allows.
 */
package com.garlavia.mrsmart;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.actionbarsherlock.app.ActionBar;
import com.garlavia.mrsmart.base.BaseFragment;
import com.garlavia.mrsmart.fragment.CustomFragment;
import com.garlavia.mrsmart.fragment.RecentFragment;
import com.garlavia.mrsmart.fragment.RecommendFragment;

class MainPagerAdapter extends FragmentPagerAdapter {
	
	ActionBar mActionBar;
		
	public MainPagerAdapter(FragmentManager fm) {
		super(fm);
	}
	
	
	@Override
	public int getCount() {
		return 3;
	}
	
	/**
	 * FragmentPagerAdapter calls this only when the manager holds no fragment for the position, so
	 * each page is built once and then reused.
	 */
	@Override
	public Fragment getItem(int position) {
		
		BaseFragment fragment = null;
		switch(position) {
		case MainTabActivity.TAB_IDX_RECENT:
			fragment = RecentFragment.newInstance();
			break;
			
		case MainTabActivity.TAB_IDX_RECOMMEND:
			fragment = RecommendFragment.newInstance();
			break;
			
		case MainTabActivity.TAB_IDX_CUSTOM:
			fragment = CustomFragment.newInstance();
			break;		
		}
		

		return fragment;
	}
	
	
	public void setActionBar(ActionBar bar) {
		mActionBar = bar; 
	}
	
}
