/*
 * Shows the phone number that a registration OTP went to, takes the code the user types, checks
 * its length and sends it for verification, with a button to send the code again. initViewObject
 * reads the phone from the arguments, then init() binds the views and listener() wires the clicks,
 * so that order must hold. Both verification and resend first get a time string from
 * SDKUtils.setOnTime and build their request inside that callback. The mCheckRequestMethod flag is
 * shared between them and decides which tag setTagAddRequestUtil reports. When verification
 * succeeds, the profile is fetched with the normal login type.
 */
package vn.com.mimenix.clipvn.screen;

import android.content.Context;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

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

public class VegaIDConfirmPhoneNumberRegister extends NativeFragmentBaseCheckNetwork {

    private TextView mBtnBackLogin;
    private TextView mTvTitle;
    private TextView mTvMessage;
    private TextView mTvEmail;
    private TextView mTvResendOtp;
    private TextView mBtnCompleteConfirm;
    private TextView tvLogo;
    private ImageView mBtnClearTextOtp;

    private RelativeLayout mROtp;

    private EditText mEtConfirmCode;

    private String mPhone;
    private String mCode;

    /**
     * Set to true by a resend tap and to false when verification starts. It begins as false, so
     * the tag is the verify one until the user taps resend.
     */
    private boolean mCheckRequestMethod = false;

    @Override
    protected String setTagAddRequestUtil() {
        // For example, right after a resend tap this gives "authorize/sendotp", and after the
        // confirm button it gives "authorize/verifyotp".
        return mCheckRequestMethod ? "authorize/sendotp" : "authorize/verifyotp";
    }

    @Override
    public int getLogoScreen() {
        return R.drawable.logo_register;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.confirm_email_register_fragment;
    }

    @Override
    protected void initViewObject() {
        if (isAdded()) {
            // This must run before init(), because init() formats mPhone into mTvEmail and both
            // requests send it as the mail/phone value.
            mPhone = getArguments().getString("send email or phone number");
            init();
            listener();
        }
    }

    /**
     * Makes the whole OTP row a tap target, not just the EditText, by moving focus into the field
     * and raising the keyboard.
     */
    private OnClickListener mOnFocusOtp = new OnClickListener() {

        @Override
        public void onClick(View v) {
            mEtConfirmCode.requestFocus();
            mAct.showKeyBoard(mEtConfirmCode);
        }
    };

    private OnClickListener mOnBackLogin = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // The back target depends on the OTT service: NHAC goes to its own login fragment and
            // every other service goes to the default one.
            if (NativeVegaID.getInstance().mServiceOTT == ServiceOTT.NHAC) {
                mAct.backHomeScreenContent(new VegaIDFragmentLoginNhac(), null);
            } else {
                mAct.backHomeScreenContent(new VegaIDFragmentLogin(), null);
            }
        }
    };

    private OnClickListener mOnResendOtp = new OnClickListener() {
        @Override
        public void onClick(View v) {
            mAct.showProgressDialog(getString(R.string.loading_please), null);

            // The flag is set before the request starts, so the tag already names the send-OTP
            // call while it is in flight.
            mCheckRequestMethod = true;

            SDKUtils.setOnTime(mAct, new OnTimeListener() {
                @Override
                public void onResult(String time) {
                    // The send request is built only once the time string arrives. Only the verify
                    // request is given `listener` in this class.
                    VegaIDSendOTP doSendOtp = new VegaIDSendOTP(mAct);
                    doSendOtp.setMailPhone(mPhone);
                    doSendOtp.setFlag("confirm register phone");
                    doSendOtp.setRemove("0");
                    doSendOtp.setType("2");
                    doSendOtp.setTime(time);
                    doSendOtp.isShowCard(false);
                    doSendOtp.sendOTP();
                }
            });
        }
    };

    private OnEditorActionListener onEnterListener = new OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // Accepts the Search or Done IME actions, or a hardware Enter key-down. For IME
            // actions the event can be null, so it is checked before it is read. Because && binds
            // tighter than ||, the three key checks form one clause.
            if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE ||
                    event != null && event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                if (isValidate()) {
                    // Goes through the confirm button's click so that both paths run the same
                    // code. Note that validation runs a second time inside that handler.
                    mBtnCompleteConfirm.performClick();
                }
            }
            // Returns true even when the input fails, so the IME action is always consumed and its
            // default handling does not run.
            return true;
        }
    };

    /**
     * Receives the result of the verify-OTP request.
     */
    private LoadObjectListenerV1 listener = new LoadObjectListenerV1() {
        @Override
        public void onRequestError(String error) {
            // Errors at the request level carry no server code, so -404 is passed as the code.
            mAct.showToastError(-404, error);
            mAct.hideProgressDialog();
            mAct.setLogEventFirebase("23", "CONFIRM-PHONE-ERROR", "ACCOUNT-INFORMATION");
        }

        @Override
        public void onFinish(boolean isSuccess, VegaObject object, VegaJsonV1 response) {
            mAct.hideProgressDialog();
            if (isSuccess) {
                mAct.setLogEventFirebase("24", "CONFIRM-PHONE-SUCCESS", "ACCOUNT-INFORMATION");
                try {
                    // The message is read from the raw response JSON. If there is no "message"
                    // key, the JSONException is only printed, no toast appears, and the profile
                    // fetch still goes ahead.
                    mAct.showToast(new JSONObject(response.toString()).getString("message"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                SDKUtils.hideSoftKeyboard(mAct);

                // The profile request also needs a new time string, so it is built inside a second
                // setOnTime callback.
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
                mAct.setLogEventFirebase("23", "CONFIRM-PHONE-ERROR", "ACCOUNT-INFORMATION");
                // Codes -102 and -103 both show the access-token error, and both record -102 in
                // mAct.isError.
                if(response.error == -102 || response.error == -103){
                    mAct.showToastError(response.error, mAct.getString(R.string.accesstoken_error));
                    mAct.isError = -102;
                }else {
                    try {
                        mAct.showToastError(response.error, new JSONObject(response.toString()).getString("message"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    };

    private OnClickListener mOnCompleteConfirm = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (isValidate()) onConfirm();
        }
    };

    /**
     * Clears any earlier list before registering this screen's focusable views (the OTP row and
     * the confirm button) with the activity. onResume later replaces the list with the field and
     * the button.
     */
    private void listener() {
        ArrayList<View> arrView = new ArrayList<>();
        arrView.add(mROtp);
        arrView.add(mBtnCompleteConfirm);

        ((VegaIDActivityHome) getActivity()).clearArrViewIdFocus();
        ((VegaIDActivityHome) getActivity()).setViewIdFocus(arrView);

        mBtnCompleteConfirm.setOnClickListener(mOnCompleteConfirm);

        mTvResendOtp.setOnClickListener(mOnResendOtp);

        mBtnBackLogin.setOnClickListener(mOnBackLogin);

        mEtConfirmCode.setOnEditorActionListener(onEnterListener);

        mROtp.setOnClickListener(mOnFocusOtp);
    }

    private void init() {
        mAct.mBtnBackNavigationBar.setVisibility(View.VISIBLE);
        mAct.getSupportActionBar().setDisplayHomeAsUpEnabled(false);

        tvLogo = mRoot.findViewById(R.id.logo_register);
        // Under the ZENID service the logo is hidden.
        if (NativeVegaID.getInstance().mServiceType == SDKHelper.VegaIDServiceType.ZENID) {
            tvLogo.setVisibility(View.GONE);
        }

        mROtp = mRoot.findViewById(R.id.relative_otp);

        mBtnClearTextOtp = (ImageView) mRoot.findViewById(R.id.clear_register_username);

        mBtnBackLogin = (TextView) mRoot.findViewById(R.id.btn_back_login);

        mTvResendOtp = (TextView) mRoot.findViewById(R.id.btn_resendotp);
        mTvResendOtp.setVisibility(View.VISIBLE);

        mTvTitle = (TextView) mRoot.findViewById(R.id.confirm_title);

        mTvMessage = (TextView) mRoot.findViewById(R.id.message);

        mTvEmail = (TextView) mRoot.findViewById(R.id.tv_email);

        mBtnCompleteConfirm = (TextView) mRoot.findViewById(R.id.btn_complete);

        mEtConfirmCode = (EditText) mRoot.findViewById(R.id.et_otp);

        mTvEmail.setText(Utils.showPhoneNumber(mPhone, 3));

        mTvTitle.setText(getString(R.string.confirm_register_by_phone_title));
        mTvMessage.setText(getString(R.string.confirm_register_by_phone_message));

        mAct.setVisibility(mEtConfirmCode, mBtnClearTextOtp);

        final ScrollView mScrollView = (ScrollView) mRoot.findViewById(R.id.scrollview);
        // Together with the touch listener, this lets a tap on the scroll view take focus away
        // from the field. The listener returns false, so the scroll view still handles the touch
        // and scrolls.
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

        // The 300 ms delay gives the view time to attach before the keyboard is shown; the
        // callback reads the field's own context, so a detached fragment does not matter.
        mEtConfirmCode.postDelayed(new Runnable() {

            @Override
            public void run() {
                mEtConfirmCode.requestFocusFromTouch();
                InputMethodManager lManager = (InputMethodManager) mEtConfirmCode.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                lManager.showSoftInput(mEtConfirmCode, 0);
            }
        }, 300);
    }

    /**
     * Sends mCode as it was captured by the most recent isValidate(), so it must only be called
     * after that returns true.
     */
    private void onConfirm() {
        mCheckRequestMethod = false;

        mAct.showProgressDialog(getString(R.string.loading_please), null);

        SDKUtils.setOnTime(mAct, new OnTimeListener() {

            @Override
            public void onResult(String time) {
                VegaIDConfirmOTP confirmOTP = new VegaIDConfirmOTP(mAct);
                confirmOTP.setType("2");
                confirmOTP.setRemove("0");
                confirmOTP.setMailPhone(mPhone);
                confirmOTP.setShowCard(false);
                confirmOTP.setTime(time);
                confirmOTP.setCode(mCode);
                confirmOTP.setListener(listener);
                confirmOTP.setVerifyType("1");
                confirmOTP.ConfirmOTP();
            }
        });
    }

    /**
     * Trims the input, stores it in mCode, and returns true only when its length is between 4 and
     * 10 inclusive. For example, " 12345 " becomes "12345" (length 5, valid), "123" shows the
     * length toast, and "" shows the empty toast. In both failure cases the field gets focus again
     * and the keyboard reopens after 300 ms.
     */
    public boolean isValidate() {
        boolean isValidate = false;

        mCode = mEtConfirmCode.getText().toString().trim();

        if (mCode.isEmpty()) {
            mEtConfirmCode.postDelayed(new Runnable() {

                @Override
                public void run() {
                    mEtConfirmCode.requestFocusFromTouch();
                    InputMethodManager lManager = (InputMethodManager) mEtConfirmCode.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    lManager.showSoftInput(mEtConfirmCode, 0);
                }
            }, 300);
            mAct.showToast(getString(R.string.code_empty));
        } else if (mCode.length() < 4 || mCode.length() > 10) {
            mEtConfirmCode.postDelayed(new Runnable() {

                @Override
                public void run() {
                    mEtConfirmCode.requestFocusFromTouch();
                    InputMethodManager lManager = (InputMethodManager) mEtConfirmCode.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    lManager.showSoftInput(mEtConfirmCode, 0);
                }
            }, 300);
            mAct.showToast(getString(R.string.otp_length_4_10));
        } else {
            isValidate = true;
        }
        return isValidate;
    }

    @Override
    public void onResume() {
        super.onResume();
        // On every resume the activity's focus list is replaced with the EditText and the confirm
        // button.
        ArrayList<View> arrView = new ArrayList<>();
        arrView.add(mEtConfirmCode);
        arrView.add(mBtnCompleteConfirm);

        ((VegaIDActivityHome) getActivity()).clearArrViewIdFocus();
        ((VegaIDActivityHome) getActivity()).setViewIdFocus(arrView);

        mEtConfirmCode.requestFocus();
    }

    @Override
    protected String titleActionBar() {
        return getString(R.string.register_notice1);
    }
}
