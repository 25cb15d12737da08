/*
 * Builds the last registration step, which collects name, address, email, an ID number split over
 * two fields, a message to the seller and a progress-lookup password. onAttach takes the form
 * flags from the hosting OnlineRegisterActivity, and onCreateView uses them to hide the sections
 * that are turned off. checkValidation and fillInputData read the fields bound in onCreateView;
 * fillInputData writes them into the OnlineRegisterInputs singleton and returns it.
 */
package com.garlavia.mrsmart.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;
import com.garlavia.mrsmart.OnlineRegisterActivity;
import com.garlavia.mrsmart.R;
import com.garlavia.mrsmart.bean.OnlineRegFormFlags;
import com.garlavia.mrsmart.bean.OnlineRegisterInputs;
import com.garlavia.mrsmart.util.ValidationUtil;

public class OnlineRegisterThirdFragment extends SherlockFragment {

	private static OnlineRegisterThirdFragment fragment;

	private View view;
	private OnlineRegFormFlags flags;
    private EditText et_user_name;
    private EditText et_addr;
    private EditText et_buyer_email;
    private EditText et_password;
    private EditText et_to_seller;
	/**
	 * Becomes true only when the ID checkbox is ticked while both ID parts are non-empty and pass
	 * ValidationUtil; unticking the box later leaves it unchanged.
	 */
	private boolean isValidId = false;

	/**
	 * A new instance each call, as in the other steps, but creating it does not reset
	 * OnlineRegisterInputs.
	 */
	public static OnlineRegisterThirdFragment newInstance() {
		fragment = new OnlineRegisterThirdFragment();

		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_online_register_third, container, false);
		setFormVisibility();
        setupView();
		return view;
	}

    private void setupView(){
        et_user_name = (EditText)view.findViewById(R.id.et_user_name);
        et_buyer_email = (EditText)view.findViewById(R.id.et_buyer_email);
        et_password = (EditText)view.findViewById(R.id.et_password);
		// Kept local and final because only the checkbox listener below reads them.
		final EditText et_id_field_1 = (EditText)view.findViewById(R.id.et_id_field_1);
		final EditText et_id_field_2 = (EditText)view.findViewById(R.id.et_id_field_2);

		final CheckBox checkBox = (CheckBox) view.findViewById(R.id.cb_id_check);

		checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					// Empty parts are rejected before ValidationUtil is called. A failure shows a
					// long toast and unticks the box, which fires this listener again with false,
					// and then nothing happens.
					if (TextUtils.isEmpty(et_id_field_1.getText().toString()) || TextUtils.isEmpty(et_id_field_2.getText().toString()) || !ValidationUtil.checkValidation(et_id_field_1.getText().toString(), et_id_field_2.getText().toString())) {
						Toast.makeText(getSherlockActivity(), "적합한 주민번호가 아닙니다.", Toast.LENGTH_LONG).show();
						isValidId = false;
						checkBox.setChecked(false);
					} else {
						Toast.makeText(getSherlockActivity(), "적합한 주민번호입니다.", Toast.LENGTH_LONG).show();
						isValidId = true;
					}
				}
			}
		});

        et_addr = (EditText)view.findViewById(R.id.et_addr);
        et_to_seller = (EditText)view.findViewById(R.id.et_to_seller);
    }

	private void setFormVisibility(){
		View addressSection = view.findViewById(R.id.visible_form_buyer_addr);
		View idSection = view.findViewById(R.id.visible_form_buyer_id);
		View emailSection = view.findViewById(R.id.visible_form_buyer_email);
		View nameSection = view.findViewById(R.id.visible_form_buyer_name);
		View messageSection = view.findViewById(R.id.visible_form_buyer_question);

		// Null flags leave every section with its layout visibility; any flag value other than 1
		// hides its section.
		if(flags != null){
			if(flags.user_address == 1){
				addressSection.setVisibility(View.VISIBLE);
			}else{
				addressSection.setVisibility(View.GONE);
			}

			if(flags.user_regi_id == 1){
				idSection.setVisibility(View.VISIBLE);
			}else{
				idSection.setVisibility(View.GONE);
			}

			if(flags.user_email == 1){
				emailSection.setVisibility(View.VISIBLE);
			} else {
				emailSection.setVisibility(View.GONE);
			}

			if(flags.user_name == 1){
				nameSection.setVisibility(View.VISIBLE);
			} else {
				nameSection.setVisibility(View.GONE);
			}

			if(flags.msg_to_seller == 1){
				messageSection.setVisibility(View.VISIBLE);
			} else {
				messageSection.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
        // Runs before onCreateView, so setFormVisibility sees these flags; the cast requires an
        // OnlineRegisterActivity host.
        flags = ((OnlineRegisterActivity)activity).getOnlineRegFormFlags();
	}

	/**
	 * Checks in a fixed order and stops at the first problem with a short toast: ID check, name,
	 * address, email, then the password. The password is required whatever the flags say.
	 */
	public boolean checkValidation() {

		if(flags.user_regi_id == 1 && !isValidId){
			Toast.makeText(getSherlockActivity(), "주민번호 적합성을 체크해주세요.", Toast.LENGTH_SHORT).show();
			return false;
		}

        if(flags.user_name == 1 && TextUtils.isEmpty(et_user_name.getText().toString())){
			Toast.makeText(getSherlockActivity(), "이름을 입력하지 않았습니다.", Toast.LENGTH_SHORT).show();
			return false;
		}

        if(flags.user_address == 1 && TextUtils.isEmpty(et_addr.getText().toString())){
			Toast.makeText(getSherlockActivity(), "주소를 입력하지 않았습니다.", Toast.LENGTH_SHORT).show();
			return false;
		}

        if(flags.user_email == 1 && TextUtils.isEmpty(et_buyer_email.getText().toString())){
			Toast.makeText(getSherlockActivity(), "주소를 입력하지 않았습니다.", Toast.LENGTH_SHORT).show();
			return false;
		}
        if(TextUtils.isEmpty(et_password.getText().toString())){
			Toast.makeText(getSherlockActivity(), "진행상황 조회 비밀번호를 입력해주세요.", Toast.LENGTH_SHORT).show();
			return false;
        }

		return true;
	}

    /**
     * Writes the flagged name, address and email into the shared singleton, and the message and
     * password only when non-empty. An empty message therefore leaves any earlier value in inputs.
     * Returns that same singleton.
     */
    public OnlineRegisterInputs fillInputData(){
        OnlineRegisterInputs inputs = OnlineRegisterInputs.getInstance();

        if(flags.user_name == 1){
            inputs.setUserName(et_user_name.getText().toString());
        }

        if(flags.user_address == 1){
            inputs.setUserAddress(et_addr.getText().toString());
        }

        if(flags.user_email == 1){
            inputs.setUserEmail(et_buyer_email.getText().toString());
		}

        if(!TextUtils.isEmpty(et_to_seller.getText().toString())){
            inputs.setMsgToSeller(et_to_seller.getText().toString());
        }

        if(!TextUtils.isEmpty(et_password.getText().toString())){
            inputs.setPassword(et_password.getText().toString());
		}

        return inputs;
    }
}
