/*
 * Implements a login screen with four ways in: username and password, Facebook, Google, and
 * skipping, which closes the activity. A password login goes through onLogin, which checks both
 * fields, saves the username and calls getSalt1. getSalt1 gets a time value from
 * SDKUtils.setOnTime and sends a VegaIDSaltLogin request that carries the MD5 of the password.
 * Social logins first obtain a token, then send VegaIDLoginSocial with type "4" for Facebook or
 * "8" for Google. The code casts the host to VegaIDActivityHome and shares state with it: the
 * keyboard focus list, isFocusPassword, the cached Google token helper and the Facebook
 * CallbackManager.
 */
package vn.com.mimenix.clipvn.screen.nhac;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Handler;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;

import java.util.ArrayList;
import java.util.Arrays;

import vn.com.mimenix.clipvn.NativeVegaID;
import vn.com.mimenix.clipvn.R;
import vn.com.mimenix.clipvn.api.ConstantAPI;
import vn.com.mimenix.clipvn.api.VegaIDLoginSocial;
import vn.com.mimenix.clipvn.api.VegaIDSaltLogin;
import vn.com.mimenix.clipvn.base.NativeActivityBase;
import vn.com.mimenix.clipvn.base.NativeFragmentBaseCheckNetwork;
import vn.com.mimenix.clipvn.home.SDKHelper;
import vn.com.mimenix.clipvn.home.VegaIDActivityHome;
import vn.com.mimenix.clipvn.object.OnTimeListener;
import vn.com.mimenix.clipvn.object.ServiceOTT;
import vn.com.mimenix.clipvn.screen.VegaIDFragmentForgotPasswordNewFlow;
import vn.com.mimenix.clipvn.screen.VegaIDFragmentRegister;
import vn.com.mimenix.clipvn.screen.VegaIDRegisterByPhoneOrEmail;
import vn.com.mimenix.clipvn.screen.VegaIDRegisterByPhoneOrEmailForGame;
import vn.com.mimenix.clipvn.util.PreferenceUtil;
import vn.com.mimenix.clipvn.util.SDKUtils;
import vn.com.mimenix.clipvn.util.VegaUtil;
import vn.com.mimenix.projectbase.ga.GaUtil;
import vn.com.mimenix.vegagoogle.GetTokenListen;
import vn.com.mimenix.vegagoogle.GooglePlusGetToken;

public class VegaIDFragmentLoginNhac extends NativeFragmentBaseCheckNetwork implements ConstantAPI {
    private FrameLayout mBtnFacebook;
    private RelativeLayout mRUsername, mRPassword;
    EditText mEtUserName, mEtPassword;
    TextView mTvLoginFacebook;
    private ImageView mImgClearTextUser, mImgClearTextPass;
    LoginButton mBtnLoginFacebook;
    private String mUser, mPass;
    TextView mBtnLogin, mBtnForgotPassword, mBtnRegister;
    private LinearLayout mBtnGooglePlus;
    private TextView btnSkip;
    /**
     * Only shows the progress dialog; the Facebook callback registered in LoginFacebook hides it
     * again on cancel or error.
     */
    private View.OnClickListener mOnClickLoginFacebookListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            mAct.showProgressDialog(getString(R.string.loading_please), null);
        }
    };
    private View.OnClickListener onSkipListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Finishes the activity after a 100 ms delay. The null check is needed because the
            // fragment may be detached by the time the Runnable runs, and getActivity() then
            // returns null.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (getActivity() != null) {
                        getActivity().finish();
                    }
                }
            }, 100);
        }
    };

    // Logs in with the stored device account if one exists, otherwise requests a plain salt
    private View.OnClickListener mQuickLoginListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mAct.showProgressDialog(getString(R.string.loading_please), null);
            String Pass = PreferenceUtil.getPassDevice(mAct);
            if (!Pass.isEmpty()) {
                SDKUtils.setOnTime(mAct, new OnTimeListener() {
                    @Override
                    public void onResult(String time) {
                        VegaIDSaltLogin doLoginDevice = new VegaIDSaltLogin(mAct);
                        doLoginDevice.setTypeLogin("device");
                        doLoginDevice.setTime(time);
                        doLoginDevice.setAccount(VegaUtil.getDeviceId(mAct));
                        doLoginDevice.setScreen(20);
                        doLoginDevice.getSalt();
                    }
                });

            } else {
                SDKUtils.setOnTime(mAct, new OnTimeListener() {
                    @Override
                    public void onResult(String time) {
                        VegaIDSaltLogin doGetSalt = new VegaIDSaltLogin(mAct);
                        doGetSalt.setScreen(3);
                        doGetSalt.setTime(time);
                        doGetSalt.getSalt();
                    }
                });
            }
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.layout_fragment_login_nhac;
    }


    private TextView.OnEditorActionListener mOnEnter = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // Because && binds tighter than ||, the key-event test counts as one alternative: an
            // Enter key-down with a non-null event. The method always returns true, so the editor
            // action is consumed even when it does not trigger a login.
            if (actionId == EditorInfo.IME_ACTION_SEARCH ||
                    actionId == EditorInfo.IME_ACTION_DONE ||
                    event != null && event.getAction() == KeyEvent.ACTION_DOWN
                            && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                onLogin();
            }
            return true;

        }
    };

    @Override
    public int getLogoScreen() {
        return 0;
    }

    private View.OnClickListener mForgotListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Chooses the forgot-password screen by the configured service: the NHAC service gets
            // its own variant and every other service gets the general flow.
            if (NativeVegaID.getInstance().mServiceOTT == ServiceOTT.NHAC) {
                mAct.showDetailScreen(new VegaIDFragmentForgotPasswordNhac(), null);
            } else {
                mAct.showDetailScreen(new VegaIDFragmentForgotPasswordNewFlow(), null);
            }
        }
    };

    @Override
    protected void initViewObject() {
        // Views are looked up and listeners wired only while the fragment is attached. init() must
        // run first, because each field stays null until findViewById fills it.
        if (isAdded()) {
            init();
            mBtnLogin.setOnClickListener(mLoginListener);
            mBtnRegister.setOnClickListener(mRegisterListener);
            mBtnForgotPassword.setOnClickListener(mForgotListener);
            mBtnGooglePlus.setOnClickListener(mGoogleplusListener);
            mAct.setVisibility(mEtUserName, mImgClearTextUser);
            mAct.setStatusPassword(mEtPassword, mImgClearTextPass);
            mEtPassword.setOnEditorActionListener(mOnEnter);
            mRUsername.setOnClickListener(onFocusEdittext(mEtUserName));
            mRPassword.setOnClickListener(onFocusEdittext(mEtPassword));
            btnSkip.setOnClickListener(onSkipListener);
            mBtnFacebook.setOnClickListener(mOnClickLoginFacebookListener);

            // Registers the Facebook callback once here; onResume registers it again on every
            // resume.
            LoginFacebook();
        }

    }

    public void init() {
        btnSkip = (TextView) mRoot.findViewById(R.id.btn_skip);
        mBtnFacebook = (FrameLayout) mRoot.findViewById(R.id.tv_LoginButton);
        mRUsername = (RelativeLayout) mRoot.findViewById(R.id.relative_username);
        mRPassword = (RelativeLayout) mRoot.findViewById(R.id.relative_password);
        mImgClearTextPass = (ImageView) mRoot.findViewById(R.id.clear_text_pass);
        mImgClearTextUser = (ImageView) mRoot.findViewById(R.id.clear_text_user);
        mEtUserName = (EditText) mRoot.findViewById(R.id.et_username);
        mEtPassword = (EditText) mRoot.findViewById(R.id.et_password);
        mBtnLogin = (TextView) mRoot.findViewById(R.id.btn_login);
        mBtnRegister = (TextView) mRoot.findViewById(R.id.btn_register);
        mBtnForgotPassword = (TextView) mRoot.findViewById(R.id.btn_forgot_password);
        mBtnGooglePlus = (LinearLayout) mRoot.findViewById(R.id.tv_loginGooglePlus);
        // The typeface is set explicitly before the transformation method, so the masked password
        // keeps the default font instead of whatever the input type would otherwise apply.
        mEtPassword.setTypeface(Typeface.DEFAULT);
        mEtPassword.setTransformationMethod(new PasswordTransformationMethod());
        // Order of the views the host activity walks for keyboard focus: username row, password
        // row, then the login button.
        ArrayList<View> arrId = new ArrayList<>();
        arrId.add(mRUsername);
        arrId.add(mRPassword);
        arrId.add(mBtnLogin);
        ((VegaIDActivityHome) getActivity()).clearArrViewIdFocus();
        ((VegaIDActivityHome) getActivity()).setViewIdFocus(arrId);
        // A username saved by a previous onLogin is filled in and focus moves straight to the
        // password. For example, after a login with "abc", the next visit shows "abc" with the
        // cursor in the password field.
        if (!PreferenceUtil.getUsernameLogin(mAct).equals("")) {
            mEtUserName.setText(PreferenceUtil.getUsernameLogin(mAct));
            mEtPassword.requestFocus();
        }
        // The host's flag can force password focus even when no username was saved; onLogin resets
        // it to false once a login is submitted.
        if (((VegaIDActivityHome)getActivity()).isFocusPassword) {
            mEtPassword.requestFocus();
        }

    }

    /**
     * Builds a separate listener for each EditText, so a tap anywhere on the surrounding row
     * focuses that field and opens the keyboard.
     */
    private View.OnClickListener onFocusEdittext(final EditText et) {
        View.OnClickListener onFocus = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                et.requestFocus();
                mAct.showKeyBoard(et);
            }
        };
        return onFocus;
    }

    private View.OnClickListener mRegisterListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // When isShowRegister is set, the button does not open a new register screen; it pops
            // the back stack to go back. If the back stack is empty, nothing happens.
            if (NativeVegaID.getInstance().isShowRegister) {
                if (getActivity().getSupportFragmentManager().getBackStackEntryCount() > 0) {
                    getActivity().getSupportFragmentManager().popBackStack();
                }
            } else {
                // Checks are made in order: the NORMAL_REGISTER setting comes first and picks
                // between the NHAC and general normal forms. Then comes the VEGAGAME service type,
                // then the NHAC OTT service, and anything else gets the default phone-or-email
                // screen.
                if (NativeVegaID.getInstance().mTypeFirstRegister == SDKHelper.VegaIDRegisterWayFirst.NORMAL_REGISTER) {
                    if (NativeVegaID.getInstance().mServiceOTT != ServiceOTT.NHAC) {
                        mAct.showDetailScreen(new VegaIDFragmentRegister(), null);
                    } else {
                        mAct.showDetailScreen(new VegaIDRegisterNormalNhacFragment(), null);
                    }
                } else if (NativeVegaID.getInstance().mServiceType == SDKHelper.VegaIDServiceType.VEGAGAME) {
                    mAct.showDetailScreen(new VegaIDRegisterByPhoneOrEmailForGame(), null);
                } else if (NativeVegaID.getInstance().mServiceOTT == ServiceOTT.NHAC) {
                    mAct.showDetailScreen(new VegaIDRegisterByPhoneOrEmailNhac(), null);
                } else {
                    mAct.showDetailScreen(new VegaIDRegisterByPhoneOrEmail(), null);
                }
            }
        }
    };

    @Override
    protected String titleActionBar() {
        return getString(R.string.login);
    }

    private View.OnClickListener mLoginListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onLogin();
        }
    };


    /**
     * Reads mUser and mPass when the time callback fires, not when this method is called, so it
     * depends on onLogin having set both just before. Account and username are both sent as the
     * entered text, and the password is sent only as its MD5 hash, with screen code 0.
     */
    public void getSalt1() {
        SDKUtils.setOnTime(mAct, new OnTimeListener() {
            @Override
            public void onResult(String time) {
                VegaIDSaltLogin salt = new VegaIDSaltLogin(mAct);
                salt.setScreen(0);
                salt.setTime(time);
                salt.setAccount(mUser);
                salt.setUsername(mUser);
                salt.setPass(VegaUtil.MD5(mPass));
                salt.getSalt();
            }
        });
    }

    private View.OnClickListener mGoogleplusListener = new View.OnClickListener() {
        @Override

        public void onClick(View v) {
            // The token helper is created lazily and stored on the host activity, so it is reused
            // across instances of this fragment rather than rebuilt on each tap.
            GaUtil.getInstant(mAct).sendEvent("LOGIN_GG", "START", "");
            if (((VegaIDActivityHome) getActivity()).doGetToken == null) {
                ((VegaIDActivityHome) getActivity()).doGetToken = new GooglePlusGetToken(mAct);
            }
            ((VegaIDActivityHome) getActivity()).doGetToken.getToken(new GetTokenListen() {
                @Override
                public void onGetTokenSuccess(final String token) {
                    // getString needs the fragment to be attached; if it has been detached while
                    // the token was fetched, this fixed text is shown instead.
                    String message = "Xin vui lòng chờ trong giây lát";
                    if (isAdded()) {
                        message = getString(R.string.loading_please);
                    }
                    mAct.showProgressDialog(message, null);
                    SDKUtils.setOnTime(mAct, new OnTimeListener() {
                        @Override
                        public void onResult(String time) {
                            VegaIDLoginSocial doLogin = new VegaIDLoginSocial(mAct);
                            // "8" is the login type this screen sends for Google; the Facebook
                            // path sends "4".
                            doLogin.setTypeLogin("8");
                            doLogin.setTime(time);
                            doLogin.setToken(token);
                            doLogin.doLoginSocial();
                        }
                    });
                }

                // The fail and cancel callbacks do nothing. This flow shows no progress dialog
                // before the token arrives, so there is nothing to hide.
                @Override
                public void onGetTokenFail() {

                }

                @Override
                public void onCancelGetToken() {

                }
            });
        }
    };

    private void onLogin() {
        try {
            mUser = mEtUserName.getText().toString().trim();
            mPass = mEtPassword.getText().toString().trim();
        } catch (Exception e) {
            GaUtil.getInstant(mAct).sendEvent("LOGIN", "CONNECTION_ERROR", e.toString());
        }
        // Only the first empty field is reported: username is checked before password, and both
        // are trimmed, so input made only of spaces counts as empty.
        if (mUser.isEmpty()) {
            mAct.showToast(getString(R.string.username_empty));
            mEtUserName.requestFocus();
            // After 300 ms the field is focused again from touch mode and the soft keyboard is
            // requested. A keyboard requested at once, right after the toast and requestFocus,
            // might not appear.
            mEtUserName.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mEtUserName.requestFocusFromTouch();
                    InputMethodManager lManager = (InputMethodManager) mEtUserName.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    lManager.showSoftInput(mEtUserName, 0);
                }
            }, 300);

        } else if (mPass.isEmpty()) {
            mAct.showToast(getString(R.string.login_error_pass));
            mEtPassword.requestFocus();
            mEtPassword.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mEtPassword.requestFocusFromTouch();
                    InputMethodManager lManager = (InputMethodManager) mEtPassword.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    lManager.showSoftInput(mEtPassword, 0);
                }
            }, 300);

        } else {
            mAct.showProgressDialog(getString(R.string.loading_please), null);
            // Saves the username before the request is sent, so init pre-fills it on the next
            // visit whether or not this login succeeds.
            PreferenceUtil.saveUserLogin(mAct, mUser);
            ((VegaIDActivityHome) getActivity()).isFocusPassword = false;
            // Shows the progress dialog and resets the host's password-focus flag, then starts the
            // salt request and logs the start event to analytics.
            getSalt1();
            GaUtil.getInstant(mAct).sendEvent("LOGIN", "START", "");
        }
    }

    @Override
    protected String setTagAddRequestUtil() {
        return "authorize/salt";
    }

    @Override
    public void onStart() {
        super.onStart();
        // Logs out of the Facebook SDK every time the fragment starts, so a cached Facebook
        // session is not reused and each Facebook login starts fresh.
        LoginManager.getInstance().logOut();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Hides the action bar's home arrow, and shows the custom back button only when
        // isShowRegister is set, the same flag that makes the register button pop the back stack.
        if(mAct != null){
            mAct.getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            if (NativeVegaID.getInstance().isShowRegister) {
                mAct.mBtnBackNavigationBar.setVisibility(View.VISIBLE);
            } else {
                mAct.mBtnBackNavigationBar.setVisibility(View.GONE);
            }
        }
        ((NativeActivityBase)getActivity()).hideToolbar();
        // Logs out of Facebook again and re-registers the callback on every resume, after the
        // host's toolbar is hidden.
        LoginManager.getInstance().logOut();
        LoginFacebook();
        // The null checks cover a resume where init() did not run because the fragment was not
        // attached. Otherwise this restores the screen's focus order, which another screen may
        // have replaced in the host.
        if (mRUsername != null && mRPassword != null && mBtnLogin != null) {
            ArrayList<View> arrId = new ArrayList<>();
            arrId.add(mRUsername);
            arrId.add(mRPassword);
            arrId.add(mBtnLogin);
            ((VegaIDActivityHome) getActivity()).clearArrViewIdFocus();
            ((VegaIDActivityHome) getActivity()).setViewIdFocus(arrId);
        }
        if (mImgClearTextUser != null) {
            mImgClearTextUser.setVisibility(View.GONE);
        }
    }

    public void LoginFacebook() {
        mBtnLoginFacebook = (LoginButton) mRoot.findViewById(R.id.btn_loginFacebook);
        // setFragment makes the Facebook login result come back through this fragment's
        // onActivityResult, which passes it on to the host's CallbackManager.
        mBtnLoginFacebook.setFragment(this);
        // Asks for the public profile, email and friends list permissions when the Facebook login
        // runs.
        mBtnLoginFacebook.setReadPermissions(Arrays.asList("public_profile", "email", "user_friends"));
        mBtnLoginFacebook.registerCallback(((VegaIDActivityHome) getActivity()).mCallBackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(final LoginResult loginResult) {
                GaUtil.getInstant(mAct).sendEvent("LOGIN_FB", "START", "");
                SDKUtils.setOnTime(mAct, new OnTimeListener() {
                    @Override
                    public void onResult(String time) {
                        VegaIDLoginSocial doLogin = new VegaIDLoginSocial(mAct);
                        doLogin.setTypeLogin("4");
                        doLogin.setTime(time);
                        // Sends the Facebook access token string as type "4", after getting the
                        // time value the same way the other login paths do.
                        doLogin.setToken(loginResult.getAccessToken().getToken());
                        doLogin.doLoginSocial();
                    }
                });

            }

            @Override
            public void onCancel() {
                // Cancel and error both log an analytics event and close the dialog that the
                // Facebook click listener opened.
                GaUtil.getInstant(mAct).sendEvent("LOGIN_FB", "ERROR", "login facebook cancel");
                mAct.hideProgressDialog();
            }

            @Override
            public void onError(FacebookException error) {
                GaUtil.getInstant(mAct).sendEvent("LOGIN_FB", "ERROR", "can't connect to facebook");
                mAct.hideProgressDialog();
            }
        });
    }

    /**
     * Without forwarding the result to the host's CallbackManager, none of the callbacks
     * registered in LoginFacebook would be called.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ((VegaIDActivityHome) getActivity()).mCallBackManager.onActivityResult(requestCode, resultCode, data);
    }
}
