/*
 * A password change screen that reads the old, new and repeated new password from three masked
 * fields, checks them locally, and then sends a change request to the server. initViewObject runs
 * init before listener because listener attaches handlers to the views that init looks up. The
 * update button and the editor action on the repeat field both lead to onChange, which goes ahead
 * only when isValidate passes. onChange then waits for a time value from SDKUtils.setOnTime before
 * building the request. changePasswordListener hides the progress dialog and either returns to an
 * account screen or reports the error.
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

import vn.com.mimenix.clipvn.NativeVegaID;
import vn.com.mimenix.clipvn.R;
import vn.com.mimenix.clipvn.api.VegaIDChangePassword;
import vn.com.mimenix.clipvn.base.NativeFragmentBaseCheckNetwork;
import vn.com.mimenix.clipvn.home.SDKHelper;
import vn.com.mimenix.clipvn.home.VegaIDActivityHome;
import vn.com.mimenix.clipvn.object.OnTimeListener;
import vn.com.mimenix.clipvn.util.SDKUtils;
import vn.com.mimenix.projectbase.adapterV1.LoadObjectListenerV1;
import vn.com.mimenix.projectbase.adapterV1.VegaJsonV1;
import vn.com.mimenix.projectbase.ga.GaUtil;
import vn.com.mimenix.projectbase.model.VegaObject;

public class VegaIDFragmentChangePassword extends NativeFragmentBaseCheckNetwork {
    /**
     * These hold the trimmed field values captured by isValidate; the asynchronous onResult
     * callback in onChange reads them later, so they reflect the text at the moment of the last
     * validation.
     */
    private String mOldPassword;
    private String mNewPassword;
    private String mReNewPassword;
    private EditText mEtOldPassword;
    private EditText mEtNewPassword;
    private EditText mEtReNewPassword;
    private ImageView mBtnClearTextNewPass;
    private ImageView mBtnClearTextOldPass;
    private ImageView mBtnClearTextRePass;
    private TextView mBtnUpdate;
    private ScrollView mScrollView;
    private RelativeLayout mROldPass;
    private RelativeLayout mRNewPass;
    private RelativeLayout mRRePass;
    private TextView tvLogo;

    @Override
    protected String setTagAddRequestUtil() {
        return "changepwd";
    }

    @Override
    protected int getLayoutId() {
        return R.layout.native_fragment_change_password;
    }

    @Override
    public int getLogoScreen() {
        return R.drawable.logo_change_password;
    }

    @Override
    protected String titleActionBar() {
        return getString(R.string.change_password);
    }

    @Override
    protected void initViewObject() {
        // Both init and listener use getActivity and mAct, so they are skipped when the fragment
        // is not attached.
        if (isAdded()) {
            init();
            listener();
        }
    }
    @Override
    public void onResume() {
        super.onResume();
        // This rebuilds the same four-view list on every resume, so the activity's focus list
        // points at this screen's views again after the activity clears it.
        ArrayList<View> arrView = new ArrayList<>();
        arrView.add(mRNewPass);
        arrView.add(mROldPass);
        arrView.add(mRRePass);
        arrView.add(mBtnUpdate);
        ((VegaIDActivityHome) getActivity()).clearArrViewIdFocus();
        ((VegaIDActivityHome) getActivity()).setViewIdFocus(arrView);
    }

    private void listener() {
        // This is the same registration that onResume performs, done here as well so the list is
        // in place as soon as the views are wired.
        ArrayList<View> arrView = new ArrayList<>();
        arrView.add(mRNewPass);
        arrView.add(mROldPass);
        arrView.add(mRRePass);
        arrView.add(mBtnUpdate);
        ((VegaIDActivityHome) getActivity()).clearArrViewIdFocus();
        ((VegaIDActivityHome) getActivity()).setViewIdFocus(arrView);
        mBtnUpdate.setOnClickListener(mOnUpdateListener);
        mEtReNewPassword.setOnEditorActionListener(mOnEnterListener);
        mROldPass.setOnClickListener(mOnFocus(mEtOldPassword));
        mRNewPass.setOnClickListener(mOnFocus(mEtNewPassword));
        mRRePass.setOnClickListener(mOnFocus(mEtReNewPassword));
        // Each field gets the default typeface before its PasswordTransformationMethod, so the
        // masked text does not switch to the monospace font Android uses for password input types.
        mEtNewPassword.setTypeface(Typeface.DEFAULT);
        mEtNewPassword.setTransformationMethod(new PasswordTransformationMethod());
        mEtOldPassword.setTypeface(Typeface.DEFAULT);
        mEtOldPassword.setTransformationMethod(new PasswordTransformationMethod());
        mEtReNewPassword.setTypeface(Typeface.DEFAULT);
        mEtReNewPassword.setTransformationMethod(new PasswordTransformationMethod());
        mAct.setStatusPassword(mEtNewPassword,mBtnClearTextNewPass);
        mAct.setStatusPassword(mEtOldPassword,mBtnClearTextOldPass);
        mAct.setStatusPassword(mEtReNewPassword,mBtnClearTextRePass);
        // The 300 ms delay gives the layout time to attach before the old password field takes
        // focus; showSoftInput on a view that is not yet focused may not raise the keyboard.
        mEtOldPassword.postDelayed(new Runnable() {
            @Override
            public void run() {
                mEtOldPassword.requestFocusFromTouch();
                InputMethodManager lManager =
                        (InputMethodManager)mEtOldPassword.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                lManager.showSoftInput(mEtOldPassword, 0);
            }
        }, 300);
    }

    /**
     * Returns a new click listener bound to one field, so tapping the surrounding row focuses that
     * field and opens the keyboard.
     */
    private View.OnClickListener mOnFocus(final EditText et) {
        View.OnClickListener onFocus = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                et.requestFocus();
                mAct.showKeyBoard(et);
            }
        };
        return onFocus;
    }

    private View.OnClickListener mOnUpdateListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The analytics START event is sent before validation, so it is recorded even when
            // isValidate rejects the input.
            GaUtil.getInstant(mAct).sendEvent("UPDATE_PASS", "START", "");
            onChange();
        }
    };

    private TextView.OnEditorActionListener mOnEnterListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // Search, Done, or a hardware Enter key-down all submit the form. The method returns
            // true for every action, so other IME actions such as Next and an Enter key-up are
            // consumed without triggering anything.
            if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE
                    || (event != null && event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode()
                            == KeyEvent.KEYCODE_ENTER)) {
                GaUtil.getInstant(mAct).sendEvent("UPDATE_PASS","START","");
                onChange();
            }
            return true;
        }
    };

    private void onChange() {
        // When validation fails, isValidate has already shown a toast and focused the field, so
        // nothing else happens here.
        if (isValidate()) {
            // The dialog is shown before the asynchronous time lookup and is hidden only in
            // changePasswordListener's onFinish or onRequestError.
            mAct.showProgressDialog(getString(R.string.loading_please), null);
            SDKUtils.setOnTime(mAct, new OnTimeListener() {
                @Override
                public void onResult(String time) {
                    // A new request object is built for each attempt, combining the stored
                    // passwords with the time string delivered by setOnTime.
                    VegaIDChangePassword doChangePass = new VegaIDChangePassword(mAct);
                    doChangePass.setNewPass(mNewPassword);
                    doChangePass.setTime(time);
                    doChangePass.setOldPass(mOldPassword);
                    doChangePass.setListener(changePasswordListener);
                    doChangePass.doChangePassword();
                }
            });
        }
    }

    private LoadObjectListenerV1 changePasswordListener = new LoadObjectListenerV1() {
        @Override
        public void onFinish(boolean isSuccess, VegaObject vegaObject,
                             VegaJsonV1 result) {
            // The dialog is hidden first so that it closes on both the success and the failure
            // branch.
            mAct.hideProgressDialog();
            if (isSuccess) {
                mAct.setLogEventFirebase("12","CHANGE-PASSWORD-SUCCESS","ACCOUNT-INFORMATION");
                SDKUtils.hideSoftKeyboard(mAct);
                GaUtil.getInstant(mAct).sendEvent("UPDATE_PASS","SUCCESS",result.message);
                try {
                    // The response is re-parsed as JSON, and the message is read under the key
                    // named by the response_message resource. If parsing throws, the external
                    // listener call is also skipped, but navigation below still runs because it
                    // sits after the catch.
                    mAct.showToast(new JSONObject(result.toString()).getString(getString(R.string.response_message)));
                    // The external account listener, if one is registered, receives the server
                    // message, the current account, and the CHANGE_PASSWORD type.
                    if(NativeVegaID.getInstance().mShowAccountListener != null){
                        NativeVegaID.getInstance().mShowAccountListener.onChanged( new JSONObject(result.toString()).getString(getString(R.string.response_message)),
                                NativeVegaID.getInstance().mAccount, SDKHelper.VegaIDUpdateAccountType.CHANGE_PASSWORD);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // isForeign chooses which account controller fragment the user returns to after a
                // successful change.
                if (NativeVegaID.getInstance().isForeign) {
                    mAct.backHomeScreenContent(new VegaIDAccountControllerForeignFragment(), null);
                }else {
                    mAct.backHomeScreenContent(new VegaIDFragmentAccountController(), null);
                }
            } else {
                mAct.setLogEventFirebase("11","CHANGE-PASSWORD-ERROR","ACCOUNT-INFORMATION");
                GaUtil.getInstant(mAct).sendEvent("UPDATE_PASS","ERROR",result.message);
                // The -102 and -103 codes, taken from result.error, each show their own string
                // resource instead of the server's message.
                if (result.error == -102) {
                    mAct.showToastError(-102, mAct.getString(R.string.accesstoken_error));
                    mAct.isError = -102;
                } else if (result.error == -103) {
                    mAct.showToastError(-103, mAct.getString(R.string.phienlamviechethan));
                    mAct.isError = -102;
                } else {
                    try {
                        // Here the code is read from the JSON body under the response_code key
                        // rather than from result.error. A value of -53 puts focus back on the old
                        // password field with no toast. Any other value shows the server message
                        // with result.error as the code.
                        if (new JSONObject(result.toString()).getInt(getString(R.string.response_code)) == -53) {
                            mEtOldPassword.requestFocus();
                            mAct.showKeyBoard(mEtOldPassword);
                        } else {
                            mAct.showToastError(result.error, new JSONObject(result.toString()).getString(getString(R.string.response_message)));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        @Override
        public void onRequestError(String message) {
            // This runs when the request itself fails rather than the server rejecting it, so the
            // message passed in is shown with a fixed -404 code.
            mAct.hideProgressDialog();
            mAct.showToastError(-404, message);
            GaUtil.getInstant(mAct).sendEvent("UPDATE_PASS","ERROR",message);
            mAct.setLogEventFirebase("11","CHANGE-PASSWORD-ERROR","ACCOUNT-INFORMATION");
        }
    };

    /**
     * The checks run in a fixed order and the first failure wins: it focuses a field after 300 ms,
     * shows a toast, and leaves the result false. For example, old "abcdef" with new "abc" fails
     * the length check before the same-as-old check is reached.
     */
    private boolean isValidate() {
        boolean isValidate = false;
        // Trimming makes a whitespace-only entry count as empty, and it removes leading and
        // trailing spaces before the length and space checks.
        mOldPassword = mEtOldPassword.getText().toString().trim();
        mNewPassword = mEtNewPassword.getText().toString().trim();
        mReNewPassword = mEtReNewPassword.getText().toString().trim();
        if (mOldPassword.equals("")) {
            mEtOldPassword.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mEtOldPassword.requestFocusFromTouch();
                    InputMethodManager lManager =
                            (InputMethodManager)mEtOldPassword.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    lManager.showSoftInput(mEtOldPassword, 0);
                }
            }, 300);
            mAct.showToast(getString(R.string.old_password_empty));
        } else if (mNewPassword.equals("")) {
            mEtNewPassword.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mEtNewPassword.requestFocusFromTouch();
                    InputMethodManager lManager =
                            (InputMethodManager)mEtNewPassword.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    lManager.showSoftInput(mEtNewPassword, 0);
                }
            }, 300);
            mAct.showToast(getString(R.string.new_password_empty));
        } else if(mNewPassword.length() < 6 || mNewPassword.length() > 50){
            mEtNewPassword.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mEtNewPassword.requestFocusFromTouch();
                    InputMethodManager lManager =
                            (InputMethodManager)mEtNewPassword.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    lManager.showSoftInput(mEtNewPassword, 0);
                }
            }, 300);
            mAct.showToast(getString(R.string.pass_6_to_16));
        } else if(mNewPassword.split(" ").length>1){
            mEtNewPassword.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mEtNewPassword.requestFocusFromTouch();
                    InputMethodManager lManager =
                            (InputMethodManager)mEtNewPassword.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    lManager.showSoftInput(mEtNewPassword, 0);
                }
            }, 300);
            mAct.showToast(getString(R.string.pass_has_space));
        }else if (mNewPassword.equals(mOldPassword)) {
            mEtNewPassword.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mEtNewPassword.requestFocusFromTouch();
                    InputMethodManager lManager =
                            (InputMethodManager)mEtNewPassword.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    lManager.showSoftInput(mEtNewPassword, 0);
                }
            }, 300);
            mAct.showToast(getString(R.string.old_same_new_pass));
        } else if (mReNewPassword.equals("")) {
            mEtReNewPassword.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mEtReNewPassword.requestFocusFromTouch();
                    InputMethodManager lManager =
                            (InputMethodManager)mEtReNewPassword.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    lManager.showSoftInput(mEtReNewPassword, 0);
                }
            }, 300);
            mAct.showToast(getString(R.string.renew_password_empty));
        } else if (!mReNewPassword.equals(mNewPassword)) {
            // On a mismatch, focus goes to the new password field rather than the repeat field.
            mEtNewPassword.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mEtNewPassword.requestFocusFromTouch();
                    InputMethodManager lManager =
                            (InputMethodManager)mEtNewPassword.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    lManager.showSoftInput(mEtNewPassword, 0);
                }
            }, 300);
            mAct.showToast(getString(R.string.password_not_same));
        } else {
            isValidate = true;
        }
        return isValidate;
    }

    private void init() {
        // The screen shows its own back button in the navigation bar and turns off the action
        // bar's up arrow.
        mAct.mBtnBackNavigationBar.setVisibility(View.VISIBLE);
        mAct.getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        mROldPass = (RelativeLayout) mRoot.findViewById(R.id.relative_old_pass);
        mRNewPass = (RelativeLayout) mRoot.findViewById(R.id.relative_new_pass);
        mRRePass = (RelativeLayout) mRoot.findViewById(R.id.relative_re_pass);
        mScrollView = (ScrollView) mRoot.findViewById(R.id.scrollview);
        mEtOldPassword = (EditText) mRoot.findViewById(R.id.et_old_password);
        mEtNewPassword = (EditText) mRoot.findViewById(R.id.et_new_password);
        mEtReNewPassword = (EditText) mRoot.findViewById(R.id.et_re_new_password);
        mBtnUpdate = (TextView) mRoot.findViewById(R.id.btn_update_password);
        mBtnClearTextNewPass = (ImageView)mRoot.findViewById(R.id.clear_text_new_pass);
        mBtnClearTextOldPass = (ImageView)mRoot.findViewById(R.id.clear_text_old_pass);
        mBtnClearTextRePass = (ImageView)mRoot.findViewById(R.id.clear_text_repass_new);
        // FOCUS_BEFORE_DESCENDANTS, together with being focusable in touch mode, lets the scroll
        // view take focus itself ahead of its fields, which the touch listener below depends on.
        mScrollView.setDescendantFocusability(ScrollView.FOCUS_BEFORE_DESCENDANTS);
        mScrollView.setFocusable(true);
        mScrollView.setFocusableInTouchMode(true);
        // Touching the scroll area takes focus away from the input fields
        mScrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                v.requestFocusFromTouch();
                // Returning false leaves the touch unconsumed, so scrolling and taps on child
                // views still work after focus moves.
                return false;
            }
        });
    }

}
