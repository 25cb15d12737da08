/*
 * Builds the second registration step, where the buyer picks a color and an operator, enters phone
 * numbers and chooses how to prove identity. onAttach pulls the form flags, phone name and color
 * list from the hosting OnlineRegisterActivity, and onCreateView then uses them to hide the
 * sections the flags turn off and to fill the spinners and toggles. Spinner and toggle listeners
 * write choices straight into the shared OnlineRegisterInputs singleton. checkValidation and
 * fillInputData read the text fields later and copy them over only for sections whose flag is 1.
 */
package com.garlavia.mrsmart.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.actionbarsherlock.app.SherlockFragment;
import com.garlavia.mrsmart.OnlineRegisterActivity;
import com.garlavia.mrsmart.R;
import com.garlavia.mrsmart.bean.ColorInfo;
import com.garlavia.mrsmart.bean.OnlineRegFormFlags;
import com.garlavia.mrsmart.bean.OnlineRegisterInputs;
import com.garlavia.mrsmart.util.ApiHelper;

import java.util.ArrayList;

public class OnlineRegisterSecondFragment extends SherlockFragment {

	/**
	 * Stored by ordinal, so declaration order sets the saved values: PHONE_SERIAL 0, ACCOUNT 1,
	 * CREDIT 2; reordering the constants changes what is saved.
	 */
	public enum AuthType {
		PHONE_SERIAL,
		ACCOUNT,
		CREDIT
	}

	/**
	 * These three are static, so every instance of this fragment reads and writes the same inputs
	 * and flags; flags is replaced on each onAttach.
	 */
	private static OnlineRegisterSecondFragment fragment;
    private static OnlineRegisterInputs inputs;
	private static OnlineRegFormFlags flags;
	private String phoneName;
	private ArrayList<ColorInfo> colors;

	private View view;
	private RadioGroup toggleGroup;
	private ToggleButton toggleSerial;
	private ToggleButton toggleCredit;
	private ToggleButton toggleAccount;

	private Spinner colorSpinner;
	private Spinner operatorSpinner;

	/**
	 * Used before any toggle is touched: setFormVisibility stores its ordinal, 0, when the auth
	 * section is shown.
	 */
	private AuthType currentAuthType = AuthType.PHONE_SERIAL;
	private EditText etPaymentInfo;
	private EditText etFormPhoneNumber;
	private EditText etFormPhoneNumber2;

	/**
	 * Each call creates a new fragment and resets the shared OnlineRegisterInputs for a new form.
	 */
	public static OnlineRegisterSecondFragment newInstance() {
		fragment = new OnlineRegisterSecondFragment();
		inputs = OnlineRegisterInputs.getInstance();
		inputs.reset();

		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// view must be assigned first, because setFormVisibility and setupView both look up its
		// children; both also depend on the fields onAttach filled.
		view = inflater.inflate(R.layout.fragment_online_register_second, container, false);
		setFormVisibility();
		setupView();
		return view;
	}

	private void setupView() {
		EditText etPhoneName = (EditText) view.findViewById(R.id.et_phone_name);
		etPhoneName.setText(phoneName);

		EditText etRegisterType = (EditText) view.findViewById(R.id.et_register_type);
		// Joins the operator label for flags.operator_id and the localized type string with one
		// space; flags must be non-null here.
		etRegisterType.setText(ApiHelper.getOperationString(flags.operator_id) + " " + getResources().getString(ApiHelper.getTypeStringRes(flags.type)));

		setSpinner();
        setOpSpinner();

        toggleSerial = (ToggleButton) view.findViewById(R.id.togglebutton_serial);
		toggleCredit = (ToggleButton) view.findViewById(R.id.togglebutton_credit);
		toggleAccount = (ToggleButton) view.findViewById(R.id.togglebutton_account);

		// Each toggle listener unchecks the other two buttons, which fires their listeners with
		// false and makes each store its own auth type. This listener's own setUserAuthType call
		// comes after that, so its type is the one left in inputs. Setting a button to its current
		// state does not fire its listener again.
		toggleSerial.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (toggleCredit.isChecked()) {
					toggleCredit.setChecked(false);
                    toggleCredit.invalidate();
				}
                if (toggleAccount.isChecked()) {
                    toggleAccount.setChecked(false);
                    toggleAccount.invalidate();
                }
                toggleSerial.setChecked(isChecked);
                toggleSerial.invalidate();

                // Runs on both checking and unchecking, so unchecking this button also stores
                // PHONE_SERIAL.
                inputs.setUserAuthType(AuthType.PHONE_SERIAL.ordinal());

                // The payment-method label gets this type's prompt only when the button turns on;
                // turning it off leaves the last prompt in place.
                if(isChecked){
                    ((TextView)view.findViewById(R.id.tv_payment_method)).setText("본인의 휴대폰 일련번호 뒷 4자리");
                }
			}
		});

		toggleCredit.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (toggleSerial.isChecked()) {
					toggleSerial.setChecked(false);
                    toggleSerial.invalidate();
				}
                if (toggleAccount.isChecked()) {
                    toggleAccount.setChecked(false);
                    toggleAccount.invalidate();
                }
                toggleCredit.setChecked(isChecked);
                toggleCredit.invalidate();

                inputs.setUserAuthType(AuthType.CREDIT.ordinal());

				if(isChecked){
					((TextView)view.findViewById(R.id.tv_payment_method)).setText("본인의 신용카드 뒷 4자리");
				}
			}
		});

		toggleAccount.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (toggleSerial.isChecked()) {
					toggleSerial.setChecked(false);
                    toggleSerial.invalidate();
				}
				if (toggleCredit.isChecked()) {
					toggleCredit.setChecked(false);
                    toggleCredit.invalidate();
				}
                toggleAccount.setChecked(isChecked);
                toggleAccount.invalidate();

                inputs.setUserAuthType(AuthType.ACCOUNT.ordinal());

				if(isChecked){
					((TextView)view.findViewById(R.id.tv_payment_method)).setText("본인의 통장계좌 뒷 4자리");
				}
			}
		});

		etPaymentInfo = (EditText) view.findViewById(R.id.payment_info);
		etFormPhoneNumber = (EditText) view.findViewById(R.id.form_phone_number);
		etFormPhoneNumber2 = (EditText) view.findViewById(R.id.form_phone_number2);
	}

	private void setSpinner() {
        colorSpinner = (Spinner) view.findViewById(R.id.spinner_color);

		// A null color list hides both the spinner and its label, and inputs then gets no color id
		// from here.
		if(colors == null){
			colorSpinner.setVisibility(View.GONE);
			view.findViewById(R.id.tv_color).setVisibility(View.GONE);
		} else {
			String[] colorNames = new String[colors.size()];
			for (int i = 0; i < colorNames.length; i++) {
				ColorInfo info = colors.get(i);
				colorNames[i] = info.name;
			}

			ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(getSherlockActivity(), android.R.layout.simple_spinner_item, colorNames);
			dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

			colorSpinner.setAdapter(dataAdapter);

            // Stores the first color up front, so a color id is set even if the user never opens
            // the spinner; the list must hold at least one entry for get(0).
            inputs.setColorId(colors.get(0).color_id);

            colorSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Spinner positions match list indexes, because colorNames was built in the
                    // same order as colors.
                    ColorInfo info = colors.get(position);
                    inputs.setColorId(info.color_id);
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
        }
	}

    private void setOpSpinner() {
        operatorSpinner = (Spinner) view.findViewById(R.id.spinner_operator);

        // The array order defines the saved value, because the selected position itself is stored:
        // choosing KT stores 1 and Tplus stores 4.
        String[] operatorNames = new String[]{"SKT", "KT", "LGT", "CJ", "Tplus"};

        ArrayAdapter<String> opAdapter = new ArrayAdapter<String>(getSherlockActivity(), android.R.layout.simple_spinner_item, operatorNames);
        opAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        operatorSpinner.setAdapter(opAdapter);

        operatorSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                inputs.setUserOperator(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

	private void setFormVisibility(){
		View phoneNumberSection = view.findViewById(R.id.visible_form_phone_number);
		View phoneNumber2Section = view.findViewById(R.id.visible_form_phone_number2);
		View userAuthSection = view.findViewById(R.id.visible_form_userauth);

		// With null flags every section keeps the visibility set in its layout and no auth type is
		// stored; any flag value other than 1 hides its section.
		if(flags != null){
			if(flags.user_phone_num == 1){
				phoneNumberSection.setVisibility(View.VISIBLE);
			}else{
				phoneNumberSection.setVisibility(View.GONE);
			}

			if(flags.user_phone_num2 == 1){
				phoneNumber2Section.setVisibility(View.VISIBLE);
			}else{
				phoneNumber2Section.setVisibility(View.GONE);
			}

			if(flags.user_auth == 1){
				userAuthSection.setVisibility(View.VISIBLE);
				inputs.setUserAuthType(currentAuthType.ordinal());
			} else {
				userAuthSection.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void onAttach(Activity activity) {
		// Runs before onCreateView, so these values are ready when the view is built; the casts
		// throw ClassCastException under any other activity.
		super.onAttach(activity);
		flags = ((OnlineRegisterActivity)activity).getOnlineRegFormFlags();
		phoneName = ((OnlineRegisterActivity)activity).getPhoneName();
		colors = ((OnlineRegisterActivity)activity).getColors();
	}

	/**
	 * Checks only sections whose flag is 1, in the order phone number, second number, auth
	 * content, and stops at the first empty one with a short toast. Needs non-null flags and a
	 * created view, since it reads the fields bound in setupView.
	 */
	public boolean checkValidation() {

		if (flags.user_phone_num == 1 && TextUtils.isEmpty(etFormPhoneNumber.getText().toString())) {
            Toast.makeText(getSherlockActivity(), "전화번호를 입력하지 않았습니다.", Toast.LENGTH_SHORT).show();
			return false;
		}

		if (flags.user_phone_num2 == 1 && TextUtils.isEmpty(etFormPhoneNumber2.getText().toString())) {
            Toast.makeText(getSherlockActivity(), "비상연락망을 입력하지 않았습니다.", Toast.LENGTH_SHORT).show();
			return false;
		}

		if (flags.user_auth == 1 && TextUtils.isEmpty(etPaymentInfo.getText().toString())) {
            Toast.makeText(getSherlockActivity(), "인증 번호를 입력하지 않았습니다.", Toast.LENGTH_SHORT).show();
			return false;
		}

		return true;
	}

    /**
     * Copies the text of each flagged field into the shared inputs; fields whose flag is not 1
     * keep whatever value inputs already holds.
     */
    public void fillInputData(){

        if(flags.user_phone_num == 1){
            inputs.setUserPhoneNum(etFormPhoneNumber.getText().toString());
        }

        if(flags.user_phone_num2 == 1){
            inputs.setUserPhoneNum2(etFormPhoneNumber2.getText().toString());
        }

        if(flags.user_auth == 1){
            inputs.setUserAuthContent(etPaymentInfo.getText().toString());
        }
    }
}
