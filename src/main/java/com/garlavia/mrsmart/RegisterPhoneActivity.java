/*
 * Lets the user build or edit one phone-price search condition from a selected phone, carrier
 * toggles, subscription-type toggles, a single rate choice, a single usage-period choice and an
 * optional installment price. onCreate reads the slot index and edit flag from the launching
 * Intent, then wires the views; in edit mode the saved condition for that slot is copied into a
 * fresh Condition and shown as highlighted choices. Each click handler flips a flag or tag and
 * immediately rewrites the matching field of mNewCondition, so that object always mirrors the
 * screen. Confirm validates it, parses the installment, stores the slot index in preferences and
 * posts an add or edit event on the default EventBus before finishing.
 */
package com.garlavia.mrsmart;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garlavia.mrsmart.anim.ExpandAnimUtils;
import com.garlavia.mrsmart.base.BaseSherlockActivity;
import com.garlavia.mrsmart.bean.Condition;
import com.garlavia.mrsmart.bean.Phone;
import com.garlavia.mrsmart.event.ConditionEvent;
import com.garlavia.mrsmart.model.ConditionContainer;
import com.garlavia.mrsmart.model.PhoneContainer;
import com.garlavia.mrsmart.preference.PreferenceHelper;
import com.garlavia.mrsmart.util.ApiHelper;
import com.garlavia.mrsmart.util.Const;
import com.garlavia.mrsmart.widget.ToolTip;
import com.garlavia.mrsmart.widget.ToolTipRelativeLayout;
import com.garlavia.mrsmart.widget.ToolTipView;
import com.localytics.android.LogHelper;

import de.greenrobot.event.EventBus;

/**
 * 직접 설정 입력 후 조건 추가 Activity.
 */
public class RegisterPhoneActivity extends BaseSherlockActivity {

	/**
	 * Whether the detailed input container is currently expanded; toggleDetailedInputContainer
	 * flips it after each animation call so the next tap does the opposite.
	 */
	private boolean expended = false;
	private LinearLayout containerSearchMore;
	private ImageView ivOpenSearch;
	private View containerSearch = null;
	private Button btnConfirm;
	private EditText etInstallment;

	/**
	 * The condition being built; every listener writes into this one object, and it is the payload
	 * of the event posted on confirm.
	 */
	private Condition mNewCondition;
	/**
	 * Slot index of the condition, read from the Intent; used to look up the saved condition in
	 * edit mode, sent with the event and stored in preferences.
	 */
	private int idx = 0;

	/**
	 * Must run before setupConditionListener, which writes into mNewCondition and reads the flags
	 * below when computing the first operator_id and type.
	 */
	private void initProperties() {
		mNewCondition = new Condition();

		op_skt = false;
		op_lgt = false;
		op_kt = false;
		op_mvno = false;

		type_new = false;
		type_move = false;
		type_change = false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register_phone);
		initProperties();
		// getExtras() is dereferenced directly, so the caller must always supply extras carrying
		// KEY_IDX.
		idx = getIntent().getExtras().getInt(Const.KEY_IDX);
		// isEdit has to be known before setupConditionListener runs, because that method decides
		// from it whether to restore a saved condition.
		isEdit = getIntent().getExtras().getBoolean(Const.KEY_EDIT_CONDITION, false);

		setupActionBar();
		setupView();
		setupConditionListener();
		setupListener();
	}

	/**
	 * Carrier toggles; each is combined by ApiHelper.buildOperationId into
	 * mNewCondition.operator_id after every change.
	 */
	private boolean op_mvno;
	private boolean op_kt;
	private boolean op_lgt;
	private boolean op_skt;

	/**
	 * Subscription-type toggles; combined by ApiHelper.buildType into mNewCondition.type after
	 * every change.
	 */
	private boolean type_new;
	private boolean type_move;
	private boolean type_change;

	private TextView tvMVNO;
	private TextView tvKt;
	private TextView tvSkt;
	private TextView tvLgt;

	private TextView tvNew;
	private TextView tvMove;
	private TextView tvChange;



	/**
	 * Rate choices; unlike the carrier toggles these are mutually exclusive, and each keeps its
	 * selected state as a Boolean view tag.
	 */
	private TextView tv40000;
	private TextView tv60000;
	private TextView tv80000;

	/**
	 * Usage-period choices, also mutually exclusive and tracked through Boolean view tags.
	 */
	private TextView tv3mon;
	private TextView tv6mon;
	private TextView tv12mon;

	private TextView tvPhoneName;

	/**
	 * True when editing an existing slot; selects between the EditCondition and AddNewCondition
	 * events on confirm.
	 */
	boolean isEdit = false;

	private TextView tvUseByDate;
	private ToolTipRelativeLayout tooltip;
	/**
	 * Null while no guide tooltip is shown; the tooltip's removal callback resets it so the next
	 * tap can show it again.
	 */
	private ToolTipView toolTipView;

	private void setupConditionListener() {
		
		// -1 marks "no installment entered"; setInstallment only overwrites it when the text field
		// is non-empty.
		mNewCondition.installment = -1;
		etInstallment = (EditText) findViewById(R.id.et_installment);
		tvPhoneName = (TextView) findViewById(R.id.tv_phone_result);
		tvUseByDate = (TextView) findViewById(R.id.tv_phone_name4);

		tvSkt = (TextView) findViewById(R.id.tv_skt);
		tvKt = (TextView) findViewById(R.id.tv_kt);
		tvLgt = (TextView) findViewById(R.id.tv_lgt);
		tvMVNO = (TextView) findViewById(R.id.tv_mvno);

		tvNew = (TextView) findViewById(R.id.tv_new);
		tvMove = (TextView) findViewById(R.id.tv_move);
		tvChange = (TextView) findViewById(R.id.tv_change);

		tv40000 = (TextView) findViewById(R.id.tv_4);
		tv60000 = (TextView) findViewById(R.id.tv_6);
		tv80000 = (TextView) findViewById(R.id.tv_8);

		tv3mon = (TextView) findViewById(R.id.tv_3m);
		tv6mon = (TextView) findViewById(R.id.tv_6m);
		tv12mon = (TextView) findViewById(R.id.tv_12m);


		//   수정모드에서의 새로운 변수값 초기화
		if (isEdit) {
			// Only fields that are not -1 on the saved condition are copied; the others keep the
			// values of the fresh Condition.
			Condition savedCondition = ConditionContainer.getInstance().getConditionByIdx(idx);

			Log.d("RegisterPhoneActivity", savedCondition.toString());

			if (savedCondition.installment != -1) {
				etInstallment.setText(String.valueOf(savedCondition.installment));
				mNewCondition.installment = savedCondition.installment;
			}

			if (savedCondition.phone_id != -1) {
				mNewCondition.phone_id = savedCondition.phone_id;
				mNewCondition.name = savedCondition.name;
				tvPhoneName.setText(savedCondition.name);
			}

			if (savedCondition.rate != -1) {
				mNewCondition.rate = savedCondition.rate;
				// A rate outside the three known constants is still copied but leaves every rate
				// label uncoloured.
				switch (savedCondition.rate) {
					case ApiHelper.RATE_40000:
						setRateTextColor(true, false, false);
						break;
					case ApiHelper.RATE_60000:
						setRateTextColor(false, true, false);
						break;
					case ApiHelper.RATE_80000:
						setRateTextColor(false, false, true);
						break;
				}
			}

			if (savedCondition.use_by_date != -1) {
				mNewCondition.use_by_date = savedCondition.use_by_date;
				switch (savedCondition.use_by_date) {
					case ApiHelper.UBD_3:
						setMonthTextColor(true, false, false);
						break;
					case ApiHelper.UBD_6:
						setMonthTextColor(false, true, false);
						break;
					case ApiHelper.UBD_12:
						setMonthTextColor(false, false, true);
						break;
				}
			}


			if (savedCondition.operator_id != -1) {

				// The saved operator_id is read as a bit set: bit 3 or bit 4 lights the MVNO
				// label, bit 2 SKT, bit 1 KT and bit 0 LGT. For example 5 (binary 101) selects SKT
				// and LGT only.
				if (testBit(3, savedCondition.operator_id) || testBit(4, savedCondition.operator_id)) {
					tvMVNO.setTextColor(getResources().getColor(R.color.text_p));
					op_mvno = true;
				} else {
					op_mvno = false;
				}

				if (testBit(2, savedCondition.operator_id)) {
					tvSkt.setTextColor(getResources().getColor(R.color.text_p));
					op_skt = true;
				} else {
					op_skt = false;
				}

				if (testBit(1, savedCondition.operator_id)) {
					tvKt.setTextColor(getResources().getColor(R.color.text_p));
					op_kt = true;
				} else {
					op_kt = false;
				}

				if (testBit(0, savedCondition.operator_id)) {
					tvLgt.setTextColor(getResources().getColor(R.color.text_p));
					op_lgt = true;
				} else {
					op_lgt = false;
				}

				// Rebuilt from the restored flags rather than copied, so the stored value matches
				// what later toggles will produce; the one MVNO flag fills all three leading
				// arguments.
				mNewCondition.operator_id = ApiHelper.buildOperationId(op_mvno, op_mvno, op_mvno, op_skt, op_kt, op_lgt);
			}

			if (savedCondition.type != -1) {
				// Same bit reading for type: bit 2 is new, bit 1 is number move, bit 0 is device
				// change; 3 (binary 011) selects move and change.
				if (testBit(2, savedCondition.type)) {
					tvNew.setTextColor(getResources().getColor(R.color.text_p));
					type_new = true;
				} else {
					type_new = false;
				}

				if (testBit(1, savedCondition.type)) {
					tvMove.setTextColor(getResources().getColor(R.color.text_p));
					type_move = true;
				} else {
					type_move = false;
				}

				if (testBit(0, savedCondition.type)) {
					tvChange.setTextColor(getResources().getColor(R.color.text_p));
					type_change = true;
				} else {
					type_change = false;
				}

				mNewCondition.type = ApiHelper.buildType(type_new, type_move, type_change);
			}
		}

		// In add mode every flag is still false from initProperties, so this yields the "nothing
		// selected" value; in edit mode it only fills an operator_id the saved condition lacked.
		if (!isEdit || mNewCondition.operator_id == -1) {
			mNewCondition.operator_id = ApiHelper.buildOperationId(op_mvno, op_mvno, op_mvno, op_skt, op_kt, op_lgt);
		}

		if (!isEdit || mNewCondition.type == -1) {
			mNewCondition.type = ApiHelper.buildType(type_new, type_move, type_change);
		}


		// 통신사 선택 Listener
		tvMVNO.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				// Carrier labels are independent toggles: the flag flips, the colour follows it,
				// and operator_id is recomputed from all four flags at once.
				if (op_mvno) {
					op_mvno = false;
					tvMVNO.setTextColor(getResources().getColor(R.color.text_n));
				} else {
					op_mvno = true;
					tvMVNO.setTextColor(getResources().getColor(R.color.text_p));
				}

				mNewCondition.operator_id = ApiHelper.buildOperationId(op_mvno, op_mvno, op_mvno, op_skt, op_kt, op_lgt);
			}
		});

		tvSkt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				if (op_skt) {
					op_skt = false;
					tvSkt.setTextColor(getResources().getColor(R.color.text_n));
				} else {
					op_skt = true;
					tvSkt.setTextColor(getResources().getColor(R.color.text_p));
				}

				mNewCondition.operator_id = ApiHelper.buildOperationId(op_mvno, op_mvno, op_mvno, op_skt, op_kt, op_lgt);
			}
		});

		tvKt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				if (op_kt) {
					op_kt = false;
					tvKt.setTextColor(getResources().getColor(R.color.text_n));
				} else {
					op_kt = true;
					tvKt.setTextColor(getResources().getColor(R.color.text_p));
				}

				mNewCondition.operator_id = ApiHelper.buildOperationId(op_mvno, op_mvno, op_mvno, op_skt, op_kt, op_lgt);
			}
		});

		tvLgt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				if (op_lgt) {
					op_lgt = false;
					tvLgt.setTextColor(getResources().getColor(R.color.text_n));
				} else {
					op_lgt = true;
					tvLgt.setTextColor(getResources().getColor(R.color.text_p));
				}

				mNewCondition.operator_id = ApiHelper.buildOperationId(op_mvno, op_mvno, op_mvno, op_skt, op_kt, op_lgt);
			}
		});


		// 요금 선택 Listener
		tv40000.setTag(mNewCondition.rate == ApiHelper.RATE_40000);
		tv40000.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				// Clicking the selected rate again clears it to -1; clicking an unselected one
				// selects it. Either way the other two rates are uncoloured and their tags reset,
				// keeping at most one rate selected.
				boolean isSelected = (Boolean) tv40000.getTag();
				if (!isSelected) {
					tv40000.setTag(true);
					tv40000.setTextColor(getResources().getColor(R.color.text_p));


					mNewCondition.rate = ApiHelper.RATE_40000;
				} else {
					tv40000.setTag(false);
					tv40000.setTextColor(getResources().getColor(R.color.text_n));

					mNewCondition.rate = -1;
				}
				tv80000.setTextColor(getResources().getColor(R.color.text_n));
				tv60000.setTextColor(getResources().getColor(R.color.text_n));

				tv80000.setTag(false);
				tv60000.setTag(false);
			}
		});

		tv60000.setTag(mNewCondition.rate == ApiHelper.RATE_60000);
		tv60000.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				boolean isSelected = (Boolean) tv60000.getTag();
				if (!isSelected) {
					tv60000.setTag(true);
					tv60000.setTextColor(getResources().getColor(R.color.text_p));

					mNewCondition.rate = ApiHelper.RATE_60000;
				} else {
					tv60000.setTag(false);
					tv60000.setTextColor(getResources().getColor(R.color.text_n));

					mNewCondition.rate = -1;
				}
				tv40000.setTextColor(getResources().getColor(R.color.text_n));
				tv80000.setTextColor(getResources().getColor(R.color.text_n));

				tv40000.setTag(false);
				tv80000.setTag(false);
			}
		});

		tv80000.setTag(mNewCondition.rate == ApiHelper.RATE_80000);
		tv80000.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				boolean isSelected = (Boolean) tv80000.getTag();
				if (!isSelected) {
					tv80000.setTag(true);
					tv80000.setTextColor(getResources().getColor(R.color.text_p));

					mNewCondition.rate = ApiHelper.RATE_80000;
				} else {
					tv80000.setTag(false);
					tv80000.setTextColor(getResources().getColor(R.color.text_n));

					mNewCondition.rate = -1;
				}
				tv40000.setTextColor(getResources().getColor(R.color.text_n));
				tv60000.setTextColor(getResources().getColor(R.color.text_n));

				tv40000.setTag(false);
				tv60000.setTag(false);
			}
		});


		// 신규, 번호이동, 기기변경 선택 Listener
		tvNew.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				// Type labels toggle independently like the carriers, so several types can be on
				// together; type is rebuilt from all three flags.
				if (type_new) {
					type_new = false;
					tvNew.setTextColor(getResources().getColor(R.color.text_n));
				} else {
					type_new = true;
					tvNew.setTextColor(getResources().getColor(R.color.text_p));
				}

				mNewCondition.type = ApiHelper.buildType(type_new, type_move, type_change);
			}
		});

		tvMove.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				if (type_move) {
					type_move = false;
					tvMove.setTextColor(getResources().getColor(R.color.text_n));
				} else {
					type_move = true;
					tvMove.setTextColor(getResources().getColor(R.color.text_p));
				}

				mNewCondition.type = ApiHelper.buildType(type_new, type_move, type_change);
			}
		});

		tvChange.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				if (type_change) {
					type_change = false;
					tvChange.setTextColor(getResources().getColor(R.color.text_n));
				} else {
					type_change = true;
					tvChange.setTextColor(getResources().getColor(R.color.text_p));
				}

				mNewCondition.type = ApiHelper.buildType(type_new, type_move, type_change);
			}
		});


		// 사용기간 선택 Listener
		tv3mon.setTag(mNewCondition.use_by_date == ApiHelper.UBD_3);
		tv3mon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				boolean isSelected = (Boolean) tv3mon.getTag();
				if (!isSelected) {
					tv3mon.setTag(true);

					// setMonthTextColor recolours all three labels, so one call both highlights
					// this choice and clears the others.
					setMonthTextColor(true, false, false);

					mNewCondition.use_by_date = ApiHelper.UBD_3;
				} else {
					tv3mon.setTag(false);

					setMonthTextColor(false, false, false);

					// Deselecting leaves no period chosen, stored as -1 like the other unset
					// fields.
					mNewCondition.use_by_date = -1;
				}
				// Clearing the sibling tags keeps them in step with the colours set above, so
				// their next click selects instead of deselects.
				tv6mon.setTag(false);
				tv12mon.setTag(false);
			}
		});

		tv6mon.setTag(mNewCondition.use_by_date == ApiHelper.UBD_6);
		tv6mon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				boolean isSelected = (Boolean) tv6mon.getTag();
				if (!isSelected) {
					tv6mon.setTag(true);

					setMonthTextColor(false, true, false);

					mNewCondition.use_by_date = ApiHelper.UBD_6;
				} else {
					tv6mon.setTag(false);

					setMonthTextColor(false, false, false);

					mNewCondition.use_by_date = -1;
				}
				tv3mon.setTag(false);
				tv12mon.setTag(false);
			}
		});

		tv12mon.setTag(mNewCondition.use_by_date == ApiHelper.UBD_12);
		tv12mon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				boolean isSelected = (Boolean) tv12mon.getTag();
				if (!isSelected) {
					tv12mon.setTag(true);

					setMonthTextColor(false, false, true);

					mNewCondition.use_by_date = ApiHelper.UBD_12;
				} else {
					tv12mon.setTag(false);

					setMonthTextColor(false, false, false);

					mNewCondition.use_by_date = -1;
				}
				tv3mon.setTag(false);
				tv6mon.setTag(false);
			}
		});

	}

	/**
	 * Returns whether the bit at position (0 is the lowest) is set. For data 6 (binary 110) and
	 * position 1: mask 2, masked 2, shifted 1, so true; for position 0: mask 1, masked 0, so
	 * false.
	 */
	private boolean testBit(int position, int data) {

		int mask = 1 << position;

		int masked_n = data & mask;

		int thebit = masked_n >> position;

		return thebit == 1;
	}

	/**
	 * Wires the phone search row and the usage-period help icon; the view fields used here must
	 * already be bound by setupConditionListener.
	 */
	private void setupListener() {
		containerSearch = findViewById(R.id.container_search);

		containerSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {

				// The chosen phone is not returned in the result Intent; SearchActivity leaves it
				// in PhoneContainer and onActivityResult picks it up.
				Intent intent = new Intent(RegisterPhoneActivity.this, SearchActivity.class);
				intent.putExtra(Const.KEY_SEARCH_FROM, SearchActivity.SEARCH_FROM_ADD_CONDITION);
				startActivityForResult(intent, Const.REQ_SEARCH_FROM_RESISTER);
			}
		});

		tvUseByDate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {

				// First tap swaps in the pressed question icon and shows the guide; a tap while it
				// is shown removes it, and the removal callback restores the normal icon.
				if (toolTipView == null) {
					Drawable d = getResources().getDrawable(R.drawable.icon_question_p);
					tvUseByDate.setCompoundDrawablesWithIntrinsicBounds(null, null, d, null);

					addToolTipGuide(v, Html.fromHtml(getResources().getString(R.string.guide_3)));
				} else {
					toolTipView.remove();
				}
			}
		});
	}

	/**
	 * Sets exactly the flagged labels to the selected colour and every other label to the normal
	 * colour; passing all false clears the row.
	 */
	private void setMonthTextColor(boolean mon3, boolean mon6, boolean mon12) {
		int n = getResources().getColor(R.color.text_n);
		int p = getResources().getColor(R.color.text_p);

		tv3mon.setTextColor(mon3 ? p : n);
		tv6mon.setTextColor(mon6 ? p : n);
		tv12mon.setTextColor(mon12 ? p : n);
	}

	private void setRateTextColor(boolean rate4, boolean rate6, boolean rate8) {
		int n = getResources().getColor(R.color.text_n);
		int p = getResources().getColor(R.color.text_p);

		tv40000.setTextColor(rate4 ? p : n);
		tv60000.setTextColor(rate6 ? p : n);
		tv80000.setTextColor(rate8 ? p : n);
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		// Other request codes and cancelled results fall through untouched to the superclass.
		if (resultCode == RESULT_OK && requestCode == Const.REQ_SEARCH_FROM_RESISTER) {
			// Reads the phone before clearing it, so the shared holder does not carry this
			// selection into a later search.
			Phone selectedPhone = PhoneContainer.getInstance().getSelectedPhone();

			// SearchActivity 에서 singleton 에 집어 넣은 Phone 값 삭제.
			PhoneContainer.getInstance().setSelectedPhone(null);


			// Only phone_id and name come from the search; the other condition fields keep their
			// current selections.
			mNewCondition.phone_id = selectedPhone.id;
			mNewCondition.name = selectedPhone.name;
			tvPhoneName.setText(selectedPhone.name);

		}


		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Binds the tooltip host, the expandable container, its two toggle triggers and the confirm
	 * button.
	 */
	private void setupView() {
		tooltip = (ToolTipRelativeLayout) findViewById(R.id.tooltip_layout);
		containerSearchMore = (LinearLayout) findViewById(R.id.container_search_more);

		View view = findViewById(R.id.container_search2);
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				// The row and the search icon both call the same toggle, so either one expands or
				// collapses the container.
				toggleDetailedInputContainer();
			}
		});

		ivOpenSearch = (ImageView) findViewById(R.id.iv_search_icon);
		ivOpenSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				toggleDetailedInputContainer();
			}
		});

		btnConfirm = (Button) findViewById(R.id.btn_confirm);
		btnConfirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				// The digits-only check runs before validation, so setInstallment's
				// Integer.parseInt only ever sees up to 9 digits or an empty string.
				String strInstallment = etInstallment.getText().toString();
				// An empty field is allowed and leaves installment at -1; any non-digit text or
				// more than nine characters stops here with a toast and nothing is saved.
				if (!TextUtils.isEmpty(strInstallment) && (!TextUtils.isDigitsOnly(strInstallment) || strInstallment.length() > 9)) {
					Toast.makeText(RegisterPhoneActivity.this, "잘못된 휴대폰 가격을 입력했습니다.", Toast.LENGTH_LONG).show();
					return;
				}

				if (isEdit) {
					editCondition();
				} else {
					addCondition();
				}
			}

			// Add and edit follow the same steps and differ only in the event type; finish() runs
			// only after validation passes and the event is posted.
			private void addCondition() {
				if (validateCondition(mNewCondition)) {
					setInstallment();

					// Runs before posting so the condition in the event already has isEmpty set to
					// false.
					setConditionIndexToPref();
					EventBus.getDefault().post(ConditionEvent.AddNewCondition.eventOf(mNewCondition, idx));
					finish();
				}
			}

			private void editCondition() {
				if (validateCondition(mNewCondition)) {
					setInstallment();

					setConditionIndexToPref();
					EventBus.getDefault().post(ConditionEvent.EditCondition.eventOf(mNewCondition, idx));
					finish();
				}

			}

		});
	}


	/**
	 * Shows the guide bubble anchored to v inside the tooltip layout and keeps its view in
	 * toolTipView, which the usage-period click handler tests.
	 */
	private void addToolTipGuide(final View v, final CharSequence guide) {
		ToolTip guideTooltip = new ToolTip();
		guideTooltip.withText(guide);
		guideTooltip.withColor(getResources().getColor(R.color.tooltip));
		guideTooltip.withShadow(true);
		toolTipView = tooltip.showToolTipForView(guideTooltip, v);
		toolTipView.setOnToolTipViewClickedListener(new ToolTipView.OnToolTipViewClickedListener() {
			@Override
			public void onToolTipViewClicked(final ToolTipView toolTipView) {

			}

			@Override
			public void onToolTipRemoved() {
				// The guard makes repeated removal callbacks harmless: only the first one nulls
				// the field and resets the icon.
				if (toolTipView != null) {
					toolTipView = null;

					Drawable d = getResources().getDrawable(R.drawable.icon_question_n);
					tvUseByDate.setCompoundDrawablesWithIntrinsicBounds(null, null, d, null);
				}
			}
		});

	}

	/**
	 * ExpandAnimUtils does the animation; this method only picks the direction from expended and
	 * records the new state.
	 */
	private void toggleDetailedInputContainer() {
		if (!expended) {
			ExpandAnimUtils.expand(containerSearchMore);
			expended = true;
		} else {
			ExpandAnimUtils.collapse(containerSearchMore);
			expended = false;
		}
	}

	/**
	 * Checks in order phone name, carrier, type, then installment text, showing a toast for the
	 * first failure only and returning true only when all pass. A zero operator_id or type is
	 * treated as "nothing selected".
	 */
	private boolean validateCondition(Condition condition) {

		boolean ret = false;
		Resources res = getResources();

		if (TextUtils.isEmpty(condition.name)) {
			Toast.makeText(this, res.getString(R.string.enter_phone_name), Toast.LENGTH_LONG).show();
		} else if (condition.operator_id == 0) {
			Toast.makeText(this, res.getString(R.string.enter_phone_comm), Toast.LENGTH_LONG).show();
		} else if (condition.type == 0) {
			Toast.makeText(this, res.getString(R.string.enter_phone_type), Toast.LENGTH_LONG).show();
		} else {
			String strInstallment = etInstallment.getText().toString();
			if (!TextUtils.isEmpty(strInstallment) && !isNumeric(strInstallment)) {
				Toast.makeText(this, res.getString(R.string.enter_phone_price), Toast.LENGTH_LONG).show();
			} else {
				ret = true;
			}
		}

		return ret;
	}

	/**
	 * True for any string Double.parseDouble accepts, such as "12000" or "1.5e3"; false when it
	 * throws NumberFormatException.
	 */
	public static boolean isNumeric(String str) {
		try {
			Double.parseDouble(str);
		} catch (NumberFormatException nfe) {
			return false;
		}
		return true;
	}

	@Override
	public String tagScreen() {
		return LogHelper.Screen.REGISTER_CUSTOM_PHONE;
	}

	/**
	 * Called only after validation, so the text is empty or up to nine digits; an empty field
	 * keeps the -1 set during setup.
	 */
	private void setInstallment() {
		String strInstallment = etInstallment.getText().toString();
		if (!TextUtils.isEmpty(strInstallment)) {
			mNewCondition.installment = Integer.parseInt(strInstallment);
		}
	}

	/**
	 * Records the slot index as the selected condition in preferences and marks the condition as
	 * filled before it is sent.
	 */
	private void setConditionIndexToPref() {
		PreferenceHelper helper = new PreferenceHelper(this);
		helper.putInt(PreferenceHelper.Key.CONDITION_SELECTED_IDX, idx);

		mNewCondition.isEmpty = false;
	}



}
