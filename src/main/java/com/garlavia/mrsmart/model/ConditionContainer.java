/*
 * Keeps three Condition slots in a process-wide singleton, filled with empty Condition objects the
 * first time getInstance runs. Slots are written by index, read by index, and found vacant through
 * their isEmpty flag. clearCondition drops everything, so the next getInstance builds fresh empty
 * slots. addNewConditionFromSales asks the user to confirm in a dialog, builds a Condition from a
 * Sales record and posts it on EventBus with the first vacant index, without writing the slot
 * itself. Indexes 0 to 2 also map to three preference keys used by deletePhonePref.
 */
package com.garlavia.mrsmart.model;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.util.Log;
import android.widget.Toast;

import com.garlavia.mrsmart.MrSmartApplication;
import com.garlavia.mrsmart.R;
import com.garlavia.mrsmart.bean.Condition;
import com.garlavia.mrsmart.bean.Sales;
import com.garlavia.mrsmart.event.ConditionEvent;
import com.garlavia.mrsmart.preference.PreferenceHelper;
import com.garlavia.mrsmart.util.ApiHelper;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class ConditionContainer {
	private static final String TAG = ConditionContainer.class.getSimpleName();
	private static ConditionContainer instance = null;
	/**
	 * Static and shared by every caller; it holds MAX_CONDITION_SIZE entries from creation until
	 * clearCondition empties it.
	 */
	private static ArrayList<Condition> mConditionList;
	public static final int MAX_CONDITION_SIZE = 3;

	private ConditionContainer() {}

	/**
	 * The list is created here, so instance methods depend on getInstance having run first.
	 */
	public static ConditionContainer getInstance() {
		if (instance == null) {
			instance = new ConditionContainer();
			mConditionList = new ArrayList<Condition>();
			for(int i = 0; i < MAX_CONDITION_SIZE; i ++) {
				mConditionList.add(new Condition());
			}
		}
		return instance;
	}

	public int getSize() {
		return mConditionList.size();
	}

	/**
	 * Full means no slot still has isEmpty set.
	 */
	public boolean isFull() {
		boolean isFull = true;
		for(Condition p: mConditionList) {
			if(p.isEmpty) 
				isFull = false;
		}
		return isFull;
	}

	/**
	 * True only when every slot is marked empty.
	 */
	public boolean isEmpty() {
		boolean isEmpty = true;
		for(Condition p: mConditionList) {
			if(!p.isEmpty)
				isEmpty = false;
		}
		return isEmpty;
	}

	/**
	 * An index above the last slot returns silently; a negative one passes the check, and the
	 * resulting exception from get is caught and logged. The stored object is kept, and copy is
	 * called on it with the new condition.
	 */
	public void addNewCondition(Condition condition, int index) {
		if(mConditionList == null || index > mConditionList.size()-1) 
			return;

		try {
			Condition p = mConditionList.get(index);
			p.copy(condition);
		} catch(Exception e) {
			Log.e("Mrsmart", "error out of index");
		}

	}

	/**
	 * Unlike addNewCondition, an index outside 0 to size-1 throws instead of being ignored.
	 */
	public Condition getConditionByIdx(int index) {
		if(index >= getSize() || index < 0)
			throw new IllegalArgumentException();
		return mConditionList.get(index);
	}

	public void clearCondition() {
		mConditionList.clear();
		// The next getInstance call recreates three empty slots.
		instance = null;
	}

	/**
	 * Returns the first slot with isEmpty set, or -1 when there is none; for example, slots
	 * [filled, empty, empty] give 1.
	 */
	public int getVacantIndex() {

		int idx = -1;
		for(int i = 0; i < mConditionList.size(); i ++) {
			if(mConditionList.get(i).isEmpty) {
				idx = i;
				break;
			}
		}
		return idx;
	}

	public void deletePhonePref(int idx) {
		PreferenceHelper pref = new PreferenceHelper(MrSmartApplication.getMrSmartApplicationContext());
		// Stores an empty string; the key itself is not removed.
		pref.putString(getPrefKeyFromIdx(idx), "");
	}

	/**
	 * An index outside 0 to 2 falls back to the first key, so idx 5 clears PHONE_ITEM_1.
	 */
	private String getPrefKeyFromIdx(int idx) {
		String key = "";
		switch(idx) {
		case 0:
			key = PreferenceHelper.Key.PHONE_ITEM_1;
			break;
		case 1:
			key = PreferenceHelper.Key.PHONE_ITEM_2;
			break;
		case 2:
			key = PreferenceHelper.Key.PHONE_ITEM_3;
			break;
		default:
			key = PreferenceHelper.Key.PHONE_ITEM_1;
			break;
		}

		return key;
	}
	
	public void addNewConditionFromSales(final Context context, final Sales sales, final int phone_id) {
		final Resources res = context.getResources();
		final AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(res.getString(R.string.store_condition));
		builder.setPositiveButton(res.getString(R.string.global_ok), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				
				// Fullness is checked when OK is tapped, not when the dialog is built.
				if(getInstance().isFull()) {
					Toast.makeText(context, res.getString(R.string.store_condition_fail), Toast.LENGTH_LONG).show();
				} else {
					
					int idx = getVacantIndex();
					Condition addedCondition = new Condition();
					addedCondition.phone_id = phone_id;
					addedCondition.isEmpty = false;
					addedCondition.type = ApiHelper.getTypeParams(sales.type);
					addedCondition.operator_id = ApiHelper.getOperationIdParams(sales.operator_id);
					addedCondition.name = sales.name;
					
					// The condition is only posted here; nothing in this method stores it into
					// slot idx.
					EventBus.getDefault().post(
							ConditionEvent.AddNewCondition.eventOf(addedCondition, idx));
				}
				
				dialog.dismiss();
				
			}
		});
		builder.setNegativeButton(res.getString(R.string.global_cancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.show();
	}

}
