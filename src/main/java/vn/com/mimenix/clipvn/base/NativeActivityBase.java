package vn.com.mimenix.clipvn.base;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.Toolbar;

import com.google.firebase.analytics.FirebaseAnalytics;

import vn.com.mimenix.clipvn.R;
import vn.com.mimenix.clipvn.object.OnBackListener;

/**
 * Base of the SDK's activities (VegaIDActivityHome, VegaIDActivityBilling). It owns the
 * navigation bar (back button, logo or title, close buttons), the content container
 * R.id.container where the screens are shown, the footer, the progress dialog, toasts and the
 * soft keyboard helpers that the screens and the requests use.
 */
public abstract class NativeActivityBase extends FragmentActivity {
    /**
     * Set in onCreate, and null before it runs.
     */
    public Toolbar toolbar;
    public ImageView mTvTitle;
    public TextView mTvTitleText;
    public ImageView mBtnBackNavigationBar;
    public ImageView mBtnCloseNativegationBar;
    public TextView btnClose;
    public RelativeLayout mRlFooter;

    // true once the activity is destroyed (and before onCreate has run).
    public boolean isDestroyed = true;
    // Last token error a request met (-102 for an expired or invalid token), 0 when none.
    public int isError = 0;
    public OnBackListener onBackListener;

    private ProgressDialog mProgressDialog;

    protected abstract Intent getIntentStartSplash();

    protected abstract void onMainScreenChangeListener(Fragment currentFragment);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The navigation bar of the layout is the action bar, so the window gets none of its own.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // requestWindowFeature must be called before setContentView, or the platform throws.
        setContentView(R.layout.native_activity_base);
        isDestroyed = false;

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        // This only works because the window has no action bar of its own; otherwise setActionBar
        // throws.
        setActionBar(toolbar);
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(false);
        }

        mTvTitle = (ImageView) findViewById(R.id.logo_navigation);
        mTvTitleText = (TextView) findViewById(R.id.title_navigation);
        mBtnBackNavigationBar = (ImageView) findViewById(R.id.back_navigation_fake);
        mBtnCloseNativegationBar = (ImageView) findViewById(R.id.close_navigation_fake);
        btnClose = (TextView) findViewById(R.id.close_navigation_fake1);
        mRlFooter = (RelativeLayout) findViewById(R.id.footer);

        // The first screen has no back step, so the back button starts hidden.
        mBtnBackNavigationBar.setVisibility(View.GONE);
        setUpDefault();
    }

    @Override
    protected void onDestroy() {
        // Dismissing the dialog before the window goes away keeps it from leaking.
        hideProgressDialog();
        isDestroyed = true;
        super.onDestroy();
    }

    /**
     * This is the platform action bar, not the support one. It is null when none is set.
     */
    public ActionBar getSupportActionBar() {
        return getActionBar();
    }

    /* ------------------------------ screens ------------------------------ */

    /**
     * Shows the fragment as the first screen: the back stack is emptied and the fragment
     * replaces whatever R.id.container holds.
     */
    public void showHomeScreenContent(Fragment fragment, Bundle bundle) {
        replaceContent(fragment, bundle, true, false);
    }

    /**
     * Same as showHomeScreenContent; used when a screen is rebuilt from the start.
     */
    public void showHomeScreenClearBackStack(Fragment fragment, Bundle bundle) {
        replaceContent(fragment, bundle, true, false);
    }

    /**
     * Goes back to a first screen (for example the account screen after an update): the back
     * stack is emptied and the fragment is shown.
     */
    public void backHomeScreenContent(Fragment fragment, Bundle bundle) {
        replaceContent(fragment, bundle, true, false);
    }

    /**
     * Shows the screen again after the activity was (re)created.
     */
    public void resumeView(Fragment fragment, Bundle bundle) {
        replaceContent(fragment, bundle, true, false);
    }

    /**
     * Shows the fragment over the current screen and puts the step on the back stack, so back
     * returns to the screen before it.
     */
    public void showDetailScreen(Fragment fragment, Bundle bundle) {
        replaceContent(fragment, bundle, false, true);
    }

    /**
     * Nothing happens once the activity is finishing or destroyed, so late request callbacks
     * cannot change screens.
     */
    private void replaceContent(Fragment fragment, Bundle bundle, boolean clearBackStack,
                                boolean addToBackStack) {
        if (fragment == null || isDestroyed || isFinishing()) {
            return;
        }
        if (bundle != null) {
            fragment.setArguments(bundle);
        }
        FragmentManager manager = getSupportFragmentManager();
        if (clearBackStack && manager.getBackStackEntryCount() > 0) {
            // A null name with INCLUSIVE pops every entry. The pop runs asynchronously, ahead of
            // the replace queued below.
            manager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
        if (addToBackStack) {
            // commitAllowingStateLoss lets request callbacks change screens after the state was
            // saved, at the cost of losing that step if the activity is recreated.
            manager.beginTransaction()
                    .replace(R.id.container, fragment, fragment.getClass().getName())
                    .addToBackStack(fragment.getClass().getName())
                    .commitAllowingStateLoss();
            if (mBtnBackNavigationBar != null) {
                mBtnBackNavigationBar.setVisibility(View.VISIBLE);
            }
        } else {
            manager.beginTransaction()
                    .replace(R.id.container, fragment, fragment.getClass().getName())
                    .commitAllowingStateLoss();
            if (mBtnBackNavigationBar != null) {
                mBtnBackNavigationBar.setVisibility(View.GONE);
            }
        }
        hideKeyBoard();
        // Called right after commit, before the transaction runs, so the new fragment may not be
        // attached yet.
        onMainScreenChangeListener(fragment);
    }

    /**
     * The screen shown in R.id.container, or null.
     */
    public Fragment getCurrentFragment() {
        FragmentManager manager = getSupportFragmentManager();
        // Before onCreate, or with no fragment in R.id.container, this returns null.
        if (manager == null) {
            return null;
        }
        return manager.findFragmentById(R.id.container);
    }

    /* ------------------------------ navigation bar ------------------------------ */

    public void setActionBarTitle(String title) {
        if (mTvTitleText != null) {
            mTvTitleText.setText(title == null ? "" : title);
        }
    }

    public void setTitleToolbar(String title) {
        setActionBarTitle(title);
    }

    public void showToolbar() {
        if (toolbar != null) {
            toolbar.setVisibility(View.VISIBLE);
        }
    }

    public void hideToolbar() {
        if (toolbar != null) {
            toolbar.setVisibility(View.GONE);
        }
    }

    /**
     * Navigation bar of the SDK's own screens: the logo in the middle and the close icon.
     */
    public void setUpDefault() {
        if (mTvTitle != null) {
            mTvTitle.setVisibility(View.VISIBLE);
        }
        if (mTvTitleText != null) {
            mTvTitleText.setVisibility(View.GONE);
        }
        if (mBtnCloseNativegationBar != null) {
            mBtnCloseNativegationBar.setVisibility(View.VISIBLE);
        }
        if (btnClose != null) {
            btnClose.setVisibility(View.GONE);
        }
    }

    /**
     * Navigation bar of the Nhac service screens: a text title instead of the logo and a text
     * close button.
     */
    public void setUpForNhacVN() {
        if (mTvTitle != null) {
            mTvTitle.setVisibility(View.GONE);
        }
        if (mTvTitleText != null) {
            mTvTitleText.setVisibility(View.VISIBLE);
        }
        if (mBtnCloseNativegationBar != null) {
            mBtnCloseNativegationBar.setVisibility(View.GONE);
        }
        if (btnClose != null) {
            btnClose.setVisibility(View.VISIBLE);
        }
    }

    public boolean isLanscapeScreen() {
        return getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /* ------------------------------ dialogs and messages ------------------------------ */

    /**
     * Shows the progress dialog, or changes its text when it is already shown. message may be
     * null.
     */
    public void showProgressDialog(String title, String message) {
        if (isFinishing() || isDestroyed) {
            return;
        }
        // The message wins over the title, and an empty or null text is shown as "".
        String text = !TextUtils.isEmpty(message) ? message : title;
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(this);
            // The dialog cannot be cancelled, so only hideProgressDialog closes it.
            mProgressDialog.setCancelable(false);
            mProgressDialog.setIndeterminate(true);
        }
        mProgressDialog.setMessage(text == null ? "" : text);
        if (!mProgressDialog.isShowing()) {
            mProgressDialog.show();
        }
    }

    public void hideProgressDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            try {
                mProgressDialog.dismiss();
            } catch (IllegalArgumentException e) {
                Log.e("progress dialog", e.toString());
            }
        }
    }

    public void showToast(String message) {
        if (TextUtils.isEmpty(message)) {
            return;
        }
        Log.i("VegaID", message);
        // Uses the application context so the toast can outlive the activity.
        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Shows the message of a failed request. The callers handle the token codes (-102, -103)
     * themselves; -404 stands for a request that did not reach the server.
     */
    public void showToastError(int code, String message) {
        Log.e("VegaID", "error " + code + ": " + message);
        // An empty message is replaced by the generic error text, so a failed request always shows
        // a toast.
        if (TextUtils.isEmpty(message)) {
            message = getString(R.string.base_error_unknown);
        }
        showToast(message);
    }

    /**
     * Asks with two buttons; a null listener just closes the dialog.
     */
    public void showAlertWithEvent(String message, String negativeText,
                                   DialogInterface.OnClickListener negativeListener, String positiveText,
                                   DialogInterface.OnClickListener positiveListener) {
        // No dialog is shown once the activity is finishing, because showing one would fail.
        if (isFinishing() || isDestroyed) {
            return;
        }
        new AlertDialog.Builder(this)
                .setMessage(message)
                .setCancelable(true)
                .setNegativeButton(negativeText, negativeListener)
                .setPositiveButton(positiveText, positiveListener)
                .show();
    }

    /* ------------------------------ input ------------------------------ */

    public void showKeyBoard(View view) {
        if (view == null) {
            return;
        }
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    public void hideKeyBoard() {
        View view = getCurrentFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Without a focused view there is no window token, and the keyboard stays open.
        if (view != null && imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * The clear button is shown while the field holds text; a click on it empties the field.
     */
    public void setVisibility(final EditText editText, final View clearButton) {
        bindClearButton(editText, clearButton);
    }

    /**
     * The same for a password field.
     */
    public void setStatusPassword(final EditText editText, final View clearButton) {
        bindClearButton(editText, clearButton);
    }

    /**
     * Each call adds another text watcher, so call it only once per field.
     */
    private void bindClearButton(final EditText editText, final View clearButton) {
        if (editText == null || clearButton == null) {
            return;
        }
        clearButton.setVisibility(editText.getText().length() > 0 ? View.VISIBLE : View.GONE);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                clearButton.setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);
            }
        });
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the field fires afterTextChanged, which hides the button again.
                editText.setText("");
                editText.requestFocus();
            }
        });
    }

    /* ------------------------------ analytics ------------------------------ */

    public void setLogEventFirebase(String itemId, String itemName, String contentType) {
        // Analytics failures are only logged, so they never break the screen that logs.
        try {
            Bundle params = new Bundle();
            params.putString(FirebaseAnalytics.Param.ITEM_ID, itemId);
            params.putString(FirebaseAnalytics.Param.ITEM_NAME, itemName);
            params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, contentType);
            FirebaseAnalytics.getInstance(this).logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, params);
        } catch (Exception e) {
            Log.e("firebase", e.toString());
        }
    }
}
