/*
 * initViewObject binds the header and the four tabs. It keeps only the tabs that isPageEnabled
 * allows, so a subclass narrows the screen by overriding that one method. It then fills the header
 * and opens the first page. showPage swaps the child fragment and restyles the tabs, and
 * updateAdapter redraws the header from NativeVegaID's shared mAccount whenever a page changes it.
 * The NativeVegaID singleton is the shared state: it supplies the account, the scroll listener and
 * the one-shot isShowHistory flag. onActivityResult consumes the avatar pick and starts the change
 * request. Any other result goes on to whatever page the container holds.
 */
package vn.com.mimenix.clipvn.screen;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.InputStream;

import vn.com.mimenix.clipvn.NativeVegaID;
import vn.com.mimenix.clipvn.R;
import vn.com.mimenix.clipvn.api.VegaIDChangeAvatar;
import vn.com.mimenix.clipvn.base.NativeFragmentBaseCheckNetwork;
import vn.com.mimenix.clipvn.home.VegaIDActivityHome;
import vn.com.mimenix.clipvn.object.OnScrollTabListener;
import vn.com.mimenix.clipvn.object.OnTimeListener;
import vn.com.mimenix.clipvn.object.VegaIDAccountObject;
import vn.com.mimenix.clipvn.util.SDKUtils;

/**
 * Account screen (SDKHelper.showAccountInfo, showHistory). It shows the account header and hosts
 * the account pages as child fragments in R.id.account_page_container: the account detail
 * (VegaIDFragmentUserDetail, shown first), the personal information (VegaIDFragmentUpdateAccount),
 * the recharge history (VegaIDFragmentRechargeHistory, shown first after showHistory) and the
 * connected devices (VegaIDFragmentDevicesConnected). The pages reach this screen through
 * getParentFragment(). Its actions change the nickname, change the avatar and log out.
 */
public class VegaIDFragmentAccountController extends NativeFragmentBaseCheckNetwork {
    /**
     * Page numbers double as indices into mTabs, so they must stay 0 to 3 in the same order as the
     * tab array built in initViewObject; showPage highlights tab i when i equals the page.
     */
    public static final int PAGE_USER_DETAIL = 0;
    public static final int PAGE_UPDATE_ACCOUNT = 1;
    public static final int PAGE_RECHARGE_HISTORY = 2;
    public static final int PAGE_DEVICES = 3;

    /**
     * Any activity result with this code is consumed by this screen and never reaches a page, so a
     * child page must not use the same code.
     */
    private static final int REQUEST_PICK_AVATAR = 10394;

    /**
     * Gets each touch event of the activity while this screen is shown (VegaIDActivityHome
     * dispatchTouchEvent).
     */
    public interface OnTouchEventListener {
        void onTouch(MotionEvent event);
    }

    // Tab scroll listener of the game, handed to the history header in landscape.
    public OnScrollTabListener mOnScrollListener;
    /**
     * Starts as a no-op, so there is always a listener to call until someone replaces this public
     * field.
     */
    public OnTouchEventListener mTouch = new OnTouchEventListener() {
        @Override
        public void onTouch(MotionEvent event) {
        }
    };

    private ImageView mImgAvatar;
    private TextView mTvName, mTvNickName;
    private TextView[] mTabs;
    /**
     * Stays -1 until the first showPage, so getCurrentPage returns -1 before any page has been
     * shown.
     */
    private int mCurrentPage = -1;

    @Override
    protected int getLayoutId() {
        return R.layout.native_fragment_account_controller;
    }

    @Override
    protected String titleActionBar() {
        return getString(R.string.account_controler);
    }

    @Override
    protected void initViewObject() {
        // mAct, mRoot and the resources are only usable once the fragment is attached; when it is
        // not, nothing is bound.
        if (isAdded()) {
            mAct.mBtnBackNavigationBar.setVisibility(View.GONE);
            mAct.getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            // Reads the reference once, so a later reassignment of the singleton's field is not
            // seen by this screen.
            mOnScrollListener = NativeVegaID.getInstance().mOnScrollListener;

            mImgAvatar = (ImageView) mRoot.findViewById(R.id.account_avatar);
            mTvName = (TextView) mRoot.findViewById(R.id.account_name);
            mTvNickName = (TextView) mRoot.findViewById(R.id.account_nickname);
            // The array order must match PAGE_USER_DETAIL through PAGE_DEVICES.
            mTabs = new TextView[]{
                    (TextView) mRoot.findViewById(R.id.tab_user_detail),
                    (TextView) mRoot.findViewById(R.id.tab_update_account),
                    (TextView) mRoot.findViewById(R.id.tab_recharge_history),
                    (TextView) mRoot.findViewById(R.id.tab_devices)};

            for (int i = 0; i < mTabs.length; i++) {
                // The loop index is copied into a final local so the anonymous click listener can
                // capture it.
                final int page = i;
                // A disabled page gets a hidden tab and no listener, and showPage also rejects it,
                // so it cannot be reached either way.
                if (isPageEnabled(page)) {
                    mTabs[i].setVisibility(View.VISIBLE);
                    mTabs[i].setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showPage(page);
                        }
                    });
                } else {
                    mTabs[i].setVisibility(View.GONE);
                }
            }

            mRoot.findViewById(R.id.btn_account_nickname).setOnClickListener(mOnChangeNicknameListener);
            mRoot.findViewById(R.id.btn_account_avatar).setOnClickListener(mOnChangeAvatarListener);
            mRoot.findViewById(R.id.btn_account_logout).setOnClickListener(mOnLogoutListener);

            // Fills the header before the first page is committed.
            updateAdapter();

            // showHistory opens the account screen on the history page, once.
            int firstPage = PAGE_USER_DETAIL;
            // The flag is reset as it is read, so the next opening of the account screen starts on
            // the detail page again.
            if (NativeVegaID.getInstance().isShowHistory) {
                NativeVegaID.getInstance().isShowHistory = false;
                firstPage = PAGE_RECHARGE_HISTORY;
            }
            showPage(firstPage);
        }
    }

    /**
     * Whether the page has a tab on this screen.
     */
    protected boolean isPageEnabled(int page) {
        return true;
    }

    /**
     * Shows the page in the page container (a child fragment of this screen).
     */
    public void showPage(int page) {
        // Returns without changing anything for a page the screen does not allow. For example, in
        // the foreign subclass showPage(PAGE_DEVICES) does nothing.
        if (!isAdded() || !isPageEnabled(page)) {
            return;
        }
        Fragment fragment;
        switch (page) {
            case PAGE_UPDATE_ACCOUNT:
                fragment = new VegaIDFragmentUpdateAccount();
                break;
            case PAGE_RECHARGE_HISTORY:
                fragment = new VegaIDFragmentRechargeHistory();
                break;
            case PAGE_DEVICES:
                fragment = new VegaIDFragmentDevicesConnected();
                break;
            // Unknown numbers fall back to the detail page. page is rewritten so that mCurrentPage
            // and the tab highlight agree with it: in the base class, showPage(7) shows the detail
            // page and records 0.
            case PAGE_USER_DETAIL:
            default:
                page = PAGE_USER_DETAIL;
                fragment = new VegaIDFragmentUserDetail();
                break;
        }
        mCurrentPage = page;
        // replace drops the previous page, tagged by its class name. commitAllowingStateLoss lets
        // the switch run even after the activity has saved its state, at the cost that such a
        // switch may not survive a restore.
        getChildFragmentManager().beginTransaction()
                .replace(R.id.account_page_container, fragment, fragment.getClass().getName())
                .commitAllowingStateLoss();
        // Every tab, hidden or not, is restyled: the current one is selected with one opaque ARGB
        // color, and the rest are unselected with the other.
        for (int i = 0; i < mTabs.length; i++) {
            mTabs[i].setSelected(i == page);
            mTabs[i].setTextColor(i == page ? 0xFF1976D2 : 0xFF757575);
        }
    }

    /**
     * The last page committed by showPage, or -1 before the first one.
     */
    public int getCurrentPage() {
        return mCurrentPage;
    }

    /**
     * Shows the current account again in the header (after a page changed it).
     */
    public void updateAdapter() {
        // mTvName is null until initViewObject has bound the views, so a call from a page before
        // that does nothing.
        if (mTvName == null) {
            return;
        }
        VegaIDAccountObject account = NativeVegaID.getInstance().mAccount;
        // With no account both texts are cleared, but the avatar image is left as it was.
        if (account == null) {
            mTvName.setText("");
            mTvNickName.setText("");
            return;
        }
        mTvName.setText(account.mName == null ? "" : account.mName);
        mTvNickName.setText(account.mNickName == null ? "" : account.mNickName);
        // The avatar is loaded only for a non-empty URL and an initialised ImageLoader; otherwise
        // the previous image stays.
        if (!TextUtils.isEmpty(account.mAvatar) && ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().displayImage(account.mAvatar, mImgAvatar);
        }
    }

    private View.OnClickListener mOnChangeNicknameListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Bundle bundle = new Bundle();
            bundle.putString("type login", "update nickname");
            mAct.showDetailScreen(new VegaIDUpdateNickNameFragment(), bundle);
        }
    };

    private View.OnClickListener mOnChangeAvatarListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Any app that can supply an image may answer. If none is installed,
            // startActivityForResult throws ActivityNotFoundException, which becomes a toast
            // instead of a crash.
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            try {
                // Started from the fragment, so the result comes back to this fragment's
                // onActivityResult.
                startActivityForResult(intent, REQUEST_PICK_AVATAR);
            } catch (ActivityNotFoundException e) {
                mAct.showToast(getString(R.string.base_no_image_app));
            }
        }
    };

    private View.OnClickListener mOnLogoutListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Logout happens only when the host is VegaIDActivityHome; under any other activity
            // the tap does nothing.
            if (getActivity() instanceof VegaIDActivityHome) {
                ((VegaIDActivityHome) getActivity()).logoutApp();
            }
        }
    };

    /**
     * A picked image becomes the new avatar. Other results (for example the Facebook login of
     * the account page, whose LoginButton is bound to this screen) go on to the current page.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The avatar result ends here in every case. A cancelled pick, a missing intent or an
        // unreadable image simply returns without forwarding.
        if (requestCode == REQUEST_PICK_AVATAR) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                final Bitmap avatar = readBitmap(data);
                if (avatar != null) {
                    // The dialog is shown first. The change request starts only after
                    // SDKUtils.setOnTime hands back a time, which is passed to VegaIDChangeAvatar
                    // together with the bitmap.
                    mAct.showProgressDialog(getString(R.string.loading_please), null);
                    SDKUtils.setOnTime(mAct, new OnTimeListener() {
                        @Override
                        public void onResult(String time) {
                            VegaIDChangeAvatar doChange = new VegaIDChangeAvatar(mAct);
                            doChange.setAvatar(avatar);
                            doChange.setTime(time);
                            doChange.doChangeAvatar();
                        }
                    });
                }
            }
            return;
        }
        // getChildFragmentManager needs the fragment attached. The page is looked up by container
        // id, so it is whichever page showPage last committed.
        if (isAdded()) {
            Fragment page = getChildFragmentManager().findFragmentById(R.id.account_page_container);
            if (page != null) {
                page.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    private Bitmap readBitmap(Intent data) {
        // Some pickers put a Bitmap in the "data" extra instead of giving a Uri; that Bitmap is
        // used first.
        if (data.getExtras() != null && data.getExtras().get("data") instanceof Bitmap) {
            return (Bitmap) data.getExtras().get("data");
        }
        // Otherwise the content Uri is opened and decoded. Any exception is logged and gives null,
        // so the pick is dropped.
        Uri uri = data.getData();
        if (uri == null) {
            return null;
        }
        InputStream in = null;
        try {
            in = mAct.getContentResolver().openInputStream(uri);
            return in == null ? null : BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            Log.e("avatar", e.toString());
            return null;
        } finally {
            // The stream is closed on both the success and the failure path; an error while
            // closing is only logged.
            if (in != null) {
                try {
                    in.close();
                } catch (Exception e) {
                    Log.e("avatar", e.toString());
                }
            }
        }
    }
}
