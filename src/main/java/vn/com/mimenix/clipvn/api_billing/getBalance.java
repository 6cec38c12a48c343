/*
 * Fetches the account's Vxu total and passes it to a callback as an int. The static getBalance
 * waits for SDKUtils.setOnTime to supply a time, gives it to a VegaIDGetBalance request, and maps
 * request errors and unsuccessful responses to onResult(0).
 */
package vn.com.mimenix.clipvn.api_billing;

import org.json.JSONException;
import org.json.JSONObject;

import vn.com.mimenix.clipvn.base.NativeActivityBase;
import vn.com.mimenix.clipvn.object.OnTimeListener;
import vn.com.mimenix.clipvn.util.SDKUtils;
import vn.com.mimenix.projectbase.adapterV1.LoadObjectListenerV1;
import vn.com.mimenix.projectbase.adapterV1.VegaJsonV1;
import vn.com.mimenix.projectbase.model.VegaObject;

public class getBalance {
    public static void getBalance(final NativeActivityBase act, final OnGetBalanceListener listener){
        SDKUtils.setOnTime(act, new OnTimeListener() {
            @Override
            public void onResult(String time) {
                VegaIDGetBalance api = new VegaIDGetBalance(act,null);
                api.setTime(time);
                api.setListener(new LoadObjectListenerV1() {
                    @Override
                    public void onStartRequest() {

                    }

                    @Override
                    public void onRequestError(String s) {
                        act.hideProgressDialog();
                        listener.onResult(0);
                    }

                    @Override
                    public void onFinish(boolean success, VegaObject object, VegaJsonV1 json) {
                        act.hideProgressDialog();
                        if(success){
                            try {
                                // A successful response's data must be a JSON string with an
                                // integer "total". If parsing fails, the exception is printed and
                                // onResult is not called on that path, so the caller gets no
                                // answer.
                                int total = new JSONObject(json.data).getInt("total");
                                listener.onResult(total);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }else {
                            listener.onResult(0);
                        }
                    }
                });
                api.doGetBalance();
            }
        });
    }
    /**
     * A result of 0 can mean a failed request as well as an empty balance.
     */
    public interface OnGetBalanceListener{
        void onResult(int vxu);
    }
}
