/*
 * Confirms a registration by asking for the code sent to the phone number or email passed in the
 * fragment arguments, using its own layout. initViewObject binds the views, shows a masked address
 * and wires the listeners, then after 300 ms focuses the code field with the keyboard shown.
 * Resend and Complete both show a progress dialog, wait for SDKUtils.setOnTime to return a time
 * string, then fill a VegaIDSaltLogin and call getSalt. Complete runs only after isValidate
 * accepts the code and stores it in mCode, which the time callback reads later.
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
import vn.com.mimenix.clipvn.api.VegaIDSaltLogin;
import vn.com.mimenix.clipvn.base.NativeFragmentBaseCheckNetwork;
import vn.com.mimenix.clipvn.home.SDKHelper;
import vn.com.mimenix.clipvn.home.VegaIDActivityHome;
import vn.com.mimenix.clipvn.object.OnTimeListener;
import vn.com.mimenix.clipvn.util.SDKUtils;
import vn.com.mimenix.clipvn.util.Utils;
import vn.com.mimenix.clipvn.util.VegaUtil;

public class VegaIDConfirmRegisterByPhoneEmailForGame extends NativeFragmentBaseCheckNetwork {
    /**
     * mEmailOrPhone is read from the "phone_or_email" argument and stays null without arguments;
     * mCode is the trimmed code kept by the last isValidate call.
     */
    private String mEmailOrPhone, mCode;
    private TextView mTvEmailOrPhone, mBtnResendOtp, mBtnComplete, mTvMessage, tvLogo;
    private EditText mEtCode;
    private ImageView mBtnClearText;
    private RelativeLayout mRCode;

    @Override
    protected int getLayoutId() {
        return R.layout.vegaid_confirm_register_by_email_for_game;
    }

    @Override
    protected String titleActionBar() {
        return null;
    }

    @Override
    public int getLogoScreen() {
        return R.drawable.logo_register;
    }

    @Override
    protected void initViewObject() {
        // Setup runs only while the fragment is attached, since init needs getActivity, getString
        // and the host activity; listener depends on the views init has just bound.
        if (isAdded()) {
            init();
            listener();
        }
    }

    private void listener() {
        mEtCode.setOnEditorActionListener(mOnEnterListener);
        mBtnResendOtp.setOnClickListener(mOnResendListener);
        mBtnComplete.setOnClickListener(mOnCompleteListener);
    }

    private void init() {
        if (getArguments() != null) {
            mEmailOrPhone = getArguments().getString("phone_or_email");
        }
        tvLogo = (TextView) mRoot.findViewById(R.id.logo_register);
        // For the ZENID service type the logo text is hidden; other types keep the layout's
        // visibility.
        if (NativeVegaID.getInstance().mServiceType == SDKHelper.VegaIDServiceType.ZENID) {
            tvLogo.setVisibility(View.GONE);
        }
        mAct.mBtnBackNavigationBar.setVisibility(View.VISIBLE);
        mAct.getSupportActionBar().setDisplayHomeAsUpEnabled(false);

        mTvMessage = (TextView) mRoot.findViewById(R.id.message);
        mTvEmailOrPhone = (TextView) mRoot.findViewById(R.id.tv_email);
        mBtnResendOtp = (TextView) mRoot.findViewById(R.id.btn_resendotp);
        mBtnComplete = (TextView) mRoot.findViewById(R.id.btn_complete);
        mEtCode = (EditText) mRoot.findViewById(R.id.et_otp);
        mBtnClearText = (ImageView) mRoot.findViewById(R.id.clear_register_username);
        mRCode = (RelativeLayout) mRoot.findViewById(R.id.relative_otp);

        ((VegaIDActivityHome) getActivity()).setVisibility(mEtCode, mBtnClearText);
        // Text that passes VegaUtil.isEmail is shown through Utils.showEmail with the mail
        // message; any other value is treated as a phone number and masked by
        // Utils.showPhoneNumber with 2 as its second argument.
        if (VegaUtil.isEmail(mEmailOrPhone)) {
            mTvMessage.setText(getString(R.string.register_by_mail_message));
            mTvEmailOrPhone.setText(Utils.showEmail(mEmailOrPhone));
        } else {
            mTvMessage.setText(getString(R.string.register_by_phone_message));
            mTvEmailOrPhone.setText(Utils.showPhoneNumber(mEmailOrPhone, 2));
        }
        // The 300 ms postDelayed moves focus and keyboard to the UI thread after init has returned
        // instead of during view setup.
        mRCode.postDelayed(new Runnable() {
            @Override
            public void run() {
                mEtCode.requestFocus();
                mAct.showKeyBoard(mEtCode);
            }
        }, 300);
    }

    /**
     * Resend carries no code: it sets screen 2 and the resend flag with the address as account and
     * mail-or-phone, and the request is built only when setOnTime returns a time string.
     */
    private View.OnClickListener mOnResendListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            mAct.showProgressDialog(getString(R.string.loading_please), null);
            SDKUtils.setOnTime(mAct, new OnTimeListener() {

                @Override
                public void onResult(String time) {
                    VegaIDSaltLogin doRegister = new VegaIDSaltLogin(mAct);
                    doRegister.setScreen(2);
                    doRegister.setAccount(mEmailOrPhone);
                    doRegister.setMailOrPhone(mEmailOrPhone);
                    doRegister.setTime(time);
                    doRegister.setResendStatus(true);
                    doRegister.getSalt();
                }
            });

        }
    };

    /**
     * onEnter listener
     */
    private TextView.OnEditorActionListener mOnEnterListener = new TextView.OnEditorActionListener() {

        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // The IME Done action and a hardware Enter key-down both click Complete; every action
            // returns true, so the Enter key-up, not being ACTION_DOWN, is consumed without a
            // second click.
            if (actionId == EditorInfo.IME_ACTION_DONE
                    || (event != null && event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                mBtnComplete.performClick();
            }
            return true;
        }
    };

    /**
     * complete listener
     */
    private View.OnClickListener mOnCompleteListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // A failed validation starts neither the progress dialog nor a request; isValidate has
            // already shown its toast.
            if (isValidate()) {
                mAct.showProgressDialog(getString(R.string.loading_please), null);
                SDKUtils.setOnTime(mAct, new OnTimeListener() {

                    @Override
                    public void onResult(String time) {
                        // The callback reads mCode after the time arrives, getting the value the
                        // preceding isValidate call stored; screen 26 goes out together with that
                        // code.
                        VegaIDSaltLogin doRegister = new VegaIDSaltLogin(mAct);
                        doRegister.setMailOrPhone(mEmailOrPhone);
                        doRegister.setCode(mCode);
                        doRegister.setAccount(mEmailOrPhone);
                        doRegister.setScreen(26);
                        doRegister.setTime(time);
                        doRegister.getSalt();
                    }
                });

            }
        }
    };

    /**
     * check validate code
     * 
     * @return true if the code is non-empty and 4 to 10 characters long
     */

    private boolean isValidate() {
        // Trimming comes first, so "  12345 " becomes "12345" (length 5) and passes, "   " counts
        // as empty, and "123" is rejected by the 4 to 10 length rule.
        mCode = mEtCode.getText().toString().trim();
        if (mCode.isEmpty()) {
            mAct.showToast(getString(R.string.code_empty));
            // For an empty code the toast appears at once, and focus with the keyboard comes back
            // 300 ms later.
            mRCode.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mEtCode.requestFocus();
                    mAct.showKeyBoard(mEtCode);
                }
            }, 300);
            return false;
        } else if (mCode.length() < 4 || mCode.length() > 10) {
            // A bad length refocuses with requestFocusFromTouch and opens the keyboard via
            // InputMethodManager with flag 0 instead of the activity's showKeyBoard.
            mRCode.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mEtCode.requestFocusFromTouch();
                    InputMethodManager lManager = (InputMethodManager) mEtCode.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    lManager.showSoftInput(mEtCode, 0);
                }
            }, 300);
            mAct.showToast(getString(R.string.otp_length_4_10));
            return false;
        }
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume clears the activity's list and refills it with the code row, Complete and
        // Resend, in that order.
        ArrayList<View> arrId = new ArrayList<View>();

        arrId.add(mRCode);
        arrId.add(mBtnComplete);
        arrId.add(mBtnResendOtp);

        ((VegaIDActivityHome) getActivity()).clearArrViewIdFocus();
        ((VegaIDActivityHome) getActivity()).setViewIdFocus(arrId);
    }

}
