/*
 * Hosts one payment or recharge screen, picked by the "flag" string extra of the launching intent.
 * showView and resumeView copy the intent's amount data and the callback kept in TransportData
 * into shared fields of the NativeVegaID singleton, then place the matching fragment. Back presses
 * and the custom back button either hand control to a listener a fragment registered or rebuild
 * the root fragment for the same flag. Close paths call the singleton's close listener and then
 * finish. Flags on the singleton (isCloseSDK, isDestroyView) are read in onResume to finish the
 * activity or rebuild its view.
 */
package vn.com.mimenix.clipvn.home;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.ads.conversiontracking.AdWordsConversionReporter;

import java.util.ArrayList;

import vn.com.mimenix.clipvn.NativeVegaID;
import vn.com.mimenix.clipvn.R;
import vn.com.mimenix.clipvn.base.NativeActivityBase;
import vn.com.mimenix.clipvn.object.OnBackPressNavigationButtonClick;
import vn.com.mimenix.clipvn.object.OnVegaIdPaymentListener;
import vn.com.mimenix.clipvn.object.SDKProductObject;
import vn.com.mimenix.clipvn.object.SDKRecharseCoinObject;
import vn.com.mimenix.clipvn.screen.VegaIDFragmentRechargeVxu;
import vn.com.mimenix.clipvn.screen.VegaIDPayPackageFragment;
import vn.com.mimenix.clipvn.screen.VegaIDPaymentGaba;
import vn.com.mimenix.clipvn.screen.VegaIDRechargeCoinFragment;
import vn.com.mimenix.clipvn.screen.VegaIDRechaseZenIDFragment;
import vn.com.mimenix.clipvn.util.TransportData;

/**
 * The base class supplies the navigation-bar views, the title image and the fragment helpers used
 * here.
 */
public class VegaIDActivityBilling extends NativeActivityBase {
	/**
	 * Holds the "flag" extra read by showView or resumeView; the back handlers compare it against
	 * the same flag strings to choose which root fragment to show again.
	 */
	public String type;
    private FragmentManager mFragment;
    private Intent intent;
    private ArrayList<View> mArrViewIdFocus;
    /**
     * When false, back presses are handed to onBackPress instead of the fragment back stack;
     * fragments toggle it through setNextFragment.
     */
    private boolean isNextFragment = true;
    /**
     * Listener registered through setOnBackPress; it is called only while isNextFragment is false.
     */
    OnBackPressNavigationButtonClick onBackPress;
    public boolean isShown = false;

    public void setNextFragment(boolean isNext) {
        isNextFragment = isNext;
    }

    /**
     * Shared by the close image button and the close text button that onCreate wires up.
     */
    private View.OnClickListener mOnCloseNavigationBarListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            //close
            if (NativeVegaID.getInstance().mOnCloseSDKListener != null) {
                NativeVegaID.getInstance().mOnCloseSDKListener.onClose();
            }
            // finish is posted to this thread's looper, so it runs after the close listener call
            // and this click dispatch have returned.
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            });
        }
    };

    /**
     * Runs the same back logic as the system back key, then notifies the base class's
     * onBackListener when one is set.
     */
    private View.OnClickListener mOnBackNavigationBarListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onBackNavigationClick();

            if (onBackListener != null)
                onBackListener.onBack();
        }
    };

    @Override
    protected Intent getIntentStartSplash() {
        return null;
    }

    @Override
    protected void onMainScreenChangeListener(Fragment f) {

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * The base back handling runs first; the branch below then either defers to the fragment
     * listener or rebuilds the root screen.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (!isNextFragment) {
            hideKeyBoard();
            onBackPress.onClick();

        } else {
            mFragment = this.getSupportFragmentManager();
            // Any back-stack entry means a sub-screen is open, so the whole stack is replaced by a
            // fresh root fragment for the current flag. For example, with one entry the up arrow
            // is hidden first, because after this step only the root remains.
            if (mFragment.getBackStackEntryCount() > 0) {
                if (mFragment.getBackStackEntryCount() == 1) {
                    getSupportActionBar().setDisplayHomeAsUpEnabled(false);
                }
                // A flag that matches none of these strings leaves the screen unchanged.
                if (type.equals("thanh toán gói cước")) {
                    showHomeScreenClearBackStack(new VegaIDPayPackageFragment(),
                            null);
                } else if (type.equals("thanh toán gói cước game")) {
                    showHomeScreenClearBackStack(new VegaIDRechargeCoinFragment(), null);
                } else if (type.equals("nạp vxu vào tài khoản vegaid")) {
                    showHomeScreenClearBackStack(new VegaIDFragmentRechargeVxu(), null);
                } else if (type.equals("thanh toán cho gaba")) {
                    showHomeScreenClearBackStack(new VegaIDPaymentGaba(), null);
                } else if (type.equals("RECHARGE_ZEN")) {
                    showHomeScreenClearBackStack(new VegaIDRechaseZenIDFragment(), null);
                }
            } else {
                //close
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
    }

    /**
     * Does the same as onBackPressed without calling the system back handling, and it also hides
     * the custom back button once only one back-stack entry remains.
     */
    public void onBackNavigationClick() {
        if (!isNextFragment) {
            hideKeyBoard();
            onBackPress.onClick();

        } else {
            mFragment = this.getSupportFragmentManager();
            if (mFragment.getBackStackEntryCount() > 0) {
                if (mFragment.getBackStackEntryCount() == 1) {
                    getSupportActionBar().setDisplayHomeAsUpEnabled(false);
                    mBtnBackNavigationBar.setVisibility(View.GONE);
                }
                if (type.equals("thanh toán gói cước")) {
                    showHomeScreenClearBackStack(new VegaIDPayPackageFragment(),
                            null);
                } else if (type.equals("thanh toán gói cước game")) {
                    showHomeScreenClearBackStack(new VegaIDRechargeCoinFragment(), null);
                } else if (type.equals("nạp vxu vào tài khoản vegaid")) {
                    showHomeScreenClearBackStack(new VegaIDFragmentRechargeVxu(), null);
                } else if (type.equals("thanh toán cho gaba")) {
                    showHomeScreenClearBackStack(new VegaIDPaymentGaba(), null);
                } else if (type.equals("RECHARGE_ZEN")) {
                    showHomeScreenClearBackStack(new VegaIDRechaseZenIDFragment(), null);
                }
            } else {
                //close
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
    }

    /**
     * Fragments that need to handle back themselves register here and call setNextFragment(false).
     */
    public void setOnBackPress(OnBackPressNavigationButtonClick onback) {
        onBackPress = onback;
    }

    /**
     * Reads the extras and shows the first fragment for the flag through showHomeScreenContent;
     * without extras nothing is shown.
     */
    private void showView() {
        if (intent.getExtras() != null) {
            type = intent.getExtras().getString("flag");
            if (type.equals("thanh toán gói cước")) {
                NativeVegaID instant = NativeVegaID.getInstance();
                instant.mPackageMoney = intent.getExtras().getString(
                        "package amount");
                // The "amount" extra is read as a different Serializable type depending on the
                // flag: SDKProductObject here, SDKRecharseCoinObject for the game flag.
                instant.mProductObject = (SDKProductObject) intent.getExtras().getSerializable("amount");
                showHomeScreenContent(new VegaIDPayPackageFragment(), null);
            } else if (type.equals("thanh toán gói cước game")) {
                NativeVegaID instant = NativeVegaID.getInstance();
                // The payment callback comes from TransportData under this key rather than from
                // the intent.
                instant.mPaymentListener = (OnVegaIdPaymentListener) TransportData.getInstant().getObject("put callback interface");
                instant.mRechaseCoinObject = (SDKRecharseCoinObject) intent.getExtras().getSerializable("amount");
                // mExtGame is copied out of the recharge object so later code can read it straight
                // from the singleton.
                instant.mExtGame = instant.mRechaseCoinObject.getExtGame();
                showHomeScreenContent(new VegaIDRechargeCoinFragment(), null);
            } else if (type.equals("nạp vxu vào tài khoản vegaid")) {
                showHomeScreenContent(new VegaIDFragmentRechargeVxu(), null);
            } else if (type.equals("thanh toán cho gaba")) {
                NativeVegaID instant = NativeVegaID.getInstance();
                instant.mPaymentListener = (OnVegaIdPaymentListener) TransportData.getInstant().getObject("put callback interface");
                showHomeScreenContent(new VegaIDPaymentGaba(), null);
            } else if (type.equals("RECHARGE_ZEN")) {
                showHomeScreenContent(new VegaIDRechaseZenIDFragment(), null);
            }
        }
    }

    /**
     * Same setup as showView, but most flags go through the base class's resumeView(Fragment, ...)
     * overload; onCreate and onResume use this one.
     */
    private void resumeView() {
        if (intent.getExtras() != null) {
            type = intent.getExtras().getString("flag");
            if (type.equals("thanh toán gói cước")) {
                NativeVegaID instant = NativeVegaID.getInstance();
                instant.mPackageMoney = intent.getExtras().getString(
                        "package amount");
                instant.mProductObject = (SDKProductObject) intent.getExtras().getSerializable("amount");
                resumeView(new VegaIDPayPackageFragment(), null);
            } else if (type.equals("thanh toán gói cước game")) {
                NativeVegaID instant = NativeVegaID.getInstance();
                instant.mPaymentListener = (OnVegaIdPaymentListener) TransportData.getInstant().getObject("put callback interface");
                instant.mRechaseCoinObject = (SDKRecharseCoinObject) intent.getExtras().getSerializable("amount");
                instant.mExtGame = instant.mRechaseCoinObject.getExtGame();
                resumeView(new VegaIDRechargeCoinFragment(), null);
            } else if (type.equals("nạp vxu vào tài khoản vegaid")) {
                showHomeScreenContent(new VegaIDFragmentRechargeVxu(), null);
            } else if (type.equals("thanh toán cho gaba")) {
                NativeVegaID instant = NativeVegaID.getInstance();
                instant.mPaymentListener = (OnVegaIdPaymentListener) TransportData.getInstant().getObject("put callback interface");
                resumeView(new VegaIDPaymentGaba(), null);
            } else if (type.equals("RECHARGE_ZEN")) {
                resumeView(new VegaIDRechaseZenIDFragment(), null);
            }
            // Clearing the flag here keeps onResume from rebuilding the view again until something
            // sets isDestroyView once more; it is cleared only when extras exist.
            NativeVegaID.getInstance().isDestroyView = false;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Created before super.onCreate so the list exists from the start; clearArrViewIdFocus
        // calls size() on it without a null check.
        mArrViewIdFocus = new ArrayList<>();
        super.onCreate(savedInstanceState);
        // Failures of conversion reporting are only logged, so they never stop the payment screen
        // from opening.
        try {
            AdWordsConversionReporter.reportWithConversionId(this.getApplicationContext(),
                    getString(R.string.conversion_id_payment),
                    getString(R.string.conversion_name_payment),
                    getClass().getSimpleName(),
                    true);
        } catch (Exception ex) {
            Log.e("error payment", ex.toString());
        }
        intent = getIntent();

        // Each navigation view is looked up by id only when the base class has not already set it.
        if (mBtnBackNavigationBar == null) {
            mBtnBackNavigationBar = (ImageView) findViewById(R.id.back_navigation_fake);
        }
        mBtnBackNavigationBar.setOnClickListener(mOnBackNavigationBarListener);

        if (mBtnCloseNativegationBar == null) {
            mBtnCloseNativegationBar = (ImageView) findViewById(R.id.close_navigation_fake);
        }
        mBtnCloseNativegationBar
                .setOnClickListener(mOnCloseNavigationBarListener);

        if (btnClose == null) {
            btnClose = (TextView) findViewById(R.id.close_navigation_fake1);
        }
        btnClose.setOnClickListener(mOnCloseNavigationBarListener);

        // The back button starts hidden because the first screen is the root of the flow.
        mBtnBackNavigationBar.setVisibility(View.GONE);

        // The title image follows the singleton's service type; any other type keeps whatever
        // image the layout supplies.
        if (NativeVegaID.getInstance().mServiceType == SDKHelper.VegaIDServiceType.VEGAID) {
            mTvTitle.setImageResource(R.drawable.vegaid);
        } else if (NativeVegaID.getInstance().mServiceType == SDKHelper.VegaIDServiceType.VEGAGAME) {
            mTvTitle.setImageResource(R.drawable.logo_game);
        } else if (NativeVegaID.getInstance().mServiceType == SDKHelper.VegaIDServiceType.ZENID) {
            mTvTitle.setImageResource(R.drawable.zenid);
        } else if (NativeVegaID.getInstance().mServiceType == SDKHelper.VegaIDServiceType.GABAID) {
            mTvTitle.setImageResource(R.drawable.gaba);
        }

        resumeView();
    }

    @Override
    protected void onPause() {
        // The progress dialog is dismissed on both pause and resume, so none stays visible across
        // a trip to another activity.
        hideProgressDialog();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        hideProgressDialog();
        Log.e("VEGA", "FLAG BILLING:" + NativeVegaID.getInstance().isCloseSDK);
        // The flag is reset before the posted finish runs, so only this resume acts on it.
        if (NativeVegaID.getInstance().isCloseSDK) {
            Log.e("VEGA", "CLOSE SDK BILLING");
            NativeVegaID.getInstance().isCloseSDK = false;
            //close
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            });
        }
        Fragment f = getCurrentFragment();
        if (f != null) {
            Log.e("ACT BILLING", "Current Fragment ---> " + f.getClass().getName());
        }

        // Rebuilds the fragment from the intent when the singleton marks the view as destroyed;
        // resumeView clears that mark.
        if (NativeVegaID.getInstance().isDestroyView) {
            resumeView();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only finger-down events are checked; the event is always passed on to super afterwards.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            //Hide keyboard when touching outside the registered views
            View v = this.getCurrentFocus();
            if (mArrViewIdFocus != null && mArrViewIdFocus.size() > 0) {
                int i;
                // The loop stops at the first registered view that contains the touch. For
                // example, with three views and a touch outside all of them, i ends at 3.
                for (i = 0; i < mArrViewIdFocus.size(); i++) {
                    if (isViewContains(mArrViewIdFocus.get(i), (int) ev.getRawX(), (int) ev.getRawY()))
                        break;
                }

                // i equal to the list size means no registered view was touched, so the focused
                // view loses focus and the soft keyboard is hidden. Nothing happens when no view
                // has focus.
                if (i == mArrViewIdFocus.size() && v != null) {
                    v.clearFocus();
                    InputMethodManager imm = (InputMethodManager) getSystemService(
                            Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
        }

        return super.dispatchTouchEvent(ev);
    }

    /**
     * Replaces the list of views whose touches keep the keyboard open; an empty list turns
     * keyboard hiding off.
     */
    public void setViewIdFocus(ArrayList<View> arrViewIdFocus) {
        mArrViewIdFocus = arrViewIdFocus;
    }

    public void clearArrViewIdFocus() {
        if (mArrViewIdFocus.size() != 0) {
            mArrViewIdFocus.clear();
        }
    }

    /**
     * Compares raw screen coordinates with the view's on-screen box, edges included. For example,
     * a view at (100, 200) that is 50×40 contains a touch at (150, 240) but not one at (151, 240).
     */
    private boolean isViewContains(View view, int rx, int ry) {
        int[] l = new int[2];
        view.getLocationOnScreen(l);
        int x = l[0];
        int y = l[1];
        int w = view.getWidth();
        int h = view.getHeight();

        if (rx < x || rx > x + w || ry < y || ry > y + h) {
            return false;
        }
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are passed on only when the fragment in R.id.container is one of the four types
        // checked below; any other fragment does not receive them.
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container);
        if (fragment instanceof VegaIDPayPackageFragment) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
        if (fragment instanceof VegaIDFragmentRechargeVxu) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
        if (fragment instanceof VegaIDRechargeCoinFragment) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
        if (fragment instanceof VegaIDRechaseZenIDFragment) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
