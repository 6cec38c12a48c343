/*
 * Collects an account name, sends a forgot-password request for it and, on success, opens the
 * phone-based password screen with the response data. initViewObject calls init to bind the views
 * and delay-open the keyboard, then listener to register the focusable views and attach the
 * handlers. A Continue click or an Enter/Done key validates the trimmed name, gets a time value
 * from SDKUtils.setOnTime, and only then builds the request. mOnGetPasswordListener hides the
 * progress dialog and routes the result by success flag and error code.
 */
package vn.com.mimenix.clipvn.screen.nhac;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import vn.com.mimenix.clipvn.R;
import vn.com.mimenix.clipvn.api.VegaIDForgotPasswordNewFlow;
import vn.com.mimenix.clipvn.base.NativeFragmentBaseCheckNetwork;
import vn.com.mimenix.clipvn.home.VegaIDActivityHome;
import vn.com.mimenix.clipvn.object.OnTimeListener;
import vn.com.mimenix.clipvn.screen.VegaIDFragmentGetPasswordByPhone;
import vn.com.mimenix.clipvn.util.SDKUtils;
import vn.com.mimenix.projectbase.adapterV1.LoadObjectListenerV1;
import vn.com.mimenix.projectbase.adapterV1.VegaJsonV1;
import vn.com.mimenix.projectbase.model.VegaObject;

public class VegaIDFragmentForgotPasswordNhac extends NativeFragmentBaseCheckNetwork {

    private EditText mEtUsername;
    private TextView mBtnContinue;
    /**
     * Holds the trimmed name from the most recent Continue click; the success callback reads it
     * later to pass it on.
     */
    private String mUserName;
    private RelativeLayout mRUsername;
    private ImageView mBtnClearTextEmail;



    @Override
    protected int getLayoutId() {
        return R.layout.native_fragment_forgot_password_nhac;
    }

    @Override
    protected String titleActionBar() {
        return getString(R.string.forgot_password_title);
    }

    @Override
    protected void initViewObject() {
        mAct.mBtnBackNavigationBar.setVisibility(View.VISIBLE);
        mAct.getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        // init must run before listener, because listener uses the views that init binds without
        // checking for null.
        init();
        listener();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebuilds the focus list on every resume, username container first and then Continue,
        // skipping any view that is not bound yet.
        ArrayList<View> arrView = new ArrayList<>();
        if (mRUsername != null) {
            arrView.add(mRUsername);
        }
        if (mBtnContinue != null) {
            arrView.add(mBtnContinue);
        }

        ((VegaIDActivityHome) getActivity()).clearArrViewIdFocus();
        ((VegaIDActivityHome) getActivity()).setViewIdFocus(arrView);
        if (mEtUsername != null) {
            mEtUsername.requestFocus();
        }
    }

    private void listener() {
        // Same focus list as onResume, but it adds the views unchecked, since init has just bound
        // them.
        ArrayList<View> arrView = new ArrayList<>();
        arrView.add(mRUsername);
        arrView.add(mBtnContinue);
        ((VegaIDActivityHome) getActivity()).clearArrViewIdFocus();
        ((VegaIDActivityHome) getActivity()).setViewIdFocus(arrView);

        mBtnContinue.setOnClickListener(mOnContinue);
        mAct.setVisibility(mEtUsername, mBtnClearTextEmail);
        mEtUsername.setOnEditorActionListener(mOnEnterListener);

        mRUsername.setOnClickListener(onFocus);

    }

    //event enter
    private TextView.OnEditorActionListener mOnEnterListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // && binds tighter than ||, so a hardware Enter counts only with a non-null
            // ACTION_DOWN event, while IME search or done counts even when event is null.
            if (actionId == EditorInfo.IME_ACTION_SEARCH
                    || actionId == EditorInfo.IME_ACTION_DONE
                    || event != null
                    && event.getAction() == KeyEvent.ACTION_DOWN
                    && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                // Going through performClick runs the same validation and request path as tapping
                // Continue.
                mBtnContinue.performClick();

            }
            // Returns true for every action, so the field consumes actions even when they do not
            // trigger Continue.
            return true;
        }
    };

    private void init() {
        mRUsername = (RelativeLayout) mRoot.findViewById(R.id.relative_username);
        mEtUsername = (EditText) mRoot.findViewById(R.id.et_username);
        mBtnContinue = (TextView) mRoot.findViewById(R.id.btn_forgot_continue);
        mBtnClearTextEmail = (ImageView) mRoot.findViewById(R.id.clear_text_email);
        // Focus and the soft keyboard are requested after 300 ms so the view is attached and laid
        // out first; the Runnable reads the field's own context, not the fragment's activity.
        mEtUsername.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Runs 300 ms after init; requestFocusFromTouch takes focus even when the device
                // is not in touch mode, so the keyboard can attach.
                mEtUsername.requestFocusFromTouch();
                InputMethodManager lManager = (InputMethodManager) mEtUsername.getContext()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                lManager.showSoftInput(mEtUsername, 0);
            }
        }, 300);

    }

    private LoadObjectListenerV1 mOnGetPasswordListener = new LoadObjectListenerV1() {
        @Override
        public void onRequestError(String errorMsg) {
            // Both callbacks hide the progress dialog first, so the dialog opened in mOnContinue
            // closes on every outcome.
            mAct.hideProgressDialog();
            mAct.showToastError(-404, errorMsg);
            mAct.setLogEventFirebase("32","FORGOT-PASSWORD-ERROR","ACCOUNT-INFORMATION");
        }

        @Override
        public void onFinish(boolean done, VegaObject object, VegaJsonV1 json) {
            mAct.hideProgressDialog();
            if (done) {
                mAct.setLogEventFirebase("33","FORGOT-PASSWORD-SUCCESS","ACCOUNT-INFORMATION");
                SDKUtils.hideSoftKeyboard(mAct);
                // process after do forgot password
                Bundle bundle = new Bundle();
                // The keys are literal strings with spaces, and the receiving screen must read
                // these exact keys.
                bundle.putString("data after finish request forgot pass", json.data);
                bundle.putString("username momo", mUserName);
                mAct.showDetailScreen(new VegaIDFragmentGetPasswordByPhone(),bundle);

            } else {
                mAct.setLogEventFirebase("32","FORGOT-PASSWORD-ERROR","ACCOUNT-INFORMATION");
                // The known token codes -102 and -103 show fixed localized messages; any other
                // code falls through to the server message.
                if(json.error == -102){
                    mAct.showToastError(-102, mAct.getString(R.string.accesstoken_error));
                    mAct.isError = -102;
                }else if (json.error == -103){
                    mAct.showToastError(-103, mAct.getString(R.string.phienlamviechethan));
                    mAct.isError = -102;
                }else{
                    // errorCode for other
                    JSONObject jData = null;
                    try {
                        // Other codes re-parse the response text as JSON and show its "message"
                        // field; if parsing fails or the key is missing, the exception is only
                        // printed, and the user sees the dialog close with no toast.
                        jData = new JSONObject(json.toString());
                        String message = jData.getString("message");
                        mAct.showToastError(json.error, message);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            }
        }
    };

    private View.OnClickListener onFocus = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Tapping the container anywhere moves focus to the field and opens the keyboard.
            mEtUsername.requestFocus();
            mAct.showKeyBoard(mEtUsername);
        }
    };

    private View.OnClickListener mOnContinue = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mUserName = mEtUsername.getText().toString().trim();
            // Input of only spaces trims to "" and is treated as empty: a toast is shown and focus
            // returns after 300 ms.
            if (mUserName.isEmpty()) {
                mRUsername.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mEtUsername.requestFocusFromTouch();
                        InputMethodManager lManager = (InputMethodManager) mEtUsername.getContext()
                                .getSystemService(Context.INPUT_METHOD_SERVICE);
                        lManager.showSoftInput(mEtUsername, 0);
                    }
                }, 300);
                mAct.showToast(getString(R.string.username_empty));
            } else {
                mAct.showProgressDialog(getString(R.string.loading_please), null);
                mCheckRequestCurrent = "forgotpwd";
                // The request is built only inside this callback, so it carries the time value
                // SDKUtils supplies; mUserName is read here, after that value arrives.
                SDKUtils.setOnTime(mAct, new OnTimeListener() {
                    @Override
                    public void onResult(final String time) {
                        VegaIDForgotPasswordNewFlow doGetPass = new VegaIDForgotPasswordNewFlow(mAct);
                        doGetPass.setAccountName(mUserName);
                        doGetPass.setTime(time);
                        // Routing results to mOnGetPasswordListener ties the request to the
                        // progress dialog shown above.
                        doGetPass.setLoadObject(mOnGetPasswordListener);
                        doGetPass.setAddRequestTag(VegaIDFragmentForgotPasswordNhac.this);
                        doGetPass.doGetPass();
                    }
                });
            }
        }
    };

}
