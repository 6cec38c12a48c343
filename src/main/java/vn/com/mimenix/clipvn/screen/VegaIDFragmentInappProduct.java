/*
 * Lists purchasable Google Play packages from a JSON array passed in the fragment arguments. Each
 * entry becomes a CoinPackageObject shown in a RecyclerView. Its tap listener first fetches a time
 * value, then sends a salt request whose type number is picked from mUrl. When that request
 * succeeds, mRechargePackageListener opens VegaIDRechargeGoogleActivity with the product id and
 * the returned order data. When it fails, the error goes to the NativeVegaID callback.
 */
package vn.com.mimenix.clipvn.screen;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import vn.com.mimenix.clipvn.NativeVegaID;
import vn.com.mimenix.clipvn.R;
import vn.com.mimenix.clipvn.adapter.NativeRecyclerViewAdapter;
import vn.com.mimenix.clipvn.api.VegaIDSaltLogin;
import vn.com.mimenix.clipvn.base.NativeFragmentBaseCheckNetwork;
import vn.com.mimenix.clipvn.google.billing.VegaIDRechargeGoogleActivity;
import vn.com.mimenix.clipvn.object.CoinPackageListener;
import vn.com.mimenix.clipvn.object.CoinPackageObject;
import vn.com.mimenix.clipvn.object.NativeObject;
import vn.com.mimenix.clipvn.object.OnTimeListener;
import vn.com.mimenix.clipvn.object.VegaObjectBase;
import vn.com.mimenix.clipvn.util.SDKUtils;
import vn.com.mimenix.projectbase.adapterV1.LoadObjectListenerV1;
import vn.com.mimenix.projectbase.adapterV1.VegaJsonV1;
import vn.com.mimenix.projectbase.model.VegaObject;

public class VegaIDFragmentInappProduct extends NativeFragmentBaseCheckNetwork {

    private RecyclerView mPackages;
    private String mData;
    private String mUrl;
    /**
     * Set to the tapped package's product id on every tap, before the mUrl check, so it changes
     * even when no request is sent.
     */
    String mChooseItems;
    /**
     * Reused as the loop's working object; it ends up holding the last package parsed.
     */
    CoinPackageObject coin;

    private ArrayList<VegaObjectBase> mItems;

    @Override
    protected int getLayoutId() {
        return R.layout.native_fragment_inapp_product;
    }

    @Override
    protected void initViewObject() {
        if (isAdded()) {
            mAct.mBtnBackNavigationBar.setVisibility(View.VISIBLE);
            mAct.getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            mPackages = (RecyclerView) mRoot.findViewById(R.id.coin_packages);
            mPackages.setLayoutManager(new LinearLayoutManager(mAct));
            mItems = new ArrayList<>();
            // With no arguments the list stays empty and no adapter is attached.
            if (getArguments() != null) {
                try {
                    mUrl = getArguments().getString("url method payment");
                    mData = getArguments().getString("inapp product");
                    // Any JSONException, whether from bad JSON or a missing key in any entry,
                    // skips the adapter, so no package is shown even if earlier entries parsed.
                    JSONArray jsData = new JSONArray(mData);
                    if (jsData.length() != 0) {
                        for (int i = 0; i < jsData.length(); i++) {
                            JSONObject jsObject = jsData.getJSONObject(i);
                            coin = new CoinPackageObject();
                            coin.mID = jsObject.getString("id");
                            coin.mProductID = jsObject.getString("product_id");
                            coin.mProductName = jsObject.getString("product_name");
                            coin.mPriceUSA = jsObject.getString("price_usa");
                            coin.mPriceVND = jsObject.getString("price_vnd");
                            coin.mPriceVega = jsObject.getString("price_vega");
                            // Each listener must keep its own package, not the last one parsed
                            final CoinPackageObject selectedCoin = coin;
                            coin.mListener = new CoinPackageListener() {
                                @Override
                                public void onCoinPackageListener(String productID) {
                                    mChooseItems = selectedCoin.mProductID;
                                    mCheckRequestCurrent = "authorize/salt";
                                    // mUrl is compared as an exact string; a tap with any other
                                    // value sends nothing and shows no progress dialog.
                                    if (mUrl.equals("inapp://?action=google_addcoin")) {
                                        mAct.showProgressDialog(mAct.getString(R.string.loading_please), null);
                                        SDKUtils.setOnTime(mAct, new OnTimeListener() {
                                            @Override
                                            public void onResult(String time) {
                                                // The coin branch passes type 16 and the package
                                                // branch 17; the two branches are otherwise the
                                                // same. A new salt request is created for each tap.
                                                VegaIDSaltLogin doGetSalt = new VegaIDSaltLogin(mAct,
                                                        16, VegaIDFragmentInappProduct.this,
                                                        mUrl, selectedCoin.mProductID, "1",
                                                        selectedCoin.mPriceVND, NativeVegaID.getInstance().mPlayer,
                                                        mRechargePackageListener(selectedCoin.mProductID));
                                                doGetSalt.setTime(time);
                                                doGetSalt.getSalt();
                                            }
                                        });
                                    }else if (mUrl.equals("inapp://?action=google_addpackage")) {
                                        mAct.showProgressDialog(mAct.getString(R.string.loading_please), null);
                                        SDKUtils.setOnTime(mAct, new OnTimeListener() {
                                            @Override
                                            public void onResult(String time) {
                                                VegaIDSaltLogin doGetSalt = new VegaIDSaltLogin(mAct,
                                                        17, VegaIDFragmentInappProduct.this,
                                                        mUrl, selectedCoin.mProductID, "1",
                                                        selectedCoin.mPriceVND, NativeVegaID.getInstance().mPlayer,
                                                        mRechargePackageListener(selectedCoin.mProductID));
                                                doGetSalt.setTime(time);
                                                doGetSalt.getSalt();
                                            }
                                        });
                                    }
                                }
                            };
                            mItems.add(coin);
                        }
                        // Built only when the array has at least one entry; an empty array leaves
                        // the RecyclerView without an adapter.
                        NativeRecyclerViewAdapter<VegaObjectBase> adapter = new NativeRecyclerViewAdapter<>(mAct, mItems);
                        mPackages.setAdapter(adapter);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * A new listener is made per request so the product id passed in reaches the recharge
     * activity.
     */
    private LoadObjectListenerV1 mRechargePackageListener(final String productID) {
        LoadObjectListenerV1 listener = new LoadObjectListenerV1() {
            @Override
            public void onRequestError(String message) {
                // On a transport error the dialog is closed and the message is passed to the
                // NativeVegaID callback with code -404 instead of being shown here.
                Log.e("error", message);
                mAct.hideProgressDialog();
                NativeObject ntOb = new NativeObject();
                ntOb.setCode(-404);
                ntOb.setMessage(message);
                NativeVegaID.getInstance().mCallBack.setOnReceiveDataListener(ntOb);
            }

            @Override
            public void onFinish(boolean isSuccess, VegaObject object, VegaJsonV1 response) {
                mAct.hideProgressDialog();
                // A failed response only closes the dialog; nothing is opened and the callback is
                // not notified.
                if (isSuccess) {
                    Intent intent = new Intent(getActivity(), VegaIDRechargeGoogleActivity.class);
                    intent.putExtra("product id recharge package", productID);
                    // The response data is handed to the purchase screen as the "no order" extra,
                    // beside the product id.
                    intent.putExtra("no order", response.data);
                    getActivity().startActivity(intent);
                }
            }
        };
        return listener;
    }

    @Override
    protected String titleActionBar() {
        return getString(R.string.inapp_product);
    }
}
