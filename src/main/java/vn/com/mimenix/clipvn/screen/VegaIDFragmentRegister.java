/*
 * Builds the account registration form. It inflates one of two layouts, shows the ID-card and
 * birthday rows only when a review flag equals 2, and wires buttons for phone or email
 * registration, for going back to login and for opening info about other apps. The other-app icons
 * are filled by an asynchronous config request, and bundled icons are used when that request
 * errors. Tapping register, or pressing done or enter on the last field, runs isValidate, which
 * copies the field text into the username, password and ID string fields. onRegister then waits
 * for a time value from SDKUtils.setOnTime and passes those same fields to VegaIDSaltLogin. The
 * birthday and ID-date rows are filled only through showCalendar, which writes both the shown text
 * and the millisecond fields used by the age check.
 */
package vn.com.mimenix.clipvn.screen;

import android.app.DatePickerDialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import vn.com.mimenix.clipvn.NativeVegaID;
import vn.com.mimenix.clipvn.R;
import vn.com.mimenix.clipvn.api.VegaIDGetConfig;
import vn.com.mimenix.clipvn.api.VegaIDSaltLogin;
import vn.com.mimenix.clipvn.base.NativeFragmentBaseCheckNetwork;
import vn.com.mimenix.clipvn.home.SDKHelper;
import vn.com.mimenix.clipvn.home.VegaIDActivityHome;
import vn.com.mimenix.clipvn.object.InfoAnotherAppObject;
import vn.com.mimenix.clipvn.object.OnTimeListener;
import vn.com.mimenix.clipvn.object.ServiceOTT;
import vn.com.mimenix.clipvn.screen.nhac.VegaIDFragmentLoginNhac;
import vn.com.mimenix.clipvn.screen.nhac.VegaIDRegisterByPhoneOrEmailNhac;
import vn.com.mimenix.clipvn.util.SDKUtils;
import vn.com.mimenix.projectbase.adapterV1.LoadObjectListenerV1;
import vn.com.mimenix.projectbase.adapterV1.VegaJsonV1;
import vn.com.mimenix.projectbase.ga.GaUtil;
import vn.com.mimenix.projectbase.model.VegaObject;
import vn.com.mimenix.projectbase.util.ImageLoaderUtil;

/**
 * Relies on the base class for mRoot, mAct and mCheckRequestCurrent. The host activity must be a
 * VegaIDActivityHome, because init and onResume cast getActivity() to that type.
 */
public class VegaIDFragmentRegister extends NativeFragmentBaseCheckNetwork {

    /**
     * These are text views rather than edit texts, so their text is set by the date picker in
     * dd/MM/yyyy form. showCalendar later parses that text back by splitting on '/'.
     */
    private TextView mEtBirthday, mEtCmtDate;
    /**
     * Epoch milliseconds of the picked dates. A value of 0 means no date was picked, and
     * isValidate uses that to skip the age check.
     */
    private long mBirthday, mCmtDate;

    private EditText mEtUsername, mEtPassword, mEtRePassword, mEtCmtCode, mEtCmtAddress;
    private TextView mBtnRegister, mTvBackLogin, mBtnRegisterByPhone;
    private RelativeLayout mRIconUser, mRIconPass, mRIconRePass, mRBirthday, mRCmtCode,
            mRCmtDate, mRCmtAddress;

    private ImageView mImgIcon1, mImgIcon2, mImgIcon3;
    /**
     * Filled by isValidate from the trimmed field text and read later in onRegister's time
     * callback, so they hold the values from the last validation.
     */
    private String username, password, rePassword;
    private SDKHelper.VegaIDRegisterWayFirst typeScreen;

    private String mAppName = "waka";

    private ImageView mBtnClearCmtCode, mBtnClearCmtDate, mBtnClearCmtAddress, mBtnClearBirthday;

    /**
     * Recreated on every showCalendar call. The date-set callback formats with whatever
     * mDateFormatter holds when it fires.
     */
    private DatePickerDialog mDialogDate;
    private SimpleDateFormat mDateFormatter;
    private Calendar newCalendar;
    /**
     * Flags passed to showCalendar. Its switches test the literals 0 and 1, so these values must
     * stay 0 and 1.
     */
    private int CMTDATE = 0, BIRTHDAY = 1;

    private ImageView mBtnClearTextMailPhone, mBtnClearTextUsername,
            mBtnClearTextPass, mBtnClearTextRePass;

    @Override
    protected int getLayoutId() {
        // ZENID services get their own layout. init dereferences most looked-up views directly, so
        // both layouts must contain those ids.
        return NativeVegaID.getInstance().mServiceType == SDKHelper.VegaIDServiceType.ZENID ? R.layout.zenid_register_normal_fragment : R.layout.native_fragment_register;
    }

    @Override
    protected void initViewObject() {
        // Views are looked up and wired only while the fragment is attached. Otherwise the view
        // fields stay null.
        if (isAdded()) {
            init();
            mListener();
        }
    }

    public void init() {
        mRCmtCode = (RelativeLayout) mRoot.findViewById(R.id.show_cmt_code);
        mRCmtDate = (RelativeLayout) mRoot.findViewById(R.id.show_cmt_date);
        mRCmtAddress = (RelativeLayout) mRoot.findViewById(R.id.show_cmt_address);
        mRBirthday = (RelativeLayout) mRoot.findViewById(R.id.show_birthday);

        mEtCmtCode = (EditText) mRoot.findViewById(R.id.et_cmt_code);
        mEtCmtDate = (TextView) mRoot.findViewById(R.id.et_cmt_date);
        mEtCmtAddress = (EditText) mRoot.findViewById(R.id.et_cmt_address);
        mEtBirthday = (TextView) mRoot.findViewById(R.id.et_birthday);

        mBtnClearCmtCode = (ImageView) mRoot.findViewById(R.id.clear_cmt_code);
        mBtnClearCmtDate = (ImageView) mRoot.findViewById(R.id.clear_cmt_date);
        mBtnClearCmtAddress = (ImageView) mRoot.findViewById(R.id.clear__cmt_address);
        mBtnClearBirthday = (ImageView) mRoot.findViewById(R.id.clear_birthday);

        // Pairs each ID text field with its clear button through the activity helper. This runs
        // before the review check, so it happens whether or not the rows are shown.
        mAct.setVisibility(mEtCmtCode, mBtnClearCmtCode);
        mAct.setVisibility(mEtCmtAddress, mBtnClearCmtAddress);

        // The ID and birthday rows are revealed only when the review flag is 2. Otherwise they
        // keep the visibility the layout gives them.
        if (NativeVegaID.getInstance().checkReview == 2) {
            mRCmtCode.setVisibility(View.VISIBLE);
            mRCmtDate.setVisibility(View.VISIBLE);
            mRCmtAddress.setVisibility(View.VISIBLE);
            mRBirthday.setVisibility(View.VISIBLE);

            // Enter on the address field, the last ID field, submits the form the same way the
            // register button does.
            mEtCmtAddress.setOnEditorActionListener(mOnEnterListener);

            // Both sides of this comparison are fixed literals that differ, so the first set of
            // hints is the one applied.
            if (!"".equals("GAME 18+")) {
                mEtCmtCode.setHint(getString(R.string.register_cmt_code_hint));
                mEtCmtDate.setHint(getString(R.string.register_cmt_date_hint));
                mEtCmtAddress.setHint(getString(R.string.register_cmt_address_hint));
                mEtBirthday.setHint(getString(R.string.register_birthday_hint));
            } else {
                mEtCmtCode.setHint(getString(R.string.register_cmt_code_hint_1));
                mEtCmtDate.setHint(getString(R.string.register_cmt_date_hint_1));
                mEtCmtAddress.setHint(getString(R.string.register_cmt_address_hint_1));
                mEtBirthday.setHint(getString(R.string.register_birthday_hint_1));
            }
        }

        // Captured once here. The phone/email button handler reads this copy, so a later change to
        // the global value is not seen by this screen.
        typeScreen = NativeVegaID.getInstance().mTypeFirstRegister;

        mRIconUser = (RelativeLayout) mRoot.findViewById(R.id.relative_username);
        mRIconPass = (RelativeLayout) mRoot.findViewById(R.id.relative_password);
        mRIconRePass = (RelativeLayout) mRoot.findViewById(R.id.relative_repassword);

        mImgIcon1 = (ImageView) mRoot.findViewById(R.id.icon1);
        mImgIcon2 = (ImageView) mRoot.findViewById(R.id.icon2);
        mImgIcon3 = (ImageView) mRoot.findViewById(R.id.icon3);

        mTvBackLogin = (TextView) mRoot.findViewById(R.id.btn_back_login);
        mBtnRegister = (TextView) mRoot.findViewById(R.id.btn_register);

        mEtUsername = (EditText) mRoot.findViewById(R.id.et_register_username);
        mEtUsername.setFocusable(true);
        mEtPassword = (EditText) mRoot.findViewById(R.id.et_register_password);
        mEtRePassword = (EditText) mRoot.findViewById(R.id.et_register_repassword);

        mBtnClearTextUsername = (ImageView) mRoot.findViewById(R.id.clear_register_username);
        mBtnClearTextMailPhone = (ImageView) mRoot.findViewById(R.id.clear_register_mail_phone);
        mBtnClearTextPass = (ImageView) mRoot.findViewById(R.id.clear_register_pass);
        mBtnClearTextRePass = (ImageView) mRoot.findViewById(R.id.clear_register_repass);

        mBtnRegisterByPhone = (TextView) mRoot.findViewById(R.id.btn_register_phone);
        // ZENID hides the phone/email button here. The quick-register check below runs afterwards
        // and can show it again for any of its three showing types.
        if(NativeVegaID.getInstance().mServiceType == SDKHelper.VegaIDServiceType.ZENID){
            mBtnRegisterByPhone.setVisibility(View.GONE);
        }else {
            mBtnRegisterByPhone.setVisibility(View.VISIBLE);
        }
        // The default typeface is set before the password transformation, so the masked fields
        // keep the same font as the plain fields while their characters are hidden.
        mEtPassword.setTypeface(Typeface.DEFAULT);
        mEtPassword.setTransformationMethod(new PasswordTransformationMethod());

        mEtRePassword.setTypeface(Typeface.DEFAULT);
        mEtRePassword.setTransformationMethod(new PasswordTransformationMethod());

        // Views the host activity tracks for focus. The ID rows are added only for VEGAGAME, the
        // same service type for which isValidate reads the ID fields.
        ArrayList<View> arrId = new ArrayList<>();
        arrId.add(mRIconPass);
        arrId.add(mRIconRePass);
        arrId.add(mRIconUser);
        arrId.add(mBtnRegister);
        if (NativeVegaID.getInstance().mServiceType == SDKHelper.VegaIDServiceType.VEGAGAME) {
            arrId.add(mRCmtCode);
            arrId.add(mRCmtDate);
            arrId.add(mRCmtAddress);
            arrId.add(mRBirthday);
        }
        ((VegaIDActivityHome) getActivity()).clearArrViewIdFocus();
        ((VegaIDActivityHome) getActivity()).setViewIdFocus(arrId);

        mRIconUser.setOnClickListener(mOnFocusUsername);
        mRIconPass.setOnClickListener(mOnFocusPassword);
        mRIconRePass.setOnClickListener(mOnFocusRepassword);
        // A quick-register type other than these four leaves the visibility chosen above from the
        // service type.
        SDKHelper.VegaIDQuickRegisterType type = NativeVegaID.getInstance().mQuickRegisterType;
        if(type == SDKHelper.VegaIDQuickRegisterType.GONE_REGISTER_VIA_MAIL_PHONE){
            mBtnRegisterByPhone.setVisibility(View.GONE);
        }else if(type == SDKHelper.VegaIDQuickRegisterType.EMAIL_REGISTER){
            mBtnRegisterByPhone.setVisibility(View.VISIBLE);
            mBtnRegisterByPhone.setText(R.string.register_by_email);
        }else if(type == SDKHelper.VegaIDQuickRegisterType.PHONE_REGISTER){
            mBtnRegisterByPhone.setVisibility(View.VISIBLE);
            mBtnRegisterByPhone.setText(R.string.register_by_phone);
        }else if(type == SDKHelper.VegaIDQuickRegisterType.PHONEORMAIL_REGISTER){
            mBtnRegisterByPhone.setVisibility(View.VISIBLE);
            mBtnRegisterByPhone.setText(R.string.register_by_email_or_phone);
        }
    }

    private void mListener() {
        // Null checks guard layouts that lack these rows. A tap opens the picker with the flag for
        // the matching field.
        if (mRCmtDate != null) {
            mRCmtDate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showCalendar(CMTDATE);
                }
            });
        }
        if (mRBirthday != null) {
            mRBirthday.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showCalendar(BIRTHDAY);
                }
            });
        }
        mTvBackLogin.setOnClickListener(mBackLoginListener);
        mBtnRegister.setOnClickListener(mOnRegisterListener);
        // Outside VEGAGAME, enter on the re-password field submits the form. The address field
        // gets the same listener separately in init when the review flag is 2.
        if (NativeVegaID.getInstance().mServiceType != SDKHelper.VegaIDServiceType.VEGAGAME)
            mEtRePassword.setOnEditorActionListener(mOnEnterListener);
        mBtnRegisterByPhone.setOnClickListener(mOnRegisterByPhoneListener);

        // The username and both password fields get their clear-button handling from the activity.
        // The password fields use a separate helper from the plain-text field.
        mAct.setVisibility(mEtUsername, mBtnClearTextUsername);
        mAct.setStatusPassword(mEtPassword, mBtnClearTextPass);
        mAct.setStatusPassword(mEtRePassword, mBtnClearTextRePass);

        mCheckRequestCurrent = "getconfig/getservicewithout";
        // Load the icons of the other apps (mLoadImageListener fills them in)
        VegaIDGetConfig doGetConfig = new VegaIDGetConfig(mAct);
        // The request is tagged with this fragment and reports to mLoadImageListener. That
        // listener may fill the three icons after the form is already usable.
        doGetConfig.setTag(this);
        doGetConfig.setNameApp(mAppName);
        doGetConfig.setListener(mLoadImageListener);
        doGetConfig.doGetImage();
    }

    @Override
    protected String titleActionBar() {
        return getString(R.string.register_notice1);
    }

    private View.OnClickListener mOnRegisterByPhoneListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // When normal registration was the first screen, this opens a phone/email registration
            // screen. Otherwise it pops the fragment back stack, returning to the screen beneath.
            if (typeScreen == SDKHelper.VegaIDRegisterWayFirst.NORMAL_REGISTER) {
                // The screen class depends first on the service type and then on the OTT service,
                // giving three variants.
                if (NativeVegaID.getInstance().mServiceType == SDKHelper.VegaIDServiceType.VEGAGAME) {
                    mAct.showDetailScreen(new VegaIDRegisterByPhoneOrEmailForGame(), null);
                } else {
                    if (NativeVegaID.getInstance().mServiceOTT == ServiceOTT.NHAC) {
                        mAct.showDetailScreen(new VegaIDRegisterByPhoneOrEmailNhac(), null);
                    } else {
                        mAct.showDetailScreen(new VegaIDRegisterByPhoneOrEmail(), null);
                    }
                }
            } else {
                getActivity().getSupportFragmentManager().popBackStack();
            }
        }
    };

    /**
     * Builds one listener per URL, so each icon keeps its own link. The URL reaches the info
     * screen under the bundle key 'url payment', and that screen must read it with the same key.
     */
    private View.OnClickListener onClickIcon(final String url) {
        View.OnClickListener mOnClickIcon = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("url payment", url);
                mAct.showDetailScreen(new VegaIDFragmentShowInfoAnotherApps(), bundle);
            }
        };
        return mOnClickIcon;
    }

    /**
     * Tapping a field's surrounding row focuses the field and raises the keyboard. The two
     * password rows below do the same.
     */
    private View.OnClickListener mOnFocusUsername = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mEtUsername.requestFocus();
            mAct.showKeyBoard(mEtUsername);
        }
    };

    private View.OnClickListener mOnFocusPassword = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mEtPassword.requestFocus();
            mAct.showKeyBoard(mEtPassword);
        }
    };

    private View.OnClickListener mOnFocusRepassword = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mEtRePassword.requestFocus();
            mAct.showKeyBoard(mEtRePassword);
        }
    };

    private LoadObjectListenerV1 mLoadImageListener = new LoadObjectListenerV1() {
        @Override
        public void onRequestError(String message) {
            // On a request error the three icons fall back to bundled drawables and fixed links.
            // This way each icon still has an image and a tap target after an error.
            mImgIcon1.setImageResource(R.drawable.iconclip);
            mImgIcon1.setOnClickListener(onClickIcon("https://app-one.example"));
            mImgIcon2.setImageResource(R.drawable.iconwaka);
            mImgIcon2.setOnClickListener(onClickIcon("https://app-two.example"));
            mImgIcon3.setImageResource(R.drawable.iconnhacvn);
            mImgIcon3.setOnClickListener(onClickIcon("https://app-three.example"));
        }

        @Override
        public void onFinish(boolean isSuccess, VegaObject object, VegaJsonV1 response) {
            // When isSuccess is false nothing changes here, so the icons keep whatever the layout
            // gives them.
            if (isSuccess) {
                try {
                    // response.data must be a JSON array of objects with Name, PathIcon and URL. A
                    // missing key throws JSONException, which ends the loop and leaves icons
                    // already set by earlier entries in place.
                    JSONArray js = new JSONArray(response.data);
                    if (js.length() > 0) {
                        for (int i = 0; i < js.length(); i++) {
                            JSONObject jsOb = js.getJSONObject(i);
                            InfoAnotherAppObject infoAnotherApp = new InfoAnotherAppObject();
                            infoAnotherApp.mName = jsOb.getString("Name");
                            infoAnotherApp.mPathIcon = jsOb.getString("PathIcon");
                            infoAnotherApp.mUrl = jsOb.getString("URL");
                            ImageLoader imageLoader = ImageLoader.getInstance();
                            // Both image caches are cleared for every entry, before its icon is
                            // displayed, so each icon is loaded from its path rather than from a
                            // cache.
                            imageLoader.clearDiskCache();
                            imageLoader.clearMemoryCache();
                            // Only indices 0 to 2 map to icons; later entries are parsed but not
                            // shown. With fewer than three entries, the remaining icons keep their
                            // layout images and get no click listener here.
                            switch (i) {
                                case 0:
                                    imageLoader.displayImage(infoAnotherApp.mPathIcon, mImgIcon1, ImageLoaderUtil.genDisplayImageOptions(0, getActivity()));
                                    mImgIcon1.setOnClickListener(onClickIcon(infoAnotherApp.mUrl));
                                    break;
                                case 1:
                                    imageLoader.displayImage(infoAnotherApp.mPathIcon, mImgIcon2, ImageLoaderUtil.genDisplayImageOptions(0, getActivity()));
                                    mImgIcon2.setOnClickListener(onClickIcon(infoAnotherApp.mUrl));
                                    break;
                                case 2:
                                    imageLoader.displayImage(infoAnotherApp.mPathIcon, mImgIcon3, ImageLoaderUtil.genDisplayImageOptions(0, getActivity()));
                                    mImgIcon3.setOnClickListener(onClickIcon(infoAnotherApp.mUrl));
                                    break;
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * These stay empty for service types other than VEGAGAME, since only that type reads them in
     * isValidate. onRegister then leaves birthday and ID data out of the request.
     */
    private String email = "", cmtCode = "", cmtDate = "", cmtAddress = "", birthday = "";

    /**
     * Checks the fields in a fixed order and stops at the first failure, showing one toast and
     * moving focus to the field at fault. The order is: username empty, spaces, length; password
     * empty, length, spaces, equal to username; re-password empty, mismatch; age; then the ID
     * fields. The string fields used by onRegister are refreshed on every call, even when it
     * returns false.
     */
    private boolean isValidate() {
        // Trimming means leading and trailing spaces never count toward the lengths or the space
        // checks below.
        username = mEtUsername.getText().toString().trim();
        password = mEtPassword.getText().toString().trim();
        rePassword = mEtRePassword.getText().toString().trim();
        if (NativeVegaID.getInstance().mServiceType == SDKHelper.VegaIDServiceType.VEGAGAME) {
            cmtCode = mEtCmtCode.getText().toString().trim();
            cmtDate = mEtCmtDate.getText().toString().trim();
            cmtAddress = mEtCmtAddress.getText().toString().trim();
            birthday = mEtBirthday.getText().toString().trim();
        }
        boolean isValid;
        if (username.isEmpty()) {
            mAct.showToast(getString(R.string.username_empty));
            mRIconUser.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mEtUsername.requestFocusFromTouch();
                    // The field's own context is read when the runnable fires, so it does not
                    // depend on the fragment still being attached.
                    InputMethodManager lManager = (InputMethodManager) mEtUsername.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    lManager.showSoftInput(mEtUsername, 0);
                }
            }, 300);
            isValid = false;
        } else {
            // Splitting on a single space detects any inner space after trimming. 'ab cd' gives
            // two parts and fails, while a name without spaces gives one part and goes on.
            String[] arr = username.split(" ");
            if (arr.length > 1) {
                mAct.showToast(getString(R.string.username_has_space));
                mRIconUser.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mEtUsername.requestFocusFromTouch();
                        InputMethodManager lManager = (InputMethodManager) mEtUsername.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                        lManager.showSoftInput(mEtUsername, 0);

                    }
                }, 300);
                isValid = false;
            } else {
                // The bounds are inclusive: 'abcde' (5 characters) fails and a 20-character name
                // passes.
                if (username.length() < 6 || username.length() > 20) {
                    mRIconUser.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mEtUsername.requestFocusFromTouch();
                            InputMethodManager lManager = (InputMethodManager) mEtUsername.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                            lManager.showSoftInput(mEtUsername, 0);
                        }
                    }, 300);
                    mAct.showToast(getString(R.string.username_6_to_16_old));
                    isValid = false;
                } else {
                    if (password.isEmpty()) {
                        mAct.showToast(getString(R.string.pass_empty));
                        // Unlike the delayed focus changes, this one is posted without a delay and
                        // takes the input manager from the activity.
                        mRIconPass.post(new Runnable() {
                            @Override
                            public void run() {
                                mEtPassword.requestFocusFromTouch();
                                InputMethodManager lManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                                lManager.showSoftInput(mEtPassword, 0);
                            }
                        });
                        isValid = false;
                    } else {
                        // The password must be 6 to 50 characters inclusive after trimming.
                        if (password.length() < 6 || password.length() > 50) {
                            mRIconPass.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    mEtPassword.requestFocusFromTouch();
                                    InputMethodManager lManager = (InputMethodManager) mEtPassword.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                                    lManager.showSoftInput(mEtPassword, 0);
                                }
                            }, 300);
                            mAct.showToast(getString(R.string.pass_6_to_16_old));
                            isValid = false;
                        } else {
                            // Uses the same single-space split as the username. It runs after the
                            // length check, so a too-short password with a space reports the
                            // length first.
                            String[] arrPass = password.split(" ");
                            if (arrPass.length > 1) {
                                mRIconPass.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        mEtPassword.requestFocusFromTouch();
                                        InputMethodManager lManager = (InputMethodManager) mEtPassword.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                                        lManager.showSoftInput(mEtPassword, 0);
                                    }
                                }, 300);
                                mAct.showToast(getString(R.string.pass_has_space));
                                isValid = false;
                            } else {
                                // The comparison is case-sensitive, so a password that differs
                                // from the username only in letter case passes.
                                if (username.equals(password)) {
                                    mAct.showToast(getString(R.string.username_same_pass));
                                    mRIconPass.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            mEtPassword.requestFocusFromTouch();
                                            InputMethodManager lManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                                            lManager.showSoftInput(mEtPassword, 0);
                                        }
                                    });
                                    isValid = false;
                                } else {
                                    if (rePassword.isEmpty()) {
                                        mAct.showToast(getString(R.string.renew_password_empty));
                                        mRIconRePass.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                mEtRePassword.requestFocusFromTouch();
                                                InputMethodManager lManager = (InputMethodManager) mEtRePassword.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                                                lManager.showSoftInput(mEtRePassword, 0);
                                            }
                                        }, 300);
                                        isValid = false;
                                    } else {
                                        // The re-password must match exactly, with both values
                                        // already trimmed.
                                        if (!password.equals(rePassword)) {
                                            mAct.showToast(getString(R.string.password_not_same));
                                            mRIconRePass.postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    mEtRePassword.requestFocusFromTouch();
                                                    InputMethodManager lManager = (InputMethodManager) mEtRePassword.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                                                    lManager.showSoftInput(mEtRePassword, 0);
                                                }
                                            }, 300);
                                            isValid = false;
                                        } else {
                                            // mBirthday is set only by the date picker, so without
                                            // a picked birthday the age check is skipped.
                                            if (mBirthday != 0) {
                                                Calendar cal = Calendar.getInstance();
                                                long currentTime = cal.getTime().getTime();


                                                // Counts whole 365-day blocks of milliseconds,
                                                // truncated. A gap of 6,570 days gives 18 and
                                                // passes; 6,569 days gives 17 and fails. Leap days
                                                // are not part of the divisor, and the picked value
                                                // carries the time of day at which it was picked.
                                                long nam = (long)(currentTime - mBirthday)/1000/60/60/24/365;
                                                if (nam < 18) {
                                                    mAct.showToast(getString(R.string.not_enough_18_old));
                                                    // This check and the ID checks return directly
                                                    // instead of going through isValid.
                                                    return false;
                                                }
                                            }
                                            
                                            // The two compared literals differ, so this strict
                                            // branch, which requires the birthday and all three ID
                                            // fields, is not taken and the else branch runs.
                                            if ("".equals("GAME 18+")) {
                                                if (birthday.isEmpty()) {
                                                    mAct.showToast(getString(R.string.birdthday_empty));
                                                    return false;
                                                }
                                                if (cmtCode.isEmpty()) {
                                                    mAct.showToast(getString(R.string.cmt_empty));
                                                    mRCmtCode.postDelayed(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            mEtCmtCode.requestFocus();
                                                            mAct.showKeyBoard(mEtCmtCode);
                                                        }
                                                    }, 300);
                                                    return false;
                                                }
                                                if (cmtDate.isEmpty()) {
                                                    mAct.showToast(getString(R.string.cmt_date_empty));
                                                    return false;
                                                }
                                                if (cmtAddress.isEmpty()) {
                                                    mAct.showToast(getString(R.string.cmt_address_empty));
                                                    mRCmtAddress.postDelayed(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            mEtCmtAddress.requestFocus();
                                                            mAct.showKeyBoard(mEtCmtAddress);
                                                        }
                                                    }, 300);
                                                    return false;
                                                }
                                            } else {
                                                // ID fields are all-or-nothing. If any of code, date
                                                // or address is filled, all three must be, checked
                                                // in that order. With all three empty the form
                                                // passes and onRegister sends no ID data.
                                                if ((!cmtCode.isEmpty()) || (!cmtDate.isEmpty()) || (!cmtAddress.isEmpty())) {
                                                    if (cmtCode.isEmpty()) {
                                                        mAct.showToast(getString(R.string.cmt_empty));
                                                        mRCmtCode.postDelayed(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                mEtCmtCode.requestFocus();
                                                                mAct.showKeyBoard(mEtCmtCode);
                                                            }
                                                        }, 300);
                                                        return false;
                                                    }
                                                    // No focus is moved for the date, since it is a text
                                                    // view filled by the picker.
                                                    if (cmtDate.isEmpty()) {
                                                        mAct.showToast(getString(R.string.cmt_date_empty));
                                                        return false;
                                                    }
                                                    if (cmtAddress.isEmpty()) {
                                                        mAct.showToast(getString(R.string.cmt_address_empty));
                                                        mRCmtAddress.postDelayed(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                mEtCmtAddress.requestFocus();
                                                                mAct.showKeyBoard(mEtCmtAddress);
                                                            }
                                                        }, 300);
                                                        return false;
                                                    }
                                                }
                                            }
                                            // Reached only when every check above has passed.
                                            isValid = true;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        return isValid;
    }

    private TextView.OnEditorActionListener mOnEnterListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // Both the IME done action and a hardware enter press submit. event is null for IME
            // actions, which is why it is checked before use. Returning true for every action
            // consumes them all on these fields, including ones that do not submit.
            if (actionId == EditorInfo.IME_ACTION_DONE || (event != null && event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                mBtnRegister.performClick();
            }
            return true;
        }
    };

    private View.OnClickListener mBackLoginListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // isShowRegister decides how login is shown: pushed as a detail screen, or swapped
            // back in as the home content. The NHAC service uses its own login class in both
            // cases.
            if (NativeVegaID.getInstance().isShowRegister) {
                if (NativeVegaID.getInstance().mServiceOTT == ServiceOTT.NHAC) {
                    mAct.showDetailScreen(new VegaIDFragmentLoginNhac(), null);
                } else {
                    mAct.showDetailScreen(new VegaIDFragmentLogin(), null);
                }
            } else {
                if (NativeVegaID.getInstance().mServiceOTT == ServiceOTT.NHAC) {
                    mAct.backHomeScreenContent(new VegaIDFragmentLoginNhac(), null);
                } else {
                    mAct.backHomeScreenContent(new VegaIDFragmentLogin(), null);
                }
            }
        }
    };

    private View.OnClickListener mOnRegisterListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The analytics start event is sent on every tap, before validation, so failed
            // attempts are counted too.
            GaUtil.getInstant(mAct).sendEvent("REGISTER", "START", "");
            onRegister();
        }
    };

    /**
     * Opens a date picker seeded from the chosen field's current text, or from today when the text
     * is empty. Flag 0 targets the ID date and 1 the birthday. Any other flag leaves year, month
     * and day at 0, and the picked date is not written anywhere.
     */
    public void showCalendar(final int flag) {
        // Locale.US keeps the formatted digits in ASCII, so the text can be parsed back later with
        // Integer.parseInt.
        mDateFormatter = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
        newCalendar = Calendar.getInstance();

        int year = 0;
        int month = 0;
        int day = 0;
        switch (flag) {
            case 0:
                String date = mEtCmtDate.getText().toString();
                if (!date.isEmpty()) {
                    // The text is written only by this method's formatter as dd/MM/yyyy, so index
                    // 2 of the split is the year and index 0 the day.
                    year = Integer.parseInt(date.split("/")[2]);
                    // text holds MM (1-12), the dialog expects a 0-based month
                    month = Integer.parseInt(date.split("/")[1]) - 1;
                    day = Integer.parseInt(date.split("/")[0]);
                } else {
                    year = newCalendar.get(Calendar.YEAR);
                    month = newCalendar.get(Calendar.MONTH);
                    day = newCalendar.get(Calendar.DAY_OF_MONTH);
                }
                break;
            case 1:
                String birthday = mEtBirthday.getText().toString();
                if (!birthday.isEmpty()) {
                    year = Integer.parseInt(birthday.split("/")[2]);
                    month = Integer.parseInt(birthday.split("/")[1]) - 1;
                    day = Integer.parseInt(birthday.split("/")[0]);
                } else {
                    year = newCalendar.get(Calendar.YEAR);
                    month = newCalendar.get(Calendar.MONTH);
                    day = newCalendar.get(Calendar.DAY_OF_MONTH);
                }
                break;
        }

        // The listener captures flag, so the picked date is written back to the same field that
        // seeded the dialog.
        mDialogDate = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // getInstance starts at the current moment and set replaces only the date, so the
                // stored milliseconds keep the current time of day.
                Calendar newDate = Calendar.getInstance();
                newDate.set(year, monthOfYear, dayOfMonth);

                switch (flag) {
                    case 0:
                        mEtCmtDate.setText(mDateFormatter.format(newDate.getTime()));
                        // Text and milliseconds are updated together. isValidate reads the text
                        // for the request fields and the milliseconds for the age check.
                        mCmtDate = newDate.getTime().getTime();
                        break;
                    case 1:
                        mEtBirthday.setText(mDateFormatter.format(newDate.getTime()));
                        mBirthday = newDate.getTime().getTime();
                        break;
                }
            }
        }, year, month, day);
        mDialogDate.show();
    }

    private void onRegister() {
        if (isValidate()) {
            // The progress dialog is shown before the time lookup starts, so it covers both the
            // lookup and the salt request.
            mAct.showProgressDialog(getString(R.string.loading_please), null);

            // The request is built only inside the time callback, because it needs the returned
            // time value.
            SDKUtils.setOnTime(mAct, new OnTimeListener() {
                @Override
                public void onResult(String time) {
                    VegaIDSaltLogin doRegister = new VegaIDSaltLogin(mAct);
                    doRegister.setScreen(1);
                    doRegister.setUsername(username);
                    // The username also serves as the account name.
                    doRegister.setAccount(username);
                    doRegister.setPass(password);
                    doRegister.setMailOrPhone(email);
                    doRegister.setTime(time);
                    // Optional values are set only when present. The birthday and ID strings are
                    // filled only for VEGAGAME.
                    if(!birthday.isEmpty()){
                        doRegister.setBirthday(birthday);
                    }
                    // Testing the code alone is enough here, because isValidate rejects any
                    // partial set of ID fields.
                    if (!cmtCode.isEmpty()) {
                        doRegister.setCmtCode(cmtCode);
                        doRegister.setCmtDate(cmtDate);
                        doRegister.setCmtAddress(cmtAddress);
                    }

                    // Called after every setter, so the request carries all the values.
                    doRegister.getSalt();
                }
            });
        }
    }

    @Override
    public void onResume() {
        // Repeats init's focus-view list each time the screen resumes. It also resets the back
        // buttons, hides two clear buttons and refocuses the username.
        super.onResume();
        ArrayList<View> arrId = new ArrayList<>();
        arrId.add(mRIconPass);
        arrId.add(mRIconRePass);
        arrId.add(mRIconUser);
        arrId.add(mBtnRegister);
        if (NativeVegaID.getInstance().mServiceType == SDKHelper.VegaIDServiceType.VEGAGAME) {
            arrId.add(mRCmtCode);
            arrId.add(mRCmtDate);
            arrId.add(mRCmtAddress);
            arrId.add(mRBirthday);
        }
        ((VegaIDActivityHome) getActivity()).clearArrViewIdFocus();
        ((VegaIDActivityHome) getActivity()).setViewIdFocus(arrId);

        // The action bar's up arrow is hidden. The separate back button is shown only when
        // isShowRegister is false, the same flag mBackLoginListener uses to choose how to return
        // to login.
        mAct.getSupportActionBar().setDisplayHomeAsUpEnabled(false);

        if (!NativeVegaID.getInstance().isShowRegister) {
            mAct.mBtnBackNavigationBar.setVisibility(View.VISIBLE);
        } else {
            mAct.mBtnBackNavigationBar.setVisibility(View.GONE);
        }

        // The null checks cover a fragment that was not attached when initViewObject ran, which
        // leaves these views unset.
        if (mBtnClearTextMailPhone != null) {
            mBtnClearTextMailPhone.setVisibility(View.GONE);
        }

        if (mBtnClearTextUsername != null) {
            mBtnClearTextUsername.setVisibility(View.GONE);
        }

        // Focus goes to the username, so the form starts at its first field each time it resumes.
        if(mEtUsername != null){
            mEtUsername.requestFocus();
        }

    }

}
