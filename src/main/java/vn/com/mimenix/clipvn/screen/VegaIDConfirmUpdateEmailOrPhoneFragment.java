/*
 * Screen where the user types an OTP code, and an identity card number when the account has one
 * stored, to confirm a change of email or phone. The target value comes from the "phone_or_email"
 * argument. Whether it is an email picks the title, the masking and which request is sent. The
 * complete button checks the input locally, then waits for a time string from SDKUtils.setOnTime
 * before building the confirm request. The resend button sends the change request again with its
 * resend flag set.
 */
package vn.com.mimenix.clipvn.screen;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import vn.com.mimenix.clipvn.NativeVegaID;
import vn.com.mimenix.clipvn.R;
import vn.com.mimenix.clipvn.api.VegaIDChangeEmail;
import vn.com.mimenix.clipvn.api.VegaIDChangeMobile;
import vn.com.mimenix.clipvn.api.VegaIDConfirmChangePhone;
import vn.com.mimenix.clipvn.api.VegaIDConfirmEmail;
import vn.com.mimenix.clipvn.base.NativeFragmentBaseCheckNetwork;
import vn.com.mimenix.clipvn.home.SDKHelper;
import vn.com.mimenix.clipvn.home.VegaIDActivityHome;
import vn.com.mimenix.clipvn.object.OnTimeListener;
import vn.com.mimenix.clipvn.util.SDKUtils;
import vn.com.mimenix.clipvn.util.Utils;
import vn.com.mimenix.clipvn.util.VegaUtil;

/**
 * Cập nhật email hoặc phone
 * Nhập OTP code để confirm
 */
public class VegaIDConfirmUpdateEmailOrPhoneFragment extends NativeFragmentBaseCheckNetwork {
	/**
	 * Target email or phone. Each handler re-tests it with VegaUtil to choose the email path or
	 * the phone path.
	 */
	private String mEmailOrPhone;
	/**
	 * Set only by isValidate and read later inside the async callbacks, so it holds the code as it
	 * was when validation passed.
	 */
	private String mCode;
	private String mIdentity;
	private TextView mTvTitle;
	private TextView mTvEmailOrPhone;
	private TextView mTvMessage;
	private TextView mBtnResend;
	private TextView mBtnComplete;
	private EditText mEtCode;
	private EditText mEtIdentity;
	private ImageView mBtnClearTextCode;
	private ImageView mBtnClearTextIdentity;
	private RelativeLayout mRCode;
	private RelativeLayout mRIdentity;
	private TextView tvLogo;
	
	@Override
	public int getLogoScreen() {
		return R.drawable.logo_update_phone_number;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.vegaid_confirm_update_email_or_phone_fragment;
	}

	@Override
	protected void initViewObject() {
		if (isAdded()) {
			if(getArguments()!=null){
				mEmailOrPhone = getArguments().getString("phone_or_email");
			}
			// initView must run first because listener uses the button fields it assigns.
			initView();
			listener();
		}
	}

	private void listener() {
		mBtnComplete.setOnClickListener(mOnContinue);
		mBtnResend.setOnClickListener(onResendListener);
	}

	private void initView() {
		tvLogo = ((TextView) mRoot.findViewById(R.id.logo_register));
		if (NativeVegaID.getInstance().mServiceType == SDKHelper.VegaIDServiceType.ZENID) {
			tvLogo.setVisibility(View.GONE);
		}
		mAct.mBtnBackNavigationBar.setVisibility(View.VISIBLE);
		mAct.getSupportActionBar().setDisplayHomeAsUpEnabled(false);
		mTvTitle = ((TextView) mRoot.findViewById(R.id.title));
		mTvEmailOrPhone = ((TextView) mRoot.findViewById(R.id.mail_phone));
		mTvMessage = ((TextView) mRoot.findViewById(R.id.message));
		mBtnResend = ((TextView) mRoot.findViewById(R.id.btn_resendotp));
		mBtnComplete = ((TextView) mRoot.findViewById(R.id.btn_confirm_complete));
		mBtnClearTextCode = ((ImageView) mRoot.findViewById(R.id.clear_phone_number));
		mEtCode = ((EditText) mRoot.findViewById(R.id.et_otp));
		mEtIdentity = ((EditText) mRoot.findViewById(R.id.et_cmt));
		mBtnClearTextIdentity = ((ImageView) mRoot.findViewById(R.id.clear_cmt));
		mRCode = ((RelativeLayout) mRoot.findViewById(R.id.relative_new_otp));
		mRIdentity = ((RelativeLayout) mRoot.findViewById(R.id.identity_card));
		((VegaIDActivityHome) getActivity()).setVisibility(mEtCode, mBtnClearTextCode);
		((VegaIDActivityHome) getActivity()).setVisibility(mEtIdentity, mBtnClearTextIdentity);
		// When the value is empty, the title and label keep whatever the layout defines.
		if (!mEmailOrPhone.isEmpty()) {
			if (VegaUtil.isEmail(mEmailOrPhone)) {
				mTvTitle.setText(getString(R.string.confirm_update_mail_title));
				mTvEmailOrPhone.setText(Utils.showEmail(mEmailOrPhone));
			} else {
				mTvTitle.setText(getString(R.string.confirm_update_phone_title));
				mTvEmailOrPhone.setText(Utils.showPhoneNumber(mEmailOrPhone, 2));
			}
		}
		
		// Posted with a 300 ms delay, so focus and the keyboard are requested after initView
		// returns rather than during it.
		mRCode.postDelayed(new Runnable() {
			@Override
			public void run() {
				mEtCode.requestFocus();
				mAct.showKeyBoard(mEtCode);
			}
		}, 300);
		
		// If the stored card equals this fixed value or is empty, the identity row is hidden and
		// Enter on the OTP field submits. Otherwise Enter on the identity field submits, so Enter
		// only acts on the last visible field.
		if(NativeVegaID.getInstance().mAccount.mIdentity_Card.equals("-6969696969") || NativeVegaID.getInstance().mAccount.mIdentity_Card.isEmpty()){
			mRIdentity.setVisibility(View.GONE);
			mEtCode.setOnEditorActionListener(mOnEnterListener);
		}else{
			mRIdentity.setVisibility(View.VISIBLE);
			mEtIdentity.setOnEditorActionListener(mOnEnterListener);
		}
	}
	
	/**
	 * Email is tested first, then phone. A value that is neither does nothing and shows no
	 * progress dialog.
	 */
	private View.OnClickListener onResendListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (VegaUtil.isEmail(mEmailOrPhone)) {
				mAct.showProgressDialog(getString(R.string.loading_please), null);
				// The progress dialog is shown before the async time lookup; the request is built
				// only once the time string arrives.
				SDKUtils.setOnTime(mAct, new OnTimeListener() {
					@Override
					public void onResult(String time) {
						VegaIDChangeEmail doChange = new VegaIDChangeEmail(mAct);
						doChange.setCard(NativeVegaID.getInstance().mAccount.mIdentity_Card);
						doChange.setFlag();
						doChange.setNewMail(mEmailOrPhone);
						// The resend flag marks this as a repeat of the original change request
						// instead of a new one.
						doChange.setResendStatus(true);
						doChange.setTime(time);
						doChange.doChangeMail();
					}
				});

			} else if (VegaUtil.isPhone(mEmailOrPhone)) {
				mAct.showProgressDialog(getString(R.string.loading_please), null);
				SDKUtils.setOnTime(mAct, new OnTimeListener() {
					@Override
					public void onResult(String time) {
						VegaIDChangeMobile doChange = new VegaIDChangeMobile(mAct);
						doChange.setMobile(mEmailOrPhone);
						doChange.setCard(NativeVegaID.getInstance().mAccount.mIdentity_Card);
						doChange.setFlag();
						doChange.setTime(time);
						doChange.setResendStatus(true);
						doChange.doChangePhone();
					}
				});

			}
		}
	};
	
	private TextView.OnEditorActionListener mOnEnterListener = new TextView.OnEditorActionListener() {
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			// Fires on the IME Done action or on an Enter key-down. Returning true consumes every
			// editor action, including the Enter key-up, which triggers no click.
			if (actionId == EditorInfo.IME_ACTION_DONE || (event != null && event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
				mBtnComplete.performClick();
			}
			return true;
		}
	};
	
	private View.OnClickListener mOnContinue = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The progress dialog appears only after local validation passes, so a rejected input
			// shows just a toast.
			if (isValidate()) {
				mAct.showProgressDialog(getString(R.string.loading_please), null);
				if (VegaUtil.isEmail(mEmailOrPhone)) {
					SDKUtils.setOnTime(mAct, new OnTimeListener() {
						@Override
						public void onResult(String time) {
							VegaIDConfirmEmail doConfirmEmail = new VegaIDConfirmEmail(mAct);
							doConfirmEmail.setNewEmail(mEmailOrPhone);
							doConfirmEmail.setVerifyAction(true);
							doConfirmEmail.setNewCode(mCode);
							doConfirmEmail.setTime(time);
							doConfirmEmail.setIdentityCard(NativeVegaID.getInstance().mAccount.mIdentity_Card);
							doConfirmEmail.doConfirm();
						}

					});
					
				} else {
					SDKUtils.setOnTime(mAct, new OnTimeListener() {
						@Override
						public void onResult(String time) {
							VegaIDConfirmChangePhone doChangePhone = new VegaIDConfirmChangePhone(mAct);
							doChangePhone.setNewMobile(mEmailOrPhone);
							doChangePhone.setCodeNew(mCode);
							doChangePhone.setTime(time);
							doChangePhone.setCodeOld(""); // truyen codeOld rong
							doChangePhone.setVerifyAction(true);
							doChangePhone.setIdentityCard(NativeVegaID.getInstance().mAccount.mIdentity_Card);
							doChangePhone.doConfirmChangePhone();
						}
					});
				}
			}
		}
	};
	
	/**
	 * Returns true only for a code of 4 to 10 characters after trimming, plus, when a card is
	 * stored, an identity input exactly equal to it. For example, " 1234 " trims to length 4 and
	 * passes, while "123" shows the length toast and returns false. Each failure shows one toast
	 * and refocuses the offending field.
	 */
	private boolean isValidate() {
		boolean result = false;
		mCode = mEtCode.getText().toString().trim();
		// Read even when the identity row is hidden; in that case it is ignored by the first
		// identity branch.
		mIdentity = mEtIdentity.getText().toString().trim();
		if (mCode.isEmpty()) {
			mAct.showToast(getString(R.string.code_empty));
			mRCode.postDelayed(new Runnable() {
				@Override
				public void run() {
					mEtCode.requestFocus();
					mAct.showKeyBoard(mEtCode);
				}
			}, 300);
		} else if (mCode.length() >= 4 && mCode.length() <= 10) {
			if(NativeVegaID.getInstance().mAccount.mIdentity_Card.equals("-6969696969") || NativeVegaID.getInstance().mAccount.mIdentity_Card.isEmpty()){
				result =  true;
			}else if(mIdentity.isEmpty()){
				mAct.showToast(getString(R.string.identity_card_empty));
				mRIdentity.postDelayed(new Runnable() {
					@Override
					public void run() {
						mEtIdentity.requestFocus();
						mAct.showKeyBoard(mEtIdentity);
					}
				}, 300);
			}else if(!mIdentity.equals(NativeVegaID.getInstance().mAccount.mIdentity_Card)){
				mAct.showToast(getString(R.string.identity_card_not_true));
				mRIdentity.postDelayed(new Runnable() {
					@Override
					public void run() {
						mEtIdentity.requestFocus();
						mAct.showKeyBoard(mEtIdentity);
					}
				}, 300);
			}else{
				result =  true;
			}
		} else {
			// The out-of-range case refocuses by touch mode and shows the keyboard through
			// InputMethodManager directly, not through mAct.showKeyBoard.
			mRCode.postDelayed(new Runnable() {
				@Override
				public void run() {
					mEtCode.requestFocusFromTouch();
					InputMethodManager lManager = (InputMethodManager) mEtCode.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
					lManager.showSoftInput(mEtCode, 0);
				}
			}, 300);
			mAct.showToast(getString(R.string.otp_length_4_10));
		}
		return result;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Registers the OTP row, the identity row and the complete button, in that order, as the
		// focusable views. Any earlier registration is cleared first.
		ArrayList<View> arrId = new ArrayList<>();
		arrId.add(mRCode);
		arrId.add(mRIdentity);
		arrId.add(mBtnComplete);
		((VegaIDActivityHome) getActivity()).clearArrViewIdFocus();
		((VegaIDActivityHome) getActivity()).setViewIdFocus(arrId);
	}
	
	@Override
	protected String titleActionBar() {
		// Returning null leaves the action bar without a title from this fragment.
		return null;
	}
}
