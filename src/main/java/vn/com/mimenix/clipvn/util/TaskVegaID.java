/*
 * Fetches the account balance: it first obtains the server time through SDKUtils.setOnTime, then
 * sends the balance request with that time and stores the returned total in NativeVegaID's
 * account. One listener handles every outcome: error -102 clears the remembered token and the
 * account and reports failure; error -103 triggers a token refresh that is handled by a new
 * instance of the same listener; any other error shows a toast and reports failure.
 */
package vn.com.mimenix.clipvn.util;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import vn.com.mimenix.clipvn.NativeVegaID;
import vn.com.mimenix.clipvn.R;
import vn.com.mimenix.clipvn.api.VegaIDRefreshToken;
import vn.com.mimenix.clipvn.api_billing.VegaIDGetBalance;
import vn.com.mimenix.clipvn.base.NativeActivityBase;
import vn.com.mimenix.clipvn.object.OnTimeListener;
import vn.com.mimenix.projectbase.adapterV1.LoadObjectListenerV1;
import vn.com.mimenix.projectbase.adapterV1.VegaJsonV1;
import vn.com.mimenix.projectbase.model.VegaObject;

public class TaskVegaID {
    public interface getBalanceListener {
        void onResult(boolean isSuccessGet);
    }

    /**
     * The balance request is built inside the time callback because it needs that time before it
     * can be sent.
     */
    public static void getBalace(final NativeActivityBase act, final getBalanceListener listener) {
        SDKUtils.setOnTime(act, new OnTimeListener() {
            @Override
            public void onResult(String time) {
                VegaIDGetBalance getBalance = new VegaIDGetBalance(act, null);
                getBalance.setListener(TaskVegaID.listenerGetBalance(act, listener));
                getBalance.setTime(time);
                getBalance.doGetBalance();
            }
        });
    }

    /**
     * A fresh listener is created for each request; the refresh request reuses it, so its response
     * goes through the same branches and finally reaches the same getBalanceListener.
     */
    private static LoadObjectListenerV1 listenerGetBalance(final NativeActivityBase mAct, final getBalanceListener listener) {
        LoadObjectListenerV1 listenerGetBalance = new LoadObjectListenerV1() {

            @Override
            public void onRequestError(String message) {
                Log.e("error", message);
                listener.onResult(false);
                mAct.showToastError(-404, message);
            }

            @Override
            public void onFinish(boolean isSuccess, VegaObject object, final VegaJsonV1 response) {
                Log.e("get balance", response.toString());
                if (isSuccess) {
                    try {

                        // Success is still reported when "total" can't be read, and mTotal_Pay
                        // then keeps its earlier value.
                        int total = (new JSONObject(response.data)).getInt("total");
                        NativeVegaID.getInstance().mAccount.mTotal_Pay = total;
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    listener.onResult(true);
                } else {
                    // -102 means the access token was rejected: the stored token is removed, the
                    // account is set to null and the activity records the error.
                    if (response.error == -102) {
                        mAct.showToastError(-102, mAct.getString(R.string.accesstoken_error));
                        PreferenceUtil.removeRememberToken(mAct);
                        NativeVegaID.getInstance().mAccount = null;
                        mAct.isError = -102;
                        listener.onResult(false);
                    } else if (response.error == -103) {
                        // The listener is not answered here; it is answered once the refresh
                        // request's listener fires.
                        SDKUtils.setOnTime(mAct, new OnTimeListener() {
                            @Override
                            public void onResult(String time) {
                                VegaIDRefreshToken doRefresh = new VegaIDRefreshToken(mAct, null, "get balance");
                                doRefresh.setListener(TaskVegaID.listenerGetBalance(mAct, listener));
                                doRefresh.doRefreshToken();
                            }
                        });
                    } else {
                        try {
                            // The message is read from the whole response's JSON text; if that
                            // fails, no toast is shown, but false is still reported.
                            mAct.showToastError(response.error, new JSONObject(response.toString()).getString("message"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        listener.onResult(false);
                    }
                }
            }
        };
        return listenerGetBalance;
    }
}
