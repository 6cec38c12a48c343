/*
 * Card payment form whose card types are loaded from the server when the holder is built. If the
 * request fails or its data is not a JSON array, the spinner falls back to a resource list.
 * Continue validates the fields, waits for a server time, and sends a VegaIDSaltLogin request. The
 * request's screen and fields depend on the billing activity's type. The constructor also gives
 * the activity this form's views for focus handling. The context must be a VegaIDActivityBilling,
 * because it is cast to that type here and on Continue.
 */
package vn.com.mimenix.clipvn.viewholer;

import android.app.ProgressDialog;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

import vn.com.mimenix.clipvn.NativeVegaID;
import vn.com.mimenix.clipvn.R;
import vn.com.mimenix.clipvn.api.VegaIDGetCardType;
import vn.com.mimenix.clipvn.api.VegaIDSaltLogin;
import vn.com.mimenix.clipvn.base.NativeActivityBase;
import vn.com.mimenix.clipvn.home.VegaIDActivityBilling;
import vn.com.mimenix.clipvn.object.CardTypeObj;
import vn.com.mimenix.clipvn.object.OnTimeListener;
import vn.com.mimenix.clipvn.object.PaywayObject;
import vn.com.mimenix.clipvn.util.SDKUtils;
import vn.com.mimenix.projectbase.adapterV1.LoadObjectListenerV1;
import vn.com.mimenix.projectbase.adapterV1.VegaJsonV1;
import vn.com.mimenix.projectbase.ga.GaUtil;
import vn.com.mimenix.projectbase.model.VegaObject;

public class VegaIDPayByCardViewHolder extends VegaIDViewHolerBase<PaywayObject> {
	private Spinner									mSpnListCard;
	private EditText								mEtCode, mEtSerial;
	private ImageView								mBtnClearTextSerial, mbtnClearTextCardCode;
	private TextView								mBtnContinue;
	private String									mCard, mCardSerial, mCardCode, mCardType;
	private RelativeLayout							mRCardCode, mRChoose, mRSerial;
	/**
	 * Parallel lists filled together from the server response: index i in both refers to the same
	 * card. The spinner shows the names, and isValidate maps the selected position back into
	 * arrCardType to get its CardType id.
	 */
	private List<CardTypeObj>						arrCardType			= new ArrayList<CardTypeObj>();
	private List<String>							arrCardTypeStr		= new ArrayList<String>();
	/**
	 * A separate dialog covers only the card-type request. The Continue flow uses the activity's
	 * own progress dialog.
	 */
	private ProgressDialog							dialog;
	private TextView.OnEditorActionListener	mOnEnterListener	= new TextView.OnEditorActionListener() {

																												@Override
																												public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
																													// Done, or a hardware Enter on key-down, triggers
																													// Continue. IME actions may pass a null event.
																													// Returning true consumes every action.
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
	private View.OnClickListener				mContinueListener	= new View.OnClickListener() {

																												@Override
																												public void onClick(View v) {
																													// The START event is logged before validation, so
																													// rejected attempts are counted as well.
																													GaUtil.getInstant(getContext()).sendEvent("PAYMENT_CARD", "START", "");
																													if (isValidate()) {
																														((NativeActivityBase) getContext()).showProgressDialog(getContext().getString(R.string.loading_please), null);
																														SDKUtils.hideSoftKeyboard((NativeActivityBase) getContext());
																														// The activity's type string picks the request. A
																														// match sends screen 4 with the stored amount. Any
																														// other value sends screen 5 with no amount. Both
																														// requests use the logged-in account name.
																														if (((VegaIDActivityBilling) getContext()).type.equals("thanh toán gói cước")) {
																															SDKUtils.setOnTime(getContext(), new OnTimeListener() {

																																@Override
																																public void onResult(String time) {
																																	VegaIDSaltLogin doReCharge = new VegaIDSaltLogin((VegaIDActivityBilling) getContext());
																																	doReCharge.setCardCode(mCardCode);
																																	doReCharge.setCardSerial(mCardSerial);
																																	doReCharge.setCardType(mCardType);
																																	doReCharge.setTime(time);
																																	// Concatenating with an empty string turns the
																																	// stored amount into the text form the setter takes.
																																	doReCharge.setAmount(NativeVegaID.getInstance().mAmount + "");
																																	doReCharge.setAccount(NativeVegaID.getInstance().mAccount.mName);
																																	doReCharge.setScreen(4);
																																	doReCharge.getSalt();
																																}
																															});
																														} else {
																															SDKUtils.setOnTime(getContext(), new OnTimeListener() {

																																@Override
																																public void onResult(String time) {
																																	VegaIDSaltLogin doReCharge = new VegaIDSaltLogin((NativeActivityBase) getContext());
																																	doReCharge.setCardCode(mCardCode);
																																	doReCharge.setCardSerial(mCardSerial);
																																	doReCharge.setCardType(mCardType);
																																	doReCharge.setTime(time);
																																	doReCharge.setAccount(NativeVegaID.getInstance().mAccount.mName);
																																	doReCharge.setScreen(5);
																																	doReCharge.getSalt();
																																}
																															});
																														}
																													}
																												}
																											};

	public VegaIDPayByCardViewHolder(View itemView) {
		super(itemView);
		NativeActivityBase act = (NativeActivityBase) getContext();
		// Created before the request starts, because onStartRequest calls dialog.show().
		dialog = new ProgressDialog(itemView.getContext());

		mBtnContinue = (TextView) itemView.findViewById(R.id.btn_pay_by_card_continue);
		mSpnListCard = (Spinner) itemView.findViewById(R.id.spn_list_card);
		VegaIDGetCardType doGetCardType = new VegaIDGetCardType();
		// The listener is set before doGetCardType() is called, so start, error and finish events
		// all reach it.
		doGetCardType.setLoadObject(new LoadObjectListenerV1() {
			@Override
			public void onStartRequest() {
				dialog.show();
			}

			@Override
			public void onRequestError(String error) {
				dialog.dismiss();
				// On error the spinner shows the resource list. arrCardType stays empty, so
				// isValidate uses the 1-based position as the type id.
				if (mSpnListCard != null) {
					ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(mSpnListCard.getContext(), R.array.list_item_face_card, R.layout.spinner_item);
					mSpnListCard.setAdapter(adapter);
				}
			}

			@Override
			public void onFinish(boolean checkSuccess, VegaObject vegaObject, VegaJsonV1 listObject) {
				Log.e("Card Type", listObject.toString());
				dialog.dismiss();
				JSONArray arr = null;
				try {
					// listObject.data must be a JSON array. Each element is turned into a
					// CardTypeObj with Gson, and its CardName becomes a spinner label.
					arr = new JSONArray(listObject.data);
					for (int i = 0; i < arr.length(); i++) {

						CardTypeObj cardType = new Gson().fromJson(arr.get(i).toString(), CardTypeObj.class);
						arrCardType.add(cardType);
						arrCardTypeStr.add(cardType.CardName);

					}
					if (mSpnListCard != null) {
						// The adapter is built over arrCardTypeStr, so spinner position i matches
						// arrCardType.get(i).
						ArrayAdapter adapter = new ArrayAdapter<String>(mSpnListCard.getContext(), R.layout.spinner_item, arrCardTypeStr);
						mSpnListCard.setAdapter(adapter);
					}

				} catch (JSONException e) {
					// If the data cannot be parsed, the spinner falls back to the same resource
					// list used for a request error.
					e.printStackTrace();
					if (mSpnListCard != null) {
						ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(mSpnListCard.getContext(), R.array.list_item_face_card, R.layout.spinner_item);
						mSpnListCard.setAdapter(adapter);
					}
				}
			}
		});
		// The request starts before the other views are looked up. Its callbacks only touch dialog
		// and mSpnListCard, which are already set at this point.
		doGetCardType.doGetCardType();
		mEtCode = (EditText) itemView.findViewById(R.id.et_number_card);
		mEtSerial = (EditText) itemView.findViewById(R.id.et_number_serial);
		mBtnClearTextSerial = (ImageView) itemView.findViewById(R.id.clear_text_serial);
		mbtnClearTextCardCode = (ImageView) itemView.findViewById(R.id.clear_text_card_code);
		mRCardCode = (RelativeLayout) itemView.findViewById(R.id.relative_code);
		mRChoose = (RelativeLayout) itemView.findViewById(R.id.relative_select);
		mRSerial = (RelativeLayout) itemView.findViewById(R.id.relative_serial);

		act.setVisibility(mEtCode, mbtnClearTextCardCode);
		act.setVisibility(mEtSerial, mBtnClearTextSerial);

		// The activity's focus list is cleared, then given this form's views in order: code row,
		// select row, serial row, Continue button.
		ArrayList<View> arrId = new ArrayList<View>();
		arrId.add(mRCardCode);
		arrId.add(mRChoose);
		arrId.add(mRSerial);
		arrId.add(mBtnContinue);
		((VegaIDActivityBilling) getContext()).clearArrViewIdFocus();
		((VegaIDActivityBilling) getContext()).setViewIdFocus(arrId);

	}

	@Override
	public void bindView(PaywayObject object) {
		mBtnContinue.setOnClickListener(mContinueListener);
		mRChoose.setOnClickListener(mOnSelectListener);
		mRSerial.setOnClickListener(mOnSerialListener);
		mRCardCode.setOnClickListener(mOnCodeListener);
		// Here Enter on the card code field triggers Continue. GabaIDPaymentByCard listens on the
		// serial field instead.
		mEtCode.setOnEditorActionListener(mOnEnterListener);

	}

	/**
	 * Stores the trimmed code, serial and type id for the Continue callback. It returns false
	 * after a toast and a delayed refocus on the first empty field, checking serial before code.
	 */
	private boolean isValidate() {
		boolean checkValidate = true;
		mCardCode = mEtCode.getText().toString().trim();
		// arrCardType is non-empty only after a successful load. Then the spinner position indexes
		// it directly: position 2 gives arrCardType.get(2).CardType. Otherwise position 2 gives
		// "3".
		if (arrCardType != null && arrCardType.size() != 0) {
			mCardType = arrCardType.get(mSpnListCard.getSelectedItemPosition()).CardType;
			Log.e("Card Type id", mCardType);
		} else {
			// No card types from the server: use the 1-based spinner position
			mCardType = (mSpnListCard.getSelectedItemPosition() + 1) + "";
			Log.e("Card T id default", mCardType);

		}
		mCardSerial = mEtSerial.getText().toString().trim();
		if (mCardSerial.equals("")) {
			checkValidate = false;
			((NativeActivityBase) getContext()).showToast(getContext().getString(R.string.card_serial_empty));
			// Refocusing and opening the keyboard are posted with a 300 ms delay, so they run
			// after the current click has been handled.
			mRSerial.postDelayed(new Runnable() {

				@Override
				public void run() {
					mEtSerial.requestFocus();
					((NativeActivityBase) getContext()).showKeyBoard(mEtSerial);
				}
			}, 300);

		} else if (mCardCode.equals("")) {
			checkValidate = false;
			((NativeActivityBase) getContext()).showToast(getContext().getString(R.string.card_code_empty));
			mRCardCode.postDelayed(new Runnable() {

				@Override
				public void run() {
					mEtCode.requestFocus();
					((NativeActivityBase) getContext()).showKeyBoard(mEtCode);
				}
			}, 300);

		}
		return checkValidate;
	}

}
