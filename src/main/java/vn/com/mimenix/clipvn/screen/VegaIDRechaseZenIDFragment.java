/*
 * Runs a multi-step recharge screen whose rows all live in one shared list, mListItem, which a
 * RecyclerView shows through a new adapter on each setAdapter call. On start it requests the
 * payment-method list and turns each JSON entry into a clickable row. Choosing a method clears the
 * list and rebuilds it from a header, a step indicator and that method's screen. The Google path
 * fetches product packages and, through a salt request, opens VegaIDRechargeGoogleActivity. The
 * ATM, visa and momo paths take an amount, request an order, ask MoMoPayment for a token, send the
 * token to the server from onActivityResult and confirm in receiveResultFromServer.
 */
package vn.com.mimenix.clipvn.screen;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import vn.com.mimenix.clipvn.NativeVegaID;
import vn.com.mimenix.clipvn.R;
import vn.com.mimenix.clipvn.adapter.NativeRecyclerViewAdapter;
import vn.com.mimenix.clipvn.api.VegaIDRefreshToken;
import vn.com.mimenix.clipvn.api.VegaIDSaltLogin;
import vn.com.mimenix.clipvn.api_billing.VegaIDGetProduct;
import vn.com.mimenix.clipvn.api_billing.ZenIDRechargeType;
import vn.com.mimenix.clipvn.base.NativeFragmentBaseCheckNetwork;
import vn.com.mimenix.clipvn.google.billing.VegaIDRechargeGoogleActivity;
import vn.com.mimenix.clipvn.home.VegaIDActivityBilling;
import vn.com.mimenix.clipvn.momo.MoMoConfig;
import vn.com.mimenix.clipvn.momo.MoMoPayment;
import vn.com.mimenix.clipvn.momo.MoMoProgressBar;
import vn.com.mimenix.clipvn.momo.RequestToServerAsyncTask;
import vn.com.mimenix.clipvn.object.CoinPackageListener;
import vn.com.mimenix.clipvn.object.HandleOnClick;
import vn.com.mimenix.clipvn.object.OnBackListener;
import vn.com.mimenix.clipvn.object.OnBackPressNavigationButtonClick;
import vn.com.mimenix.clipvn.object.OnClickListener;
import vn.com.mimenix.clipvn.object.OnTimeListener;
import vn.com.mimenix.clipvn.object.RechargeTypeObject;
import vn.com.mimenix.clipvn.object.RechargeVxuObject;
import vn.com.mimenix.clipvn.object.VegaObjectBase;
import vn.com.mimenix.clipvn.util.SDKUtils;
import vn.com.mimenix.projectbase.adapterV1.LoadObjectListenerV1;
import vn.com.mimenix.projectbase.adapterV1.VegaJsonV1;
import vn.com.mimenix.projectbase.ga.GaUtil;
import vn.com.mimenix.projectbase.model.VegaObject;

public class VegaIDRechaseZenIDFragment extends NativeFragmentBaseCheckNetwork
        implements RequestToServerAsyncTask.RequestToServerListener {
    /**
     * Shown in the header row; nothing in this fragment assigns it.
     */
    private String mPackagePurchaseName;
    /**
     * Chosen amount kept as a decimal string, because the header row takes text and later steps
     * read it back with Integer.parseInt. The default "0" means auto Google mode accepts the first
     * package, since any price_vnd of 0 or more passes the check.
     */
    private String mPackageAmount = "0";
    /**
     * Backing list shared by every adapter setAdapter creates. Each rebuild clears it and adds
     * rows in display order: header, step indicator, then content rows.
     */
    private ArrayList<VegaObjectBase> mListItem;
    private NativeRecyclerViewAdapter<RechargeVxuObject> adapter;
    /**
     * Reused for every entry in initData. Each row keeps its own object, because a new one is
     * assigned on each pass.
     */
    private RechargeTypeObject recharge;
    /**
     * Holds the last package parsed. In auto mode the delayed salt callback reads it, so the loop
     * must stop once a package is picked.
     */
    private RechargeVxuObject coinGoogle;
    private RechargeVxuObject headerItem;
    private RechargeVxuObject coin;
    private RecyclerView mListMenu;
    private MoMoProgressBar mProgressbarMomo;
    private String mDescriptionMomo;
    private String mUsername;
    /**
     * Both this and mBillId get the same response.data from the order request. The bill id goes to
     * the token-forwarding task and the order number to the confirm call.
     */
    private String mMomoOrderNo;
    private String mBillId;
    private String mTransactionIdMomo = "123456";
    /**
     * Set true when the Google or card method is picked and reset by the activity's back listener.
     * onResume reads it to decide whether the back button reappears.
     */
    private boolean isShowBack = false;

    @Override
    public void onDestroyView() {
        // Sets the shared singleton flag before the base class tears the view down.
        NativeVegaID.getInstance().isDestroyView = true;
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.e("Recharge Zen",
                mAct.getSupportFragmentManager().getBackStackEntryCount() + " <-------------- ");
        // Hides the back button first, then shows it only while a method screen is open, and never
        // in Google-only mode (typeShowPurchase 2).
        mAct.mBtnBackNavigationBar.setVisibility(View.GONE);
        mAct.getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        if (NativeVegaID.getInstance().typeShowPurchase != 2 && isShowBack) {
            mAct.mBtnBackNavigationBar.setVisibility(View.VISIBLE);
            mAct.getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.native_fragment_payway;
    }

    @Override
    protected void initViewObject() {

        // Guards against running after the fragment has been detached, when getString and
        // getActivity would have no host.
        if (isAdded()) {
            mAct.mBtnBackNavigationBar.setVisibility(View.GONE);
            mAct.getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            mListItem = new ArrayList<>();
            // This progress dialog stays up until the method-list listener hides it in
            // onRequestError or onFinish.
            mAct.showProgressDialog(getString(R.string.loading_please), null);
            ZenIDRechargeType doRechargeType = new ZenIDRechargeType(mAct);
            doRechargeType.setListener(listener);
            doRechargeType.doGetRechargeType();
            // Header and step-0 rows are added straight away, before the asynchronous response
            // arrives. initData then appends the method rows after them.
            addHeaderItem();
            addStepPayment(0);
            ((VegaIDActivityBilling) getActivity()).setOnBackPress(new OnBackPressNavigationButtonClick() {
                @Override
                public void onClick() {
                    mListItem.clear();
                    mAct.showProgressDialog(getString(R.string.loading_please), null);
                    ((VegaIDActivityBilling) getActivity()).setNextFragment(true);
                    ZenIDRechargeType doRechargeType = new ZenIDRechargeType(mAct);
                    doRechargeType.setListener(listener);
                    doRechargeType.doGetRechargeType();
                    addHeaderItem();
                    addStepPayment(0);
                }
            });

            // Only resets isShowBack, so the next onResume keeps the back button hidden.
            mAct.onBackListener = new OnBackListener() {
                @Override
                public void onBack() {
                    isShowBack = false;
                }
            };

        }
    }

    private void addHeaderItem() {
        // A fresh header is built on each call, so it shows the package amount and mZenAmount as
        // they stand at that moment, for example "20000" after an amount is entered.
        headerItem = new RechargeVxuObject(mPackagePurchaseName, mPackageAmount,
                "" + NativeVegaID.getInstance().mZenAmount);
        headerItem.setViewType(R.string.type_header_item_payway);
        mListItem.add(headerItem);
    }

    @Override
    protected String titleActionBar() {
        return null;
    }

    /**
     * Parses the method list into rows and always ends with setAdapter, even after a JSON error.
     * Rows added before an error stay visible and the rest are lost.
     */
    private void initData(String data) {
        JSONObject object;
        try {
            JSONArray items = new JSONArray(data);
            // With an empty array this getJSONObject(0) throws JSONException, so the loop is
            // skipped and only the header and step rows are shown.
            Log.e("item", items.getJSONObject(0).toString());
            for (int i = 0; i < items.length(); i++) {
                // A missing icon, url, type or name key throws and ends parsing at this entry.
                recharge = new RechargeTypeObject();
                object = items.getJSONObject(i);
                recharge.mIcon = object.getString("icon");
                recharge.mUrl = object.getString("url");
                recharge.mType = object.getString("type");
                recharge.mName = object.getString("name");

                // The callback gets its own RechargeTypeObject parameter, so the switch below
                // reads the tapped row's url and not the shared field.
                RechargeVxuObject addItem = new RechargeVxuObject(recharge, new HandleOnClick() {

                    @Override
                    public void onClickCallback(RechargeTypeObject recharge) {
                        Log.e("url", recharge.mUrl);

                        // The url string selects the flow, and an unknown url does nothing. Every
                        // handled case calls setNextFragment(false) and clears the list before
                        // rebuilding.
                        switch (recharge.mUrl) {

                            case "inapp://?action=google_addcoin":
                                // The Google case calls no setAdapter here. listenerGoogle adds
                                // the header, step and package rows and redraws once the products
                                // arrive.
                                isShowBack = true;
                                ((VegaIDActivityBilling) getActivity()).setNextFragment(false);
                                GaUtil.getInstant(mAct).sendEvent("INAPP_GG",
                                        "START", "");
                                // Clearing without an immediate redraw leaves the adapter showing
                                // a now-empty list until the product response is handled.
                                mListItem.clear();
                                addPayByGooglePackage();
                                break;
                            // The visa, momo and atm cases build the same screen. Only the url
                            // stored in the ATM row's mFlag differs.
                            case "inapp://?action=visa_addcoin":
                                ((VegaIDActivityBilling) getActivity()).setNextFragment(false);
                                GaUtil.getInstant(mAct).sendEvent("PAY_QUOCTE",
                                        "START", "");
                                mListItem.clear();
                                addHeaderItem();
                                addStepPayment(1);
                                addATMScreen(recharge.mUrl);
                                // Old child views are dropped before setAdapter attaches a fresh
                                // adapter to the rebuilt list. mListMenu is non-null here because
                                // rows can only be tapped after an earlier setAdapter call.
                                mListMenu.removeAllViewsInLayout();
                                setAdapter();
                                break;
                            case "inapp://?action=momo_addcoin":
                                ((VegaIDActivityBilling) getActivity()).setNextFragment(false);
                                GaUtil.getInstant(mAct).sendEvent("PAY_QUOCTE",
                                        "START", "");
                                mListItem.clear();
                                addHeaderItem();
                                addStepPayment(1);
                                addATMScreen(recharge.mUrl);
                                mListMenu.removeAllViewsInLayout();
                                setAdapter();
                                break;
                            // Card top-up shows the header, step 1 and a card-form row, and marks
                            // isShowBack so onResume keeps the back button visible.
                            case "inapp://?action=card_addcoin":
                                isShowBack = true;
                                ((VegaIDActivityBilling) getActivity()).setNextFragment(false);
                                mListItem.clear();
                                addHeaderItem();
                                addStepPayment(1);
                                addRechargeByCard();
                                mListMenu.removeAllViewsInLayout();
                                setAdapter();
                                break;
                            case "inapp://?action=atm_addcoin":
                                ((VegaIDActivityBilling) getActivity()).setNextFragment(false);
                                GaUtil.getInstant(mAct).sendEvent("PAY_QUOCTE",
                                        "START", "");
                                mListItem.clear();
                                addHeaderItem();
                                addStepPayment(1);
                                addATMScreen(recharge.mUrl);
                                mListMenu.removeAllViewsInLayout();
                                setAdapter();
                                break;

                            default:
                                break;
                        }

                    }
                });

                // In Google-only mode, jump straight to the Google package list
                if (NativeVegaID.getInstance().typeShowPurchase == 2) {
                    if (recharge.mUrl.equals("inapp://?action=google_addcoin")) {
                        ((VegaIDActivityBilling) getActivity()).setNextFragment(false);
                        GaUtil.getInstant(mAct).sendEvent("INAPP_GG", "START", "");
                        mListItem.clear();
                        addPayByGooglePackage();
                        // This break leaves the for loop, so no later entries are parsed in
                        // Google-only mode, and setAdapter then runs on the list that was just
                        // cleared.
                        break;
                    }
                } else if (recharge.mUrl.equals("inapp://?action=vxu_addcoin")) {
                    if(NativeVegaID.getInstance().mAccount.mTotal_Pay > NativeVegaID.getInstance().mAmount) {
                        addItem.setViewType(R.string.type_content_payway);
                        mListItem.add(addItem);
                    }
                } else {
                    addItem.setViewType(R.string.type_content_payway);
                    mListItem.add(addItem);
                }

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Runs after both normal completion and a caught JSON error, so the screen always shows
        // whatever rows were built.
        setAdapter();
    }

    /**
     * Starts the package request. The header and step rows are added in listenerGoogle's success
     * branch, not here.
     */
    private void addPayByGooglePackage() {
        mAct.showProgressDialog(getString(R.string.loading_please), null);
        ((VegaIDActivityBilling) getActivity()).setNextFragment(false);
        GaUtil.getInstant(mAct).sendEvent("INAPP_GG", "START", "");
        VegaIDGetProduct doGetProductApp = new VegaIDGetProduct(mAct);
        // The merchant id passed here matches the value used for the token refresh in
        // listenerGoogle's -103 branch.
        doGetProductApp.setMerchantId("1000000");
        doGetProductApp.setListener(listenerGoogle("inapp://?action=google_addpackage"));
        doGetProductApp.doGetProduct();
    }

    /**
     * Handles the method-list response for both the first load and the back-press reload. Success
     * hands response.data to initData.
     */
    private LoadObjectListenerV1 listener = new LoadObjectListenerV1() {

        @Override
        public void onRequestError(String message) {
            Log.e("error", message);
            mAct.hideProgressDialog();
            mAct.showToastError(-404, message);
            GaUtil.getInstant(mAct).sendEvent("LAY DANH SACH THANH TOAN", "ERROR",
                    "-404" + message);
        }

        @Override
        public void onFinish(boolean isSuccess, VegaObject object,
                VegaJsonV1 response) {
            mAct.hideProgressDialog();
            Log.e("Lấy List PTTT", response.toString());
            if (isSuccess) {
                GaUtil.getInstant(mAct).sendEvent("LAY DANH SACH THANH TOAN",
                        "SUCCESS", response.error + response.message);
                initData(response.data);
            } else {
                GaUtil.getInstant(mAct).sendEvent("LAY DANH SACH THANH TOAN",
                        "ERROR", response.error + response.message);
                // Error -102 shows the access-token message and records the code on the activity
                // in mAct.isError.
                if (response.error == -102) {
                    mAct.showToastError(-102, mAct.getString(R.string.accesstoken_error));
                    mAct.isError = -102;
                } else if (response.error == -103) {
                    // On -103 the refresh request reports to this same listener, so its result
                    // goes back through these branches.
                    VegaIDRefreshToken refreshToken = new VegaIDRefreshToken(mAct);
                    refreshToken.setFlag("RECHARGE_ZEN");
                    refreshToken.setListener(listener);
                    refreshToken.doRefreshToken();
                } else {
                    // Other errors re-parse the response text to show its "message". If that text
                    // is not JSON, or lacks the key, only a stack trace is logged.
                    try {
                        JSONObject root = new JSONObject(response.toString());
                        mAct.showToastError(response.error,
                                root.getString("message"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    };


    /**
     * Builds a listener that remembers which product was chosen, because the salt response carries
     * only the order number in response.data.
     */
    private LoadObjectListenerV1 mRechargePackageListener(final String productID) {
        LoadObjectListenerV1 listener = new LoadObjectListenerV1() {

            @Override
            public void onRequestError(String message) {
                Log.e("error", message);
                mAct.hideProgressDialog();
                mAct.showToastError(-404, message);
            }

            @Override
            public void onFinish(boolean isSuccess, VegaObject vegaObject,
                    VegaJsonV1 response) {
                mAct.hideProgressDialog();
                Log.e("recharge mobile init", response.toString());
                // On success the Google activity is launched with the product id and the order
                // number as extras. Failure cases only show a message.
                if (isSuccess) {
                    Intent intent = new Intent(getActivity(),
                            VegaIDRechargeGoogleActivity.class);
                    intent.putExtra("product id recharge package",
                            productID);
                    intent.putExtra("no order", response.data);
                    getActivity().startActivity(intent);
                } else if (response.error == -102) {
                    mAct.showToastError(-102, mAct.getString(R.string.accesstoken_error));
                    mAct.isError = -102;

                } else if (response.error == -103) {
                    mAct.showToastError(-103,
                            mAct.getString(R.string.phienlamviechethan));
                    mAct.isError = -102;
                } else {
                    try {
                        JSONObject root = new JSONObject(response.toString());
                        mAct.showToastError(response.error,
                                root.getString("message"));

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        };
        return listener;
    }

    /**
     * Builds the product-list listener. Outside auto mode it lists every package. In auto mode it
     * starts a purchase for the first package whose VND price covers mPackageAmount.
     */
    private LoadObjectListenerV1 listenerGoogle(final String url) {
        LoadObjectListenerV1 googleListener = new LoadObjectListenerV1() {
            @Override
            public void onRequestError(String message) {
                Log.e("error", message);
                mAct.hideProgressDialog();
                mAct.showToastError(-404, message);
            }

            @Override
            public void onFinish(boolean isSuccess, VegaObject object,
                    VegaJsonV1 response) {
                mAct.hideProgressDialog();
                Log.e("get product", response.toString());
                if (isSuccess) {
                    // In this branch the list was cleared by the caller, so header and step rows
                    // are added first and the packages after them.
                    if (NativeVegaID.getInstance().isIapAuto == false) {
                        addHeaderItem();
                        addStepPayment(1);
                        try {
                            JSONArray jsData = new JSONArray(response.data);
                            if (jsData.length() != 0) {
                                for (int i = 0; i < jsData.length(); i++) {
                                    JSONObject jsObject = jsData.getJSONObject(i);
                                    coinGoogle = new RechargeVxuObject();
                                    coinGoogle.mIDGoogle = jsObject.getString("id");
                                    coinGoogle.mProductIDGoogle = jsObject.getString("product_id");
                                    coinGoogle.mProductNameGoogle = jsObject.getString("product_name");
                                    coinGoogle.mPriceUSAGoogle = jsObject.getString("price_usa");
                                    // price_vnd must be an integer; any other value makes getInt
                                    // throw, and parsing stops at that package.
                                    coinGoogle.mPriceVNDGoogle = "" + jsObject.getInt("price_vnd");
                                    coinGoogle.mPriceVegaGoogle = jsObject.getString("price_vega");
                                    // Tapping a package shows a loading dialog, fetches the server
                                    // time, then sends a salt request for that product. Its result
                                    // goes to mRechargePackageListener with the same product id.
                                    coinGoogle.mListenerGoogle = new CoinPackageListener() {

                                        @Override
                                        public void onCoinPackageListener(final String productID) {
                                            Log.e("productID", productID + "|");
                                            mAct.showProgressDialog(
                                                    mAct.getString(R.string.loading_please), null);
                                            SDKUtils.setOnTime(mAct, new OnTimeListener() {

                                                @Override
                                                public void onResult(String time) {
                                                    VegaIDSaltLogin doGetSalt = new VegaIDSaltLogin(mAct);
                                                    doGetSalt.setItemId(productID);
                                                    doGetSalt.setAccount(NativeVegaID.getInstance().mAccount.mName);
                                                    doGetSalt.setScreen(16);
                                                    doGetSalt.setTime(time);
                                                    doGetSalt.setListener(mRechargePackageListener(productID));
                                                    doGetSalt.getSalt();
                                                }
                                            });
                                        }
                                    };
                                    coinGoogle.setViewType(R.string.pay_by_google);
                                    mListItem.add(coinGoogle);
                                }

                            }
                            // The redraw runs even when the array is empty, so header and step 1
                            // still appear with no packages.
                            mListMenu.removeAllViewsInLayout();
                            setAdapter();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        // Auto mode adds no rows and calls no setAdapter. The list stays as the
                        // caller left it while the purchase request runs.
                        try {
                            JSONArray jsData = new JSONArray(response.data);
                            if (jsData.length() != 0) {
                                for (int i = 0; i < jsData.length(); i++) {
                                    JSONObject jsObject = jsData.getJSONObject(i);
                                    coinGoogle = new RechargeVxuObject();
                                    coinGoogle.mIDGoogle = jsObject.getString("id");
                                    coinGoogle.mProductIDGoogle = jsObject.getString("product_id");
                                    coinGoogle.mProductNameGoogle = jsObject.getString("product_name");
                                    coinGoogle.mPriceUSAGoogle = jsObject.getString("price_usa");
                                    coinGoogle.mPriceVNDGoogle = "" + jsObject.getInt("price_vnd");
                                    coinGoogle.mPriceVegaGoogle = jsObject.getString("price_vega");
                                    int priceVND = jsObject.getInt("price_vnd");
                                    // Picks the cheapest acceptable entry only if the server lists
                                    // packages in rising price order. For example, with
                                    // mPackageAmount "20000" and prices 10000, 22000 and 50000,
                                    // the 22000 package is chosen.
                                    if (priceVND >= Integer.parseInt(mPackageAmount)) {
                                        SDKUtils.setOnTime(mAct, new OnTimeListener() {

                                            @Override
                                            public void onResult(String time) {
                                                VegaIDSaltLogin doGetSalt = new VegaIDSaltLogin(mAct);
                                                doGetSalt.setItemId(coinGoogle.mProductIDGoogle);
                                                doGetSalt.setTime(time);
                                                doGetSalt.setAccount(
                                                        NativeVegaID.getInstance().mAccount.mName);
                                                doGetSalt.setScreen(16);
                                                doGetSalt.setListener(
                                                        mRechargePackageListener(coinGoogle.mProductIDGoogle));
                                                doGetSalt.getSalt();
                                            }
                                        });
                                        // Stopping here keeps coinGoogle pointing at the chosen
                                        // package until the delayed onResult reads it.
                                        break;
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                } else if (response.error == -102) {
                    mAct.showToastError(-102, mAct.getString(R.string.accesstoken_error));
                    mAct.isError = -102;
                } else if (response.error == -103) {
                    VegaIDRefreshToken doRefresh = new VegaIDRefreshToken(mAct, null,
                            "1000000", "product");
                    doRefresh.setListener(listenerGoogle("inapp://?action=google_addpackage"));
                    doRefresh.doRefreshToken();
                } else {
                    try {
                        JSONObject root = new JSONObject(response.toString());
                        mAct.showToastError(response.error,
                                root.getString("message"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        };
        return googleListener;
    }

    /**
     * Requests an order for the entered amount after fetching the server time. The response goes
     * to mListenerLoadObject, which starts MoMoPayment.
     */
    private void doPaymentByMomo(final int amount) {
        ((VegaIDActivityBilling) getActivity()).isShown = false;
        mAct.showProgressDialog(getString(R.string.loading_please), null);
        SDKUtils.setOnTime(mAct, new OnTimeListener() {

            @Override
            public void onResult(String time) {
                VegaIDSaltLogin doPurchaseMomo = new VegaIDSaltLogin(mAct);
                doPurchaseMomo.setScreen(31);
                doPurchaseMomo.setAccount(NativeVegaID.getInstance().mAccount.mName);
                // Multiplication and division bind before the string concatenation, so the number
                // is worked out first. For example, amount 50000 with mRateRecharge 2 and
                // rateClientServer 10 gives "10000".
                doPurchaseMomo.setAmount("" + amount * NativeVegaID.getInstance().mRateRecharge
                        / NativeVegaID.getInstance().rateClientServer);
                doPurchaseMomo.setListener(mListenerLoadObject);
                doPurchaseMomo.setTime(time);
                doPurchaseMomo.getSalt();
            }
        });
    }

    /**
     * Handles the order response. Success stores the returned id and asks MoMoPayment for a token,
     * whose result comes back through onActivityResult.
     */
    private LoadObjectListenerV1 mListenerLoadObject = new LoadObjectListenerV1() {

        @Override
        public void onRequestError(String message) {
            mAct.hideProgressDialog();
            mAct.showToastError(-404, message);

        }

        @Override
        public void onFinish(boolean isSuccess, VegaObject vegaObject,
                VegaJsonV1 response) {
            mAct.hideProgressDialog();
            if (isSuccess) {
                mBillId = response.data;
                mMomoOrderNo = response.data;
                // The token amount is mPackageAmount times rateClientServer, so "50000" with a
                // rate of 10 requests 500000. parseInt throws if mPackageAmount is not a plain
                // integer.
                MoMoPayment.requestToken(mAct, mTransactionIdMomo,
                        Integer.parseInt(mPackageAmount) * NativeVegaID.getInstance().rateClientServer,
                        MoMoConfig.transactionFee, "Rechase to Zenbet", "DemoUser");
            } else {
                if (response.error == -102) {
                    mAct.showToastError(-102, mAct.getString(R.string.accesstoken_error));
                    mAct.isError = -102;
                } else if (response.error == -103) {
                    mAct.showToastError(-103,
                            mAct.getString(R.string.phienlamviechethan));
                    mAct.isError = -102;

                } else {
                    try {
                        JSONObject root = new JSONObject(response.toString());
                        mAct.showToastError(response.error,
                                root.getString("message"));

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    };

    /**
     * Looks up the RecyclerView and attaches a new layout manager and adapter over the same
     * mListItem each time. Every rebuild must end here for the changes to show.
     */
    private void setAdapter() {
        mListMenu = (RecyclerView) mRoot.findViewById(R.id.listMenu);
        mListMenu.setLayoutManager(new LinearLayoutManager(getActivityBase()));
        adapter = new NativeRecyclerViewAdapter<>(getActivityBase(), mListItem);
        mListMenu.setAdapter(adapter);
    }

    /**
     * The flag stores the chosen method's url on the row; the adapter receives the row with it.
     */
    private void addATMScreen(String flag) {
        RechargeVxuObject atmScreen = new RechargeVxuObject();
        atmScreen.mFlag = flag;
        // The amount callback saves the amount as a string before starting the order, because the
        // token request and onActivityResult read mPackageAmount back later.
        atmScreen.mOnClick = new OnClickListener() {
            @Override
            public void onClick(int amount) {
                mPackageAmount = "" + amount;
                mTransactionIdMomo = "123456";
                doPaymentByMomo(amount);

            }
        };
        atmScreen.setViewType(R.string.recharge_atm_vxu);
        mListItem.add(atmScreen);
    }

    /**
     * Adds the step-indicator row and sets back-button visibility from the step. Step 0 hides it;
     * steps 1 and 2 show it. Other values only add the row.
     */
    private void addStepPayment(int i) {
        RechargeVxuObject step = new RechargeVxuObject();
        step.setStepStatus(i);
        step.setViewType(R.string.type_step_pay);
        mListItem.add(step);

        // Google-only mode keeps the back button hidden at every step. The action-bar up arrow is
        // disabled in every branch, so mBtnBackNavigationBar is the only back control this method
        // shows.
        if (NativeVegaID.getInstance().typeShowPurchase != 2) {
            switch (i) {
                case 0:
                    mAct.mBtnBackNavigationBar.setVisibility(View.GONE);
                    mAct.getSupportActionBar().setDisplayHomeAsUpEnabled(false);
                    break;
                case 1:
                    mAct.mBtnBackNavigationBar.setVisibility(View.VISIBLE);
                    mAct.getSupportActionBar().setDisplayHomeAsUpEnabled(false);
                    break;
                case 2:
                    mAct.mBtnBackNavigationBar.setVisibility(View.VISIBLE);
                    mAct.getSupportActionBar().setDisplayHomeAsUpEnabled(false);
                    break;
            }
        } else {
            mAct.mBtnBackNavigationBar.setVisibility(View.GONE);
            mAct.getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        }
    }

    /**
     * Adds a row carrying only the card view type; the adapter receives it with nothing else set.
     */
    private void addRechargeByCard() {
        RechargeVxuObject addItem = new RechargeVxuObject();
        addItem.setViewType(R.string.recharge_by_card);
        mListItem.add(addItem);
    }

    /**
     * Receives the server reply to the forwarded MoMo token. Status 0 starts a confirm request;
     * any other status, or a parse error, shows a failure toast.
     */
    @Override
    public void receiveResultFromServer(String result) {
        Log.d("MoMo - receiveResult", result);

        try {
            JSONObject jsonObject = new JSONObject(result);
            // A missing status reads as -1, so the reply is treated as a failure.
            final int status = jsonObject.optInt("status", -1);
            // A missing transid throws JSONException, which leads to the failure toast in the
            // catch block.
            final String transId = jsonObject.getString("transid");

            // Only status 0 counts as success. The confirm request carries the stored order
            // number, the amount string and this transid.
            if (status == 0) {
                mAct.showProgressDialog(getString(R.string.loading_please), null);
                SDKUtils.setOnTime(mAct, new OnTimeListener() {

                    @Override
                    public void onResult(String time) {
                        VegaIDSaltLogin doConfirm = new VegaIDSaltLogin(mAct);
                        doConfirm.setAccount(NativeVegaID.getInstance().mAccount.mName);
                        doConfirm.setOrderNo(mMomoOrderNo);
                        doConfirm.setTransId(transId);
                        doConfirm.setTime(time);
                        doConfirm.setAmount(mPackageAmount);
                        doConfirm.setScreen(19);
                        doConfirm.setStatus("" + status);
                        doConfirm.getSalt();
                    }
                });

                // The success toast is shown right away and does not wait for the confirm request.
                // optString gives "" for a missing key, so the default text is used then.
                Toast.makeText(mAct,
                        !jsonObject.optString("message").equals("") ? jsonObject.optString("message")
                                : getString(R.string.txt_success),
                        Toast.LENGTH_SHORT).show();
            } else {
                mAct.hideProgressDialog();
                Toast.makeText(mAct,
                        !jsonObject.optString("message").equals("") ? jsonObject.optString("message")
                                : getString(R.string.txt_fail),
                        Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            mAct.hideProgressDialog();
            Toast.makeText(mAct, getString(R.string.txt_fail), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Handles the MoMo token result. A token is forwarded only when requestCode is 1 and
     * resultCode is -1, the platform's RESULT_OK.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.e("on result", "onresult");
        // The MoMo progress bar is dismissed only if one was created, since the field can be null.
        if (mProgressbarMomo != null) {
            mProgressbarMomo.dimissProgessDialog();
        }

        boolean isDataNull = true;
        String messageReplaceNull = getString(R.string.not_receive_info);
        // When this check fails, for any other request code, a cancelled result or null data,
        // isDataNull stays true and the not-received toast is shown below.
        if (requestCode == 1 && resultCode == -1 && data != null) {
            if (data.getIntExtra("status", -1) == 0) {
                isDataNull = false;
                String token = data.getStringExtra("data");
                if (token != null && !token.equals("")) {
                    mAct.showProgressDialog(getString(R.string.loading_please), null);
                    // The task receives five values in this order: token, transaction id, bill id,
                    // username and the scaled amount. The amount is scaled by rateClientServer the
                    // same way as in the token request.
                    String[] param = new String[] {
                            token, mTransactionIdMomo, mBillId, mUsername,
                            "" + Integer.parseInt(mPackageAmount) * NativeVegaID.getInstance().rateClientServer
                    };
                    // On API levels from HONEYCOMB up, the thread-pool executor is used so the
                    // task can run alongside other AsyncTasks.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                        new RequestToServerAsyncTask(mAct, this).executeOnExecutor(
                                AsyncTask.THREAD_POOL_EXECUTOR, param);
                    } else {
                        // On older API levels only the token is passed, not the five values.
                        new RequestToServerAsyncTask(mAct, this).execute(token);
                    }
                } else {
                    Toast.makeText(mAct, getString(R.string.not_receive_info),
                            Toast.LENGTH_SHORT).show();
                }
            } else if (data.getIntExtra("status", -1) == -1) {
                isDataNull = false;
                Toast.makeText(mAct, getString(R.string.txt_please_update_app_momo),
                        Toast.LENGTH_SHORT).show();
            } else {
                isDataNull = false;
                messageReplaceNull = data.getStringExtra("message") != null
                        ? data.getStringExtra("message") : getString(R.string.not_receive_info);
                Toast.makeText(mAct, messageReplaceNull, Toast.LENGTH_SHORT).show();
            }
        }
        // Set false in each branch of the status check. So this extra toast appears only when the
        // request code, result code or data check failed.
        if (isDataNull) {
            Toast.makeText(mAct, getString(R.string.not_receive_info),
                    Toast.LENGTH_SHORT).show();
        }
    }

}
