/*
 * Shows the first step of the online registration form: two scrollable agreement texts rendered
 * from HTML, each with its own checkbox. checkValidation lets the flow move on only when both
 * boxes are ticked.
 */
package com.garlavia.mrsmart.fragment;

import android.os.Bundle;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.garlavia.mrsmart.R;

public class OnlineRegisterFirstFragment extends SherlockFragment {

	/**
	 * Holds the instance made by the latest newInstance call; it is static, so every instance
	 * shares this one field.
	 */
	private static OnlineRegisterFirstFragment fragment;

	private CheckBox cb_agree_online_register_1;
	private CheckBox cb_agree_online_register_2;

	/**
	 * Each call creates a new fragment, so a new form gets its own checkboxes.
	 */
	public static OnlineRegisterFirstFragment newInstance() {
		fragment = new OnlineRegisterFirstFragment();

		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_online_register_first, container, false);

		// checkValidation reads these two fields, so it needs onCreateView to have run first or it
		// dereferences null.
		cb_agree_online_register_1 = (CheckBox) view.findViewById(R.id.cb_agree_online_register_1);
		cb_agree_online_register_2 = (CheckBox) view.findViewById(R.id.cb_agree_online_register_2);

        // 스크롤셋팅
        TextView tv_sla_1 = (TextView) view.findViewById(R.id.tv_sla_1);
        TextView tv_sla_2 = (TextView) view.findViewById(R.id.tv_sla_2);

        // ScrollingMovementMethod lets each agreement text scroll inside its own TextView; the
        // strings are parsed as HTML so their markup shows as formatting.
        tv_sla_1.setMovementMethod(new ScrollingMovementMethod());
        tv_sla_2.setMovementMethod(new ScrollingMovementMethod());

        tv_sla_1.setText(Html.fromHtml(getString(R.string.sla_string_1)));
        tv_sla_2.setText(Html.fromHtml(getString(R.string.sla_string_2)));

		return view;
	}

	/**
	 * Returns true only when both agreement boxes are ticked; either unticked box gives false, and
	 * no message is shown to the user.
	 */
	public boolean checkValidation() {
        if (!cb_agree_online_register_1.isChecked())
            return false;
        else if (!cb_agree_online_register_2.isChecked())
            return false;

		return true;
	}
}
