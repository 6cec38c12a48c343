/*
 * Confirms a change of the account's email or phone number by collecting a verification code and,
 * for accounts with an identity card on record, that card number. The new address comes from the
 * "phone_or_email" argument. initViewObject reads it, then initView binds the views and decides
 * the title and whether the identity row shows, and listener wires the buttons. Complete, or Enter
 * on the last field, runs isValidate and then asks SDKUtils.setOnTime for a time value before
 * sending an email or phone confirm request. Resend re-sends the change request flagged as a
 * resend. mCode and mIdentity are written by isValidate and read later inside those asynchronous
 * callbacks.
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
import vn.com.mimenix.clipvn.home.SDKHelper;
import vn.com.mimenix.clipvn.home.VegaIDActivityHome;
import vn.com.mimenix.clipvn.object.OnTimeListener;
import vn.com.mimenix.clipvn.util.SDKUtils;
import vn.com.mimenix.clipvn.util.Utils;
import vn.com.mimenix.clipvn.util.VegaUtil;

public class VegaIDConfirmUpdateEmailOrPhoneFragmentForGame extends NativeFragmentBaseCheckNetwork {

    private TextView mBtnComplete, mBtnResend, mTvTitle, mTvEmailOrPhone, mTvMessage;
    private EditText mEtCode, mEtIdentity;
    private ImageView mBtnClearTextIdentity, mBtnClearTextCode;
    /**
     * Refreshed by isValidate on every Complete click; the confirm callbacks read them only after
     * the time value arrives, so they carry the values from the last validation.
     */
    private String mCode, mIdentity;
    /**
     * The new email or phone from the fragment arguments; whether VegaUtil sees it as an email
     * picks the title, the resend request type and the confirm request type.
     */
    private String mEmailOrPhone;
    private RelativeLayout mRCode, mRIdentity;
    private TextView tvLogo;

    @Override
    public int getLogoScreen() {
        return R.drawable.logo_update_phone_number;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.vegaid_confirm_update_email_or_phone_fragment_for_game;
    }

    @Override
    protected void initViewObject() {
        // Views are bound only while the fragment is attached, since initView casts getActivity()
        // and reads mAct.
        if (isAdded()) {
            if (getArguments() != null)
                mEmailOrPhone = getArguments().getString("phone_or_email");
            initView();
            listener();
        }
    }

    @Override
    protected String titleActionBar() {
        // Returning null leaves the action bar without a screen title; the title lives in the
        // layout's own title view.
        return null;
    }

    /**
     * Email is checked first, then phone; a value matching neither makes Resend do nothing, not
     * even show the progress dialog.
     */
    private View.OnClickListener onResendListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (VegaUtil.isEmail(mEmailOrPhone)) {
                mAct.showProgressDialog(getString(R.string.loading_please), null);
                // The request needs a time value that arrives asynchronously, so it is built and
                // sent only inside onResult.
                SDKUtils.setOnTime(mAct, new OnTimeListener() {
                    @Override
                    public void onResult(String time) {
                        VegaIDChangeEmail doChange = new VegaIDChangeEmail(mAct);
                        doChange.setCard(NativeVegaID.getInstance().mAccount.mIdentity_Card);
                        doChange.setFlag();
                        doChange.setTime(time);

                        doChange.setNewMail(mEmailOrPhone);
                        // Marks this change-mail call as a resend of the code for the same address
                        // rather than a fresh change.
                        doChange.setResendStatus(true);

                        doChange.doChangeMail();

                    }
                });
            } else if (VegaUtil.isPhone(mEmailOrPhone)) {
                mAct.showProgressDialog(getString(R.string.loading_please), null);
                SDKUtils.setOnTime(mAct, new OnTimeListener() {
                    @Override
                    public void onResult(String time) {
                        VegaIDChangeMobile doChange = new VegaIDChangeMobile(mAct);
                        doChange.setMobile(mEmailOrPhone);
                        doChange.setCard(NativeVegaID.getInstance().mAccount.mIdentity_Card);
                        doChange.setFlag();
                        doChange.setTime(time);

                        // Same resend marking as the email branch, here for the mobile change
                        // request.
                        doChange.setResendStatus(true);

                        doChange.doChangePhone();
                    }
                });
            }
        }
    };

    /**
     * Must run after initView, because both buttons are assigned there and would still be null
     * before it.
     */
    private void listener() {
        mBtnComplete.setOnClickListener(mOnContinue);
        mBtnResend.setOnClickListener(onResendListener);
    }

    private void initView() {
        tvLogo = mRoot.findViewById(R.id.logo_register);
        // For the ZENID service type the logo view is hidden; other service types keep it.
        if (NativeVegaID.getInstance().mServiceType == SDKHelper.VegaIDServiceType.ZENID) {
            tvLogo.setVisibility(View.GONE);
        }
        mAct.mBtnBackNavigationBar.setVisibility(View.VISIBLE);
        mAct.getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        mTvTitle = mRoot.findViewById(R.id.title);
        mTvEmailOrPhone = mRoot.findViewById(R.id.mail_phone);
        mTvMessage = mRoot.findViewById(R.id.message);
        mBtnResend = mRoot.findViewById(R.id.btn_resendotp);
        mBtnComplete = mRoot.findViewById(R.id.btn_confirm_complete);
        mBtnClearTextCode = mRoot.findViewById(R.id.clear_phone_number);
        mEtCode = mRoot.findViewById(R.id.et_otp);
        mEtIdentity = mRoot.findViewById(R.id.et_cmt);
        mBtnClearTextIdentity = mRoot.findViewById(R.id.clear_cmt);

        mRCode = mRoot.findViewById(R.id.relative_new_otp);
        mRIdentity = mRoot.findViewById(R.id.identity_card);

        ((VegaIDActivityHome) getActivity()).setVisibility(mEtCode, mBtnClearTextCode);
        ((VegaIDActivityHome) getActivity()).setVisibility(mEtIdentity, mBtnClearTextIdentity);

        // Any value that is not an email gets the phone title and phone masking, even if isPhone
        // would reject it.
        if (!mEmailOrPhone.isEmpty()) {
            if (VegaUtil.isEmail(mEmailOrPhone)) {
                mTvTitle.setText(getString(R.string.confirm_update_mail_title));
                mTvEmailOrPhone.setText(Utils.showEmail(mEmailOrPhone));
            } else {
                mTvTitle.setText(getString(R.string.confirm_update_phone_title));
                mTvEmailOrPhone.setText(Utils.showPhoneNumber(mEmailOrPhone, 2));
            }
        }

        // Delayed 300 ms so focus and the soft keyboard are requested after the layout is on
        // screen.
        mRCode.postDelayed(new Runnable() {
            @Override
            public void run() {
                mEtCode.requestFocus();
                mAct.showKeyBoard(mEtCode);
            }
        }, 300);

        // The identity card field is shown only when the account has a real identity card
        if (NativeVegaID.getInstance().mAccount.mIdentity_Card.equals("-6969696969") || NativeVegaID.getInstance().mAccount
                .mIdentity_Card.isEmpty()) {
            mRIdentity.setVisibility(View.GONE);
            // With the identity row hidden, the code field is the last input, so Enter there
            // submits; otherwise Enter submits from the identity field instead.
            mEtCode.setOnEditorActionListener(mOnEnterListener);
        } else {
            mRIdentity.setVisibility(View.VISIBLE);
            mEtIdentity.setOnEditorActionListener(mOnEnterListener);
        }

    }

    private TextView.OnEditorActionListener mOnEnterListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // Submits on the IME Done action or a hardware Enter key-down; the null check matters
            // because IME actions often arrive with no KeyEvent.
            if (actionId == EditorInfo.IME_ACTION_DONE || event != null && event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                mBtnComplete.performClick();
            }
            // Returns true for every action, so the event is consumed even when nothing was
            // submitted.
            return true;
        }
    };

    private View.OnClickListener mOnContinue = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The progress dialog is shown only after validation passes, so a failed check shows
            // just a toast.
            if (isValidate()) {
                mAct.showProgressDialog(getString(R.string.loading_please), null);
                if (VegaUtil.isEmail(mEmailOrPhone)) {
                    SDKUtils.setOnTime(mAct, new OnTimeListener() {
                        @Override
                        public void onResult(String time) {
                            VegaIDConfirmEmail doConfirmEmail = new VegaIDConfirmEmail(mAct);
                            doConfirmEmail.setNewEmail(mEmailOrPhone);
                            doConfirmEmail.setVerifyAction(true);
                            doConfirmEmail.setTime(time);
                            doConfirmEmail.setNewCode(mCode);
                            doConfirmEmail.setIdentityCard(NativeVegaID.getInstance().mAccount.mIdentity_Card);
                            doConfirmEmail.doConfirm();

                        }
                    });
                } else {
                    // Everything not recognised as an email is confirmed through the phone path
                    // here, unlike Resend, which also requires isPhone.
                    SDKUtils.setOnTime(mAct, new OnTimeListener() {
                        @Override
                        public void onResult(String time) {
                            VegaIDConfirmChangePhone doChangePhone = new VegaIDConfirmChangePhone(mAct);
                            doChangePhone.setNewMobile(mEmailOrPhone);
                            doChangePhone.setCodeNew(mCode);
                            doChangePhone.setTime(time);
                            // Only the new number's code is sent; the old-number code is passed as
                            // an empty string.
                            doChangePhone.setCodeOld("");
                            doChangePhone.setVerifyAction(true);
                            doChangePhone.setIdentityCard(NativeVegaID.getInstance().mAccount.mIdentity_Card);
                            doChangePhone.doConfirmChangePhone();
                        }
                    });
                }
            }
        }
    };

    /**
     * Checks run in order: code present, code length 4 to 10 inclusive, then the identity card
     * only when the account has one. For example "123" fails the length check, while "1234" passes
     * and returns true at once for an account with no card. The first failure shows a toast,
     * refocuses the offending field after 300 ms and returns false.
     */
    private boolean isValidate() {
        mCode = mEtCode.getText().toString().trim();
        mIdentity = mEtIdentity.getText().toString().trim();
        if (mCode.isEmpty()) {
            mAct.showToast(getString(R.string.code_empty));
            mRCode.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mEtCode.requestFocus();
                    mAct.showKeyBoard(mEtCode);
                }
            }, 300);
            return false;
        } else {
            if (mCode.length() >= 4 && mCode.length() <= 10) {
                // The same literal and empty test as in initView, so validation skips the identity
                // check exactly when that row is hidden.
                if (NativeVegaID.getInstance().mAccount.mIdentity_Card.equals(
                        "-6969696969") || NativeVegaID.getInstance().mAccount.mIdentity_Card.isEmpty()) {
                    return true;
                } else {
                    if (mIdentity.isEmpty()) {
                        mAct.showToast(getString(R.string.identity_card_empty));
                        mRIdentity.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                mEtIdentity.requestFocus();
                                mAct.showKeyBoard(mEtIdentity);
                            }
                        }, 300);
                        return false;
                    } else {
                        // Exact, case-sensitive comparison of the trimmed input with the stored
                        // card; " 0123 " matches "0123", but any other difference fails.
                        if (!mIdentity.equals(NativeVegaID.getInstance().mAccount.mIdentity_Card)) {
                            mAct.showToast(getString(R.string.identity_card_not_true));
                            mRIdentity.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    mEtIdentity.requestFocus();
                                    mAct.showKeyBoard(mEtIdentity);
                                }
                            }, 300);

                            return false;
                        } else {
                            return true;
                        }
                    }
                }
            } else {
                // This branch focuses via requestFocusFromTouch and opens the keyboard through
                // InputMethodManager directly, not through mAct.showKeyBoard as the other branches
                // do.
                mRCode.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mEtCode.requestFocusFromTouch();
                        InputMethodManager lManager = (InputMethodManager) mEtCode.getContext()
                                .getSystemService(Context.INPUT_METHOD_SERVICE);
                        lManager.showSoftInput(mEtCode, 0);
                    }
                }, 300);
                mAct.showToast(getString(R.string.otp_length_4_10));
                return false;
            }
        }
    }

    @Override
    public void onResume() {
        // Rebuilds the activity's focus list on each resume: it is cleared first so only this
        // screen's code row, identity row and Complete button remain, in that order.
        super.onResume();
        ArrayList<View> arrId = new ArrayList<>();
        arrId.add(mRCode);
        arrId.add(mRIdentity);
        arrId.add(mBtnComplete);
        ((VegaIDActivityHome) getActivity()).clearArrViewIdFocus();
        ((VegaIDActivityHome) getActivity()).setViewIdFocus(arrId);
    }
}
