/*
 * Hosts the SDK's account screens in one activity. onCreate reads the "screen show" extra, sets
 * the title image by service type, and wires the back and close buttons. showHomeScreen then maps
 * that action to a fragment, usually after copying a callback from TransportData into the
 * NativeVegaID singleton so the fragment can report back. Back navigation pops fragments or
 * finishes. onActivityResult passes results to the fragment in R.id.container and to the Google
 * token helper. dispatchTouchEvent hides the keyboard on touches outside registered views and
 * passes touches to the account controller.
 */
package vn.com.mimenix.clipvn.home;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.CallbackManager;

import java.util.ArrayList;
import java.util.List;

import vn.com.mimenix.clipvn.ApplicationBaseVegaID;
import vn.com.mimenix.clipvn.NativeVegaID;
import vn.com.mimenix.clipvn.R;
import vn.com.mimenix.clipvn.api.VegaIDGetProfile;
import vn.com.mimenix.clipvn.api.VegaIDLogout;
import vn.com.mimenix.clipvn.base.NativeActivityBase;
import vn.com.mimenix.clipvn.base.NativeFragmentBaseCheckNetwork;
import vn.com.mimenix.clipvn.object.OnLogoutListener;
import vn.com.mimenix.clipvn.object.OnTimeListener;
import vn.com.mimenix.clipvn.object.OnVegaIDGetAccountInfoListener;
import vn.com.mimenix.clipvn.object.OnVegaIDLoginGameListener;
import vn.com.mimenix.clipvn.object.OnVegaIDShowAccountInfoListener;
import vn.com.mimenix.clipvn.object.OnVegaIdLoginListener;
import vn.com.mimenix.clipvn.object.OnVegaIdPaymentListener;
import vn.com.mimenix.clipvn.object.OnVegaIdVerifyListener;
import vn.com.mimenix.clipvn.object.ServiceOTT;
import vn.com.mimenix.clipvn.screen.VegaIDAccountControllerForeignFragment;
import vn.com.mimenix.clipvn.screen.VegaIDFragmentAccountController;
import vn.com.mimenix.clipvn.screen.VegaIDFragmentInappProduct;
import vn.com.mimenix.clipvn.screen.VegaIDFragmentLogin;
import vn.com.mimenix.clipvn.screen.VegaIDFragmentRegister;
import vn.com.mimenix.clipvn.screen.VegaIDHistoryGaba;
import vn.com.mimenix.clipvn.screen.VegaIDUpdateEmailOrPhoneFragment;
import vn.com.mimenix.clipvn.screen.VegaIDUpdateNickNameFragment;
import vn.com.mimenix.clipvn.screen.nhac.VegaIDFragmentLoginNhac;
import vn.com.mimenix.clipvn.screen.nhac.VegaIDRegisterNormalNhacFragment;
import vn.com.mimenix.clipvn.util.Constant;
import vn.com.mimenix.clipvn.util.PreferenceUtil;
import vn.com.mimenix.clipvn.util.SDKUtils;
import vn.com.mimenix.clipvn.util.TransportData;
import vn.com.mimenix.vegagoogle.GooglePlusGetToken;

public class VegaIDActivityHome extends NativeActivityBase implements Constant {
    /**
     * Created in onCreate. If the call in onActivityResult throws a NullPointerException, a new
     * instance is made and the call is repeated.
     */
    public GooglePlusGetToken doGetToken;
    /**
     * Holds the action read from the "screen show" extra. showHomeScreen finishes the activity
     * when it is null or empty.
     */
    private String mAction = "";
    private FragmentManager mFragment;
    private OnVegaIdLoginListener mListener;
    private boolean mStatusPlayFast = true;
    /**
     * Set to R.drawable.logo in onCreate. setIcon and getIcon let screens replace and read it
     * without touching the title image.
     */
    private int mLogo = 0;
    private boolean isEnableRegisterWithPhoneMail = true;
    private TextView mBtnIntro, mBtnRule, mBtnHelp;
    public boolean isFocusPassword = false;
    /**
     * Passed to requestPermissions. onRequestPermissionsResult matches it with the literal 10393,
     * so changing one value needs the other changed too.
     */
    public int REQUEST_CODE_SOME_FEATURES_PERMISSIONS = 10393;
    /**
     * Views inside which an ACTION_DOWN keeps the current focus. A touch outside all of them
     * clears focus and hides the keyboard. An empty list turns this off.
     */
    private ArrayList<View> mArrViewIdFocus;
    /**
     * Copied from the static ApplicationBaseVegaID.mCallBackManager in onCreate, so this activity
     * shares the application's instance rather than owning one.
     */
    public CallbackManager mCallBackManager;
    /**
     * Default display, assigned in onCreate. getScreenWidth and getScreenHeight read it, so they
     * must not run before onCreate.
     */
    private Display display;

    @Override
    protected Intent getIntentStartSplash() {
        return new Intent(this, VegaIDActivityHome.class);
    }

    @Override
    protected void onMainScreenChangeListener(Fragment currentFragment) {

    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        mFragment = getSupportFragmentManager();
        // If fragments remain on the back stack, one more entry is popped here. Otherwise the
        // close listener is told and the activity finishes.
        if (mFragment.getBackStackEntryCount() > 0) {
            mFragment.popBackStack();

        } else {
            // Posting defers the close callback and finish until the current back-press handling
            // has returned.
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    if (NativeVegaID.getInstance().mOnCloseSDKListener != null) {
                        NativeVegaID.getInstance().mOnCloseSDKListener.onClose();
                    }
                    finish();

                }
            });
        }
    }

    public int getScreenWidth() {
        // Returns the whole display size in pixels, not the activity's content area.
        return display.getWidth();
    }

    public int getScreenHeight() {
        return display.getHeight();
    }

    public int getToolbarHeight() {
        // toolbar is declared outside this class. View.getHeight gives 0 until the toolbar has
        // been laid out.
        int headerHeight = toolbar.getHeight();

        return headerHeight;
    }

    private void checkPhonePermission() {

        // Runtime permissions apply from API 23. On older devices nothing is requested here.
        if (Build.VERSION.SDK_INT >= 23) {

            int hasCallPhonePermission = checkSelfPermission(Manifest.permission.READ_PHONE_STATE);

            // Only missing permissions go into the list, so no dialog appears when
            // READ_PHONE_STATE is already granted.
            List<String> permissions = new ArrayList<String>();


            if (hasCallPhonePermission != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.READ_PHONE_STATE);
            }


            if (!permissions.isEmpty()) {
                requestPermissions(permissions.toArray(new String[permissions.size()]), REQUEST_CODE_SOME_FEATURES_PERMISSIONS);
            }
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[],
                                           int[] grantResults) {
        switch (requestCode) {
            case 10393: {
                // grantResults[i] answers permissions[i]. Granted entries are only logged, and
                // denied entries do nothing.
                for (int i = 0; i < permissions.length; i++) {
                    if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                        Log.e("open permission", permissions[i].toString());
                    } else if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                    }
                }
                break;
            }

            default: {
                // Any other request code goes to the base class.
                super.onRequestPermissionsResult(requestCode, permissions,
                        grantResults);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Keeps the soft keyboard hidden when the window first opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        mCallBackManager = ApplicationBaseVegaID.mCallBackManager;
        mArrViewIdFocus = new ArrayList<View>();
        display = getWindowManager().getDefaultDisplay();

        mLogo = R.drawable.logo;


        Intent intent = getIntent();
        if (intent != null) {
            // Selects the first screen. If the extra is absent, the value is null, which makes
            // showHomeScreen finish the activity.
            mAction = intent.getStringExtra("screen show");

        }


        // isDestroyed is declared outside this class. All setup below runs only while it is false.
        if (!isDestroyed) {
            doGetToken = new GooglePlusGetToken(this);
            // The title image depends on the singleton's service type. A type not listed here
            // leaves the image as the layout set it.
            if (NativeVegaID.getInstance().mServiceType == SDKHelper.VegaIDServiceType.VEGAID) {
                mTvTitle.setImageResource(R.drawable.vegaid);
            } else if (NativeVegaID.getInstance().mServiceType == SDKHelper.VegaIDServiceType.VEGAGAME) {
                mTvTitle.setImageResource(R.drawable.logo_game);
            } else if (NativeVegaID.getInstance().mServiceType == SDKHelper.VegaIDServiceType.ZENID) {
                mTvTitle.setImageResource(R.drawable.zenid);
            } else if (NativeVegaID.getInstance().mServiceType == SDKHelper.VegaIDServiceType.GABAID) {
                mTvTitle.setImageResource(R.drawable.gaba);
            }
            // The back button pops a fragment or finishes. Both close buttons notify the close
            // listener and then finish.
            mBtnBackNavigationBar.setOnClickListener(mOnBackNavigationBarListener);
            mBtnCloseNativegationBar.setOnClickListener(mOnCloseNavigationBarListener);
            btnClose.setOnClickListener(mOnCloseNavigationBarListener);
            // showHomeScreen may already call finish (empty action, logout). init and onListener
            // still run afterwards.
            showHomeScreen();
            init();
            onListener();
        }
    }

    /**
     * Unlike the back button, this notifies mOnCloseSDKListener when it is set, and it finishes
     * even when fragments remain on the back stack.
     */
    private View.OnClickListener mOnCloseNavigationBarListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            if (NativeVegaID.getInstance().mOnCloseSDKListener != null) {
                NativeVegaID.getInstance().mOnCloseSDKListener.onClose();
            }

            finish();

        }
    };

    /**
     * Changes only the title image. mLogo keeps its value.
     */
    public void setLogo(int image) {
        mTvTitle.setImageResource(image);
    }

    private void onListener() {

    }

    /**
     * mRlFooter is declared outside this class and is bound here together with the footer buttons.
     */
    private void init() {
        mBtnIntro = (TextView) findViewById(R.id.btn_intro);
        mBtnRule = (TextView) findViewById(R.id.btn_rules);
        mBtnHelp = (TextView) findViewById(R.id.btn_help);
        mRlFooter = (RelativeLayout) findViewById(R.id.footer);


    }

    public void setIcon(int icon) {
        mLogo = icon;

    }

    public int getIcon() {
        return mLogo;
    }

    public boolean enablePlayFast() {
        // Reads the singleton's isQuickLogin flag.
        return NativeVegaID.getInstance().isQuickLogin;
    }

    public void setStatusPlayFast(boolean status) {
        this.mStatusPlayFast = status;
    }


    private void showHomeScreen() {


        // True only for a non-null, non-empty action. The inner null test cannot be true once the
        // outer test passes.
        if (mAction != null && (mAction == null || !mAction.isEmpty())) {


            // Each case must match the caller's extra exactly. A string that matches no case
            // reaches default, which shows nothing and leaves the activity open.
            switch (mAction) {
                case "show login":
                    // The object stored under "put callback interface" must be of the type cast to
                    // here, or a ClassCastException is thrown.
                    NativeVegaID.getInstance().mLoginListener = (OnVegaIdLoginListener) TransportData
                            .getInstant().getObject("put callback interface");
                    // The NHAC service gets its own login fragment. Every other service shares
                    // VegaIDFragmentLogin.
                    if (NativeVegaID.getInstance().mServiceOTT == ServiceOTT.NHAC) {
                        showHomeScreenContent(new VegaIDFragmentLoginNhac(), null);
                    } else {
                        showHomeScreenContent(new VegaIDFragmentLogin(), null);
                    }
                    break;
                case "show login game":
                    // Shows the same screens as "show login" but stores the callback in
                    // mLoginGameListener instead.
                    NativeVegaID.getInstance().mLoginGameListener = (OnVegaIDLoginGameListener) TransportData.getInstant().getObject("put callback interface");
                    if (NativeVegaID.getInstance().mServiceOTT == ServiceOTT.NHAC) {
                        showHomeScreenContent(new VegaIDFragmentLoginNhac(), null);
                    } else {
                        showHomeScreenContent(new VegaIDFragmentLogin(), null);
                    }
                    break;
                case "show account information":
                    // Stores two callbacks: the account-change listener, and the payment listener
                    // kept under "passing callback payment".
                    NativeVegaID.getInstance().mShowAccountListener = (OnVegaIDShowAccountInfoListener) TransportData.getInstant().getObject("put callback interface");
                    NativeVegaID.getInstance().mPaymentListener = (OnVegaIdPaymentListener) TransportData
                            .getInstant().getObject("passing callback payment");
                    // isForeign picks the foreign account controller over the default one.
                    if (NativeVegaID.getInstance().isForeign) {
                        showHomeScreenContent(new VegaIDAccountControllerForeignFragment(), null);
                    } else {
                        showHomeScreenContent(new VegaIDFragmentAccountController(), null);
                    }

                    break;
                case "get account information":


                    // No fragment is shown. Once SDKUtils.setOnTime delivers a time, onResult
                    // reads the callback and sends a profile request built with that time and type
                    // 2.
                    SDKUtils.setOnTime(this, new OnTimeListener() {
                        @Override
                        public void onResult(String time) {
                            NativeVegaID.getInstance().mGetAccountLisnter = (OnVegaIDGetAccountInfoListener) TransportData
                                    .getInstant().getObject("put callback interface");
                            VegaIDGetProfile getProfile = new VegaIDGetProfile(
                                    VegaIDActivityHome.this, null, "");
                            getProfile.setTime(time);
                            getProfile.setType(2);
                            getProfile.getProfile();
                        }
                    });

                    break;
                case "show register screen":
                    NativeVegaID.getInstance().mLoginListener = (OnVegaIdLoginListener) TransportData
                            .getInstant().getObject("put callback interface");
                    // The test is inverted compared with login: any non-NHAC service gets
                    // VegaIDFragmentRegister.
                    if (NativeVegaID.getInstance().mServiceOTT != ServiceOTT.NHAC) {
                        showHomeScreenContent(new VegaIDFragmentRegister(), null);

                    } else {
                        showHomeScreenContent(new VegaIDRegisterNormalNhacFragment(), null);
                    }
                    break;
                case "verify":
                    // Shown only while an account is set on the singleton. Otherwise nothing is
                    // displayed and the activity stays open.
                    if (NativeVegaID.getInstance().mAccount != null) {
                        NativeVegaID.getInstance().mVerifyListener = (OnVegaIdVerifyListener) TransportData.getInstant().getObject("put callback interface");
                        showHomeScreenContent(new VegaIDUpdateEmailOrPhoneFragment(), null);
                    }
                    break;
                case "gaba show history":
                    // No callback is read from TransportData for this screen.
                    showHomeScreenContent(new VegaIDHistoryGaba(), null);
                    break;
                case "show update nickname":
                    // Tells the nickname fragment that the login type is "auto login".
                    Bundle bundle = new Bundle();
                    bundle.putString("type login", "auto login");

                    showHomeScreenContent(new VegaIDUpdateNickNameFragment(), bundle);
                    break;

                case "show history":
                    // Does the same as "show account information": stores both callbacks, then
                    // picks the controller by isForeign.
                    NativeVegaID.getInstance().mShowAccountListener = (OnVegaIDShowAccountInfoListener) TransportData
                            .getInstant().getObject("put callback interface");
                    NativeVegaID.getInstance().mPaymentListener = (OnVegaIdPaymentListener) TransportData
                            .getInstant().getObject("passing callback payment");

                    if (NativeVegaID.getInstance().isForeign) {
                        showHomeScreenContent(new VegaIDAccountControllerForeignFragment(), null);
                    } else {

                        showHomeScreenContent(new VegaIDFragmentAccountController(), null);
                    }
                    break;
                // The position of default inside the switch does not affect matching, so the case
                // below is still reachable.
                default:
                    break;

                case "Action logout by Intent" :
                    // Clears the account and the remembered token, reports the success string
                    // through the stored OnLogoutListener, and closes. The stored object must be a
                    // non-null OnLogoutListener, or the cast or the call fails.
                    NativeVegaID.getInstance().mAccount = null;
                    PreferenceUtil.removeRememberToken(VegaIDActivityHome.this);
                    OnLogoutListener listenerLogoutByIntent = (OnLogoutListener) TransportData.getInstant().getObject("put callback interface");
                    listenerLogoutByIntent.onResult(getString(R.string.logout_success));

                    finish();
                    break;
            }


        } else {
            // A null or empty action closes the activity at once.
            finish();
        }



    }

    private View.OnClickListener mOnBackNavigationBarListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            onBackNavigationClick();
        }
    };

    /**
     * Unlike onBackPressed, finishing here does not notify the close listener.
     */
    private void onBackNavigationClick() {
        mFragment = getSupportFragmentManager();
        if (mFragment != null) {
            if (mFragment.getBackStackEntryCount() > 0) {
                mFragment.popBackStack();

            } else {
                finish();
            }
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A resultCode of 0 (RESULT_CANCELED) or null data skips forwarding to fragments and the
        // token helper. super still receives the result either way.
        if (resultCode != 0 && data != null) {
            // The three type checks are separate ifs, so a fragment matching more than one type
            // gets the result once per match.
            Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container);
            if (fragment instanceof VegaIDFragmentAccountController) {
                fragment.onActivityResult(requestCode, resultCode, data);
            }
            if (fragment instanceof NativeFragmentBaseCheckNetwork) {
                fragment.onActivityResult(requestCode, resultCode, data);
            }
            if (fragment instanceof VegaIDFragmentInappProduct) {
                fragment.onActivityResult(requestCode, resultCode, data);

            }
            try {
                doGetToken.onActivityResult(requestCode, resultCode, data);
            } catch (NullPointerException ex) {
                doGetToken = new GooglePlusGetToken(VegaIDActivityHome.this);
                doGetToken.onActivityResult(requestCode, resultCode, data);
            }

        }
        // Runs for every result, forwarded or not.
        super.onActivityResult(requestCode, resultCode, data);

    }

    @Override
    public void finish() {
        super.finish();
    }


    /**
     * Y position used by the swipe check in dispatchTouchEvent.
     */
    private float oldy = 0;

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Any exception thrown while passing the touch to the account controller's mTouch,
        // including a null mTouch, is logged and dispatch continues.
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container);
        if (fragment instanceof VegaIDFragmentAccountController) {
            try {
                ((VegaIDFragmentAccountController) fragment).mTouch.onTouch(ev);
            } catch (Exception e) {
                Log.e("ex", e.toString());
            }

        }


        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            int i = 0;
            // For example, with two registered views and a touch inside neither, the loop ends
            // with i == 2 == size, so focus is cleared and the keyboard hidden.
            if (!mArrViewIdFocus.isEmpty()) {
                for (i = 0; i < mArrViewIdFocus.size(); i++) {
                    if (isViewContains(mArrViewIdFocus.get(i), (int) ev.getRawX(), (int) ev.getRawY())) {
                        break;
                    }
                }

                // touch outside every registered view: drop focus and hide the keyboard
                if (i == mArrViewIdFocus.size() && v != null) {
                    v.clearFocus();
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
        }

        if (ev.getAction() == MotionEvent.ACTION_MOVE) {

            if (fragment instanceof VegaIDFragmentAccountController) {

                // oldy takes the current raw Y before the comparisons below.
                oldy = ev.getRawY();
                // A rise of more than 40 pixels from an oldy under 100 reports onScroll(true). A
                // drop of more than 40 reports onScroll(false). Both report only in landscape.
                if (ev.getRawY() > oldy) {
                    if (oldy < 100) {
                        if ((ev.getRawY() - oldy) > 40) {
                            Log.e("EVENT MOTION", "oldy : " + oldy + " - event.getRawY() : " + ev.getRawY());
                            if (isLanscapeScreen()) {
                                ((NativeVegaID.getInstance().mOnScrollListener)).onScroll(true);
                            }
                        }
                    }
                } else {

                    if ((oldy - ev.getRawY()) > 40) {
                        Log.e("EVENT MOTION", "oldy : " + oldy + " - event.getRawY() : " + ev.getRawY());
                        if (isLanscapeScreen()) {
                            ((NativeVegaID.getInstance().mOnScrollListener)).onScroll(false);
                        }
                    }

                }
            }


        }


        // The event is always passed on, so none of the checks above consume it.
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Keeps the caller's list itself, so later changes by the caller affect touch handling. A null
     * list would make the next ACTION_DOWN throw on isEmpty.
     */
    public void setViewIdFocus(ArrayList<View> arrViewIdFocus) {
        this.mArrViewIdFocus = arrViewIdFocus;

    }

    /**
     * Empties the shared list, which is the caller's list if setViewIdFocus was used.
     */
    public void clearArrViewIdFocus() {
        if (mArrViewIdFocus.size() != 0) {
            mArrViewIdFocus.clear();
        }


    }

    /**
     * Bounds are inclusive. For a view at (10,20) sized 100x50, a touch at (110,70) is inside and
     * (111,70) is outside. Any exception yields false.
     */
    private boolean isViewContains(View view, int rx, int ry) {
        boolean pos = false;
        try {
            int[] l = new int[2];
            view.getLocationOnScreen(l);
            int x = l[0];
            int y = l[1];
            int w = view.getWidth();
            int h = view.getHeight();

            if (rx < x || rx > x + w || ry < y || ry > y + h) {
                pos = false;
            } else {
                pos = true;

            }

        } catch (Exception ex) {
            Log.e("exception", ex.toString());

        }
        return pos;


    }

    /**
     * Notifies the account listener with LOGOUT and clears singleton data. The logout request is
     * sent later, after setOnTime delivers a time, while the activity finishes at once without
     * waiting for it.
     */
    public void logoutApp() {
        if (NativeVegaID.getInstance().mShowAccountListener != null) {
            NativeVegaID.getInstance().mShowAccountListener.onChanged("Đăng xuất thành công", null,
                    SDKHelper.VegaIDUpdateAccountType.LOGOUT);

        }
        NativeVegaID.getInstance().destroyData();
        SDKUtils.setOnTime(this, new OnTimeListener() {
            @Override
            public void onResult(String time) {
                VegaIDLogout logout = new VegaIDLogout(
                        VegaIDActivityHome.this, null);
                logout.setTime(time);
                logout.doLogout();
            }
        });
        finish();
    }

    public void enableRegisterWithPhoneMail(boolean isShowMailPhone) {
        this.isEnableRegisterWithPhoneMail = isShowMailPhone;

    }

    public boolean checkEnableRegisterWithPhoneMail() {

        // The answer comes from the singleton's isVerifyMailPhone flag.
        return NativeVegaID.getInstance().isVerifyMailPhone;
    }

    /**
     * Chooses the login fragment the same way as the "show login" case, but stores no callback.
     */
    public void showLoginScreen() {
        if (NativeVegaID.getInstance().mServiceOTT == ServiceOTT.NHAC) {
            showHomeScreenContent(new VegaIDFragmentLoginNhac(), null);
        } else {
            showHomeScreenContent(new VegaIDFragmentLogin(), null);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag is reset on read, so only one resume finishes the activity for each time it is
        // set.
        if (NativeVegaID.getInstance().isCloseSDK) {
            NativeVegaID.getInstance().isCloseSDK = false;
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
