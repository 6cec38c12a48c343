/*
 * Lets the user enter a new phone number or email for the account held by the NativeVegaID
 * singleton, with the title, icon, hint and prefilled text chosen from the singleton's mVerifyType
 * (PHONE, EMAIL or EMAIL_OR_PHONE). If the singleton has no account, setup instead replaces this
 * screen with a login screen. A Done or Enter press on the keyboard is turned into a click on the
 * continue button, whose handler runs isValidate. isValidate stores the trimmed input in
 * mEmailOrPhone, and on failure shows a toast and puts focus back on the field. On success the
 * handler shows a progress dialog, gets a time string from SDKUtils.setOnTime, and sends either a
 * VegaIDChangeMobile or a VegaIDChangeEmail request, depending on which format the input matches.
 */
package vn.com.mimenix.clipvn.screen;

import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import vn.com.mimenix.clipvn.NativeVegaID;
import vn.com.mimenix.clipvn.R;
import vn.com.mimenix.clipvn.api.VegaIDChangeEmail;
import vn.com.mimenix.clipvn.api.VegaIDChangeMobile;
import vn.com.mimenix.clipvn.base.NativeFragmentBaseCheckNetwork;
import vn.com.mimenix.clipvn.home.SDKHelper;
import vn.com.mimenix.clipvn.home.VegaIDActivityHome;
import vn.com.mimenix.clipvn.object.OnTimeListener;
import vn.com.mimenix.clipvn.object.ServiceOTT;
import vn.com.mimenix.clipvn.screen.nhac.VegaIDFragmentLoginNhac;
import vn.com.mimenix.clipvn.util.SDKUtils;
import vn.com.mimenix.clipvn.util.VegaUtil;

/**
 * Implement view update email or phone
 */
public class VegaIDUpdateEmailOrPhoneFragment extends NativeFragmentBaseCheckNetwork {
    private TextView mBtnContinue;
    private EditText mEtEmailOrPhone;
    private ImageView mBtnClearText;
    /**
     * Trimmed input written by isValidate and later read by the request callbacks in the click
     * handler, so it only holds current text after validation has run.
     */
    private String mEmailOrPhone;
    private ImageView mImgLogo;
    private TextView mTvTitle;
    private RelativeLayout mREmailOrPhone;

    @Override
    protected int getLayoutId() {
        return R.layout.vegaid_update_email_or_phone_fragment;
    }

    @Override
    protected void initViewObject() {
        // Views are bound before listener() runs, because listener() attaches handlers to
        // mEtEmailOrPhone and mBtnContinue.
        initView();
        listener();
    }

    private void listener() {
        mEtEmailOrPhone.setOnEditorActionListener(mOnEnterListener);
        mBtnContinue.setOnClickListener(mOnUpdateListener);
    }

    private void initView() {
        // Stops setup when the fragment is not attached or no host activity is set, since the
        // steps below use mAct and mRoot.
        if (!isAdded() || mAct == null) {
            return;
        }

        if (mAct.getSupportActionBar() != null) {
            mAct.getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        }
        if (mAct.mBtnBackNavigationBar != null) {
            mAct.mBtnBackNavigationBar.setVisibility(View.VISIBLE);
        }

        mTvTitle = (TextView) mRoot.findViewById(R.id.update_title);
        mBtnClearText = (ImageView) mRoot.findViewById(R.id.clear_phone_number);
        mImgLogo = (ImageView) mRoot.findViewById(R.id.update_logo);
        mBtnContinue = (TextView) mRoot.findViewById(R.id.btn_complete);
        mEtEmailOrPhone = (EditText) mRoot.findViewById(R.id.et_phone_number);
        mREmailOrPhone = (RelativeLayout) mRoot.findViewById(R.id.relative_phone);
        ((VegaIDActivityHome) getActivity()).setVisibility(mEtEmailOrPhone, mBtnClearText);

        // An account in the singleton is needed to prefill and later update; without one, the else
        // branch swaps in a login screen, choosing the NHAC-specific login when mServiceOTT is
        // ServiceOTT.NHAC.
        if (NativeVegaID.getInstance().mAccount != null) {
            String email = NativeVegaID.getInstance().mAccount.mEmail;
            String phone = NativeVegaID.getInstance().mAccount.mMobile;
            SDKHelper.VegaIDVerifyType mVerifyType = NativeVegaID.getInstance().mVerifyType;
            if (mVerifyType == SDKHelper.VegaIDVerifyType.PHONE) {
                mTvTitle.setText(getString(R.string.confirm_update_phone_title));
                mImgLogo.setImageResource(R.drawable.ic_phone_edittext);
                mEtEmailOrPhone.setHint(getString(R.string.input_phone_hint));
                // The current mobile is prefilled only when it is non-empty; otherwise the field
                // shows just the hint.
                if (mVerifyType == SDKHelper.VegaIDVerifyType.PHONE && !phone.isEmpty()) {
                    mEtEmailOrPhone.setText(phone);
                }
            } else if (mVerifyType == SDKHelper.VegaIDVerifyType.EMAIL) {
                mTvTitle.setText(getString(R.string.confirm_update_mail_title));
                mImgLogo.setImageResource(R.drawable.email_logo);
                mEtEmailOrPhone.setHint(R.string.input_email_hint);
                // The current email is prefilled only when it is non-empty.
                if (mVerifyType == SDKHelper.VegaIDVerifyType.EMAIL && !email.isEmpty()) {
                    mEtEmailOrPhone.setText(email);
                }
            } else if (mVerifyType == SDKHelper.VegaIDVerifyType.EMAIL_OR_PHONE) {
                mTvTitle.setText(getString(R.string.update_phone_or_mail_title));
                mImgLogo.setImageResource(R.drawable.email_logo);
                mEtEmailOrPhone.setHint(R.string.input_phone_or_email_hint);

                // The phone takes priority: with both values set, the phone is shown with the
                // phone icon; the email is used only when the phone is empty; with both empty, the
                // field stays blank with the email icon.
                if (!phone.isEmpty()) {
                    mEtEmailOrPhone.setText(phone);
                    mImgLogo.setImageResource(R.drawable.ic_phone_edittext);
                } else if (!email.isEmpty()) {
                    mEtEmailOrPhone.setText(email);
                    mImgLogo.setImageResource(R.drawable.email_logo);
                } else {
                    mImgLogo.setImageResource(R.drawable.email_logo);
                }
            }
        } else {
            if(NativeVegaID.getInstance().mServiceOTT == ServiceOTT.NHAC) {
                mAct.backHomeScreenContent(new VegaIDFragmentLoginNhac(), null);
            } else {
                mAct.backHomeScreenContent(new VegaIDFragmentLogin(), null);
            }
        }

        // Focus and the soft keyboard are requested after a 300 ms delay posted on the row's view,
        // not at once during setup.
        mREmailOrPhone.postDelayed(new Runnable() {
            @Override
            public void run() {
                mEtEmailOrPhone.requestFocus();
                mAct.showKeyBoard(mEtEmailOrPhone);
            }
        }, 300);
    }

    /**
     * On click keyboard
     */
    private TextView.OnEditorActionListener mOnEnterListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // Both the IME Done action and an Enter key-down submit through mBtnContinue, so they
            // share the click handler's validation. True is returned for every editor action, so
            // each one is consumed, including those that do not submit.
            if (actionId == EditorInfo.IME_ACTION_DONE
                    || (event != null && event.getAction() == KeyEvent.ACTION_DOWN && event
                    .getKeyCode() == KeyEvent.KEYCODE_ENTER))
                mBtnContinue.performClick();
            return true;
        }
    };

    /**
     * On update listener
     */
    private View.OnClickListener mOnUpdateListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // isValidate must run first because it fills mEmailOrPhone, which the branches below
            // test and send.
            if (isValidate()) {
                // The phone format is tested before the email format, so input matching both takes
                // the phone path. If the input matches neither format, no dialog is shown and no
                // request is made.
                if (VegaUtil.isPhone(mEmailOrPhone)) {
                    mAct.showProgressDialog(getString(R.string.loading_please), null);
                    // SDKUtils.setOnTime hands a time string to the callback, and that string is
                    // passed to the request through setTime.
                    SDKUtils.setOnTime(mAct, new OnTimeListener() {
                        @Override
                        public void onResult(String time) {
                            // call api update phone
                            VegaIDChangeMobile doChange = new VegaIDChangeMobile(mAct);
                            doChange.setMobile(mEmailOrPhone);
                            // The account is read from the singleton again when the callback runs,
                            // not when the click happens.
                            doChange.setCard(NativeVegaID.getInstance().mAccount.mIdentity_Card);
                            doChange.setFlag();
                            doChange.setTime(time);
                            doChange.setResendStatus(false);
                            doChange.doChangePhone();
                        }
                    });

                } else if (VegaUtil.isEmail(mEmailOrPhone)) {
                    mAct.showProgressDialog(getString(R.string.loading_please), null);
                    SDKUtils.setOnTime(mAct, new OnTimeListener() {
                        @Override
                        public void onResult(String time) {
                            // call api update email
                            VegaIDChangeEmail doChange = new VegaIDChangeEmail(mAct);
                            doChange.setCard(NativeVegaID.getInstance().mAccount.mIdentity_Card);
                            doChange.setFlag();
                            doChange.setNewMail(mEmailOrPhone);
                            doChange.setTime(time);
                            doChange.setResendStatus(false);
                            doChange.doChangeMail();
                        }
                    });
                }
            }
        }
    };

    /**
     * Validate input
     * @return boolean
     */
    private boolean isValidate() {
        // Trimming keeps leading or trailing spaces from counting as content or from failing the
        // format checks.
        mEmailOrPhone = mEtEmailOrPhone.getText().toString().trim();
        // Each verify type runs an empty check, then a format check; either failure shows a
        // type-specific toast, refocuses the field after 300 ms and returns false. EMAIL_OR_PHONE
        // passes when the input matches either format, and any other verify type accepts any
        // input.
        SDKHelper.VegaIDVerifyType mVerifyType = NativeVegaID.getInstance().mVerifyType;
        if (mVerifyType == SDKHelper.VegaIDVerifyType.PHONE) {
            if (mEmailOrPhone.isEmpty()) {
                mAct.showToast(getString(R.string.phone_empty));
                mREmailOrPhone.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mEtEmailOrPhone.requestFocus();
                        mAct.showKeyBoard(mEtEmailOrPhone);
                    }
                }, 300);
                return false;
            } else if (!VegaUtil.isPhone(mEmailOrPhone)) {
                mAct.showToast(getString(R.string.error_phone_format));
                mREmailOrPhone.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mEtEmailOrPhone.requestFocus();
                        mAct.showKeyBoard(mEtEmailOrPhone);
                    }
                }, 300);
                return false;
            }
        } else if (mVerifyType == SDKHelper.VegaIDVerifyType.EMAIL) {
            if (mEmailOrPhone.isEmpty()) {
                mAct.showToast(getString(R.string.email_empty));
                mREmailOrPhone.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mEtEmailOrPhone.requestFocus();
                        mAct.showKeyBoard(mEtEmailOrPhone);
                    }
                }, 300);
                return false;
            } else if (!VegaUtil.isEmail(mEmailOrPhone)) {
                mAct.showToast(getString(R.string.error_mail_format));
                mREmailOrPhone.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mEtEmailOrPhone.requestFocus();
                        mAct.showKeyBoard(mEtEmailOrPhone);
                    }
                }, 300);
                return false;
            }
        } else if (mVerifyType == SDKHelper.VegaIDVerifyType.EMAIL_OR_PHONE) {
            if (mEmailOrPhone.isEmpty()) {
                mAct.showToast(getString(R.string.email_phone_empty));
                mREmailOrPhone.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mEtEmailOrPhone.requestFocus();
                        mAct.showKeyBoard(mEtEmailOrPhone);
                    }
                }, 300);
                return false;
            } else if (!VegaUtil.isPhone(mEmailOrPhone) && !VegaUtil.isEmail(mEmailOrPhone)) {
                mAct.showToast(getString(R.string.mail_phone_format_error));
                mREmailOrPhone.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mEtEmailOrPhone.requestFocus();
                        mAct.showKeyBoard(mEtEmailOrPhone);
                    }
                }, 300);
                return false;
            }
        }

        return true;
    }

    @Override
    protected String titleActionBar() {
        // No action-bar title is supplied for this screen.
        return null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Gives the input row and the continue button to the host activity as this screen's focus
        // targets, clearing the previous list first; the casts require the host to be a
        // VegaIDActivityHome.
        ArrayList<View> arrId = new ArrayList<>();
        arrId.add(mREmailOrPhone);
        arrId.add(mBtnContinue);
        ((VegaIDActivityHome) getActivity()).clearArrViewIdFocus();
        ((VegaIDActivityHome) getActivity()).setViewIdFocus(arrId);
        // Focus and the keyboard are requested again on every resume, but only when the field and
        // activity references are set.
        if (mEtEmailOrPhone != null && mAct != null) {
            mEtEmailOrPhone.requestFocus();
            mAct.showKeyBoard(mEtEmailOrPhone);
        }
    }
}
