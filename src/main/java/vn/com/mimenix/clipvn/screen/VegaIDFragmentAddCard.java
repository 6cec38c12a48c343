/*
 * initViewObject reads the flag argument, prefills the three fields from NativeVegaID's account
 * and wires the picker, the Done key and the complete button. Complete runs isValidate, which
 * trims the fields into mCmtCode, mCmtDate and mCmtAddress and reports the first empty one. It
 * then shows a progress dialog, hides the keyboard and waits for SDKUtils.setOnTime. The time
 * callback builds the VegaIDAddCard request from those three members, the flag and the time, so
 * the values sent are whatever the members hold when the callback runs.
 */
package vn.com.mimenix.clipvn.screen;

import android.app.DatePickerDialog;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Locale;

import vn.com.mimenix.clipvn.NativeVegaID;
import vn.com.mimenix.clipvn.R;
import vn.com.mimenix.clipvn.api.VegaIDAddCard;
import vn.com.mimenix.clipvn.base.NativeFragmentBaseCheckNetwork;
import vn.com.mimenix.clipvn.object.OnTimeListener;
import vn.com.mimenix.clipvn.object.VegaIDAccountObject;
import vn.com.mimenix.clipvn.util.SDKUtils;

/**
 * Identity card screen (from VegaIDFragmentUpdateAccount): number, date and place of issue, saved
 * with the addcard request (api/VegaIDAddCard). The argument "Change username" is the flag that
 * tells VegaIDAddCard where to go after saving.
 */
public class VegaIDFragmentAddCard extends NativeFragmentBaseCheckNetwork {
    private EditText mEtCmtCode, mEtCmtAddress;
    private TextView mEtCmtDate, mBtnComplete;
    private ImageView mBtnClearCmtCode, mBtnClearCmtAddress;
    /**
     * Default value kept when there are no arguments or the "Change username" entry is null; a
     * non-null argument replaces it.
     */
    private String mFlag = "Change username";
    private String mCmtCode, mCmtDate, mCmtAddress;

    @Override
    protected int getLayoutId() {
        return R.layout.native_fragment_add_card;
    }

    @Override
    protected String titleActionBar() {
        return getString(R.string.base_add_card_title);
    }

    @Override
    protected void initViewObject() {
        if (isAdded()) {
            mAct.mBtnBackNavigationBar.setVisibility(View.VISIBLE);
            mAct.getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            if (getArguments() != null && getArguments().getString("Change username") != null) {
                mFlag = getArguments().getString("Change username");
            }

            mEtCmtCode = (EditText) mRoot.findViewById(R.id.et_cmt_code);
            mEtCmtDate = (TextView) mRoot.findViewById(R.id.et_cmt_date);
            mEtCmtAddress = (EditText) mRoot.findViewById(R.id.et_cmt_address);
            mBtnClearCmtCode = (ImageView) mRoot.findViewById(R.id.clear_cmt_code);
            mBtnClearCmtAddress = (ImageView) mRoot.findViewById(R.id.clear__cmt_address);
            mBtnComplete = (TextView) mRoot.findViewById(R.id.btn_complete);

            VegaIDAccountObject account = NativeVegaID.getInstance().mAccount;
            // Each field is prefilled only where the account has a value, so with no account, or
            // with a null field, the layout's own text stays.
            if (account != null) {
                if (account.mIdentity_Card != null)
                    mEtCmtCode.setText(account.mIdentity_Card);
                if (account.mIdentity_card_date != null)
                    mEtCmtDate.setText(account.mIdentity_card_date);
                if (account.mIdentity_card_loc != null)
                    mEtCmtAddress.setText(account.mIdentity_card_loc);
            }

            mAct.setVisibility(mEtCmtCode, mBtnClearCmtCode);
            mAct.setVisibility(mEtCmtAddress, mBtnClearCmtAddress);
            mEtCmtDate.setOnClickListener(mOnDateListener);
            mEtCmtAddress.setOnEditorActionListener(mOnEnterListener);
            mBtnComplete.setOnClickListener(mOnCompleteListener);
        }
    }

    private View.OnClickListener mOnDateListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The picker always opens on today's date, not on the date already shown in the field.
            Calendar calendar = Calendar.getInstance();
            new DatePickerDialog(mAct, new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                    // Written as day/month/year with two, two and four digits in Locale.US so the
                    // digits are ASCII. The picker's month is zero-based, hence +1: picking 5
                    // March 2010 gives month 2 and the text 05/03/2010.
                    mEtCmtDate.setText(String.format(Locale.US, "%02d/%02d/%04d", dayOfMonth, month + 1, year));
                }
            }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
        }
    };

    private TextView.OnEditorActionListener mOnEnterListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // Submits on the IME Done action, or on an Enter key-down (the event can be null for
            // IME actions). Returning true consumes the action, so the keyboard does not handle it
            // again.
            if (actionId == EditorInfo.IME_ACTION_DONE || (event != null && event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                mBtnComplete.performClick();
                return true;
            }
            return false;
        }
    };

    private View.OnClickListener mOnCompleteListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // On failure isValidate has already shown the message, so nothing more is done here.
            if (isValidate()) {
                mAct.showProgressDialog(getString(R.string.loading_please), null);
                SDKUtils.hideSoftKeyboard(mAct);
                // The request waits for a time from SDKUtils.setOnTime. The values sent are read
                // from the members at callback time, as set by this call's isValidate.
                SDKUtils.setOnTime(mAct, new OnTimeListener() {
                    @Override
                    public void onResult(String time) {
                        VegaIDAddCard doAddCard = new VegaIDAddCard(mAct);
                        doAddCard.setCardCode(mCmtCode);
                        doAddCard.setCardDate(mCmtDate);
                        doAddCard.setCardLocation(mCmtAddress);
                        doAddCard.setFlag(mFlag);
                        doAddCard.setTime(time);
                        doAddCard.doAddCard();
                    }
                });
            }
        }
    };

    /**
     * Reads the fields; on the first empty one a message is shown and false is returned.
     */
    private boolean isValidate() {
        // Values are trimmed, so a field of only spaces counts as empty. They are stored in
        // members because the later time callback reads them.
        mCmtCode = mEtCmtCode.getText().toString().trim();
        mCmtDate = mEtCmtDate.getText().toString().trim();
        mCmtAddress = mEtCmtAddress.getText().toString().trim();
        if (TextUtils.isEmpty(mCmtCode)) {
            mAct.showToast(getString(R.string.cmt_empty));
            mAct.showKeyBoard(mEtCmtCode);
            return false;
        }
        // The date field is filled only by the picker, so unlike the other two fields no keyboard
        // is opened for it.
        if (TextUtils.isEmpty(mCmtDate)) {
            mAct.showToast(getString(R.string.cmt_date_empty));
            return false;
        }
        if (TextUtils.isEmpty(mCmtAddress)) {
            mAct.showToast(getString(R.string.cmt_address_empty));
            mAct.showKeyBoard(mEtCmtAddress);
            return false;
        }
        return true;
    }
}
