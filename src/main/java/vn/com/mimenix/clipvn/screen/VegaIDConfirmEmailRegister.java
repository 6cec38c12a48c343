/*
 * Screen where a user confirms a registration by entering the code sent to the email or phone
 * number passed in the fragment arguments. On start it finds the views, shows the address through
 * Utils.showEmail, and gives the code field focus and the soft keyboard after a short delay.
 * Completing, by the button or the keyboard's Done/Enter, validates that the trimmed code is 4 to
 * 10 characters. It then obtains a time value from SDKUtils.setOnTime and sends VegaIDConfirmOTP,
 * whose result goes to the shared listener; success loads the profile as a normal login, and
 * failure shows an error toast. Resend sends a fresh VegaIDSendOTP for the same address, and the
 * back link opens the login screen that matches the service. mEmail and mCode are the state shared
 * between the view setup, validation and the request callbacks.
 */
package vn.com.mimenix.clipvn.screen;

import android.content.Context;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import vn.com.mimenix.clipvn.NativeVegaID;
import vn.com.mimenix.clipvn.R;
import vn.com.mimenix.clipvn.api.VegaIDConfirmOTP;
import vn.com.mimenix.clipvn.api.VegaIDGetProfile;
import vn.com.mimenix.clipvn.api.VegaIDSendOTP;
import vn.com.mimenix.clipvn.base.NativeFragmentBaseCheckNetwork;
import vn.com.mimenix.clipvn.home.SDKHelper;
import vn.com.mimenix.clipvn.home.VegaIDActivityHome;
import vn.com.mimenix.clipvn.object.OnTimeListener;
import vn.com.mimenix.clipvn.object.ServiceOTT;
import vn.com.mimenix.clipvn.screen.nhac.VegaIDFragmentLoginNhac;
import vn.com.mimenix.clipvn.util.SDKUtils;
import vn.com.mimenix.clipvn.util.Utils;
import vn.com.mimenix.projectbase.adapterV1.LoadObjectListenerV1;
import vn.com.mimenix.projectbase.adapterV1.VegaJsonV1;
import vn.com.mimenix.projectbase.model.VegaObject;

public class VegaIDConfirmEmailRegister extends NativeFragmentBaseCheckNetwork {

    /**
     * mEmail is set once from the arguments; mCode is overwritten by every isValidate call, so a
     * confirm request sends the text validated just before it.
     */
    private String mEmail, mCode;
    private TextView mBtnCompleteConfirm, tvLogo, mTvResendOtp, mBtnBackLogin;
    private TextView mTvTitle, mTvMessage, mTvEmail;
    private ImageView mBtnClearTextOtp;
    private EditText mEtConfirmCode;
    private RelativeLayout mROtp;

    @Override
    public int getLogoScreen() {
        return R.drawable.logo_register;
    }

    @Override
    protected String setTagAddRequestUtil() {
        return "authorize/verifyotp";
    }

    @Override
    protected int getLayoutId() {
        return R.layout.confirm_email_register_fragment;
    }

    @Override
    protected void initViewObject() {
        mAct.mBtnBackNavigationBar.setVisibility(View.VISIBLE);
        mAct.getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        // The key must match the one the opening screen used, or mEmail is null; a fragment
        // created without arguments makes getArguments() null and this line throws.
        mEmail = getArguments().getString("send email or phone number");
        // init must come before listener, because listener registers and wires views that are null
        // until init finds them.
        init();
        listener();
    }

    private void listener() {
        // Gives the host activity the views that take focus, here the OTP row and the complete
        // button; onResume later replaces this list with the edit text and the button. The cast
        // throws ClassCastException if the host is not a VegaIDActivityHome.
        ArrayList<View> arrView = new ArrayList<>();
        arrView.add(mROtp);
        arrView.add(mBtnCompleteConfirm);

        ((VegaIDActivityHome) getActivity()).clearArrViewIdFocus();
        ((VegaIDActivityHome) getActivity()).setViewIdFocus(arrView);
        mBtnCompleteConfirm.setOnClickListener(mOnCompleteConfirm);
        mROtp.setOnClickListener(mOnFocusOtp);
        mTvResendOtp.setOnClickListener(mOnResendListener);
        mBtnBackLogin.setOnClickListener(mOnBackLogin);
    }

    private View.OnClickListener mOnBackLogin = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The NHAC service has its own login fragment; every other service returns to the
            // default login screen.
            if (NativeVegaID.getInstance().mServiceOTT == ServiceOTT.NHAC) {
                mAct.backHomeScreenContent(new VegaIDFragmentLoginNhac(), null);
            } else
            {
                mAct.backHomeScreenContent(new VegaIDFragmentLogin(), null);
            }
        }
    };

    private View.OnClickListener mOnResendListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The progress dialog appears before the time value arrives, and the request is built
            // inside the callback so that it carries the time returned.
            mAct.showProgressDialog(getString(R.string.loading_please), null);
            SDKUtils.setOnTime(mAct, new OnTimeListener() {
                @Override
                public void onResult(String time) {
                    VegaIDSendOTP doSendOtp = new VegaIDSendOTP(mAct);
                    doSendOtp.setMailPhone(mEmail);
                    doSendOtp.setFlag("resend otp email");
                    // Type "2" and remove "0" are the same values the confirm request sends for
                    // this address.
                    doSendOtp.setRemove("0");
                    doSendOtp.setType("2");
                    doSendOtp.setTime(time);
                    doSendOtp.isShowCard(false);
                    doSendOtp.sendOTP();
                }
            });

        }
    };

    private View.OnClickListener mOnFocusOtp = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mEtConfirmCode.requestFocus();
            mAct.showKeyBoard(mEtConfirmCode);
        }
    };

    private TextView.OnEditorActionListener mOnEnterListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // Fires on the IME Done action or on a key-down of a hardware Enter; event is null for
            // soft-keyboard actions, hence the null check before reading it.
            if (actionId == EditorInfo.IME_ACTION_DONE || (event != null && event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                // When the input is valid, performClick validates again in the click handler; when
                // it is invalid, only this call runs, so the toast appears once.
                if (isValidate())
                    mBtnCompleteConfirm.performClick();
            }
            // Returning true consumes every editor action, including ones other than Done/Enter,
            // so the keyboard's default handling never runs for this field.
            return true;
        }
    };

    private View.OnClickListener mOnCompleteConfirm = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Besides checking, isValidate stores the trimmed code in mCode, and the callback
            // below sends that value.
            if (isValidate()) {
                mAct.showProgressDialog(getString(R.string.loading_please), null);
                SDKUtils.setOnTime(mAct, new OnTimeListener() {
                    @Override
                    public void onResult(String time) {
                        VegaIDConfirmOTP confirmOTP = new VegaIDConfirmOTP(mAct);
                        confirmOTP.setType("2");
                        confirmOTP.setRemove("0");
                        confirmOTP.setTime(time);
                        confirmOTP.setFlag("register normal");
                        confirmOTP.setMailPhone(mEmail);
                        confirmOTP.setShowCard(false);
                        confirmOTP.setCode(mCode);
                        confirmOTP.setVerifyType("1");
                        confirmOTP.setListener(listener);
                        confirmOTP.ConfirmOTP();
                    }
                });
            }
        }
    };

    /**
     * Handles the confirm-OTP result; both the request-error path and the finish path hide the
     * progress dialog that mOnCompleteConfirm opened.
     */
    private LoadObjectListenerV1 listener = new LoadObjectListenerV1() {
        @Override
        public void onRequestError(String result) {
            // A transport-level failure is shown with the fixed code -404 and the raw result text,
            // then logged as a confirm-email error.
            mAct.showToastError(-404, result);
            mAct.hideProgressDialog();
            mAct.setLogEventFirebase("21", "CONFIRM-EMAIL-ERROR", "ACCOUNT-INFORMATION");
        }

        @Override
        public void onFinish(boolean isSuccess, VegaObject ClipVNObject, VegaJsonV1 responseRaw) {
            mAct.hideProgressDialog();
            if (isSuccess) {
                mAct.setLogEventFirebase("22", "CONFIRM-EMAIL-SUCCESS", "ACCOUNT-INFORMATION");
                SDKUtils.hideSoftKeyboard(mAct);
                // After a successful confirmation a second time value is fetched and the profile
                // is requested with NORMAL_LOGIN, so the account continues as a normal login.
                SDKUtils.setOnTime(mAct, new OnTimeListener() {
                    @Override
                    public void onResult(String time) {
                        VegaIDGetProfile doGetInfo = new VegaIDGetProfile(mAct, null);
                        doGetInfo.setType(0);
                        doGetInfo.setTime(time);
                        doGetInfo.setTypeLogin(SDKHelper.VegaIDLoginType.NORMAL_LOGIN);
                        doGetInfo.getProfile();
                    }
                });

            } else {
                mAct.setLogEventFirebase("21", "CONFIRM-EMAIL-ERROR", "ACCOUNT-INFORMATION");
                // -102 / -103: access token invalid or expired
                if (responseRaw.error == -102 || responseRaw.error == -103) {
                    mAct.showToastError(responseRaw.error, mAct.getString(R.string.accesstoken_error));
                    mAct.isError = -102;
                } else {
                    try {
                        // The message is read by parsing responseRaw.toString() as JSON; if that
                        // text lacks a "message" field or is not JSON, the exception is only
                        // printed and no toast is shown.
                        mAct.showToastError(responseRaw.error, new JSONObject(responseRaw.toString()).getString("message"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    };

    private void init() {
        mBtnBackLogin = (TextView) mRoot.findViewById(R.id.btn_back_login);

        mROtp = (RelativeLayout) mRoot.findViewById(R.id.relative_otp);
        mBtnClearTextOtp = (ImageView) mRoot.findViewById(R.id.clear_register_username);
        mTvResendOtp = (TextView) mRoot.findViewById(R.id.btn_resendotp);
        tvLogo = (TextView) mRoot.findViewById(R.id.logo_register);

        // The logo text is hidden only for the ZENID service type; every other type keeps it
        // visible.
        if (NativeVegaID.getInstance().mServiceType == SDKHelper.VegaIDServiceType.ZENID)
            tvLogo.setVisibility(View.GONE);

        mTvTitle = (TextView) mRoot.findViewById(R.id.confirm_title);
        mTvMessage = (TextView) mRoot.findViewById(R.id.message);
        mTvEmail = (TextView) mRoot.findViewById(R.id.tv_email);
        mBtnCompleteConfirm = (TextView) mRoot.findViewById(R.id.btn_complete);

        mEtConfirmCode = (EditText) mRoot.findViewById(R.id.et_otp);
        mTvEmail.setText(Utils.showEmail(mEmail));
        mTvTitle.setText(getString(R.string.confirm_register_email_title));
        mTvMessage.setText(getString(R.string.confirm_register_email_message));
        mEtConfirmCode.setOnEditorActionListener(mOnEnterListener);

        mAct.setVisibility(mEtConfirmCode, mBtnClearTextOtp);

        ScrollView mScrollView = (ScrollView) mRoot.findViewById(R.id.scrollview);

        // The ScrollView takes focus before its children and requests focus on any touch, so
        // tapping blank space pulls focus off the code field; returning false still lets the
        // scroll handle the touch.
        mScrollView.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
        mScrollView.setFocusable(true);
        mScrollView.setFocusableInTouchMode(true);

        mScrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                v.requestFocusFromTouch();
                return false;
            }
        });

        // Runs 300 ms later on the view's message queue, then focuses the code field and asks the
        // InputMethodManager to show the keyboard for it.
        mROtp.postDelayed(new Runnable() {
            @Override
            public void run() {
                mEtConfirmCode.requestFocusFromTouch();
                InputMethodManager lManager = (InputMethodManager) mEtConfirmCode.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                lManager.showSoftInput(mEtConfirmCode, 0);
            }
        }, 300);
    }

    /**
     * Example: "12" trims to length 2, below 4, so the length toast shows and false is returned; "
     * 123456 " trims to "123456", length 6, and returns true; an empty field shows the code_empty
     * toast. Both invalid branches refocus the field and reopen the keyboard after 300 ms.
     */
    public boolean isValidate() {
        boolean valid = false;
        mCode = mEtConfirmCode.getText().toString().trim();
        if (mCode.isEmpty()) {
            mROtp.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mEtConfirmCode.requestFocusFromTouch();
                    InputMethodManager lManager = (InputMethodManager) mEtConfirmCode.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    lManager.showSoftInput(mEtConfirmCode, 0);
                }
            }, 300);
            mAct.showToast(getString(R.string.code_empty));
        } else if (mCode.length() < 4 || mCode.length() > 10) {
            mROtp.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mEtConfirmCode.requestFocusFromTouch();
                    InputMethodManager lManager = (InputMethodManager) mEtConfirmCode.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    lManager.showSoftInput(mEtConfirmCode, 0);
                }
            }, 300);

            mAct.showToast(getString(R.string.otp_length_4_10));
        } else {
            valid = true;
        }

        return valid;
    }

    @Override
    public void onResume() {
        super.onResume();
        // On every resume the focus list is replaced with the edit text and the complete button,
        // overriding the row-based list that listener() set.
        ArrayList<View> arrView = new ArrayList<>();
        arrView.add(mEtConfirmCode);
        arrView.add(mBtnCompleteConfirm);

        ((VegaIDActivityHome) getActivity()).clearArrViewIdFocus();
        ((VegaIDActivityHome) getActivity()).setViewIdFocus(arrView);
        // The clear button is hidden on resume and the code field takes focus again, without the
        // delayed keyboard request that init makes.
        mBtnClearTextOtp.setVisibility(View.GONE);
        mEtConfirmCode.requestFocus();
    }

    @Override
    protected String titleActionBar() {
        // The action bar title reuses the register notice string instead of a confirm-specific
        // one.
        return getString(R.string.register_notice1);
    }
}
