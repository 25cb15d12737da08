/*
 * Gates sign-up behind three agreement check boxes. The OK button stays disabled until all three
 * are checked, and each box's listener stores its state in a flag and calls updateButton to
 * recompute. The login type passed in the intent decides what OK does: the email type opens the
 * registration screen, while the Facebook type returns RESULT_OK to the caller and closes. Cancel
 * returns RESULT_CANCELED, and a text link opens the SLA screen without leaving this one.
 */
package com.garlavia.mrsmart;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.localytics.android.LogHelper;
import com.garlavia.mrsmart.base.BaseSherlockActivity;
import com.garlavia.mrsmart.util.Const;

public class AgreementActivity extends BaseSherlockActivity {

	private Button btn_cancel, btn_ok;
	private TextView btnGoToSla;
	private CheckBox cb_sla, cb_private, cb_gps;
	/**
	 * These flags mirror the three check boxes and start false to match unchecked boxes.
	 * updateButton reads only these flags, never the boxes themselves.
	 */
	private boolean bSla = false, bPrivate = false, bGps = false;

	private int loginWith;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_agreement);

		// Falls back to the email type when the caller passes no login-type extra.
		loginWith = getIntent().getIntExtra(Const.KEY_LOGIN_WITH, LoginActivity.LoginType.LOGIN_TYPE_EMAIL);

		setupActionBar();
		setupView();
	}

	@Override
	public String tagScreen() {
		return LogHelper.Screen.AGREEMENT;
	}

	private void setupView() {
		cb_sla = (CheckBox) findViewById(R.id.cb_agree_sla);
		cb_private = (CheckBox) findViewById(R.id.cb_agree_private);
		cb_gps = (CheckBox) findViewById(R.id.cb_agree_gps);
		btn_ok = (Button) findViewById(R.id.btn_ok);
		btn_cancel = (Button) findViewById(R.id.btn_cancel);
		btnGoToSla = (TextView) findViewById(R.id.btn_go_to_sla);

		// OK starts disabled because no box is checked yet. setupListener runs after this, so the
		// listeners are attached only once every view field is bound.
		btn_ok.setEnabled(false);

		setupListener();
	}

	private void setupListener() {
		cb_sla.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				bSla = isChecked;
				updateButton();
			}

		});

		cb_private.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				bPrivate = isChecked;
				updateButton();
			}
		});

		cb_gps.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				bGps = isChecked;
				updateButton();
			}
		});

		btn_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});

		btnGoToSla.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(AgreementActivity.this,
						SlaActivity.class);
				startActivity(intent);

			}
		});

		btn_ok.setOnClickListener(new OkClickListener());
	}

	private class OkClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {

			// 1001: server login, 1000: facebook login
			if (loginWith == LoginActivity.LoginType.LOGIN_TYPE_EMAIL) {
				// Email sign-up moves on to registration while this activity stays on the back
				// stack. A login type that is neither email nor Facebook makes OK do nothing.
				Intent intent = new Intent(AgreementActivity.this,
						RegistrationActivity.class);
				startActivity(intent);
			} else if (loginWith == LoginActivity.LoginType.LOGIN_TYPE_FACEBOOK) {
				// Facebook sign-up hands control back to the caller, which reads RESULT_OK as
				// consent.
				setResult(RESULT_OK);
				finish();

			}

		}
	}

	/**
	 * OK is enabled only when all three flags are true, and unchecking any box disables it again.
	 * For example, with sla and private checked but gps unchecked, the button stays disabled.
	 */
	private void updateButton() {
		if (bSla && bPrivate && bGps) {
			btn_ok.setEnabled(true);
		} else {
			btn_ok.setEnabled(false);
		}
	}

}
