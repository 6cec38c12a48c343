/*
 * Shows the devices linked to the logged-in account as a paged list, with further pages loaded
 * through the adapter. A header row goes first into the list shared with the adapter; the adapter
 * then calls the server's "getdevices" method and parses every returned item as a DevicesObject
 * with the content view type. The next request's offset is the number of loaded rows minus the
 * header.
 */
package vn.com.mimenix.clipvn.screen;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import java.util.ArrayList;

import org.json.JSONObject;

import vn.com.mimenix.clipvn.NativeVegaID;
import vn.com.mimenix.clipvn.R;
import vn.com.mimenix.clipvn.api.ConstantAPI;
import vn.com.mimenix.clipvn.base.NativeFragmentBaseCheckNetwork;
import vn.com.mimenix.clipvn.home.SDKHelper;
import vn.com.mimenix.clipvn.object.DevicesObject;
import vn.com.mimenix.clipvn.util.PreferenceUtil;
import vn.com.mimenix.clipvn.util.SDKUtils;
import vn.com.mimenix.projectbase.adapterV1.JSONConverter;
import vn.com.mimenix.projectbase.adapterV1.RecyleViewAdapterLoadMoreReBuildV1;
import vn.com.mimenix.projectbase.model.VegaMediaObject;
import vn.com.mimenix.projectbase.model.VegaObject;
import vn.com.mimenix.projectbase.network.api.ParaItem;
import vn.com.mimenix.projectbase.network.api.RequestUtil;

public class VegaIDFragmentDevicesConnected extends NativeFragmentBaseCheckNetwork implements ConstantAPI {

    private String mRequestTime;
    /**
     * Backing list handed to the adapter; initViewObject puts the header row in it before the
     * adapter is created.
     */
    private ArrayList<VegaMediaObject> listInput = new ArrayList<>();
    private boolean isCreated = true;

    @Override
    protected String titleActionBar() {
        return "";
    }

    @Override
    protected int getLayoutId() {
        return R.layout.native_fragment_recharge_history;
    }

    @Override
    protected void initViewObject() {

        if (isAdded()) {
            RecyclerView listData = (RecyclerView) mRoot.findViewById(R.id.list_recharge_history);
            listData.setLayoutManager(new LinearLayoutManager(getActivity()));
            listInput.add(new DevicesObject().setViewType(R.string.type_header_device_history));
            final RecyleViewAdapterLoadMoreReBuildV1 adapter = new RecyleViewAdapterLoadMoreReBuildV1(getActivity(), listInput);
            adapter.setMarginItemAll(0);
            adapter.setGetOffsetValue(new RecyleViewAdapterLoadMoreReBuildV1.GetOffsetValue() {
                @Override
                public int getOffsetValue() {
                    // The header is not a fetched item, so it is subtracted: with the header plus
                    // 20 devices loaded, the next request starts at offset 20.
                    return adapter.getListObject().size() - 1;
                }
            });
            adapter.setCanLoadMore(true).setJsonConverter(new JSONConverter() {
                @Override
                public Class getTypeClass(JSONObject object) {
                    return DevicesObject.class;
                }

                @Override
                public int getViewType(VegaObject object) {
                    return R.string.type_content_device_history;
                }
            });
            // The pages come from the account server's device list of the logged-in account (the
            // code names no path for it; "getdevices" is the server's), asked as the recharge
            // history page asks for its own.
            adapter.setMethod("getdevices")
                    .setBaseUrl(NativeVegaID.getInstance().mServiceType == SDKHelper.VegaIDServiceType.ZENID ? SDKUtils.getUrlZenID() : SDKUtils.getUrl())
                    .setPara(RequestUtil.buildPara(
                            ParaItem.buildItem("client_key", NativeVegaID.getInstance().CLIENT_KEY),
                            ParaItem.buildItem("access_token", PreferenceUtil.getRememberAccessToken(mAct)),
                            ParaItem.buildItem("mode", "client")));
            listData.setAdapter(adapter);


        }
    }

}
