/*
 * Runs the last step of a password reset, in which the user enters a one-time code plus a new
 * password twice and submits them. initViewObject reads the account name and the phone-or-email
 * destination from the fragment arguments, then calls init to bind views and headings and listener
 * to wire the handlers; init must run first because listener uses the views it finds. Continue (or
 * the keyboard's done action) runs isValidate, which copies the trimmed inputs into mOtp, mPass
 * and mRepass, and only then sends a reset request. Resend asks the server to send a new code and
 * reports the result through mOnGetPasswordListener. Both requests first fetch a time value
 * through SDKUtils.setOnTime and are built inside its callback.
 */
package vn.com.mimenix.clipvn.screen;

import android.content.Context;
import android.graphics.Typeface;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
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

import vn.com.mimenix.clipvn.R;
import vn.com.mimenix.clipvn.api.VegaIDForgotPasswordNewFlow;
import vn.com.mimenix.clipvn.api.VegaIDResetPassword;
import vn.com.mimenix.clipvn.base.NativeFragmentBaseCheckNetwork;
import vn.com.mimenix.clipvn.home.VegaIDActivityHome;
import vn.com.mimenix.clipvn.object.OnTimeListener;
import vn.com.mimenix.clipvn.util.PreferenceUtil;
import vn.com.mimenix.clipvn.util.SDKUtils;
import vn.com.mimenix.clipvn.util.Utils;
import vn.com.mimenix.clipvn.util.VegaUtil;
import vn.com.mimenix.projectbase.adapterV1.LoadObjectListenerV1;
import vn.com.mimenix.projectbase.adapterV1.VegaJsonV1;
import vn.com.mimenix.projectbase.model.VegaObject;

public class VegaIDFragmentGetPasswordByPhone extends NativeFragmentBaseCheckNetwork {

    private ImageView mBtnClearTextOtp;
    private ImageView mBtnClearTextPass;
    private ImageView mBtnClearTextRepass;
    private EditText mEtCode;
    private EditText mEtPass;
    private EditText mEtRepass;
    private RelativeLayout mROtp;
    private RelativeLayout mRNewPass;
    private RelativeLayout mRRePass;
    private TextView mBtnContinue;
    private TextView mTvTitle;
    private TextView mTvMessage;
    private TextView mTvContent;
    private TextView mBtnResendOtp;

    private String mUsername;
    /**
     * Destination the code was sent to; init tests it with VegaUtil.isEmail to pick email or SMS
     * wording, and the reset request sends it as the mail/phone value.
     */
    private String mData;
    /**
     * Filled only by isValidate, so these hold the last validated input when the reset request is
     * built.
     */
    private String mOtp;
    private String mPass;
    private String mRepass;

    /**
     * Handles only the resend request. A failed response is parsed as JSON and its "message" is
     * shown with response.error as the code; if the body is not JSON or lacks "message", the
     * JSONException is caught and no toast appears.
     */
    private LoadObjectListenerV1 mOnGetPasswordListener = new LoadObjectListenerV1() {
        @Override
        public void onRequestError(String message) {
            mAct.hideProgressDialog();
            mAct.showToastError(-404, message);
            mAct.setLogEventFirebase("32", "FORGOT-PASSWORD-ERROR", "ACCOUNT-INFORMATION");
        }

        @Override
        public void onFinish(boolean isSuccess, VegaObject object, VegaJsonV1 response) {
            mAct.hideProgressDialog();
            if (isSuccess) {
                mAct.setLogEventFirebase("34", "FORGOT-PASSWORD-SUCCESS", "ACCOUNT-INFORMATION");
                mAct.showToast(getString(R.string.otp_sent));
            } else {
                mAct.setLogEventFirebase("32", "FORGOT-PASSWORD-ERROR", "ACCOUNT-INFORMATION");
                JSONObject jsDes = null;
                try {
                    jsDes = new JSONObject(response.toString());
                    String message = jsDes.getString("message");
                    mAct.showToastError(response.error, message);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    private View.OnClickListener mOnResend = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The request is created in the time callback so the time can be set before doGetPass
            // sends it; a new request object is built for each tap.
            SDKUtils.setOnTime(mAct, new OnTimeListener() {
                @Override
                public void onResult(String time) {
                    VegaIDForgotPasswordNewFlow doGetPass = new VegaIDForgotPasswordNewFlow(mAct);
                    doGetPass.setAccountName(mUsername);
                    doGetPass.setTime(time);
                    doGetPass.setLoadObject(mOnGetPasswordListener);
                    doGetPass.doGetPass();
                }
            });
        }
    };

    private TextView.OnEditorActionListener mOnEnterListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // && binds tighter than ||, so this fires on IME search or done, or on a key event
            // that is both ACTION_DOWN and ENTER. A hardware Enter sends a down and an up event,
            // and only the down one clicks, so Continue runs once.
            if (actionId == EditorInfo.IME_ACTION_SEARCH
                    || actionId == EditorInfo.IME_ACTION_DONE
                    || event != null
                    && event.getAction() == KeyEvent.ACTION_DOWN
                    && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                mBtnContinue.performClick();
            }
            // Returning true consumes every editor action, including ones that do not click, so
            // the IME never handles them itself.
            return true;
        }
    };

    private View.OnClickListener mOnContinue = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Nothing is sent and no progress dialog is shown unless every field passes
            // validation.
            if (isValidate()) {
                mAct.showProgressDialog(getString(R.string.loading_please), null);
                // Records the pending request name in the inherited field before the request is
                // sent.
                mCheckRequestCurrent = "pwd_reset";
                SDKUtils.setOnTime(mAct, new OnTimeListener() {
                    @Override
                    public void onResult(String time) {
                        // The reset request gets this fragment as its tag instead of a listener,
                        // so its result is not handled by mOnGetPasswordListener.
                        VegaIDResetPassword doResetPass = new VegaIDResetPassword(mAct);
                        doResetPass.setRequestTag(VegaIDFragmentGetPasswordByPhone.this);
                        doResetPass.setCode(mOtp);
                        doResetPass.setMailPhone(mData);
                        doResetPass.setTime(time);
                        doResetPass.setNewPass(mPass);
                        doResetPass.doResetPassword();
                    }
                });

            }
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.get_password_with_sms;
    }

    @Override
    protected String titleActionBar() {
        return null;
    }

    @Override
    protected void initViewObject() {
        if (isAdded()) {
            mAct.mBtnBackNavigationBar.setVisibility(View.VISIBLE);
            mAct.getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            // The arguments are read by these literal keys; the username is also saved as the
            // stored login name before the views are set up.
            mUsername = getArguments().getString("username momo");
            PreferenceUtil.saveUserLogin(mAct, mUsername);
            mData = getArguments().getString("data after finish request forgot pass");
            init();
            listener();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebuilds the focus-navigation list each time the fragment resumes, so the activity holds
        // this screen's rows again after another screen has replaced them.
        ArrayList<View> arrView = new ArrayList<>();
        arrView.add(mROtp);
        arrView.add(mRNewPass);
        arrView.add(mRRePass);
        arrView.add(mBtnContinue);
        ((VegaIDActivityHome) getActivity()).clearArrViewIdFocus();
        ((VegaIDActivityHome) getActivity()).setViewIdFocus(arrView);

        // Puts the cursor in the code field on every resume.
        mEtCode.requestFocus();
    }

    private void listener() {
        ArrayList<View> arrView = new ArrayList<>();
        arrView.add(mROtp);
        arrView.add(mRNewPass);
        arrView.add(mRRePass);
        arrView.add(mBtnContinue);
        ((VegaIDActivityHome) getActivity()).clearArrViewIdFocus();
        ((VegaIDActivityHome) getActivity()).setViewIdFocus(arrView);
        mBtnContinue.setOnClickListener(mOnContinue);
        // Only the last field submits on the keyboard action; the code and new-password fields
        // keep their default IME behaviour.
        mEtRepass.setOnEditorActionListener(mOnEnterListener);

        // Tapping a row container moves focus to its text field and opens the keyboard, so a tap
        // anywhere on the row works.
        mROtp.setOnClickListener(onFocus(mEtCode));
        mRNewPass.setOnClickListener(onFocus(mEtPass));
        mRRePass.setOnClickListener(onFocus(mEtRepass));
        mBtnResendOtp.setOnClickListener(mOnResend);
    }

    private void init() {
        mROtp = (RelativeLayout) mRoot.findViewById(R.id.relative_otp);
        mRNewPass = (RelativeLayout) mRoot.findViewById(R.id.relative_new_pass);
        mRRePass = (RelativeLayout) mRoot.findViewById(R.id.relative_re_pass);
        mBtnContinue = (TextView) mRoot.findViewById(R.id.btn_complete_get_pass);
        mTvTitle = (TextView) mRoot.findViewById(R.id.tv_forgot_title);
        mTvMessage = (TextView) mRoot.findViewById(R.id.tv_forgot_message);
        mTvContent = (TextView) mRoot.findViewById(R.id.tv_forgot_content);

        mEtCode = (EditText) mRoot.findViewById(R.id.et_otp);
        mEtPass = (EditText) mRoot.findViewById(R.id.et_pass);
        mEtRepass = (EditText) mRoot.findViewById(R.id.et_repass);
        mBtnClearTextOtp = (ImageView) mRoot.findViewById(R.id.clear_otp);
        mBtnClearTextPass = (ImageView) mRoot.findViewById(R.id.clear_pass);
        mBtnClearTextRepass = (ImageView) mRoot.findViewById(R.id.clear_repass);
        mBtnResendOtp = (TextView) mRoot.findViewById(R.id.resend_otp);

        // The clear icons are handed to activity helpers with their fields; the code field uses
        // setVisibility, the two password fields use setStatusPassword.
        mAct.setVisibility(mEtCode, mBtnClearTextOtp);

        // Sets the default typeface together with a password transformation so the masked fields
        // use the same font as the code field.
        mEtPass.setTypeface(Typeface.DEFAULT);
        mEtPass.setTransformationMethod(new PasswordTransformationMethod());
        mEtRepass.setTypeface(Typeface.DEFAULT);
        mEtRepass.setTransformationMethod(new PasswordTransformationMethod());
        mAct.setStatusPassword(mEtPass, mBtnClearTextPass);
        mAct.setStatusPassword(mEtRepass, mBtnClearTextRepass);

        ScrollView mScrollView = (ScrollView) mRoot.findViewById(R.id.scrollview);
        // FOCUS_BEFORE_DESCENDANTS lets the scroll view take focus itself; with the touch handler,
        // a tap on empty space moves focus off the text fields.
        mScrollView.setDescendantFocusability(ScrollView.FOCUS_BEFORE_DESCENDANTS);
        mScrollView.setFocusable(true);
        mScrollView.setFocusableInTouchMode(true);
        mScrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                v.requestFocusFromTouch();
                // Returning false leaves the touch unconsumed, so the scroll view still scrolls
                // normally.
                return false;
            }
        });

        // With an empty destination the headings keep their layout text. Otherwise an address is
        // shown through Utils.showEmail and anything else through Utils.showPhoneNumber with
        // argument 2.
        if (!mData.isEmpty()) {
            if (VegaUtil.isEmail(mData)) {
                mTvTitle.setText(getString(R.string.get_pass_email_title));
                mTvMessage.setText(getString(R.string.get_pass_email_message));
                mTvContent.setText(Utils.showEmail(mData));
            } else {
                mTvTitle.setText(getString(R.string.get_pass_sms_title));
                mTvMessage.setText(getString(R.string.get_pass_sms_message));
                mTvContent.setText(Utils.showPhoneNumber(mData, 2));
            }
        }

        // Focusing and opening the keyboard are posted 300 ms later on the view's queue rather
        // than run during setup; isValidate repeats this pattern for the field it points to.
        mEtCode.postDelayed(new Runnable() {
            @Override
            public void run() {
                mEtCode.requestFocusFromTouch();
                InputMethodManager lManager = (InputMethodManager) mEtCode.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                lManager.showSoftInput(mEtCode, 0);
            }
        }, 300);
    }

    /**
     * Returns a separate listener bound to the given field, so one helper serves all three rows.
     */
    private View.OnClickListener onFocus(final EditText et) {
        View.OnClickListener onFocus = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                et.requestFocus();
                mAct.showKeyBoard(et);
            }
        };
        return onFocus;
    }

    /**
     * Checks run in a fixed order, and only the first failure shows a toast and focuses its field.
     * Example: code "123", password " abcde ": after trimming the password is 5 characters, so the
     * length check fails and the password field gets focus even if the repeat field is empty.
     */
    public boolean isValidate() {
        boolean blIsValidate = false;
        // Inputs are trimmed before every check, so surrounding spaces neither count toward the
        // length nor cause a mismatch.
        mOtp = mEtCode.getText().toString().trim();
        mPass = mEtPass.getText().toString().trim();
        mRepass = mEtRepass.getText().toString().trim();

        if (mOtp.isEmpty()) {
            mEtCode.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mEtCode.requestFocusFromTouch();
                    InputMethodManager lManager = (InputMethodManager) mEtCode.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    lManager.showSoftInput(mEtCode, 0);
                }
            }, 300);
            mAct.showToast(getString(R.string.otp_empty));
        } else if (mPass.isEmpty()) {
            mEtPass.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mEtPass.requestFocusFromTouch();
                    InputMethodManager lManager = (InputMethodManager) mEtPass.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    lManager.showSoftInput(mEtPass, 0);
                }
            }, 300);
            mAct.showToast(getString(R.string.new_password_empty));
        } else if (mPass.length() < 6 || mPass.length() > 35) {
            mEtPass.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mEtPass.requestFocusFromTouch();
                    InputMethodManager lManager = (InputMethodManager) mEtPass.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    lManager.showSoftInput(mEtPass, 0);
                }
            }, 300);
            mAct.showToast(getString(R.string.pass_6_to_16));
        } else if (mRepass.isEmpty()) {
            mEtRepass.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mEtRepass.requestFocusFromTouch();
                    InputMethodManager lManager = (InputMethodManager) mEtRepass.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    lManager.showSoftInput(mEtRepass, 0);
                }
            }, 300);
            mAct.showToast(getString(R.string.renew_password_empty));
        } else if (!mPass.equals(mRepass)) {
            mEtPass.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mEtPass.requestFocusFromTouch();
                    InputMethodManager lManager = (InputMethodManager) mEtPass.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    lManager.showSoftInput(mEtPass, 0);
                }
            }, 300);
            mAct.showToast(getString(R.string.password_not_same));
        } else {
            blIsValidate = true;
        }
        // True only when the final else is reached, meaning all five checks passed.
        return blIsValidate;
    }
}
