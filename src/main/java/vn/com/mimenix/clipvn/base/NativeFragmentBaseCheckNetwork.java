/*
 * Base fragment that puts each screen's layout inside a shared frame and shows a retry panel when
 * there is no network. onCreateView inflates native_fragment_base once and adds the subclass
 * layout from getLayoutId into fragment_content. It then either calls initViewObject or shows the
 * error panel; later calls reuse mRoot after removing it from its old parent. The error panel is
 * inflated lazily from a ViewStub, and its retry button calls reloadPage, which checks the network
 * again. onCreateView and onResume both set up the toolbar according to the screen type, and
 * onPause cancels the requests held by addRequestUtil.
 */
package vn.com.mimenix.clipvn.base;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.CallSuper;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.TextView;

import com.facebook.appevents.AppEventsLogger;

import vn.com.mimenix.clipvn.R;
import vn.com.mimenix.clipvn.request.NativeAddRequestUtil;
import vn.com.mimenix.clipvn.screen.nhac.VegaIDFragmentForgotPasswordNhac;
import vn.com.mimenix.clipvn.screen.nhac.VegaIDFragmentLoginNhac;
import vn.com.mimenix.clipvn.screen.nhac.VegaIDRegisterByPhoneOrEmailNhac;
import vn.com.mimenix.clipvn.screen.nhac.VegaIDRegisterNormalNhacFragment;
import vn.com.mimenix.clipvn.util.SDKUtils;
import vn.com.mimenix.projectbase.network.api.AddRequestTag;
import vn.com.mimenix.projectbase.network.api.AddRequestUtil;

public abstract class NativeFragmentBaseCheckNetwork extends Fragment implements AddRequestTag {
    protected NativeActivityBase mAct;

    /**
     * Not assigned in this class; onPause cancels its requests only when a subclass has set it.
     */
    public NativeAddRequestUtil addRequestUtil;

    protected View mRoot;
    public String mCheckRequestCurrent;
    /**
     * Both stay null until the stub is first inflated; onLoadScreenError checks loadErrorLayout
     * for null so it inflates only once.
     */
    private View loadErrorLayout;
    private TextView messageErrorLayout;

    /**
     * Builds a new AddRequestUtil on every call, holding only the current value of
     * mCheckRequestCurrent as its tag.
     */
    @Override
    public AddRequestUtil getAddRequestTag() {
        AddRequestUtil requestUtil = new AddRequestUtil();
        requestUtil.addRequestTag(mCheckRequestCurrent);
        return requestUtil;
    }

    protected abstract int getLayoutId();

    protected abstract void initViewObject();

    protected abstract String titleActionBar();

    /**
     * Subclasses return false to skip the network check, so initViewObject runs on first creation
     * even when offline.
     */
    protected boolean needHandleNoNetwork() {
        return true;
    }

    protected String getPageTitle() {
        return null;
    }

    protected View getViewRequestSoftKeyboard() {
        return null;
    }

    //CallSuper: subclass phải gọi lại super
    @CallSuper
    protected boolean reloadPage() {
        // Removes the retry listener first, so taps during a reload do nothing; onLoadScreenError
        // sets it again if the device is still offline.
        mRoot.findViewById(R.id.bt_retry).setOnClickListener(null);

        // Returns true only when connected. The title changes only for a non-empty getPageTitle,
        // and initViewObject runs again on the existing views.
        boolean isReloadSuccess = false;
        NativeNetworkStatusReceiver.getNetworkStatus(getActivity());
        if (NativeNetworkStatusReceiver.isConnected()) {
            isReloadSuccess = true;
            if (!TextUtils.isEmpty(getPageTitle())) {
                getActivityBase().setActionBarTitle(getPageTitle());
            }
            initViewObject();
        } else {
            onLoadScreenError(null);
        }

        return isReloadSuccess;
    }

    protected void onLoadScreenError(String message) {
        if (loadErrorLayout == null) {
            ViewStub stub = null;
            // Only direct children of mRoot are searched, so a stub nested deeper is not found and
            // the method returns without showing anything.
            int number = ((ViewGroup) mRoot).getChildCount();
            for (int i = 0; i < number; i++) {
                if (((ViewGroup) mRoot).getChildAt(i).getId() == R.id.stub_load_data_error) {
                    stub = (ViewStub) ((ViewGroup) mRoot).getChildAt(i);
                    break;
                }
            }
            if (stub == null)
                return;
            stub.setLayoutResource(R.layout.native_load_data_error);
            stub.inflate();

            loadErrorLayout = mRoot.findViewById(R.id.fragment_load_error);
            messageErrorLayout = (TextView) mRoot.findViewById(R.id.tv_message_load_error);
        }

        // The listener is set on every call because reloadPage clears it before each retry.
        mRoot.findViewById(R.id.bt_retry).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadErrorLayout.setVisibility(View.GONE);
                reloadPage();
            }
        });

        loadErrorLayout.setVisibility(View.VISIBLE);
        // A null or empty message keeps the text the panel already shows.
        if (!TextUtils.isEmpty(message))
            messageErrorLayout.setText(message);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (addRequestUtil != null) {
            addRequestUtil.cancelAllRequest();
        }
    }

    public NativeActivityBase getActivityBase() {
        return (NativeActivityBase) getActivity();
    }

    public boolean updateBundle(Bundle bundle) {
        return false;
    }

    protected boolean isFragmentClickAble() {
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume. The toolbar is hidden only when the activity's current fragment is
        // the login screen.
        SDKUtils.hideSoftKeyboard(getActivityBase());
        getActivityBase().setActionBarTitle(titleActionBar());
        if(getActivity() != null && getActivity() instanceof NativeActivityBase){
            Fragment fragment = ((NativeActivityBase) getActivity()).getCurrentFragment();
            if (fragment instanceof VegaIDFragmentLoginNhac) {
                ((NativeActivityBase) getActivity()).hideToolbar();
            }else {
                ((NativeActivityBase) getActivity()).showToolbar();
            }
        }
        // These three screens get the setUpForNhacVN styling with their own toolbar title; every
        // other fragment falls back to setUpDefault.
        if(this instanceof VegaIDRegisterByPhoneOrEmailNhac || this instanceof VegaIDRegisterNormalNhacFragment || this instanceof VegaIDFragmentForgotPasswordNhac){
            (((NativeActivityBase) getActivity())).setUpForNhacVN();
            (((NativeActivityBase) getActivity())).setTitleToolbar(titleActionBar());
        }else {
            (((NativeActivityBase) getActivity())).setUpDefault();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A detached fragment returns the cached mRoot unchanged, which is null before the first
        // inflation.
        if (!isAdded())
            return mRoot;
        mAct = (NativeActivityBase) getActivity();
        AppEventsLogger.activateApp(getActivity());
        if(this instanceof VegaIDRegisterByPhoneOrEmailNhac || this instanceof VegaIDRegisterNormalNhacFragment || this instanceof VegaIDFragmentForgotPasswordNhac){
            (((NativeActivityBase) getActivity())).setUpForNhacVN();
            (((NativeActivityBase) getActivity())).setTitleToolbar(titleActionBar());
        }else {
            (((NativeActivityBase) getActivity())).setUpDefault();
        }
        // mRoot is kept across view recreation so that its views survive. A reused root must be
        // removed from its old parent before the container can accept it again.
        if (mRoot == null) {
            mRoot = inflater.inflate(R.layout.native_fragment_base, container, false);
            View v = inflater.inflate(getLayoutId(), container, false);

            ViewGroup viewGroup = (ViewGroup) mRoot.findViewById(R.id.fragment_content);
            viewGroup.addView(v);
            // A clickable root takes the touches itself, so taps on empty areas do not reach views
            // beneath the fragment.
            mRoot.setClickable(isFragmentClickAble());
            if (needHandleNoNetwork()) {
                NativeNetworkStatusReceiver.getNetworkStatus(getActivity());
                if (NativeNetworkStatusReceiver.isConnected()) {
                    initViewObject();
                } else {
                    onLoadScreenError(null);

                }
            } else {
                initViewObject();
            }

        } else {
            if (mRoot.getParent() != null)
                ((ViewGroup) mRoot.getParent()).removeView(mRoot);
        }
        return mRoot;
    }

    public int getLogoScreen() {
        return 0;
    }

    protected boolean isNeedHandleSoftKeyboardShowHide() {
        return true;
    }

    protected String setTagAddRequestUtil() {
        return null;
    }

    public void updateActionBarShowOrHide() {
        getActivityBase().getSupportActionBar().show();
    }
}
