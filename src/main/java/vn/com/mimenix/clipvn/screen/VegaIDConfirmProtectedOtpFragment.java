/*
 * Shows a protected-OTP confirmation screen that binds its label, reload, activate and input views
 * and fills only the contact line from the current account. The mobile number is preferred,
 * formatted with Utils.showPhoneNumber. Failing that, the email is formatted with Utils.showEmail,
 * and when neither exists a "." is shown.
 */
package vn.com.mimenix.clipvn.screen;

import android.widget.EditText;
import android.widget.TextView;

import vn.com.mimenix.clipvn.NativeVegaID;
import vn.com.mimenix.clipvn.R;
import vn.com.mimenix.clipvn.base.NativeFragmentBaseCheckNetwork;
import vn.com.mimenix.clipvn.object.VegaIDAccountObject;
import vn.com.mimenix.clipvn.util.Utils;

public class VegaIDConfirmProtectedOtpFragment extends NativeFragmentBaseCheckNetwork {
    private TextView mTypeTakeOtp;
    private TextView mPhone;
    private TextView mReload;
    private TextView mActive;

    private EditText mInput;

    @Override
    protected String setTagAddRequestUtil() {
        // A null tag here means this screen gives no request tag.
        return null;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.confirm_protected_otp_layout;
    }

    @Override
    protected void initViewObject() {
        if (isAdded()) {
            mTypeTakeOtp = mRoot.findViewById(R.id.protected_confirm_type_label);
            mPhone = mRoot.findViewById(R.id.protected_confirm_phone_take_otp);
            mReload = mRoot.findViewById(R.id.protected_confirm_reload_OTP);
            mActive = mRoot.findViewById(R.id.protected_confirm_active);

            mInput = mRoot.findViewById(R.id.protected_confirm_input_otp);

            VegaIDAccountObject account = NativeVegaID.getInstance().mAccount;

            boolean isMobile = account.mMobile != null && account.mMobile.length() > 0;
            String infoString = isMobile ? account.mMobile :
                    (account.mEmail != null && account.mEmail.length() > 0) ? account.mEmail : "";

            mPhone.setText(isMobile ? Utils.showPhoneNumber(infoString, 3) : infoString.length() > 0 ? Utils.showEmail(infoString) : ".");
        }
    }

    @Override
    protected String titleActionBar() {
        // The action bar title is left empty.
        return "";
    }
}
