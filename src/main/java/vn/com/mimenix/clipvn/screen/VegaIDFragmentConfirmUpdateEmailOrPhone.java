/*
 * Runs the second step of changing an account's email or phone. The user enters the code sent to
 * the new address. They also enter a code for the current address when that one is already
 * verified, and the identity card number when the account has one; the screen then submits these
 * values. initViewObject reads the fragment arguments, then calls init to bind views and choose
 * labels, hints and visible rows, and listener to wire the buttons and keyboard actions. The
 * Complete button and the keyboard enter action both go through onConfirm. onConfirm runs
 * isValidate, which copies the trimmed field text into mOtp, mCmt and mOldOtp, and only then gets
 * a time value from SDKUtils.setOnTime and builds the email or phone confirm request. Account
 * state is read throughout from the NativeVegaID singleton's mAccount.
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
import vn.com.mimenix.clipvn.home.VegaIDActivityHome;
import vn.com.mimenix.clipvn.object.OnTimeListener;
import vn.com.mimenix.clipvn.util.SDKUtils;
import vn.com.mimenix.clipvn.util.Utils;
import vn.com.mimenix.clipvn.util.VegaUtil;

/**
 * Needs its host activity to be a VegaIDActivityHome, because onResume and listener cast
 * getActivity() to that type.
 */
public class VegaIDFragmentConfirmUpdateEmailOrPhone extends NativeFragmentBaseCheckNetwork {
    private RelativeLayout mRNewOtp;
    private TextView mTvMailPhone;
    private TextView mTvTitle;
    private TextView mTvTitle1;
    private TextView mBtnComplete;
    private EditText mEtCMT;
    private EditText mEtOtp;
    private TextView mBtnResendOtp;
    private ImageView mBtnClearTextCMT;
    private ImageView mBtnClearTextOtp;

    private ImageView mBtnClearOldOtp;
    private ImageView mImgOtpLogo;
    private EditText mEtOldOtp;
    private TextView tvLogo;
    private RelativeLayout mROldOtp;
    private RelativeLayout mShowIdentityCard;

    private String mMessage;
    /**
     * True selects the email flow and false the phone flow. It drives getLogoScreen, the labels in
     * init and the branch taken by the resend listener, while onConfirm and isValidate choose
     * their branch by testing mEmailOrPhone with VegaUtil.isEmail.
     */
    private boolean mMailOrPhoneStatus;
    /**
     * Holds the new email or phone taken from the arguments, and is sent as the new value in both
     * the resend and the confirm requests.
     */
    private String mEmailOrPhone;
    /**
     * mOtp, mCmt and mOldOtp are filled by isValidate and read later inside onConfirm's
     * asynchronous callbacks, so validation must run before any request is built.
     */
    private String mOtp;
    private String mCmt;
    private String mOldOtp;

    /**
     * Returns true for every editor action, so the event is consumed even when it does not trigger
     * a confirm.
     */
    private TextView.OnEditorActionListener mOnEnterListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // A hardware Enter key arrives as a KeyEvent, while IME actions can arrive with a null
            // event, hence the null check before the event is read.
            if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE || (event != null && event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                onConfirm();
            }
            return true;
        }
    };

    private View.OnClickListener mOnResendOtpListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mMailOrPhoneStatus)
            {
                // setOnTime hands a time string to onResult, and the request is built there,
                // marked as a resend and carrying a flag string for the email case.
                SDKUtils.setOnTime(mAct, new OnTimeListener() {
                    @Override
                    public void onResult(String time) {
                        VegaIDChangeEmail doChangeEmail = new VegaIDChangeEmail(mAct);
                        doChangeEmail.setCard(NativeVegaID.getInstance().mAccount.mIdentity_Card);
                        doChangeEmail.setResendStatus(true);
                        doChangeEmail.setTime(time);
                        doChangeEmail.setNewMail(mEmailOrPhone);
                        doChangeEmail.setFlag("resend otp email");
                        doChangeEmail.doChangeMail();
                    }
                });
            } else {
                // Opens the loading dialog before the time lookup starts for the phone resend.
                mAct.showProgressDialog(getString(R.string.loading_please), null);
                SDKUtils.setOnTime(mAct, new OnTimeListener() {
                    @Override
                    public void onResult(String time) {
                        VegaIDChangeMobile doChangeMobile = new VegaIDChangeMobile(mAct);
                        doChangeMobile.setCard(NativeVegaID.getInstance().mAccount.mIdentity_Card);
                        doChangeMobile.setResendStatus(false);
                        doChangeMobile.setTime(time);
                        doChangeMobile.setMobile(mEmailOrPhone);
                        doChangeMobile.doChangePhone();
                    }
                });
            }
        }
    };

    private View.OnClickListener mOnContinueListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onConfirm();
        }
    };

    /**
     * Returns the path that onConfirm sets, "authorize/verifyotp" or "verifymobile", so the base
     * class can tag the current request; before any confirm it returns whatever
     * mCheckRequestCurrent already held.
     */
    @Override
    protected String setTagAddRequestUtil() {
        return mCheckRequestCurrent;
    }

    /**
     * Supplies no action bar title; the screen's titles are set on mTvTitle and mTvTitle1 in init.
     */
    @Override
    protected String titleActionBar() {
        return null;
    }

    /**
     * Chooses the logo by flow. Before initViewObject reads the arguments, mMailOrPhoneStatus
     * still has its default false, so an earlier call returns the phone logo.
     */
    @Override
    public int getLogoScreen() {
        return mMailOrPhoneStatus ? R.drawable.logo_update_email : R.drawable.logo_update_phone_number;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.confirm_update_info;
    }

    /**
     * Does no setup when the fragment is not attached. The arguments must be read before init
     * runs, because init branches on mMailOrPhoneStatus.
     */
    @Override
    protected void initViewObject() {
        if (isAdded()) {
            // Shows the activity's own back button and hides the action bar's up arrow.
            mAct.mBtnBackNavigationBar.setVisibility(View.VISIBLE);
            mAct.getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            // Argument keys are matched as exact strings, so the opening screen must use the same
            // keys; a missing boolean reads as false, which selects the phone flow.
            mMessage = getArguments().getString("message");
            mMailOrPhoneStatus = getArguments().getBoolean("send email or phone number");
            mEmailOrPhone = getArguments().getString("confirm update email or phone");
            init();
            listener();
        }
    }

    @Override
    public void onResume() {
        // Registers the focusable views with the activity again on every resume, clearing any list
        // a previous screen left behind, then moves focus to the old-code field.
        super.onResume();

        ArrayList<View> arrView = new ArrayList<View>();
        arrView.add(mRNewOtp);
        arrView.add(mROldOtp);
        arrView.add(mShowIdentityCard);
        arrView.add(mBtnComplete);
        arrView.add(mBtnResendOtp);
        ((VegaIDActivityHome) (getActivity())).clearArrViewIdFocus();
        ((VegaIDActivityHome) (getActivity())).setViewIdFocus(arrView);
        mEtOldOtp.requestFocus();
    }

    private void listener() {
        // Registers the same focus list as onResume before any handlers are attached.
        ArrayList<View> arrView = new ArrayList<View>();
        arrView.add(mRNewOtp);
        arrView.add(mROldOtp);
        arrView.add(mShowIdentityCard);
        arrView.add(mBtnComplete);
        arrView.add(mBtnResendOtp);
        ((VegaIDActivityHome) (getActivity())).clearArrViewIdFocus();
        ((VegaIDActivityHome) (getActivity())).setViewIdFocus(arrView);

        mBtnComplete.setOnClickListener(mOnContinueListener);

        // Only one field gets the enter handler: the card field when the stored card is neither
        // empty nor "-6969696969", otherwise the new-code field. This uses the same test init
        // applies to the card row's visibility.
        if (!NativeVegaID.getInstance().mAccount.mIdentity_Card.equals("-6969696969") && !NativeVegaID.getInstance().mAccount.mIdentity_Card.equals("")) {
            mEtCMT.setOnEditorActionListener(mOnEnterListener);
        } else {
            mEtOtp.setOnEditorActionListener(mOnEnterListener);
        }

        mBtnResendOtp.setOnClickListener(mOnResendOtpListener);
        // Tapping anywhere on a row focuses that row's field and opens the keyboard, so the whole
        // row acts as the touch target.
        mRNewOtp.setOnClickListener(onFocus(mEtOtp));
        mROldOtp.setOnClickListener(onFocus(mEtOldOtp));
        mShowIdentityCard.setOnClickListener(onFocus(mEtCMT));
    }

    /**
     * Looks views up under mRoot, so it must run after the base class has inflated the layout. It
     * then fills the titles, hints and address text for the chosen flow.
     */
    private void init() {
        mTvTitle = (TextView) mRoot.findViewById(R.id.confirm_update_title);
        mRNewOtp = (RelativeLayout) mRoot.findViewById(R.id.relative_new_otp);

        mROldOtp = (RelativeLayout) mRoot.findViewById(R.id.relative_old_otp);
        mBtnClearOldOtp = (ImageView) mRoot.findViewById(R.id.clear_otp_old);
        mEtOldOtp = (EditText) mRoot.findViewById(R.id.et_otp_old);
        mImgOtpLogo = (ImageView) mRoot.findViewById(R.id.otp_logo);
        mShowIdentityCard = (RelativeLayout) mRoot.findViewById(R.id.identity_card);

        mTvTitle1 = (TextView) mRoot.findViewById(R.id.confirm_update_title1);
        mTvMailPhone = (TextView) mRoot.findViewById(R.id.mail_phone);
        mBtnResendOtp = (TextView) mRoot.findViewById(R.id.btn_resendotp);
        mBtnComplete = (TextView) mRoot.findViewById(R.id.btn_confirm_complete);
        mEtCMT = (EditText) mRoot.findViewById(R.id.et_cmt);
        mEtOtp = (EditText) mRoot.findViewById(R.id.et_otp);
        mBtnClearTextCMT = (ImageView) mRoot.findViewById(R.id.clear_cmt);
        mBtnClearTextOtp = (ImageView) mRoot.findViewById(R.id.clear_phone_number);
        // Each call pairs an input field with its clear icon; what the pairing does is defined by
        // the activity's setVisibility.
        mAct.setVisibility(mEtOtp, mBtnClearTextOtp);
        mAct.setVisibility(mEtCMT, mBtnClearTextCMT);
        mAct.setVisibility(mEtOldOtp, mBtnClearOldOtp);

        if (mMailOrPhoneStatus) {
            mTvTitle1.setText(getString(R.string.confirm_update_email_title));
            mTvTitle.setText(getString(R.string.update_email));

            // A verify status of 0 hides the old-code row and shows only the new address. Any
            // other value shows the row and the text "new - current", built from mEmailOrPhone and
            // the account's mEmail, each passed through Utils.showEmail.
            if (NativeVegaID.getInstance().mAccount.mVerify_Email_Status == 0) {
                mEtOtp.setHint(getString(R.string.input_otp));
                mROldOtp.setVisibility(View.GONE);
                mTvMailPhone.setText(Utils.showEmail(mEmailOrPhone));
            } else {
                mROldOtp.setVisibility(View.VISIBLE);
                mEtOtp.setHint(getString(R.string.new_otp_email_code));
                mEtOldOtp.setHint(getString(R.string.old_otp_email_code));
                mTvMailPhone.setText(Utils.showEmail(mEmailOrPhone) + " - " + Utils.showEmail(NativeVegaID.getInstance().mAccount.mEmail));
            }

            // The card row is hidden when the stored card is empty or "-6969696969", and
            // isValidate skips the card check under the same condition.
            if (NativeVegaID.getInstance().mAccount.mIdentity_Card.equals("-6969696969") || NativeVegaID.getInstance().mAccount.mIdentity_Card.equals("")) {
                mShowIdentityCard.setVisibility(View.GONE);
            } else {
                mShowIdentityCard.setVisibility(View.VISIBLE);
            }

            // The 300 ms delay lets layout finish before focus is taken and the keyboard is
            // requested. The input method service is read from the field's own context when the
            // delay ends.
            mEtOldOtp.postDelayed(new Runnable() {
                public void run() {
                    mEtOldOtp.requestFocusFromTouch();
                    InputMethodManager lManager = (InputMethodManager) mEtOldOtp.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    lManager.showSoftInput(mEtOldOtp, 0);
                }
            }, 300);
        } else {
            // Applies the same rule to the phone flow using mVerify_Mobile_Status, formatting both
            // numbers with Utils.showPhoneNumber and the argument 2.
            if (NativeVegaID.getInstance().mAccount.mVerify_Mobile_Status == 0) {
                mROldOtp.setVisibility(View.GONE);
                mTvMailPhone.setText(Utils.showPhoneNumber(mEmailOrPhone, 2));
            } else {
                mROldOtp.setVisibility(View.VISIBLE);
                mTvMailPhone.setText(Utils.showPhoneNumber(mEmailOrPhone, 2) + " - " + Utils.showPhoneNumber(NativeVegaID.getInstance().mAccount.mMobile, 2));
            }

            if (NativeVegaID.getInstance().mAccount.mIdentity_Card.equals("-6969696969") || NativeVegaID.getInstance().mAccount.mIdentity_Card.equals("")) {
                mShowIdentityCard.setVisibility(View.GONE);
            } else {
                mShowIdentityCard.setVisibility(View.VISIBLE);
            }

            // The phone hints are set after the status branch, so they do not depend on the verify
            // status, whereas the email flow changes its new-code hint when the old row is hidden.
            mEtOtp.setHint(getString(R.string.new_otp_code));
            mEtOldOtp.setHint(getString(R.string.old_otp_code));
            mTvTitle1.setText(getString(R.string.confirm_update_phone_title1));
            mTvTitle.setText(getString(R.string.update_phone_number));

            mEtOldOtp.postDelayed(new Runnable() {
                public void run() {
                    mEtOldOtp.requestFocusFromTouch();
                    InputMethodManager lManager = (InputMethodManager) mEtOldOtp.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    lManager.showSoftInput(mEtOldOtp, 0);
                }
            }, 300);
        }
    }

    /**
     * Builds a separate listener for each field; the final parameter is captured so each row opens
     * its own field.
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
     * On a failed check only isValidate's toast and focus change happen. On success it opens the
     * loading dialog and picks the request type with VegaUtil.isEmail on mEmailOrPhone.
     */
    private void onConfirm() {
        if (isValidate()) {
            mAct.showProgressDialog(getString(R.string.loading_please), null);

            if (VegaUtil.isEmail(mEmailOrPhone)) {
                // Set before the asynchronous time lookup, so setTagAddRequestUtil already reports
                // the new path while the lookup and the request are pending.
                mCheckRequestCurrent = "authorize/verifyotp";
                SDKUtils.setOnTime(mAct, new OnTimeListener() {
                    @Override
                    public void onResult(String time) {
                        VegaIDConfirmEmail doConfirmEmail = new VegaIDConfirmEmail(mAct);
                        doConfirmEmail.setNewEmail(mEmailOrPhone);
                        doConfirmEmail.setNewCode(mOtp);
                        // Both confirm requests send verify action false and always carry the old
                        // code and card text, even when those rows are hidden; in that case the
                        // values are the trimmed contents of the hidden fields.
                        doConfirmEmail.setVerifyAction(false);
                        doConfirmEmail.setTime(time);
                        doConfirmEmail.setOldCode(mOldOtp);
                        doConfirmEmail.setIdentityCard(mCmt);
                        doConfirmEmail.doConfirm();
                    }
                });
            } else {
                mCheckRequestCurrent = "verifymobile";
                SDKUtils.setOnTime(mAct, new OnTimeListener() {
                    @Override
                    public void onResult(String time) {
                        VegaIDConfirmChangePhone doChangePhone = new VegaIDConfirmChangePhone(mAct);
                        doChangePhone.setNewMobile(mEmailOrPhone);
                        // Only the phone confirm request is given this fragment as its tag.
                        doChangePhone.setTag(VegaIDFragmentConfirmUpdateEmailOrPhone.this);
                        doChangePhone.setCodeNew(mOtp);
                        doChangePhone.setTime(time);
                        doChangePhone.setVerifyAction(false);
                        doChangePhone.setCodeOld(mOldOtp);
                        doChangePhone.setIdentityCard(mCmt);
                        doChangePhone.doConfirmChangePhone();
                    }
                });
            }
        }
    }

    /**
     * Stops at the first failed check and returns false after showing one toast and scheduling
     * focus on the failing field. The checks run in this order: old code, then new code, then
     * card. It returns true only when every check that applies passes.
     */
    private boolean isValidate() {
        boolean b = false;

        // The trimmed text is stored before any check, so these fields change even when validation
        // fails.
        mOtp = mEtOtp.getText().toString().trim();
        mCmt = mEtCMT.getText().toString().trim();
        mOldOtp = mEtOldOtp.getText().toString().trim();


        if (VegaUtil.isEmail(mEmailOrPhone)) {
            // The old code is checked only when the current address's verify status is non-zero,
            // the same condition under which init shows the old-code row.
            if (NativeVegaID.getInstance().mAccount.mVerify_Email_Status != 0) {
                if (mOldOtp.isEmpty()) {
                    mEtOldOtp.postDelayed(new Runnable() {
                        public void run() {
                            mEtOldOtp.requestFocusFromTouch();
                            InputMethodManager lManager = (InputMethodManager) mEtOldOtp.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                            lManager.showSoftInput(mEtOldOtp, 0);
                        }
                    }, 300);
                    mAct.showToast(getString(R.string.old_otp_email_empty));
                    return b;
                } else if (mOldOtp.length() < 4 || mOldOtp.length() > 10) {
                    mEtOldOtp.postDelayed(new Runnable() {
                        public void run() {
                            mEtOldOtp.requestFocusFromTouch();
                            InputMethodManager lManager = (InputMethodManager) mEtOldOtp.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                            lManager.showSoftInput(mEtOldOtp, 0);
                        }
                    }, 300);
                    mAct.showToast(getString(R.string.otp_length_4_10));
                    return b;
                }
            }
        } else {
            if (NativeVegaID.getInstance().mAccount.mVerify_Mobile_Status != 0) {
                if (mOldOtp.isEmpty()) {
                    mEtOldOtp.postDelayed(new Runnable() {
                        public void run() {
                            mEtOldOtp.requestFocusFromTouch();
                            InputMethodManager lManager = (InputMethodManager) mEtOldOtp.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                            lManager.showSoftInput(mEtOldOtp, 0);
                        }
                    }, 300);
                    mAct.showToast(getString(R.string.old_otp_phone_empty));
                    return b;
                } else if (mOldOtp.length() < 4 || mOldOtp.length() > 10) {
                    mEtOldOtp.postDelayed(new Runnable() {
                        public void run() {
                            mEtOldOtp.requestFocusFromTouch();
                            InputMethodManager lManager = (InputMethodManager) mEtOldOtp.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                            lManager.showSoftInput(mEtOldOtp, 0);
                        }
                    }, 300);
                    mAct.showToast(getString(R.string.otp_length_4_10));
                    return b;
                }
            }
        }

        // The empty-code toast differs by flow, chosen by the same VegaUtil.isEmail test used in
        // onConfirm.
        if (mOtp.isEmpty()) {
            mEtOtp.postDelayed(new Runnable() {
                public void run() {
                    mEtOtp.requestFocusFromTouch();
                    InputMethodManager lManager = (InputMethodManager) mEtOtp.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    lManager.showSoftInput(mEtOtp, 0);
                }
            }, 300);
            if (VegaUtil.isEmail(mEmailOrPhone)) {
                mAct.showToast(getString(R.string.new_otp_email_empty));
            } else {
                mAct.showToast(getString(R.string.new_otp_phone_empty));
            }
        } else if (mOtp.length() < 4 || mOtp.length() > 10) {
            mEtOtp.postDelayed(new Runnable() {
                public void run() {
                    mEtOtp.requestFocusFromTouch();
                    InputMethodManager lManager = (InputMethodManager) mEtOtp.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    lManager.showSoftInput(mEtOtp, 0);
                }
            }, 300);
            mAct.showToast(getString(R.string.otp_length_4_10));
        } else if (NativeVegaID.getInstance().mAccount.mIdentity_Card.equals("-6969696969") || NativeVegaID.getInstance().mAccount.mIdentity_Card.equals("")) {
            b = true;
        } else if (mCmt.isEmpty()) {
            mEtCMT.postDelayed(new Runnable() {
                public void run() {
                    mEtCMT.requestFocusFromTouch();
                    InputMethodManager lManager = (InputMethodManager) mEtCMT.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    lManager.showSoftInput(mEtCMT, 0);
                }
            }, 300);
            mAct.showToast(getString(R.string.cmt_empty));
        } else if (!mCmt.equals(NativeVegaID.getInstance().mAccount.mIdentity_Card)) {
            mAct.showToast(getString(R.string.identity_card_not_true));
            // Here the toast is shown before focus is scheduled, and focus goes through
            // requestFocus and the activity's showKeyBoard instead of the input method manager.
            mEtCMT.postDelayed(new Runnable() {
                public void run() {
                    mEtCMT.requestFocus();
                    mAct.showKeyBoard(mEtCMT);
                }
            }, 300);
        } else {
            // Reached only when the account has a card and the typed card matches it.
            b = true;
        }
        return b;
    }
}
