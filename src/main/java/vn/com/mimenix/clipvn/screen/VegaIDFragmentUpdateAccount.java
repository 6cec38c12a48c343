/*
 * Lets the signed-in user edit their full name, address, birthday and gender, and opens a separate
 * screen to add or view the identity card. The screen is filled from the shared account held by
 * NativeVegaID. initViewObject runs init, which finds the views and fills them, and then listener,
 * which attaches the handlers. Pressing update checks the input, fetches a time value through
 * SDKUtils.setOnTime and sends a VegaIDChangeUserInfo request. That request's callback replaces
 * the shared account with the server's copy and returns to an account controller screen chosen by
 * the foreign flag.
 */
package vn.com.mimenix.clipvn.screen;

import android.app.DatePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import vn.com.mimenix.clipvn.NativeVegaID;
import vn.com.mimenix.clipvn.R;
import vn.com.mimenix.clipvn.api.VegaIDChangeUserInfo;
import vn.com.mimenix.clipvn.base.NativeFragmentBaseCheckNetwork;
import vn.com.mimenix.clipvn.home.SDKHelper;
import vn.com.mimenix.clipvn.home.VegaIDActivityHome;
import vn.com.mimenix.clipvn.object.OnTimeListener;
import vn.com.mimenix.clipvn.object.VegaIDAccountObject;
import vn.com.mimenix.clipvn.util.SDKUtils;
import vn.com.mimenix.clipvn.util.Utils;
import vn.com.mimenix.projectbase.adapterV1.LoadObjectListenerV1;
import vn.com.mimenix.projectbase.adapterV1.VegaJsonV1;
import vn.com.mimenix.projectbase.model.VegaObject;

/**
 * VegaIDFragmentUpdateAccount
 * <p>
 * Màn hình update thông tin cá nhân người dùng
 */
public class VegaIDFragmentUpdateAccount extends NativeFragmentBaseCheckNetwork {

    // Edit text create username
    private EditText mEtUsername;

    // Edit text create fullname
    private EditText mEtFullName;

    // Edit text create address
    private EditText mEtAddress;

    // Relative layout create username
    private RelativeLayout mRUsername;

    // Relative layout create address
    private RelativeLayout mRAddress;

    // Edit text create birthday
    private TextView mEtBirthday;

    // Textview btn update
    private TextView mBtnUpdate;

    /**
     * Shows the account's mId and is filled at the end of init.
     */
    private TextView tvAccountID;

    // Image btn calendar
    private ImageView mBtnCalendar;

    // Image btn clear text fullname
    private ImageView mBtnClearTextFullName;

    // Image btn clear text address
    private ImageView mBtnClearTextAddress;

    // Image btn clear text username
    private ImageView mBtnClearTextUsername;

    // Radio button male
    private RadioButton mRbMale;

    // Radio button female
    private RadioButton mRbFemale;

    // String full name
    private String mFullName;

    // String birthday
    private String mBirthday;

    // String address
    private String mAddress;

    // String gender
    private String mGender;

    // Scroll view create user
    private ScrollView mScrollView;

    // Edittext cmt số
    private TextView mEtCmt;

    /**
     * Row for the identity card. init hides it for foreign accounts, and listener styles it
     * according to whether a card is already stored.
     */
    private RelativeLayout mRCmt;

    /**
     * Icon in the identity card row. listener gives it either the add-card handler or the
     * view-card handler.
     */
    private ImageView mBtnUpdateCmt;

    /**
     * The isAdded guard skips all view setup when the fragment is not attached to an activity.
     * init must run before listener, because listener uses the views that init finds.
     */
    @Override
    protected void initViewObject() {
        if (isAdded()) {
            mAct.mBtnBackNavigationBar.setVisibility(View.VISIBLE);
            mAct.getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            init();
            listener();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.native_fragment_infomation_account;
    }

    /**
     * The host activity keeps one list of views for focus handling, so it is cleared before this
     * screen's three views are set. onResume repeats the same steps.
     */
    private void listener() {
        ArrayList<View> arrView = new ArrayList<>();
        arrView.add(mRUsername);
        arrView.add(mRAddress);
        arrView.add(mBtnUpdate);
        ((VegaIDActivityHome) getActivity()).clearArrViewIdFocus();
        ((VegaIDActivityHome) getActivity()).setViewIdFocus(arrView);

        mBtnCalendar.setOnClickListener(mOnShowCalendar);
        mBtnUpdate.setOnClickListener(mOnUpdateAccountListener);
        mAct.setVisibility(mEtAddress, mBtnClearTextAddress);
        mAct.setVisibility(mEtFullName, mBtnClearTextFullName);
        mAct.setVisibility(mEtUsername, mBtnClearTextUsername);
        mEtBirthday.setOnClickListener(mOnClickBirthday);
        // A card value that is empty or equals the fixed value checked here counts as having no
        // card. The row is then styled as editable and clicks go to the add-card flow. Any other
        // value gets a completed style and opens the view-card flow. init tests the same two
        // values before it shows the number.
        if (NativeVegaID.getInstance().mAccount.mIdentity_Card.equals("-6969696969") || NativeVegaID.getInstance().mAccount.mIdentity_Card.equals("")) {
            mBtnUpdateCmt.setOnClickListener(mOnUpdateIdentityCardListener);
            mEtCmt.setOnClickListener(mOnCmtListener);
            mRCmt.setBackgroundResource(R.drawable.vg_border_edittext);
            mBtnUpdateCmt.setImageResource(R.drawable.ic_user_detail_next);
            mEtCmt.setTextColor(getResources().getColor(R.color.vg_text_color_default));
        } else {
            mEtCmt.setTextColor(getResources().getColor(R.color.black_fake));
            mRCmt.setBackgroundResource(R.drawable.bg_enable_true);
            mBtnUpdateCmt.setImageResource(R.drawable.check_ok);
            mBtnUpdateCmt.setOnClickListener(mOnViewIdentityCardListener);
        }
        // On the address field, a Search or Done action, or an Enter key-down, submits the form
        // through the update button. Every editor action is consumed, because the method always
        // returns true.
        mEtAddress.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH ||
                        actionId == EditorInfo.IME_ACTION_DONE ||
                        event != null && event.getAction() == KeyEvent.ACTION_DOWN &&
                                event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                    mBtnUpdate.performClick();
                }
                return true;
            }
        });
        // The gender codes match what init reads from mSex: male is "1" and female is "2". mGender
        // changes only when a radio button becomes checked.
        mRbFemale.setOnCheckedChangeListener(mOnChangeFemaleListener);
        mRbMale.setOnCheckedChangeListener(mOnChangeMaleListener);
        // Tapping the surrounding rows moves focus into the matching edit field and opens the
        // keyboard.
        mRUsername.setOnClickListener(onFocus(mEtFullName));
        mRAddress.setOnClickListener(onFocus(mEtAddress));
    }

    /**
     * Tapping the birthday text opens the same date picker as the calendar icon.
     */
    private View.OnClickListener mOnClickBirthday = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mBtnCalendar.performClick();
        }
    };

    private CompoundButton.OnCheckedChangeListener mOnChangeFemaleListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (isChecked) {
                mGender = "2";
            }
        }
    };
    private CompoundButton.OnCheckedChangeListener mOnChangeMaleListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (isChecked) {
                mGender = "1";
            }
        }
    };

    /**
     * Opens the add-card screen without a birthday. The two bundle keys match those set by the
     * add-card path below.
     */
    private View.OnClickListener mOnViewIdentityCardListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Bundle bundle = new Bundle();
            bundle.putString("Change username", "Change username");
            bundle.putString("send email or phone number", "");
            mAct.showDetailScreen(new VegaIDFragmentAddCard(), bundle);
        }
    };

    /**
     * Tapping the card number text acts like tapping the row's icon, whichever handler the icon
     * was given.
     */
    private View.OnClickListener mOnCmtListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mBtnUpdateCmt.performClick();
        }
    };

    /**
     * Like the view path, but it also passes the trimmed birthday text currently shown, so a date
     * picked but not yet saved is passed on.
     */
    private View.OnClickListener mOnUpdateIdentityCardListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String birthday = mEtBirthday.getText().toString().trim();
            Bundle bundle = new Bundle();
            bundle.putString("Change username", "Change username");
            bundle.putString("send email or phone number", "");
            bundle.putString("birthday", birthday);
            mAct.showDetailScreen(new VegaIDFragmentAddCard(), bundle);
        }
    };

    /**
     * The request is sent only when isValidate passes. isValidate also copies the trimmed field
     * values into mFullName, mBirthday and mAddress, which setParam then sends together with
     * mGender.
     */
    private View.OnClickListener mOnUpdateAccountListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (isValidate()) {
                mAct.showProgressDialog(getString(R.string.loading_please), null);
                // The request is built only inside the callback, after setOnTime reports a time
                // string. That string goes into setTime, and the progress dialog stays up until
                // the request callback hides it.
                SDKUtils.setOnTime(mAct, new OnTimeListener() {
                    @Override
                    public void onResult(String time) {
                        VegaIDChangeUserInfo doChangeUserInfo = new VegaIDChangeUserInfo(mAct);
                        doChangeUserInfo.setParam(mFullName, mAddress, mBirthday, mGender);
                        doChangeUserInfo.setListener(listener);
                        doChangeUserInfo.setTime(time);
                        doChangeUserInfo.doChangeUserInfo();
                    }
                });
            }
        }
    };

    /**
     * Handles the result of the change request. Each branch first hides the progress dialog shown
     * at submit time and logs an analytics event for success or error.
     */
    private LoadObjectListenerV1 listener = new LoadObjectListenerV1() {
        @Override
        public void onRequestError(String message) {
            mAct.hideProgressDialog();
            mAct.showToastError(-404, message);
            mAct.setLogEventFirebase("13", "CHANGE-USER-INFORMATION-ERROR", "ACCOUNT-INFORMATION");
        }

        @Override
        public void onFinish(boolean isSuccess, VegaObject object, VegaJsonV1 response) {
            mAct.hideProgressDialog();
            int keycode = 0;
            if (isSuccess) {
                mAct.setLogEventFirebase("14", "CHANGE-USER-INFORMATION-SUCCESS", "ACCOUNT-INFORMATION");
                Gson gson = new Gson();
                // Replaces the shared account with the one parsed from response.data, so later
                // screens and init read the updated values.
                NativeVegaID.getInstance().mAccount = gson.fromJson(response.data, VegaIDAccountObject.class);
                try {
                    // The toast text and the change notice both read the "message" field from the
                    // response's string form. If that field is missing, the JSONException is only
                    // printed and the steps that follow still run.
                    mAct.showToast(new JSONObject(response.toString()).getString("message"));
                    NativeVegaID.getInstance().mShowAccountListener.onChanged(new JSONObject(response.toString()).getString("message"), NativeVegaID.getInstance().mAccount, SDKHelper.VegaIDUpdateAccountType.UPDATE_INFO);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Hides the keyboard before leaving the screen. The flag value passed is 0.
                View view = mAct.getCurrentFocus();
                if (view != null) {
                    InputMethodManager imm = (InputMethodManager) mAct.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), keycode);
                }

                // Returns to the foreign or the domestic account controller, depending on the
                // isForeign flag.
                if (NativeVegaID.getInstance().isForeign) {
                    mAct.backHomeScreenContent(new VegaIDAccountControllerForeignFragment(), null);
                } else {
                    mAct.backHomeScreenContent(new VegaIDFragmentAccountController(), null);
                }
            } else {
                mAct.setLogEventFirebase("13", "CHANGE-USER-INFORMATION-ERROR", "ACCOUNT-INFORMATION");
                // Errors -102 and -103 show fixed localized messages and set mAct.isError. Any
                // other code shows the server's own message.
                if (response.error == -102) {
                    mAct.showToastError(-102, mAct.getString(R.string.accesstoken_error));
                    mAct.isError = -102;
                } else if (response.error == -103) {
                    mAct.showToastError(-103, mAct.getString(R.string.phienlamviechethan));
                    mAct.isError = -102;
                } else {
                    try {
                        mAct.showToastError(response.error, new JSONObject(response.toString()).getString("message"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    };

    /**
     * These are created again on every showCalendar call. The formatter is also used inside the
     * date-set callback.
     */
    private SimpleDateFormat mDateFormatter;
    private DatePickerDialog mDialogDate;
    private Calendar newCalendar;

    /**
     * Public handler that opens the date picker. listener attaches it to the calendar icon, and
     * the birthday text reaches it through mOnClickBirthday.
     */
    public View.OnClickListener mOnShowCalendar = new View.OnClickListener() {
        public void onClick(View v) {
            showCalendar();
        }
    };


    /**
     * Re-registers the focus views each time the screen returns to the front. The null check
     * covers the case where init skipped view lookup because there was no account.
     */
    @Override
    public void onResume() {
        super.onResume();
        ArrayList<View> arrView = new ArrayList<>();
        arrView.add(mRUsername);
        arrView.add(mRAddress);
        arrView.add(mBtnUpdate);
        ((VegaIDActivityHome) getActivity()).clearArrViewIdFocus();
        ((VegaIDActivityHome) getActivity()).setViewIdFocus(arrView);
        if (mEtFullName != null) {
            mEtFullName.requestFocus();
        }
    }

    /**
     * Builds a click handler that focuses the given field and asks the activity to show the
     * keyboard for it.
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
     * The picker always opens at the birthday stored in the shared account, not at the text shown
     * on screen. For example, "05/09/1990" opens on day 5, month index 8 (September), 1990.
     */
    public void showCalendar() {
        // Format date
        mDateFormatter = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
        newCalendar = Calendar.getInstance();

        String date = NativeVegaID.getInstance().mAccount.mBirdthday.split(" ")[0];
        // mBirdthday must be "day/month/year" with numeric parts; any other shape throws here when
        // the calendar opens. Only the part before the first space is read, as in init, so
        // "05/09/1990 00:00" is read as "05/09/1990".
        int day = Integer.parseInt(date.split("/")[0]);
        int month = Integer.parseInt(date.split("/")[1]);
        int year = Integer.parseInt(date.split("/")[2]);

        // DatePickerDialog expects a zero-based month
        mDialogDate = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
            // Formats the picked date back to dd/MM/yyyy. For example, year 1990, monthOfYear 8
            // and dayOfMonth 5 become "05/09/1990". Only the on-screen text changes, and nothing
            // is sent until the user presses update.
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                Calendar newDate = Calendar.getInstance();
                newDate.set(year, monthOfYear, dayOfMonth);
                mEtBirthday.setText(mDateFormatter.format(newDate.getTime()));
            }
        }, year, month - 1, day);
        mDialogDate.show();
    }

    // Kiểm tra các rule
    private boolean isValidate() {
        // Checks are made in order: an empty name, then the name, then the address. Only the first
        // failure shows a toast and, after 300 ms, moves focus and the keyboard to that field. The
        // result is true only when no check fails.
        boolean r = false;
        mFullName = mEtFullName.getText().toString().trim();
        mBirthday = mEtBirthday.getText().toString().trim();
        mAddress = mEtAddress.getText().toString().trim();

        if (mFullName.equals("")) {
            mEtFullName.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mEtFullName.requestFocusFromTouch();
                    InputMethodManager lManager = (InputMethodManager) mEtFullName.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    lManager.showSoftInput(mEtFullName, 0);
                }
            }, 300);
            mAct.showToast(getString(R.string.full_name_empty));
        } else if (Utils.validatePass(mFullName)) {
            mEtFullName.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mEtFullName.requestFocusFromTouch();
                    InputMethodManager lManager = (InputMethodManager) mEtFullName.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    lManager.showSoftInput(mEtFullName, 0);
                }
            }, 300);
            mAct.showToast(getString(R.string.fullname_has_special_char));
        } else if (!mAddress.isEmpty() && Utils.validatePass(mAddress)) {
            mEtAddress.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mEtAddress.requestFocusFromTouch();
                    InputMethodManager lManager = (InputMethodManager) mEtAddress.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    lManager.showSoftInput(mEtAddress, 0);
                }
            }, 300);
            mAct.showToast(getString(R.string.address_has_special_char));
        } else {
            r = true;
        }
        return r;
    }

    private void init() {

        // With no shared account, no view is looked up or filled, so every view field stays null.
        if (NativeVegaID.getInstance().mAccount != null) {
            tvAccountID = (TextView) mRoot.findViewById(R.id.tvAccountID);
            mRUsername = (RelativeLayout) mRoot.findViewById(R.id.relative_username);
            mRAddress = (RelativeLayout) mRoot.findViewById(R.id.relative_address);
            mRbFemale = (RadioButton) mRoot.findViewById(R.id.rb_gender_female);
            mRbMale = (RadioButton) mRoot.findViewById(R.id.rb_gender_male);
            mRCmt = (RelativeLayout) mRoot.findViewById(R.id.update_cmt_relative);

            mBtnClearTextFullName = (ImageView) mRoot.findViewById(R.id.clear_text_fullname);
            mBtnClearTextAddress = (ImageView) mRoot.findViewById(R.id.clear_text_address);
            mEtUsername = (EditText) mRoot.findViewById(R.id.et_username);
            mBtnClearTextUsername = (ImageView) mRoot.findViewById(R.id.clear_text_username);
            mEtCmt = (TextView) mRoot.findViewById(R.id.et_cmt);
            mBtnUpdateCmt = (ImageView) mRoot.findViewById(R.id.update_cmt);
            mScrollView = (ScrollView) mRoot.findViewById(R.id.scrollview);
            mBtnCalendar = (ImageView) mRoot.findViewById(R.id.btn_calendar);
            mEtFullName = (EditText) mRoot.findViewById(R.id.et_full_name);
            mEtBirthday = (TextView) mRoot.findViewById(R.id.et_birthday);
            mEtAddress = (EditText) mRoot.findViewById(R.id.et_address);
            mBtnUpdate = (TextView) mRoot.findViewById(R.id.btn_update_infomation_account);

            // A stored card is shown through Utils.showPhoneNumber with argument 2. When there is
            // no card, the field keeps its layout text.
            if (!NativeVegaID.getInstance().mAccount.mIdentity_Card.equals("-6969696969") && !NativeVegaID.getInstance().mAccount.mIdentity_Card.equals("")) {
                mEtCmt.setText(Utils.showPhoneNumber(NativeVegaID.getInstance().mAccount.mIdentity_Card, 2));
            }
            mEtFullName.setText(NativeVegaID.getInstance().mAccount.mFullName);
            mEtAddress.setText(NativeVegaID.getInstance().mAccount.mAddress);
            // Keeps only the text before the first space of the stored birthday, the same cut that
            // showCalendar makes.
            mEtBirthday.setText(NativeVegaID.getInstance().mAccount.mBirdthday.split(" ")[0]);
            mEtUsername.setText(NativeVegaID.getInstance().mAccount.mName);
            // can not touch with edittext trong scrollview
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
            // An mSex value of 1 checks male, and every other value, including 0, checks female.
            if (NativeVegaID.getInstance().mAccount.mSex == 1) {
                mRbMale.setChecked(true);
            } else {
                mRbFemale.setChecked(true);
            }
            // The 300 ms delay lets the views finish laying out before the name field takes focus
            // and the keyboard opens. The address clear icon is hidden at the same moment.
            mEtFullName.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mEtFullName.requestFocusFromTouch();
                    mBtnClearTextAddress.setVisibility(View.GONE);
                    InputMethodManager lManager = (InputMethodManager) mEtFullName.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    lManager.showSoftInput(mEtFullName, 0);
                }
            }, 300);

            // Foreign accounts have no identity card row.
            if (NativeVegaID.getInstance().isForeign) {
                mRCmt.setVisibility(View.GONE);
            } else {
                mRCmt.setVisibility(View.VISIBLE);
            }
            tvAccountID.setText(NativeVegaID.getInstance().mAccount.mId);
        }
    }

    @Override
    protected String titleActionBar() {
        return getString(R.string.update_account_title);
    }


    /**
     * Hides the soft keyboard for whichever view has focus when the screen is paused.
     */
    @Override
    public void onPause() {
        super.onPause();
        View view = getActivity().getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
