/*
 * Handles a recharge row that has an amount field and a button. Each bind builds a click handler
 * from the item's flag string. On click, isValidate checks the trimmed amount and stores it in
 * mAmount, then the handler branches first on the singleton's service type and then on the exact
 * flag. Most branches wait for a time string from SDKUtils.setOnTime and then build a
 * VegaIDSaltLogin with a screen number and the account name before calling getSalt. The momo
 * branches instead pass the parsed amount to the item's mOnClick callback. Pressing Done or Enter
 * in the field triggers the same click.
 */
package vn.com.mimenix.clipvn.viewholer;

import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import vn.com.mimenix.clipvn.NativeVegaID;
import vn.com.mimenix.clipvn.R;
import vn.com.mimenix.clipvn.api.VegaIDSaltLogin;
import vn.com.mimenix.clipvn.base.NativeActivityBase;
import vn.com.mimenix.clipvn.home.SDKHelper;
import vn.com.mimenix.clipvn.home.VegaIDActivityBilling;
import vn.com.mimenix.clipvn.object.OnTimeListener;
import vn.com.mimenix.clipvn.object.RechargeVxuObject;
import vn.com.mimenix.clipvn.util.SDKUtils;
import vn.com.mimenix.projectbase.ga.GaUtil;

public class VegaIDRechargeATMViewHolder extends VegaIDViewHolerBase<RechargeVxuObject> {
	private EditText mEtAmount;
	private TextView BtnRecharge;
	/**
	 * Written by isValidate on each click and read later inside the asynchronous callbacks, which
	 * see the value it holds when they run.
	 */
	private String mAmount;
	private ImageView mImgClearAmount;
	private String mBillId;
	private String mMomoOrderNo;
	private RelativeLayout mRAmount;

	public VegaIDRechargeATMViewHolder(View itemView) {
		super(itemView);
		mEtAmount = (EditText) itemView.findViewById(R.id.et_register_mail_or_phone);
		BtnRecharge = (TextView) itemView.findViewById(R.id.btn_recharge);
		mImgClearAmount = (ImageView) itemView.findViewById(R.id.clear_amount);
		mRAmount = (RelativeLayout) itemView.findViewById(R.id.relative_amount);
		((NativeActivityBase) getContext()).setVisibility(mEtAmount, mImgClearAmount);
		// Only ZENID changes the hint, building it around the currency string resource.
		if (NativeVegaID.getInstance().mServiceType == SDKHelper.VegaIDServiceType.ZENID) {
			mEtAmount.setHint("Số " + getContext().getString(R.string.currency) + " cần nạp");
		}

	}

	@Override
	public void bindView(RechargeVxuObject object) {
		// The listener is rebuilt on every bind, so a recycled holder always acts on the most
		// recently bound item's flag and object.
		BtnRecharge.setOnClickListener(mOnRechargeListener(object.mFlag, object));
		mEtAmount.setOnEditorActionListener(mOnEnterListener);
	}

	/**
	 * The flag is matched with equals, so a null flag throws. A flag that matches no branch makes
	 * the click do nothing after validation.
	 */
	private View.OnClickListener mOnRechargeListener(String flag, RechargeVxuObject object) {
		View.OnClickListener mOnRechargeListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (isValidate()) {
					if (NativeVegaID.getInstance().mServiceType == SDKHelper.VegaIDServiceType.ZENID) {
						// These ZENID branches for atm, visa and vxu each set the next-fragment
						// flag, send an analytics START event and show a progress dialog before
						// the asynchronous request begins.
						if (flag.equals("inapp://?action=atm_addcoin")) {
							((VegaIDActivityBilling) getContext()).setNextFragment(true);
							GaUtil.getInstant(getContext()).sendEvent("PAY_NOIDIA", "START", "");
							((VegaIDActivityBilling) getContext()).showProgressDialog(
								getContext().getString(R.string.loading_please), null);

							SDKUtils.setOnTime(getContext(), new OnTimeListener() {

								@Override
								public void onResult(String time) {
									VegaIDSaltLogin doATMGame = new VegaIDSaltLogin(
										(VegaIDActivityBilling) getContext());
									doATMGame.setVxu(mAmount);
									doATMGame.setScreen(34);
									doATMGame.setTime(time);
									doATMGame.setAccount(NativeVegaID.getInstance().mAccount.mName);
									doATMGame.getSalt();
								}
							});

						} else if (flag.equals("inapp://?action=visa_addcoin")) {
							((VegaIDActivityBilling) getContext()).setNextFragment(true);
							GaUtil.getInstant(getContext()).sendEvent("PAY_QUOCTE", "START", "");
							((VegaIDActivityBilling) getContext()).showProgressDialog(
								getContext().getString(R.string.loading_please), null);

							SDKUtils.setOnTime(getContext(), new OnTimeListener() {

								@Override
								public void onResult(String time) {
									VegaIDSaltLogin doVisaGame = new VegaIDSaltLogin(
										(VegaIDActivityBilling) getContext());
									doVisaGame.setScreen(35);
									doVisaGame.setTime(time);
									doVisaGame.setAccount(NativeVegaID.getInstance().mAccount.mName);
									// Unlike the atm branch, which passes the amount through
									// setVxu, this branch uses setAmount.
									doVisaGame.setAmount(mAmount);
									doVisaGame.getSalt();
								}
							});

						} else if (flag.equals("inapp://?action=momo_addcoin")) {
							// The amount is parsed as an int here while isValidate parsed it as a
							// long, so a value beyond int range throws NumberFormatException at
							// this point.
							object.mOnClick.onClick(Integer.parseInt(mAmount));
						} else if (flag.equals("inapp://?action=vxu_addcoin")) {
							((VegaIDActivityBilling) getContext()).setNextFragment(true);
							GaUtil.getInstant(getContext()).sendEvent("PAY_VXU", "START", "");
							((VegaIDActivityBilling) getContext()).showProgressDialog(
								getContext().getString(R.string.loading_please), null);

							SDKUtils.setOnTime(getContext(), new OnTimeListener() {

								@Override
								public void onResult(String time) {
									// Passes screen, amount and account through the constructor
									// instead of the setters; only the time is set afterwards.
									VegaIDSaltLogin doVxuAddCoin = new VegaIDSaltLogin(
										(VegaIDActivityBilling) getContext(), null, 36, mAmount,
										NativeVegaID.getInstance().mAccount.mName);
									doVxuAddCoin.setTime(time);
									doVxuAddCoin.getSalt();
								}
							});
						}
					} else {
						if (flag.equals("inapp://?action=atm_addvxu")) {
							// call api
							((NativeActivityBase) getContext()).showProgressDialog(
								getContext().getString(R.string.loading_please), null);

							SDKUtils.setOnTime(getContext(), new OnTimeListener() {

								@Override
								public void onResult(String time) {
									VegaIDSaltLogin doRecharge = new VegaIDSaltLogin((NativeActivityBase) getContext());
									doRecharge.setAccount(NativeVegaID.getInstance().mAccount.mName);
									doRecharge.setScreen(22);
									doRecharge.setTime(time);
									doRecharge.setVxu(mAmount);
									doRecharge.getSalt();
								}
							});

						} else if (flag.equals("inapp://?action=visa_addvxu")) {
							// This branch shows no progress dialog before its request, unlike
							// atm_addvxu.
							SDKUtils.setOnTime(getContext(), new OnTimeListener() {

								@Override
								public void onResult(String time) {
									VegaIDSaltLogin doRecharge = new VegaIDSaltLogin((NativeActivityBase) getContext());
									doRecharge.setAccount(NativeVegaID.getInstance().mAccount.mName);
									doRecharge.setScreen(23);
									doRecharge.setTime(time);
									doRecharge.setVxu(mAmount);
									doRecharge.getSalt();
								}
							});

						} else if (flag.equals("inapp://?action=momo_addvxu")) {
							object.mOnClick.onClick(Integer.parseInt(mAmount));
						}
					}

				}

			}
		};
		return mOnRechargeListener;
	}

	/**
	 * Always returns true, so every editor action on the field is consumed, including actions that
	 * do not trigger the click.
	 */
	private TextView.OnEditorActionListener mOnEnterListener = new TextView.OnEditorActionListener() {

		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			// The event is null for IME actions that are not DONE, so it is checked before use
			// here.
			if (actionId == EditorInfo.IME_ACTION_DONE || (event != null
					&& event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
				BtnRecharge.performClick();
			}
			return true;
		}
	};

	/**
	 * Must run before any branch reads mAmount, because it is the only place mAmount is set. The
	 * minimum is 20 for services other than ZENID and 20000 for ZENID. For example, "15000" is
	 * accepted for GABAID but rejected for ZENID. Text that is not a number makes Long.parseLong
	 * throw.
	 */
	private boolean isValidate() {
		boolean z = true;
		mAmount = mEtAmount.getText().toString().trim();
		if (mAmount.equals("")) {
			((NativeActivityBase) getContext()).showToast(getContext().getString(R.string.amount_empty));
			z = false;
		} else if (NativeVegaID.getInstance().mServiceType != SDKHelper.VegaIDServiceType.ZENID) {
			if (Long.parseLong(mAmount) < 20) {
				((NativeActivityBase) getContext()).showToast(
					getContext().getString(R.string.amount_not_enough));
				return false;
			}
		} else if (Long.parseLong(mAmount) < 20000) {
			((NativeActivityBase) getContext()).showToast(getContext().getString(R.string.amount_not_enough));
			return false;
		}
		return z;
	}
}
