/*
 * Shows a card payment form and sends the entered card as a salted request. The card type comes
 * from the spinner position, and the account is the device id. bindView attaches the listeners.
 * Tapping a row focuses its field or opens the spinner, and Enter on the serial field acts as a
 * Continue tap. Continue validates, then waits for a server time, then builds and sends a
 * VegaIDSaltLogin request. isValidate fills mCardCode, mCardType and mCardSerial, and the time
 * callback reads them later.
 */
package vn.com.mimenix.clipvn.viewholer;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import vn.com.mimenix.clipvn.NativeVegaID;
import vn.com.mimenix.clipvn.R;
import vn.com.mimenix.clipvn.api.VegaIDSaltLogin;
import vn.com.mimenix.clipvn.base.NativeActivityBase;
import vn.com.mimenix.clipvn.object.OnTimeListener;
import vn.com.mimenix.clipvn.object.PaywayObject;
import vn.com.mimenix.clipvn.util.SDKUtils;
import vn.com.mimenix.clipvn.util.VegaUtil;
import vn.com.mimenix.projectbase.ga.GaUtil;

public class GabaIDPaymentByCard extends VegaIDViewHolerBase<PaywayObject> {
	private Spinner									mSpnListCard;
	private EditText								mEtCode, mEtSerial;
	private ImageView								mBtnClearTextSerial, mbtnClearTextCardCode;
	private TextView								mBtnContinue;
	private String									mCard, mCardSerial, mCardCode, mCardType;
	private RelativeLayout							mRCardCode, mRChoose, mRSerial;
	private Context context;

	private TextView.OnEditorActionListener	mOnEnterListener	= new TextView.OnEditorActionListener() {

		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			// IME actions may arrive with a null event, so Done is checked on actionId alone. A
			// hardware Enter counts only on key-down, so one press does not trigger two continues.
			// Returning true consumes every editor action, including ones that do not trigger
			// Continue.
			if (actionId == EditorInfo.IME_ACTION_DONE || (event != null && event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
				mBtnContinue.performClick();
			}
			return true;
		}
	};
	private OnClickListener			mOnSerialListener	= new OnClickListener() {

		@Override
		public void onClick(View v) {
			mEtSerial.requestFocus();
			((NativeActivityBase) getContext()).showKeyBoard(mEtSerial);
		}
	};
	private OnClickListener			mOnCodeListener		= new OnClickListener() {

		@Override
		public void onClick(View v) {
			mEtCode.requestFocus();
			((NativeActivityBase) getContext()).showKeyBoard(mEtCode);

		}
	};
	private OnClickListener			mOnSelectListener	= new OnClickListener() {

		@Override
		public void onClick(View v) {
			mSpnListCard.performClick();
		}
	};
	private View.OnClickListener			mContinueListener	= new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The START event is sent before validation, so attempts with empty fields are counted
			// too.
			GaUtil.getInstant(getContext()).sendEvent("PAYMENT_CARD", "START", "");
			if (isValidate()) {
				((NativeActivityBase) getContext()).showProgressDialog(getContext().getString(R.string.loading_please), null);
				SDKUtils.hideSoftKeyboard((NativeActivityBase) getContext());
				// The request is built only once the time arrives. It uses the card fields that
				// isValidate stored just before.
				SDKUtils.setOnTime(getContext(), new OnTimeListener() {

					@Override
					public void onResult(String time) {
						VegaIDSaltLogin doGabaCard = new VegaIDSaltLogin((NativeActivityBase) getContext());
						doGabaCard.setAppName(NativeVegaID.getInstance().mAppNameCurrent);
						// This request uses screen 28, the current app name and the device id as
						// account. VegaIDPayByCardViewHolder uses screens 4 and 5 and the
						// logged-in account name instead.
						doGabaCard.setScreen(28);
						doGabaCard.setTime(time);
						doGabaCard.setAccount(VegaUtil.getDeviceId(getContext()));
						doGabaCard.setCardCode(mCardCode);
						doGabaCard.setCardType(mCardType);
						doGabaCard.setCardSerial(mCardSerial);
						doGabaCard.getSalt();
					}
				});

			}
		}
	};

	public GabaIDPaymentByCard(View itemView) {
		super(itemView);
		mBtnContinue = (TextView) itemView.findViewById(R.id.btn_pay_by_card_continue);
		mSpnListCard = (Spinner) itemView.findViewById(R.id.spn_list_card);
		mEtCode = (EditText) itemView.findViewById(R.id.et_number_card);
		mEtSerial = (EditText) itemView.findViewById(R.id.et_number_serial);
		mBtnClearTextSerial = (ImageView) itemView.findViewById(R.id.clear_text_serial);
		mbtnClearTextCardCode = (ImageView) itemView.findViewById(R.id.clear_text_card_code);
		mRCardCode = (RelativeLayout) itemView.findViewById(R.id.relative_code);
		mRChoose = (RelativeLayout) itemView.findViewById(R.id.relative_select);
		mRSerial = (RelativeLayout) itemView.findViewById(R.id.relative_serial);

		((NativeActivityBase) getContext()).setVisibility(mEtCode, mbtnClearTextCardCode);
		((NativeActivityBase) getContext()).setVisibility(mEtSerial, mBtnClearTextSerial);
		context = mRSerial.getContext();

	}

	/**
	 * The bound object is not read. Binding only attaches the shared listener instances to the
	 * views found in the constructor.
	 */
	@Override
	public void bindView(PaywayObject object) {
		mBtnContinue.setOnClickListener(mContinueListener);
		mRChoose.setOnClickListener(mOnSelectListener);
		mRSerial.setOnClickListener(mOnSerialListener);
		mRCardCode.setOnClickListener(mOnCodeListener);
		mEtSerial.setOnEditorActionListener(mOnEnterListener);

	}

	/**
	 * Stores the trimmed code, the serial and the derived type in fields for the Continue
	 * callback. It returns false after showing a toast for the first missing field.
	 */
	private boolean isValidate() {
		boolean checkValidate = true;
		mCardCode = mEtCode.getText().toString().trim();
		// Card type id is the 1-based position in the spinner
		mCardType = (mSpnListCard.getSelectedItemPosition() + 1) + "";
		mCardSerial = mEtSerial.getText().toString().trim();
		// Serial is checked before code, so only one toast appears. For example, if both fields
		// are blank, only the empty-serial message is shown.
		if (mCardSerial.equals("")) {
			checkValidate = false;
			((NativeActivityBase) getContext()).showToast(getContext().getString(R.string.card_serial_empty));
		} else if (mCardCode.equals("")) {
			checkValidate = false;
			((NativeActivityBase) getContext()).showToast(getContext().getString(R.string.card_code_empty));
		}
		return checkValidate;
	}

}
