/*
 * Sets ApplicationBase.baseUrl, a static shared with other screens, to the billing URL on resume,
 * at init and before each page load, so every request of this list goes to billing. The list
 * starts with one header row, so the paging offset is the list size minus one. The request
 * parameters are evaluated once at init. data is the triple-DES of key|ip|secret, URL-escaped for
 * sending, and sign is the MD5 of key|unescaped data|ip|request_time|secret. Because sign reads
 * mRequestTime, the request_time item must be built before the sign item.
 */
package vn.com.mimenix.clipvn.screen;

import android.support.v7.widget.LinearLayoutManager;
import android.util.Log;
import android.view.View;

import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONObject;

import vn.com.mimenix.clipvn.NativeVegaID;
import vn.com.mimenix.clipvn.R;
import vn.com.mimenix.clipvn.api.ConstantAPI;
import vn.com.mimenix.clipvn.base.NativeFragmentBaseCheckNetwork;
import vn.com.mimenix.clipvn.customview.CustomRecyclerView;
import vn.com.mimenix.clipvn.object.HistoryObject;
import vn.com.mimenix.clipvn.util.PreferenceUtil;
import vn.com.mimenix.clipvn.util.SDKUtils;
import vn.com.mimenix.clipvn.util.VegaUtil;
import vn.com.mimenix.projectbase.ApplicationBase;
import vn.com.mimenix.projectbase.adapterV1.JSONConverter;
import vn.com.mimenix.projectbase.adapterV1.OnloadDataCallbackV1;
import vn.com.mimenix.projectbase.adapterV1.RecyleViewAdapterLoadMoreReBuildV1;
import vn.com.mimenix.projectbase.adapterV1.VegaJsonV1;
import vn.com.mimenix.projectbase.model.VegaMediaObject;
import vn.com.mimenix.projectbase.model.VegaObject;
import vn.com.mimenix.projectbase.network.api.ParaItem;
import vn.com.mimenix.projectbase.network.api.RequestUtil;

/**
 * Recharge history of the GABA service (game offline, VegaIDActivityHome "gaba show history"):
 * the payments made from this device for the current app, loaded page by page from the billing
 * getHistory request.
 */
public class VegaIDHistoryGaba extends NativeFragmentBaseCheckNetwork implements ConstantAPI {
    /**
     * Handed to the adapter, which appends the loaded rows after the header added in
     * initViewObject.
     */
    private ArrayList<VegaMediaObject> listInput = new ArrayList<>();
    private String mRequestTime;
    /**
     * Makes the empty-state switch happen at most once.
     */
    private boolean isCreated = true;

    @Override
    protected int getLayoutId() {
        return R.layout.native_fragment_recharge_history;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Another screen may have pointed the shared base URL elsewhere, so it is set back each
        // time this screen resumes.
        ApplicationBase.baseUrl = SDKUtils.getUrlBilling();
    }

    @Override
    protected void initViewObject() {
        if (isAdded()) {
            Log.e("VEGA", "GABA HISTORY BEFORE REQUEST");
            mAct.mBtnBackNavigationBar.setVisibility(View.GONE);
            final CustomRecyclerView listData = (CustomRecyclerView) mRoot.findViewById(R.id.list_recharge_history);
            listData.setLayoutManager(new LinearLayoutManager(getActivity()));

            // The header takes index 0, which is why the offset below subtracts one.
            listInput.add(new HistoryObject().setViewType(R.string.type_header_recharge_history));

            final RecyleViewAdapterLoadMoreReBuildV1 adapter = new RecyleViewAdapterLoadMoreReBuildV1(getActivity(), listInput);
            adapter.setMarginItemAll(0);
            adapter.setGetOffsetValue(new RecyleViewAdapterLoadMoreReBuildV1.GetOffsetValue() {
                @Override
                public int getOffsetValue() {
                    // Counts only loaded rows: a header plus 20 history rows gives an offset of 20
                    // for the next page.
                    return adapter.getListObject().size() - 1;
                }
            });

            // Every JSON item is parsed as a HistoryObject and shown as a content row.
            adapter.setCanLoadMore(true).setJsonConverter(new JSONConverter() {
                @Override
                public Class getTypeClass(JSONObject jitem) {
                    return HistoryObject.class;
                }

                @Override
                public int getViewType(VegaObject item) {
                    return R.string.type_content_recharge_history;
                }
            });
            ApplicationBase.baseUrl = SDKUtils.getUrlBilling();
            // The array items are evaluated left to right, so getCurrentTime sets mRequestTime
            // before doSign reads it; putting sign first would sign with an unset or stale time.
            // data, request_time and sign are computed once here, not per page.
            adapter.setMethod(HISTORY).setBaseUrl(SDKUtils.getUrlBilling()).setTypeMethodRequest(1).setPara(RequestUtil.buildPara(new ParaItem[]{
                    ParaItem.buildItem("client_key", NativeVegaID.getInstance().CLIENT_KEY),
                    ParaItem.buildItem("data", EncriptData(true)),
                    ParaItem.buildItem("request_time", getCurrentTime()),
                    ParaItem.buildItem("sign", doSign(EncriptData(false))),
                    ParaItem.buildItem("access_token", PreferenceUtil.getRememberAccessToken(mAct)),
                    ParaItem.buildItem("DeviceId", VegaUtil.getDeviceId(mAct)),
                    ParaItem.buildItem("AppName", NativeVegaID.getInstance().mAppNameCurrent),
                    ParaItem.buildItem("player", NativeVegaID.getInstance().mPlayer),
                    ParaItem.buildItem("mode", "client")}));

            listData.setAdapter(adapter);
            adapter.setLoadDataListener(new OnloadDataCallbackV1() {
                @Override
                public void onStartLoad() {
                    ApplicationBase.baseUrl = SDKUtils.getUrlBilling();
                    // The base URL and request method are set again before each page load, in case
                    // they changed since init.
                    adapter.setTypeMethodRequest(1);
                }

                @Override
                public void onLoadFinish(boolean isSuccess, int mErrorType, VegaJsonV1 mVegaJson) {
                    // An empty first page shows the "no transaction" text instead of the list.
                    if (mVegaJson != null && mVegaJson.error == 0 && mErrorType == 0 && (adapter.getListObject() == null || adapter.getListObject().size() <= 1)) {
                        if (isCreated) {
                            isCreated = false;
                            listData.setVisibility(View.GONE);
                            mRoot.findViewById(R.id.tv_error_recharge_empty).setVisibility(View.VISIBLE);
                        }
                    }
                }
            });
        }
    }

    private String getCurrentTime() {
        mRequestTime = VegaUtil.getCurrentTime();
        return mRequestTime;
    }

    /**
     * true gives the URL-escaped ciphertext that is sent as data; false gives the raw ciphertext,
     * which is what doSign covers.
     */
    private String EncriptData(boolean doEscapURL) {
        String mClientKey = NativeVegaID.getInstance().CLIENT_KEY;
        String mClientIPAddress = VegaUtil.getLocalIpAddress();
        String mClienSecret = NativeVegaID.getInstance().CLIENT_SECRET;

        // The plaintext is key|ip|secret, and the client secret is also the triple-DES key.
        String mDataEncripted = mClientKey + "|" + mClientIPAddress + "|" + mClienSecret;

        if (doEscapURL) {
            mDataEncripted = URLEncoder.encode(VegaUtil.tripleDesEncrypt(mClienSecret, mDataEncripted));
        } else {
            mDataEncripted = VegaUtil.tripleDesEncrypt(mClienSecret, mDataEncripted);
        }
        return mDataEncripted;
    }

    private String doSign(String mData) {
        String mClientKey = NativeVegaID.getInstance().CLIENT_KEY;
        String mClientIPAddress = VegaUtil.getLocalIpAddress();
        String mClienSecret = NativeVegaID.getInstance().CLIENT_SECRET;

        // Fields are joined in the order key, data, ip, request time, secret. The order and the
        // mRequestTime from getCurrentTime must match what was sent, or the signature will not
        // agree with the request.
        String mDataForSign = mClientKey + "|" + mData + "|" + mClientIPAddress + "|" + mRequestTime + "|" + mClienSecret;
        return VegaUtil.MD5(mDataForSign);
    }

    @Override
    protected String titleActionBar() {
        return getString(R.string.base_gaba_history_title);
    }
}
