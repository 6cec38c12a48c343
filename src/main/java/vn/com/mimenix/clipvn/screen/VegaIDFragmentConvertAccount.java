/*
 * Collects a username, a password and its repeat, checks them, and then asks the server to convert
 * the current account to one with those credentials. Setup in init wires the three input rows, the
 * clear icons, the scroll view's focus handling and the Convert button; pressing Done on the
 * repeat field clicks that button. The click runs isValidate, which stores the trimmed inputs in
 * mUser, mPass and mRePass and, on the first rule that fails, shows a toast and moves focus back
 * to that field. Only when every rule passes does it fetch a time value through SDKUtils.setOnTime
 * and then hand the stored username, password and time to VegaIDConvertAccount.
 */
package vn.com.mimenix.clipvn.screen;

import android.content.Context;
import android.graphics.Typeface;
import android.text.method.PasswordTransformationMethod;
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

import vn.com.mimenix.clipvn.R;
import vn.com.mimenix.clipvn.api.VegaIDConvertAccount;
import vn.com.mimenix.clipvn.base.NativeFragmentBaseCheckNetwork;
import vn.com.mimenix.clipvn.home.VegaIDActivityHome;
import vn.com.mimenix.clipvn.object.OnTimeListener;
import vn.com.mimenix.clipvn.util.SDKUtils;

public class VegaIDFragmentConvertAccount extends NativeFragmentBaseCheckNetwork {

    private ScrollView mScrollView;
    private TextView mBtnConvert;
    private EditText mEtPassword, mEtRePassword, mEtUsername;
    private RelativeLayout mRPass, mRRepass, mRUser;
    /**
     * Trimmed copies of the inputs, written by isValidate; the Convert click reads mUser and mPass
     * later, inside the time callback, so validation must run before it.
     */
    private String mPass, mRePass, mUser;
    private ImageView mBtnClearTextUsername, mBtnClearTextPass, mBtnClearTextRePass;

    // Enter (Done) KeyEvent to start the conversion
    private OnEditorActionListener onEnterListener = new OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // Accepts either the soft keyboard's Done action or a hardware Enter key-down; the
            // event is null for IME actions, hence the null check. Returning true consumes every
            // editor action on this field, including ones that do not trigger the click.
            if (actionId == EditorInfo.IME_ACTION_DONE ||
                    (event != null && event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_ENTER))
                mBtnConvert.performClick();
            return true;
        }
    };

    // Listen event click btn Convert
    private OnClickListener mOnConvertListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (isValidate()) {
                // The request is built only inside onResult, so the conversion starts after the
                // time value arrives and nothing is sent if that callback never runs.
                SDKUtils.setOnTime(mAct, new OnTimeListener() {
                    @Override
                    public void onResult(String time) {
                        VegaIDConvertAccount doConvert = new VegaIDConvertAccount(mAct);
                        doConvert.setUsername(mUser);
                        doConvert.setTime(time);
                        doConvert.setPassword(mPass);
                        doConvert.doConvertAccount();
                    }
                });
            }
        }
    };
    /**
     * Tapping anywhere on a row moves focus into that row's field and opens the keyboard for it;
     * the three listeners differ only in the field they target.
     */
    private OnClickListener mOnFocusUsername = new OnClickListener() {
        @Override
        public void onClick(View v) {
            mEtUsername.requestFocus();
            mAct.showKeyBoard(mEtUsername);
        }
    };
    private OnClickListener mOnFocusPassword = new OnClickListener() {
        @Override
        public void onClick(View v) {
            mEtPassword.requestFocus();
            mAct.showKeyBoard(mEtPassword);
        }
    };
    private OnClickListener mOnFocusRepassword = new OnClickListener() {
        @Override
        public void onClick(View v) {
            mEtRePassword.requestFocus();
            mAct.showKeyBoard(mEtRePassword);
        }
    };

    @Override
    protected String titleActionBar() {
        return null;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.native_convert_account_fragment;
    }

    @Override
    protected void initViewObject() {
        // Skips setup when the fragment is not attached, since init reads mAct and getActivity().
        if (isAdded()) {
            init();
        }
    }

    private void init() {
        mAct.mBtnBackNavigationBar.setVisibility(View.VISIBLE);
        mAct.getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        mEtPassword = (EditText) mRoot.findViewById(R.id.et_password);
        mEtUsername = (EditText) mRoot.findViewById(R.id.et_username);
        mEtRePassword = (EditText) mRoot.findViewById(R.id.et_re_password);
        mRUser = (RelativeLayout) mRoot.findViewById(R.id.relative_username);
        mRPass = (RelativeLayout) mRoot.findViewById(R.id.relative_password);
        mRRepass = (RelativeLayout) mRoot.findViewById(R.id.relative_repassword);
        mScrollView = (ScrollView) mRoot.findViewById(R.id.scrollview);
        mBtnConvert = (TextView) mRoot.findViewById(R.id.btn_convert);
        mBtnClearTextUsername = (ImageView) mRoot.findViewById(R.id.clear_register_username);
        mBtnClearTextPass = (ImageView) mRoot.findViewById(R.id.clear_register_pass);
        mBtnClearTextRePass = (ImageView) mRoot.findViewById(R.id.clear_register_repass);

        mEtPassword.setTypeface(Typeface.DEFAULT);
        mEtPassword.setTransformationMethod(new PasswordTransformationMethod());
        mEtRePassword.setTypeface(Typeface.DEFAULT);
        mEtRePassword.setTransformationMethod(new PasswordTransformationMethod());
        // The activity's focus-view list is cleared and then refilled with the three rows and the
        // Convert button, in that order, so views from an earlier screen do not stay in it.
        ArrayList<View> arrId = new ArrayList<>();
        arrId.add(mRUser);
        arrId.add(mRPass);
        arrId.add(mRRepass);
        arrId.add(mBtnConvert);
        ((VegaIDActivityHome) getActivity()).clearArrViewIdFocus();
        ((VegaIDActivityHome) getActivity()).setViewIdFocus(arrId);
        mAct.setVisibility(mEtUsername, mBtnClearTextUsername);
        mAct.setStatusPassword(mEtPassword, mBtnClearTextPass);
        mAct.setStatusPassword(mEtRePassword, mBtnClearTextRePass);
        mRUser.setOnClickListener(mOnFocusUsername);
        mRPass.setOnClickListener(mOnFocusPassword);
        mRRepass.setOnClickListener(mOnFocusRepassword);
        // With the scroll view taking focus before its children and pulling focus to itself on any
        // touch, touching empty space moves focus off the fields; returning false leaves the touch
        // unconsumed so scrolling still works.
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
        // Posted to the row's message queue, so the username field gets focus and the keyboard
        // once the queued layout work has run rather than during init.
        mRUser.post(new Runnable() {
            @Override
            public void run() {
                mEtUsername.requestFocusFromTouch();
                InputMethodManager lManager = (InputMethodManager) getActivity()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                lManager.showSoftInput(mEtUsername, 0);

            }
        });
        mBtnConvert.setOnClickListener(mOnConvertListener);
        // Only the repeat-password field carries the Enter listener, so Done on the earlier fields
        // does not submit.
        mEtRePassword.setOnEditorActionListener(onEnterListener);
    }

    /**
     * Checks run in a fixed order and stop at the first failure: username empty, containing a
     * space, length outside 6 to 35; password empty, length outside 6 to 35, containing a space,
     * equal to the username; repeat empty, repeat different from password. Each failure shows one
     * toast and schedules focus plus keyboard on the field at fault; only a full pass returns
     * true.
     */
    private boolean isValidate() {
        // Inputs are trimmed, so leading and trailing spaces are dropped before checking, and the
        // trimmed password is the one that gets sent.
        mUser = mEtUsername.getText().toString().trim();
        mPass = mEtPassword.getText().toString().trim();
        mRePass = mEtRePassword.getText().toString().trim();

        if (mUser.isEmpty()) {
            mAct.showToast(getString(R.string.username_empty));

            mRUser.postDelayed(new Runnable() {

                @Override
                public void run() {
                    mEtUsername.requestFocusFromTouch();
                    InputMethodManager lManager = (InputMethodManager) mEtUsername.getContext()
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    lManager.showSoftInput(mEtUsername, 0);
                }
            }, 300);
        } else if (mUser.split(" ").length > 1) {
            // Reached when a space remains inside the trimmed name: "ab cd" splits into two parts,
            // while "abcd" gives one and passes.
            mAct.showToast(getString(R.string.username_has_space));
            mRUser.postDelayed(new Runnable() {

                @Override
                public void run() {
                    mEtUsername.requestFocusFromTouch();
                    InputMethodManager lManager = (InputMethodManager) mEtUsername.getContext()
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    lManager.showSoftInput(mEtUsername, 0);
                }
            }, 300);
        } else if (mUser.length() < 6 || mUser.length() > 35) {
            // Length is counted after trimming, with 6 and 35 both accepted; a 5-character name
            // fails here, a 6-character one goes on to the password checks. The toast shows at
            // once, the refocus 300 ms later.
            mRUser.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mEtUsername.requestFocusFromTouch();
                    InputMethodManager lManager = (InputMethodManager) mEtUsername.getContext()
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    lManager.showSoftInput(mEtUsername, 0);
                }
            }, 300);
            mAct.showToast(getString(R.string.username_6_to_16));
        } else if (mPass.isEmpty()) {
            mAct.showToast(getString(R.string.pass_empty));
            // Some branches post the refocus at once and others after 300 ms; either way it runs
            // after isValidate has returned.
            mRPass.post(new Runnable() {

                @Override
                public void run() {
                    mEtPassword.requestFocusFromTouch();
                    InputMethodManager lManager = (InputMethodManager) getActivity()
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    lManager.showSoftInput(mEtPassword, 0);
                }
            });

        } else if (mPass.length() < 6 || mPass.length() > 35) {
            mRPass.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mEtPassword.requestFocusFromTouch();
                    InputMethodManager lManager = (InputMethodManager) mEtPassword.getContext()
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    lManager.showSoftInput(mEtPassword, 0);
                }
            }, 300);
            mAct.showToast(getString(R.string.pass_6_to_16));
        } else if (mPass.split(" ").length > 1) {
            mRPass.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mEtPassword.requestFocusFromTouch();
                    InputMethodManager lManager = (InputMethodManager) mEtPassword.getContext()
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    lManager.showSoftInput(mEtPassword, 0);
                }
            }, 300);
            mAct.showToast(getString(R.string.pass_has_space));
        } else if (mUser.equals(mPass)) {
            // Exact, case-sensitive comparison of the trimmed values, so "Abcdef" as name and
            // "abcdef" as password pass this check.
            mAct.showToast(getString(R.string.username_same_pass));
            mRPass.post(new Runnable() {

                @Override
                public void run() {
                    mEtPassword.requestFocusFromTouch();
                    InputMethodManager lManager = (InputMethodManager) getActivity()
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    lManager.showSoftInput(mEtPassword, 0);
                }
            });

        } else if (mRePass.isEmpty()) {
            mAct.showToast(getString(R.string.renew_password_empty));

            mRRepass.postDelayed(new Runnable() {

                @Override
                public void run() {
                    mEtRePassword.requestFocusFromTouch();
                    InputMethodManager lManager = (InputMethodManager) mEtRePassword.getContext()
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    lManager.showSoftInput(mEtRePassword, 0);
                }
            }, 300);

        } else if (!mPass.equals(mRePass)) {
            // Reached only after every earlier check passed, so the repeat is compared against a
            // password that is already valid.
            mAct.showToast(getString(R.string.password_not_same));
            mRRepass.postDelayed(new Runnable() {

                @Override
                public void run() {
                    mEtRePassword.requestFocusFromTouch();
                    InputMethodManager lManager = (InputMethodManager) mEtRePassword.getContext()
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    lManager.showSoftInput(mEtRePassword, 0);
                }
            }, 300);

        } else {
            // Only this branch returns true; each failure branch falls through to the return false
            // below.
            return true;
        }
        return false;
    }
}
