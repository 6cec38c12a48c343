/*
 * Lets the user choose a nickname and sends it to the server with a login-type flag taken from the
 * fragment's arguments. Setup reads that flag, binds the views and attaches the click listener. A
 * click validates the trimmed text: it must be non-empty, 4 to 16 characters long, use only ASCII
 * letters, digits, '.' and '_', and not end in '.' or '_'. On success it shows a progress dialog,
 * gets a time string from SDKUtils.setOnTime and sends a VegaIDUpdateNickname request with the
 * flag, time and nickname.
 */
package vn.com.mimenix.clipvn.screen;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import vn.com.mimenix.clipvn.R;
import vn.com.mimenix.clipvn.api.VegaIDUpdateNickname;
import vn.com.mimenix.clipvn.base.NativeFragmentBaseCheckNetwork;
import vn.com.mimenix.clipvn.home.VegaIDActivityHome;
import vn.com.mimenix.clipvn.object.OnTimeListener;
import vn.com.mimenix.clipvn.util.SDKUtils;

/**
 * Implement view update nick name
 */
public class VegaIDUpdateNickNameFragment extends NativeFragmentBaseCheckNetwork {
    private EditText mEtNickName;
    private ImageView mImgClearNickName;
    private TextView mBtnComplete;
    private String mNickName;
    /**
     * Value of the "type login" argument, passed on unchanged to the update request as its flag.
     */
    private String mFlag;
    private RelativeLayout mRNickName;

    @Override
    protected int getLayoutId() {
        return R.layout.sdk_update_nickname;
    }

    @Override
    protected void initViewObject() {
        // Needs arguments that carry a "type login" string; the flag is read before the views and
        // listener are set up, so it is in place before any click.
        mFlag = getArguments().getString("type login");
        initView();
        listener();
    }

    private void listener() {
        mBtnComplete.setOnClickListener(mOnUpdateNicknameListener);
    }

    private void initView() {
        // The navigation back button is hidden on this screen.
        mAct.mBtnBackNavigationBar.setVisibility(View.GONE);
        mEtNickName = (EditText) mRoot.findViewById(R.id.et_nickname);
        mImgClearNickName = (ImageView) mRoot.findViewById(R.id.clear_text_nickname);
        mRNickName = (RelativeLayout) mRoot.findViewById(R.id.relative_nickname);
        mBtnComplete = (TextView) mRoot.findViewById(R.id.btn_login);
        mAct.setVisibility(mEtNickName, mImgClearNickName);

        // Focus and the soft keyboard are requested after a 300 ms delay posted on the row's view.
        mRNickName.postDelayed(new Runnable() {
            @Override
            public void run() {
                mEtNickName.requestFocus();
                mAct.showKeyBoard(mEtNickName);
            }
        }, 300);
    }

    /**
     * Update nick name listener
     */
    private View.OnClickListener mOnUpdateNicknameListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // isValidate fills mNickName, which the callback below sends, so it must run before
            // the request is built.
            if (isValidate()) {
                mAct.showProgressDialog(getString(R.string.loading_please), null);
                SDKUtils.setOnTime(mAct, new OnTimeListener() {
                    @Override
                    public void onResult(String time) {
                        VegaIDUpdateNickname doUpdate = new VegaIDUpdateNickname(mAct);
                        // mFlag and mNickName are read when the time callback fires, not when the
                        // click happens.
                        doUpdate.setFlag(mFlag);
                        doUpdate.setTime(time);
                        doUpdate.setNickname(mNickName);
                        doUpdate.doUpdate();
                    }
                });
            }
        }
    };

    /**
     * Validate input
     * @return boolean
     */
    private boolean isValidate() {
        // Trimmed, so surrounding spaces do not count toward the length limits or the character
        // checks.
        mNickName = mEtNickName.getText().toString().trim();
        if (mNickName.isEmpty()) {
            mAct.showToast(getString(R.string.nickname_empty));
            mRNickName.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mEtNickName.requestFocus();
                    mAct.showKeyBoard(mEtNickName);
                }
            }, 300);
            return false;
        } else if (mNickName.length() < 4 || mNickName.length() > 16) {
            mAct.showToast(getString(R.string.length_4_16_nickname));
            mRNickName.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mEtNickName.requestFocus();
                    mAct.showKeyBoard(mEtNickName);
                }
            }, 300);
            return false;
        } else if (!mNickName.matches("[a-zA-Z0-9._]*") || mNickName.charAt(mNickName.length() - 1) == '_' || mNickName.charAt(mNickName.length() - 1) == '.') {
            mAct.showToast(getString(R.string.special_char_nickname));
            mRNickName.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mEtNickName.requestFocus();
                    mAct.showKeyBoard(mEtNickName);
                }
            }, 300);
            return false;
        }
        return true;
    }

    @Override
    protected String titleActionBar() {
        return null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Gives the nickname row and the complete button to the host activity as this screen's
        // focus targets, clearing the previous list first; unlike setup, this does not request
        // focus again.
        ArrayList<View> arrId = new ArrayList<>();
        arrId.add(mRNickName);
        arrId.add(mBtnComplete);
        ((VegaIDActivityHome) getActivity()).clearArrViewIdFocus();
        ((VegaIDActivityHome) getActivity()).setViewIdFocus(arrId);
    }
}
