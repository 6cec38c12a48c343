/*
 * Requests the list of card types from the billing server with a GET to "listcardtype" that
 * carries only the client key. The constructor switches the shared ApplicationBase.baseUrl to the
 * ZenID or default billing URL. setLoadObject must be called before doGetCardType for the result
 * to reach a listener.
 */
package vn.com.mimenix.clipvn.api;

import com.android.volley.Request;
import vn.com.mimenix.clipvn.NativeVegaID;
import vn.com.mimenix.clipvn.home.SDKHelper;
import vn.com.mimenix.clipvn.util.SDKUtils;
import vn.com.mimenix.projectbase.ApplicationBase;
import vn.com.mimenix.projectbase.adapterV1.LoadObjectListenerV1;
import vn.com.mimenix.projectbase.adapterV1.NewApiBaseV1;
import vn.com.mimenix.projectbase.network.api.ParaItem;
import vn.com.mimenix.projectbase.network.api.RequestUtil;

public class VegaIDGetCardType implements ConstantAPI {
    private LoadObjectListenerV1 mListener;

    public VegaIDGetCardType() {
        if (NativeVegaID.getInstance().mServiceType  == SDKHelper.VegaIDServiceType.ZENID)
            ApplicationBase.baseUrl = SDKUtils.getUrlBillingZenID();
        else
            ApplicationBase.baseUrl = SDKUtils.getUrlBilling();
    }

    public void setLoadObject (LoadObjectListenerV1 object) {
        mListener = object;
    }

    public void doGetCardType () {
        // Uses the singleton's stored context instead of an activity, and passes no converter and
        // no request tag.
        NewApiBaseV1 dogetPass = new NewApiBaseV1("listcardtype",null, NativeVegaID.getInstance().mCtx, null);
        ParaItem client_key = ParaItem.buildItem("client_key", NativeVegaID.getInstance().CLIENT_KEY);

        dogetPass.setPara(RequestUtil.buildPara(client_key))
                .setRequestMethod(Request.Method.GET)
                .setNeedCache(false)
                .loadObject(mListener);
    }
}
