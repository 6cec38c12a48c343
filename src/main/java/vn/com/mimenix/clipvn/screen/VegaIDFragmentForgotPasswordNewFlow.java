/*
 * Collects an account name on a forgot-password screen and submits it as a password recovery
 * request. Tapping continue, or the keyboard's search, done or enter action, trims the input. An
 * empty value refocuses the field and shows a toast; otherwise a progress dialog opens and a time
 * value is fetched before the request is sent. The result listener closes the dialog, logs an
 * analytics event, and either opens the next screen with the response data and user name or shows
 * an error toast. initViewObject must run init before listener, because listener wires the views
 * that init looks up.
 */
package vn.com.mimenix.clipvn.screen;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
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

import vn.com.mimenix.clipvn.R;
import vn.com.mimenix.clipvn.api.VegaIDForgotPasswordNewFlow;
import vn.com.mimenix.clipvn.base.NativeFragmentBaseCheckNetwork;
import vn.com.mimenix.clipvn.home.VegaIDActivityHome;
import vn.com.mimenix.clipvn.object.OnTimeListener;
import vn.com.mimenix.clipvn.util.SDKUtils;
import vn.com.mimenix.projectbase.adapterV1.LoadObjectListenerV1;
import vn.com.mimenix.projectbase.adapterV1.VegaJsonV1;
import vn.com.mimenix.projectbase.model.VegaObject;

public class VegaIDFragmentForgotPasswordNewFlow extends NativeFragmentBaseCheckNetwork {
    private ImageView mBtnClearTextEmail;

    /**
     * Holds the trimmed text from the latest continue click, and the success handler reuses it to
     * pass the name on.
     */
    private String mUserName;
    private EditText mEtUsername;
    private RelativeLayout mRUsername;
    private TextView mBtnContinue;
    private OnEditorActionListener mOnEnterListener = new OnEditorActionListener() {

        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // Search and done arrive as IME action ids, while enter keys are matched by key code.
            // Only key-down counts, so a single press does not fire continue on both down and up.
            if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE || (event != null && event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                mBtnContinue.performClick();
            }
            // Returns true even for actions not matched above, so every editor action is consumed.
            return true;
        }
    };

    /**
     * Both callbacks close the progress dialog opened in mOnContinue, so it is dismissed whether
     * the request fails or finishes.
     */
    private LoadObjectListenerV1 mOnGetPasswordListener = new LoadObjectListenerV1() {
        @Override
        public void onRequestError(String errorMsg) {
            mAct.hideProgressDialog();
            mAct.showToastError(-404, errorMsg);
            mAct.setLogEventFirebase("32", "FORGOT-PASSWORD-ERROR", "ACCOUNT-INFORMATION");
        }

        @Override
        public void onFinish(boolean isSuccess, VegaObject object, VegaJsonV1 data) {
            mAct.hideProgressDialog();
            if (isSuccess) {
                mAct.setLogEventFirebase("33", "FORGOT-PASSWORD-SUCCESS", "ACCOUNT-INFORMATION");
                SDKUtils.hideSoftKeyboard(mAct);
                Bundle bundle = new Bundle();
                // The raw response payload and the submitted user name go to the next screen in
                // the bundle under these exact keys.
                bundle.putString("data after finish request forgot pass", data.data);
                bundle.putString("username momo", (mUserName));
                mAct.showDetailScreen(new VegaIDFragmentGetPasswordByPhone(), bundle);
            } else {
                mAct.setLogEventFirebase("32", "FORGOT-PASSWORD-ERROR", "ACCOUNT-INFORMATION");
                // Codes -102 and -103 get fixed localized messages and set mAct.isError. Any other
                // code shows the message the response carries.
                if (data.error == -102) {
                    mAct.showToastError(-102, mAct.getString(R.string.accesstoken_error));
                    mAct.isError = -102;
                } else if (data.error == -103) {
                    mAct.showToastError(-103, mAct.getString(R.string.phienlamviechethan));
                    mAct.isError = -102;
                } else {
                    try {
                        // The response is parsed again as JSON to read its message field. If that
                        // field is absent or the text is not JSON, the exception is only printed
                        // and no toast appears.
                        mAct.showToastError(data.error, new JSONObject(data.toString()).getString("message"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    };

    private OnClickListener onFocus = new OnClickListener() {

        @Override
        public void onClick(View v) {
            mEtUsername.requestFocus();
            mAct.showKeyBoard(mEtUsername);
        }
    };

    private OnClickListener mOnContinue = new OnClickListener() {
        @Override
        public void onClick(View v) {
            mUserName = mEtUsername.getText().toString().trim();
            // Whitespace-only input counts as empty because of the trim above.
            if (mUserName.isEmpty()) {
                // Focus and the keyboard are requested after 300 ms through a posted runnable,
                // while the toast shows at once.
                mRUsername.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        mEtUsername.requestFocusFromTouch();
                        // The field's own context is read when the runnable fires, so it does not
                        // depend on the fragment still being attached.
                        InputMethodManager lManager = (InputMethodManager) mEtUsername.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                        lManager.showSoftInput(mEtUsername, 0);

                    }
                }, 300);
                mAct.showToast(getString(R.string.username_empty));

            } else {
                // Either callback of mOnGetPasswordListener closes the dialog opened here.
                mAct.showProgressDialog(getString(R.string.loading_please), null);
                mCheckRequestCurrent = "forgotpwd";
                // The request is built only inside this callback, once setOnTime hands back a time
                // string, which is sent along with the account name.
                SDKUtils.setOnTime(mAct, new OnTimeListener() {

                    @Override
                    public void onResult(String time) {
                        VegaIDForgotPasswordNewFlow doGetPass = new VegaIDForgotPasswordNewFlow(mAct);
                        doGetPass.setAccountName(mUserName);
                        doGetPass.setTime(time);
                        doGetPass.setLoadObject(mOnGetPasswordListener);
                        doGetPass.setAddRequestTag(VegaIDFragmentForgotPasswordNewFlow.this);
                        doGetPass.doGetPass();
                    }
                });
            }


        }
    };


    @Override
    protected void initViewObject() {
        // Views are looked up and wired only while the fragment is attached. Otherwise the fields
        // stay null, which onResume guards against.
        if (isAdded()) {
            mAct.mBtnBackNavigationBar.setVisibility(View.VISIBLE);
            mAct.getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            init();
            listener();

        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebuilds the activity's focus list from whichever of the two views exist, then gives the
        // text field focus.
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
        ArrayList<View> arrView = new ArrayList<>();
        // No null checks are needed here because init has just assigned these views. The same
        // two-view focus list is built again in onResume.
        arrView.add(mRUsername);
        arrView.add(mBtnContinue);
        ((VegaIDActivityHome) getActivity()).clearArrViewIdFocus();
        ((VegaIDActivityHome) getActivity()).setViewIdFocus(arrView);

        mBtnContinue.setOnClickListener(mOnContinue);

        mAct.setVisibility(mEtUsername, mBtnClearTextEmail);

        // Routes keyboard actions through mOnEnterListener, which triggers the same click path as
        // the continue button.
        mEtUsername.setOnEditorActionListener(mOnEnterListener);
        mRUsername.setOnClickListener(onFocus);

    }

    private void init() {
        mRUsername = mRoot.findViewById(R.id.relative_username);
        mEtUsername = mRoot.findViewById(R.id.et_username);
        mBtnContinue = mRoot.findViewById(R.id.btn_forgot_continue);
        mBtnClearTextEmail = mRoot.findViewById(R.id.clear_text_email);

        final ScrollView mScrollView = mRoot.findViewById(R.id.scrollview);
        // FOCUS_BEFORE_DESCENDANTS, together with focusability, lets the scroll view itself take
        // focus. The touch listener below then moves focus to it on any touch, pulling focus off
        // the text field.
        mScrollView.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
        mScrollView.setFocusable(true);
        mScrollView.setFocusableInTouchMode(true);

        mScrollView.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                v.requestFocusFromTouch();
                // Returning false leaves the touch unconsumed, so normal scrolling still happens.
                return false;
            }
        });

        // Repeats the 300 ms delayed focus and keyboard request used on the empty-input path, this
        // time when the screen is first set up.
        mEtUsername.postDelayed(new Runnable() {

            @Override
            public void run() {
                mEtUsername.requestFocusFromTouch();
                InputMethodManager lManager = (InputMethodManager) mEtUsername.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                lManager.showSoftInput(mEtUsername, 0);

            }
        }, 300);
    }

    @Override
    protected int getLayoutId() {
        // The layout must contain every id looked up in init, or findViewById returns null and the
        // wiring in listener fails.
        return R.layout.native_fragment_input_mail_forgot_pass;
    }

    @Override
    protected String titleActionBar() {
        return getString(R.string.forgot_password_title_upcase);
    }


}
