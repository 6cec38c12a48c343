/*
 * Confirms a registration by asking for the code sent to the phone number or email given in the
 * fragment arguments. initViewObject binds the views, shows a masked form of that address and
 * wires the listeners, and after 300 ms the code field takes focus with the keyboard shown. Resend
 * and Complete each show a progress dialog, wait for SDKUtils.setOnTime to deliver a time string,
 * then build a VegaIDSaltLogin and call getSalt. Complete starts only after isValidate has
 * accepted the code and stored it in mCode, which the later callback reads.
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

public class VegaIDConfirmRegisterByPhoneEmail extends NativeFragmentBaseCheckNetwork {

    /**
     * mEmailOrPhone comes from the "phone_or_email" argument and stays null when the fragment has
     * no arguments; mCode holds the trimmed code from the most recent isValidate call.
     */
    private String mEmailOrPhone, mCode;
    private TextView mTvEmailOrPhone, mBtnResendOtp, mBtnComplete, mTvMessage, tvLogo;
    private EditText mEtCode;
    private ImageView mBtnClearText;
    private RelativeLayout mRCode;

    @Override
    protected int getLayoutId() {
        return R.layout.vegaid_confirm_register_by_email;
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
        // Views are set up only while the fragment is attached, because init uses getActivity,
        // getString and the host activity; listener must run after init since it uses the views
        // init binds.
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
        // The logo text is hidden for the ZENID service type and otherwise left as the layout
        // defines it.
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
        // The message and the shown address depend on whether the argument passes
        // VegaUtil.isEmail; anything else is treated as a phone number and masked by
        // Utils.showPhoneNumber with 2 as its second argument.
        if (VegaUtil.isEmail(mEmailOrPhone)) {
            mTvMessage.setText(getString(R.string.register_by_mail_message));
            mTvEmailOrPhone.setText(Utils.showEmail(mEmailOrPhone));
        } else {
            mTvMessage.setText(getString(R.string.register_by_phone_message));
            mTvEmailOrPhone.setText(Utils.showPhoneNumber(mEmailOrPhone, 2));
        }
        // Focus and keyboard are posted with a 300 ms delay, so they run on the UI thread after
        // init has returned rather than during view setup.
        mRCode.postDelayed(new Runnable() {
            @Override
            public void run() {
                mEtCode.requestFocus();
                mAct.showKeyBoard(mEtCode);
            }
        }, 300);
    }

    /**
     * Resend sends no code: it sets screen 2 and the resend flag, uses the address as both account
     * and mail-or-phone, and builds the request only once setOnTime hands back a time string.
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
                    doRegister.setTime(time);
                    doRegister.setAccount(mEmailOrPhone);
                    doRegister.setMailOrPhone(mEmailOrPhone);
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
            // Both the IME Done action and a hardware Enter key-down trigger Complete; returning
            // true for every action also consumes the Enter key-up, which does not match
            // ACTION_DOWN, so one press clicks once.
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
            // When validation fails no progress dialog or request is started; isValidate has
            // already shown its own toast.
            if (isValidate()) {
                mAct.showProgressDialog(getString(R.string.loading_please), null);
                SDKUtils.setOnTime(mAct, new OnTimeListener() {

                    @Override
                    public void onResult(String time) {
                        // mCode is read inside the callback, after the time arrives, and holds the
                        // value stored by the isValidate call just before; screen 26 is sent
                        // together with that code.
                        VegaIDSaltLogin doRegister = new VegaIDSaltLogin(mAct);
                        doRegister.setMailOrPhone(mEmailOrPhone);
                        doRegister.setCode(mCode);
                        doRegister.setTime(time);
                        doRegister.setAccount(mEmailOrPhone);
                        doRegister.setScreen(26);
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
        // The text is trimmed before the checks, so "  12345 " becomes "12345" (length 5) and
        // passes, "   " counts as empty, and "123" fails the 4 to 10 length rule.
        mCode = mEtCode.getText().toString().trim();
        if (mCode.isEmpty()) {
            mAct.showToast(getString(R.string.code_empty));
            // After an empty code the toast shows at once, while focus and the keyboard return
            // after a 300 ms delay.
            mRCode.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mEtCode.requestFocus();
                    mAct.showKeyBoard(mEtCode);
                }
            }, 300);
            return false;
        } else if (mCode.length() < 4 || mCode.length() > 10) {
            // Length failures refocus with requestFocusFromTouch and open the keyboard through
            // InputMethodManager with flag 0, instead of the activity's showKeyBoard.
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
        // On each resume the activity's list is cleared and then refilled with the code row,
        // Complete and Resend in that order.
        ArrayList<View> arrId = new ArrayList<View>();
        arrId.add(mRCode);
        arrId.add(mBtnComplete);
        arrId.add(mBtnResendOtp);
        ((VegaIDActivityHome) getActivity()).clearArrViewIdFocus();
        ((VegaIDActivityHome) getActivity()).setViewIdFocus(arrId);
    }

}
