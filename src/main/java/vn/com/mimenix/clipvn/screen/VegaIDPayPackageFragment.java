/*
 * Shows the payment step of a purchase: it lists the ways to pay for the product held in the
 * NativeVegaID singleton and starts the payment the user picks. The screen is a single ArrayList
 * of PaywayObject rows, made of a header, a step indicator and one row per payment type, and
 * NativeRecyclerViewAdapter renders it. initViewObject requests the payment types, and initData
 * turns the JSON reply into rows. A click on a row dispatches on the row's URL; most paths first
 * get the time through SDKUtils.setOnTime and then send a VegaIDSaltLogin request. The MoMo path
 * goes on in onActivityResult and receiveResultFromServer, and the Google path loads product
 * packages, then opens VegaIDRechargeGoogleActivity once the order is accepted.
 */
package vn.com.mimenix.clipvn.screen;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;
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
import vn.com.mimenix.clipvn.api_billing.VegaIDGetRechargeTypePackage;
import vn.com.mimenix.clipvn.base.NativeFragmentBaseCheckNetwork;
import vn.com.mimenix.clipvn.google.billing.VegaIDRechargeGoogleActivity;
import vn.com.mimenix.clipvn.home.SDKHelper;
import vn.com.mimenix.clipvn.home.VegaIDActivityBilling;
import vn.com.mimenix.clipvn.momo.MoMoConfig;
import vn.com.mimenix.clipvn.momo.MoMoPayment;
import vn.com.mimenix.clipvn.momo.RequestToServerAsyncTask;
import vn.com.mimenix.clipvn.object.CoinPackageListener;
import vn.com.mimenix.clipvn.object.HandleOnClick;
import vn.com.mimenix.clipvn.object.OnBackPressNavigationButtonClick;
import vn.com.mimenix.clipvn.object.OnPayGoogleResultListener;
import vn.com.mimenix.clipvn.object.OnTimeListener;
import vn.com.mimenix.clipvn.object.PaywayObject;
import vn.com.mimenix.clipvn.object.RechargeTypeObject;
import vn.com.mimenix.clipvn.object.VegaObjectBase;
import vn.com.mimenix.clipvn.util.SDKUtils;
import vn.com.mimenix.clipvn.util.Utils;
import vn.com.mimenix.projectbase.adapterV1.LoadObjectListenerV1;
import vn.com.mimenix.projectbase.adapterV1.VegaJsonV1;
import vn.com.mimenix.projectbase.ga.GaUtil;
import vn.com.mimenix.projectbase.model.VegaObject;

public class VegaIDPayPackageFragment extends NativeFragmentBaseCheckNetwork implements RequestToServerAsyncTask.RequestToServerListener {

    /**
     * Sets isDestroyView on the shared NativeVegaID instance before delegating, so the flag is
     * already raised while the base class destroys the view.
     */
    @Override
    public void onDestroyView() {
        NativeVegaID.getInstance().isDestroyView = true;
        super.onDestroyView();
    }

    /**
     * Looked up again on every setAdapter call and stays null until the first one, so the
     * removeAllViewsInLayout calls on it depend on initData having displayed the list at least
     * once.
     */
    private RecyclerView mListMenu;
    private PaywayObject headerItem;
    private RechargeTypeObject recharge;
    /**
     * Backing list for the adapter. initData inserts Google rows at index 2, which assumes the
     * header row sits at index 0 and the step row at index 1.
     */
    private ArrayList<VegaObjectBase> mListItem;
    private NativeRecyclerViewAdapter<PaywayObject> adapter;
    private String mTransactionIdMomo;
    private String mUsername;
    private String mDescriptionMomo;
    private String mPackagePurchaseName;
    /**
     * Package price as a decimal string. It starts at "0" and is replaced in initViewObject. Every
     * amount sent to the server or compared with a Google price goes through Integer.parseInt on
     * this value, so a non-integer price throws NumberFormatException at those points.
     */
    private String mPackageAmount = "0";
    /**
     * mBillId and mMomoOrderNo both receive the same json.data from the MoMo salt reply. mBillId
     * goes to the server task in onActivityResult, and mMomoOrderNo goes to the confirm request in
     * receiveResultFromServer.
     */
    private String mBillId;
    private String mMomoOrderNo;
    /**
     * Holds the package most recently parsed in listenerGoogle. It is reassigned for each JSON
     * element, so each row or list entry keeps its own PaywayObject.
     */
    private PaywayObject coin;
    /**
     * Google packages from the auto-mode reply, split by the issub field: "0" goes to
     * arrItemGoogleNoSub and any other value to arrItemGoogleSub. Searches over both lists run in
     * insertion order and take the first price at or above the package amount.
     */
    private ArrayList<PaywayObject> arrItemGoogleSub = new ArrayList<>();
    private ArrayList<PaywayObject> arrItemGoogleNoSub = new ArrayList<>();
    private OnPayGoogleResultListener mOnPayGoogleResultListener;
    private String urlImagePaymentClipTv;

    /**
     * Handles the salt request started by doPaymentByMomo. On success it keeps json.data as both
     * bill id and order number, then calls MoMoPayment.requestToken with the package amount
     * multiplied by mRateRecharge; for example "50" with a rate of 1000 sends 50000. On failure,
     * -102 and -103 show their messages and finish the activity, and any other error shows the
     * message field from the response.
     */
    private LoadObjectListenerV1 mListenerLoadObject = new LoadObjectListenerV1() {
        @Override
        public void onRequestError(String error) {
            mAct.hideProgressDialog();
            mAct.showToast(error);
        }

        @Override
        public void onFinish(boolean result, VegaObject object, VegaJsonV1 json) {
            mAct.hideProgressDialog();
            if (result) {
                mBillId = json.data;
                mMomoOrderNo = json.data;
                MoMoPayment.requestToken(mAct, mTransactionIdMomo, Integer.parseInt(mPackageAmount) * NativeVegaID.getInstance().mRateRecharge, MoMoConfig.transactionFee, mDescriptionMomo, NativeVegaID.getInstance().mAccount.mFullName);
            } else {

                if (json.error == -102) {
                    mAct.showToast(mAct.getString(R.string.accesstoken_error));
                    mAct.finish();
                } else if (json.error == -103) {
                    mAct.showToast(mAct.getString(R.string.phienlamviechethan));
                    mAct.finish();
                } else {
                    // Reads the message field from the response's string form. If parsing or the
                    // field lookup fails, the exception is only printed and no toast appears.
                    try {
                        JSONObject obj = new JSONObject(json.toString());
                        mAct.showToast(obj.getString("message"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    };

    /**
     * Mirrors the switch in the auto-pay dialog. When true, the dialog's accept button buys from
     * arrItemGoogleSub; when false, it buys from arrItemGoogleNoSub.
     */
    private boolean isAutoPayment = true;

    /**
     * Receives the payment-type list. A fresh list is rendered and then cached in
     * NativeVegaID.listPayment. When the request fails or returns an error and a cached list
     * exists, the cached list is rendered instead, so the screen still fills.
     */
    private LoadObjectListenerV1 listener = new LoadObjectListenerV1() {
        @Override
        public void onRequestError(String error) {
            Log.e("error", error);
            mAct.hideProgressDialog();

            // With no cached list there is nothing to render, so only the -404 error toast and the
            // failure events remain.
            if (NativeVegaID.getInstance().listPayment.isEmpty()) {
                mAct.showToastError(-404, error);
                GaUtil.getInstant(mAct).sendEvent("LAY DANH SACH THANH TOAN", "ERROR", "-404" + error);
                mAct.setLogEventFirebase("74", "LAY DANH SACH THANH TOAN", "BILLING");
            } else {
                initData(NativeVegaID.getInstance().listPayment);
                GaUtil.getInstant(mAct).sendEvent("LAY DANH SACH THANH TOAN", "SUCCESS", "-404 " + error);
                mAct.setLogEventFirebase("73", "LAY DANH SACH THANH TOAN", "BILLING");
            }
        }

        @Override
        public void onFinish(boolean result, VegaObject object, VegaJsonV1 json) {
            mAct.hideProgressDialog();

            if (result) {
                initData(json.data);
                // Cached after rendering, so a later failed request can fall back to it, including
                // the refetch started by the back-press handler.
                NativeVegaID.getInstance().listPayment = json.data;
                mAct.setLogEventFirebase("75", "LAY DANH SACH THANH TOAN", "BILLING");
                GaUtil.getInstant(mAct).sendEvent("LAY DANH SACH THANH TOAN", "SUCCESS", json.error + json.message);
            } else {
                // Error codes only matter when no cached list exists. -102 shows the token message
                // and sets isError on the activity, -103 refreshes the token, and any other code
                // shows the server message.
                if (NativeVegaID.getInstance().listPayment.isEmpty()) {
                    mAct.setLogEventFirebase("76", "LAY DANH SACH THANH TOAN", "BILLING");
                    GaUtil.getInstant(mAct).sendEvent("LAY DANH SACH THANH TOAN", "ERROR", json.error + json.message);
                    if (json.error == -102) {
                        mAct.showToastError(-102, mAct.getString(R.string.accesstoken_error));
                        mAct.isError = -102;
                    } else if (json.error == -103) {
                        // Gets the time first because VegaIDRefreshToken takes it through setTime.
                        // The refresh is given this same listener and the "recharge type" flag.
                        SDKUtils.setOnTime(mAct, new OnTimeListener() {
                            @Override
                            public void onResult(String time) {
                                VegaIDRefreshToken mDoRefreshToken = new VegaIDRefreshToken(mAct);
                                mDoRefreshToken.setListener(listener);
                                mDoRefreshToken.setTime(time);
                                mDoRefreshToken.setFlag("recharge type");
                                mDoRefreshToken.doRefreshToken();
                            }
                        });
                    } else {
                        // Same message extraction as in the other handlers: if parsing or the
                        // field lookup fails, only the stack trace is printed.
                        try {
                            JSONObject obj = new JSONObject(json.toString());
                            mAct.showToastError(json.error, obj.getString("message"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                } else {
                    initData(NativeVegaID.getInstance().listPayment);
                    mAct.setLogEventFirebase("75", "LAY DANH SACH THANH TOAN", "BILLING");
                    GaUtil.getInstant(mAct).sendEvent("LAY DANH SACH THANH TOAN", "SUCCESS", json.error + json.message);
                }
            }
        }
    };

    /**
     * Renders the payment-type list the same way as listener but does not cache it. On -102 it
     * finishes the activity, on -103 it starts a token refresh built with the four-argument
     * constructor and sets no listener from this class, and other errors show json.message.
     */
    private LoadObjectListenerV1 mOnRechargeTypeVxu = new LoadObjectListenerV1() {
        @Override
        public void onRequestError(String error) {
            mAct.hideProgressDialog();
        }

        @Override
        public void onFinish(boolean result, VegaObject object, VegaJsonV1 json) {
            mAct.hideProgressDialog();
            if (result) {
                initData(json.data);
            } else {
                if (json.error == -102) {
                    mAct.showToast(mAct.getString(R.string.accesstoken_error));
                    mAct.finish();
                } else if (json.error == -103) {
                    SDKUtils.setOnTime(mAct, new OnTimeListener() {
                        @Override
                        public void onResult(String time) {
                            VegaIDRefreshToken mDoRefreshToken = new VegaIDRefreshToken(mAct, null, "1000000", "recharge type");
                            mDoRefreshToken.setTime(time);
                            mDoRefreshToken.doRefreshToken();
                        }
                    });
                } else {
                    mAct.showToast(json.message);
                }
            }
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.native_fragment_payway;
    }

    /**
     * Builds the first screen. It hides the back controls, reads the product's name and price plus
     * the package money text from the singleton, starts the payment-type request, and adds the
     * header and step-0 rows. It returns early with nothing built when the fragment is detached or
     * no account is loaded, which also leaves mListItem null.
     */
    @Override
    protected void initViewObject() {
        if (mAct == null || getActivity() == null || !isAdded()) {
            return;
        }
        if (NativeVegaID.getInstance().mAccount == null) {
            return;
        }
        mAct.mBtnBackNavigationBar.setVisibility(View.GONE);
        mAct.getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        mListItem = new ArrayList<>();

        mAct.showProgressDialog(getString(R.string.loading_please), null);

        // mProductObject is read without a null check, so a product must be set on the singleton
        // before this screen opens.
        mPackagePurchaseName = NativeVegaID.getInstance().mProductObject.getProductName();
        // The price is turned into a string with + "", and later code parses it back with
        // Integer.parseInt.
        mPackageAmount = NativeVegaID.getInstance().mProductObject.getProductRequestPrice() + "";
        // This id is passed to MoMoPayment.requestToken and later used again as the second
        // parameter of RequestToServerAsyncTask.
        mTransactionIdMomo = "123456";
        mUsername = NativeVegaID.getInstance().mAccount.mName;
        mDescriptionMomo = NativeVegaID.getInstance().mPackageMoney;

        // The request starts before the header and step rows are added. initData's insert at index
        // 2 needs both rows to be in mListItem already.
        VegaIDGetRechargeTypePackage mDoRecharge = new VegaIDGetRechargeTypePackage(mAct, null);
        mDoRecharge.setListener(listener);
        mDoRecharge.doGetRechargeType();

        addHeaderItem();
        addStepPayment(0);

        ((VegaIDActivityBilling) getActivity()).setOnBackPress(new OnBackPressNavigationButtonClick() {
            // Back from a later step. It clears the list, shows the spinner and rebuilds the
            // step-0 screen by repeating the payment-type request and re-adding the header and
            // step rows, the same sequence initViewObject uses.
            @Override
            public void onClick() {
                mListItem.clear();
                mAct.showProgressDialog(getString(R.string.loading_please), null);
                ((VegaIDActivityBilling) getActivity()).setNextFragment(true);

                VegaIDGetRechargeTypePackage mDoRecharge = new VegaIDGetRechargeTypePackage(mAct, null);
                mDoRecharge.setListener(listener);
                mDoRecharge.doGetRechargeType();


                addHeaderItem();
                addStepPayment(0);
            }
        });

    }

    /**
     * The header row shows the product name, the price and the account's mTotal_Pay, all as
     * strings. Without an account the row is skipped, which changes what index 2 points to in
     * initData.
     */
    private void addHeaderItem() {
        if (NativeVegaID.getInstance().mAccount != null) {
            headerItem = new PaywayObject(mPackagePurchaseName, mPackageAmount,NativeVegaID.getInstance().mAccount.mTotal_Pay+"");
            headerItem.setViewType(R.string.type_header_item_payway);
            mListItem.add(headerItem);
        }
    }

    @Override
    protected String titleActionBar() {
        return null;
    }

    /**
     * Appends one PaywayObject row for each element of the JSON array; each element needs the
     * string fields icon, url, type and name. A missing field throws JSONException and stops the
     * loop, but rows added before it stay and setAdapter still runs. Which rows appear depends on
     * Utils.isClip, typeShowPurchase and checkReview. For example, in a non-clip build with
     * default flags and the reply [atm, google, card], [header, step] becomes [header, step, atm],
     * then [header, step, google, atm], then [header, step, google, atm, card].
     */
    private void initData(String data) {
        try {
            JSONArray json = new JSONArray(data);
            for (int i = 0; i < json.length(); i++) {
                recharge = new RechargeTypeObject();
                JSONObject obj = json.getJSONObject(i);
                recharge.mIcon = obj.getString("icon");
                recharge.mUrl = obj.getString("url");
                recharge.mType = obj.getString("type");
                recharge.mName = obj.getString("name");

                PaywayObject addItem = new PaywayObject(recharge, new HandleOnClick() {
                    @Override
                    public void onClickCallback(final RechargeTypeObject recharge) {
                        // Dispatches on the row's url. Visa, wallet, ATM and Vxu each send a
                        // VegaIDSaltLogin request with a payment name and a screen number (10, 11,
                        // 12 and 6) once the time is known. MoMo goes through doPaymentByMomo,
                        // card rebuilds the list in place, and Google loads packages. Unknown urls
                        // do nothing.
                        switch (recharge.mUrl) {
                            case "inapp://?action=momo_addpackage":
                                doPaymentByMomo();
                                break;
                            case "inapp://?action=visa_addpackage":
                                ((VegaIDActivityBilling) getActivity()).setNextFragment(true);
                                GaUtil.getInstant(mAct).sendEvent("PAY_QUOCTE", "START", "");
                                mAct.setLogEventFirebase("67", "VISA-PAYMENT", "BILLING");
                                mAct.showProgressDialog(getString(R.string.loading_please), null);
                                SDKUtils.setOnTime(mAct, new OnTimeListener() {
                                    @Override
                                    public void onResult(String time) {
                                        VegaIDSaltLogin mDoVisa = new VegaIDSaltLogin(mAct, null, NativeVegaID.getInstance().mAccount.mName, NativeVegaID.getInstance().mProductId, NativeVegaID.getInstance().mProductType, NativeVegaID.getInstance().mProductName, mPackageAmount, "visa", 10);
                                        mDoVisa.setTime(time);
                                        mDoVisa.getSalt();
                                    }
                                });
                                break;
                            case "inapp://?action=wallet_addpackage":
                                ((VegaIDActivityBilling) getActivity()).setNextFragment(true);
                                mAct.setLogEventFirebase("68", "WALLET-PAYMENT", "BILLING");
                                GaUtil.getInstant(mAct).sendEvent("PAY_NOIDIA", "START", "");
                                SDKUtils.setOnTime(mAct, new OnTimeListener() {
                                    @Override
                                    public void onResult(String time) {
                                        VegaIDSaltLogin mDoWallet = new VegaIDSaltLogin(mAct, null, NativeVegaID.getInstance().mAccount.mName, NativeVegaID.getInstance().mProductId, NativeVegaID.getInstance().mProductType, NativeVegaID.getInstance().mProductName, mPackageAmount, "wallet", 11);
                                        mDoWallet.setTime(time);
                                        mDoWallet.getSalt();
                                    }
                                });
                                break;
                            case "inapp://?action=vxu_addpackage":
                                // Checks the balance with integer division. An amount of 50000 at
                                // a rate of 1000 gives 50, which must not exceed mTotal_Pay; the
                                // remainder is dropped, so 50999 also gives 50. If the balance is
                                // too low, only a toast is shown and no request starts.
                                if (Integer.parseInt(mPackageAmount) / NativeVegaID.getInstance().mRateRecharge <= NativeVegaID.getInstance().mAccount.mTotal_Pay) {
                                    ((VegaIDActivityBilling) getActivity()).setNextFragment(true);
                                    mAct.showProgressDialog(getString(R.string.loading_please), null);
                                    SDKUtils.setOnTime(mAct, new OnTimeListener() {
                                        @Override
                                        public void onResult(String time) {
                                            // The Vxu request uses a different VegaIDSaltLogin
                                            // constructor, with screen 6 first and the account
                                            // name last.
                                            VegaIDSaltLogin mDoBuyByVxu = new VegaIDSaltLogin(mAct, null, 6, NativeVegaID.getInstance().mProductId, NativeVegaID.getInstance().mProductType, NativeVegaID.getInstance().mProductName, mPackageAmount, "vxu", NativeVegaID.getInstance().mAccount.mName);
                                            mDoBuyByVxu.setTime(time);
                                            mDoBuyByVxu.getSalt();
                                        }
                                    });
                                } else {
                                    mAct.showToast(getString(R.string.not_enough_money));
                                }
                                break;
                            case "inapp://?action=atm_addpackage":
                                ((VegaIDActivityBilling) getActivity()).setNextFragment(true);
                                mAct.setLogEventFirebase("69", "ATM-PAYMENT", "BILLING");
                                GaUtil.getInstant(mAct).sendEvent("PAY_NOIDIA", "START", "");
                                mAct.showProgressDialog(getString(R.string.loading_please), null);
                                SDKUtils.setOnTime(mAct, new OnTimeListener() {
                                    @Override
                                    public void onResult(String time) {
                                        VegaIDSaltLogin mDoATM = new VegaIDSaltLogin(mAct, null, NativeVegaID.getInstance().mAccount.mName, NativeVegaID.getInstance().mProductId, NativeVegaID.getInstance().mProductType, NativeVegaID.getInstance().mProductName, mPackageAmount, "atm", 12);
                                        mDoATM.setTime(time);
                                        mDoATM.getSalt();
                                    }
                                });
                                break;
                            case "inapp://?action=card_addpackage":
                                mAct.setLogEventFirebase("70", "CARD-PAYMENT", "BILLING");
                                GaUtil.getInstant(mAct).sendEvent("PAYMENT_CARD", "START", "");
                                ((VegaIDActivityBilling) getActivity()).setNextFragment(false);
                                mListItem.clear();
                                addHeaderItem();
                                addStepPayment(1);
                                addPayByCard();
                                mListMenu.removeAllViewsInLayout();
                                setAdapter();
                                break;
                            case "inapp://?action=google_addpackage":
                                // Clears every row, header and step included, before loading
                                // packages, so the manual package list shows only package rows.
                                mListItem.clear();
                                mAct.setLogEventFirebase("71", "GOOGLE-PAYMENT", "BILLING");
                                addPayByGooglePackage();
                                GaUtil.getInstant(mAct).sendEvent("INAPP_GG", "START", "");
                                break;
                            default:
                                break;

                        }
                    }
                });
                // Clip build: unless typeShowPurchase is 1, every type is shown and the Google
                // type is inserted at index 2. When it is 1, only the Google type is shown,
                // appended at the end.
                if (Utils.isClip(getActivity())) {
                    if (NativeVegaID.getInstance().typeShowPurchase != 1) {
                        if (recharge.mUrl.equals("inapp://?action=google_addpackage")) {
                            addItem.setViewType(R.string.type_content_payway);
                            mListItem.add(2, addItem);
                        } else {
                            addItem.setViewType(R.string.type_content_payway);
                            mListItem.add(addItem);
                        }
                    } else {
                        if (recharge.mUrl.equals("inapp://?action=google_addpackage")) {
                            addItem.setViewType(R.string.type_content_payway);
                            mListItem.add(addItem);
                        }

                    }

                    // When checkReview is 3, one extra clip-code row is added right after the
                    // first element. It reuses that element's icon and type, with the url
                    // TYPE_PAY_CLIP and a localized name, and it overwrites the recharge field.
                    if (NativeVegaID.getInstance().checkReview == 3 && i == 0) {
                        recharge = new RechargeTypeObject();
                        recharge.mIcon = obj.getString("icon");
                        recharge.mUrl = "TYPE_PAY_CLIP";
                        recharge.mType = obj.getString("type");
                        recharge.mName = getString(R.string.pay_by_clip_code);

                        PaywayObject addPayClip = new PaywayObject(recharge, new HandleOnClick() {
                            @Override
                            public void onClickCallback(final RechargeTypeObject recharge) {
                                // Only TYPE_PAY_CLIP reaches this handler. The click goes to
                                // onClickPayClipCodeListener when one is registered and is ignored
                                // otherwise.
                                switch (recharge.mUrl) {
                                    case "TYPE_PAY_CLIP":
                                        if (NativeVegaID.getInstance().onClickPayClipCodeListener != null) {
                                            NativeVegaID.getInstance().onClickPayClipCodeListener.onClick();
                                        }
                                        break;
                                    default:
                                        break;
                                }
                            }
                        });
                        addPayClip.setViewType(R.string.type_content_payway);
                        mListItem.add(addPayClip);

                    }

                } else {
                    // Other builds: when checkReview is 1 and typeShowPurchase is also 1, only the
                    // Google type is shown. Every other combination shows all types with Google at
                    // index 2.
                    if (NativeVegaID.getInstance().checkReview == 1) {
                        if (NativeVegaID.getInstance().typeShowPurchase == 1) {
                            if (recharge.mUrl.equals("inapp://?action=google_addpackage")) {
                                addItem.setViewType(R.string.type_content_payway);
                                mListItem.add(addItem);
                            }
                        } else {
                            if (recharge.mUrl.equals("inapp://?action=google_addpackage")) {
                                addItem.setViewType(R.string.type_content_payway);
                                mListItem.add(2, addItem);
                            } else {
                                addItem.setViewType(R.string.type_content_payway);
                                mListItem.add(addItem);
                            }

                        }
                    } else {
                        if (recharge.mUrl.equals("inapp://?action=google_addpackage")) {
                            addItem.setViewType(R.string.type_content_payway);
                            mListItem.add(2, addItem);
                        } else {
                            addItem.setViewType(R.string.type_content_payway);
                            mListItem.add(addItem);
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        setAdapter();
    }

    /**
     * Starts MoMo payment by sending a salt request with screen 18, quantity 1 and the product
     * ids; the reply goes to mListenerLoadObject. The amount depends on mServiceType. VEGAID sends
     * the package amount unchanged. VEGAGAME sends the amount times mRateRecharge divided by
     * rateClientServer, multiplied before dividing in int arithmetic, so 100 × 1000 / 10 gives
     * 10000. Any other service type sets no amount.
     */
    private void doPaymentByMomo() {
        ((VegaIDActivityBilling) getActivity()).isShown = false;
        mAct.showProgressDialog(getString(R.string.loading_please), null);
        SDKUtils.setOnTime(mAct, new OnTimeListener() {
            @Override
            public void onResult(String time) {
                VegaIDSaltLogin mDoPurchaseMomo = new VegaIDSaltLogin(mAct);
                mDoPurchaseMomo.setScreen(18);
                mDoPurchaseMomo.setTime(time);
                mDoPurchaseMomo.setAccount(NativeVegaID.getInstance().mAccount.mName);
                if (NativeVegaID.getInstance().mServiceType == SDKHelper.VegaIDServiceType.VEGAID) {
                    mDoPurchaseMomo.setAmount(mPackageAmount);
                } else if (NativeVegaID.getInstance().mServiceType == SDKHelper.VegaIDServiceType.VEGAGAME) {
                    mDoPurchaseMomo.setAmount((Integer.parseInt(mPackageAmount) * NativeVegaID.getInstance().mRateRecharge / NativeVegaID.getInstance().rateClientServer) + "");
                }
                mDoPurchaseMomo.setQuantity("1");
                mDoPurchaseMomo.setProduct(NativeVegaID.getInstance().mProductId, NativeVegaID.getInstance().mProductType, NativeVegaID.getInstance().mProductName);

                mDoPurchaseMomo.setListener(mListenerLoadObject);
                mDoPurchaseMomo.getSalt();
            }
        });
    }

    /**
     * Looks up the list view and gives it a new vertical LinearLayoutManager and a new adapter
     * over mListItem. List changes in this class are shown by calling this method again, not by
     * notifying the old adapter.
     */
    private void setAdapter() {
        mListMenu = mRoot.findViewById(R.id.listMenu);
        mListMenu.setLayoutManager(new LinearLayoutManager(getActivityBase()));
        adapter = new NativeRecyclerViewAdapter<>(getActivityBase(), mListItem);
        mListMenu.setAdapter(adapter);
    }

    /**
     * Appends the step indicator row for the given step and matches the navigation controls to it.
     * Step 0 hides the back button, steps 1 and 2 show it, and the action bar's up arrow stays
     * disabled. Any other value adds the row but leaves the buttons as they are.
     */
    private void addStepPayment(int position) {
        PaywayObject step = new PaywayObject();
        step.setStepStatus(position);
        step.setViewType(R.string.type_step_pay);
        mListItem.add(step);
        switch (position) {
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
            default:
                break;
        }
    }

    /**
     * Form row for paying by card, placed after the step-1 indicator by the card branch of
     * initData's click handler.
     */
    private void addPayByCard() {
        PaywayObject addItem = new PaywayObject();
        addItem.setViewType(R.string.type_pay_by_card);
        mListItem.add(addItem);
    }

    private void addRechargeByCard() {
        PaywayObject addItem = new PaywayObject();
        addItem.setViewType(R.string.recharge_by_card);
        mListItem.add(addItem);
    }

    /**
     * Requests the Google product packages. The reply is handled by listenerGoogle with the
     * google_addpackage url, which is then passed into each salt request built from it.
     */
    private void addPayByGooglePackage() {
        mAct.showProgressDialog(getString(R.string.loading_please), null);
        ((VegaIDActivityBilling) getActivity()).setNextFragment(false);
        mAct.setLogEventFirebase("72", "INAPP_GG", "BILLING");
        GaUtil.getInstant(mAct).sendEvent("INAPP_GG", "START", "");
        final VegaIDGetProduct mdoGetProductApp = new VegaIDGetProduct(mAct);
        mdoGetProductApp.setListener(listenerGoogle("inapp://?action=google_addpackage"));
        mdoGetProductApp.doGetProduct();
    }

    /**
     * Builds the handler for the Google package reply. When isIapAuto is off, packages become rows
     * the user picks from; when it is on, a package is chosen automatically. Each package element
     * needs id, product_id, product_name, price_usa, price_vnd as an integer, price_vega and
     * issub, or JSONException ends parsing. Errors -102 and -103 show their messages, and other
     * errors show the server message.
     */
    private LoadObjectListenerV1 listenerGoogle(final String url) {
        LoadObjectListenerV1 listener = new LoadObjectListenerV1() {

            @Override
            public void onStartRequest() {
                mAct.showProgressDialog(getString(R.string.loading_please), null);
            }

            @Override
            public void onRequestError(String error) {
                Log.e("error", error);
                mAct.hideProgressDialog();
                mAct.showToastError(-404, error);
            }

            @Override
            public void onFinish(boolean result, VegaObject object,
                                 VegaJsonV1 json) {

                mAct.hideProgressDialog();

                if (result) {
                    if (!NativeVegaID.getInstance().isIapAuto) {
                        try {
                            JSONArray jArray = new JSONArray(json.data);
                            if (jArray.length() != 0) {
                                for (int i = 0; i < jArray.length(); i++) {
                                    JSONObject object1 = jArray.getJSONObject(i);
                                    coin = new PaywayObject();
                                    coin.mIDGoogle = object1.getString("id");
                                    coin.mProductIDGoogle = object1.getString("product_id");
                                    coin.mProductNameGoogle = object1.getString("product_name");
                                    coin.mPriceUSAGoogle = object1.getString("price_usa");
                                    coin.mPriceVNDGoogle = object1.getInt("price_vnd") + "";
                                    coin.mPriceVegaGoogle = object1.getString("price_vega");
                                    coin.isSub = object1.getString("issub");
                                    // VEGAID lists only packages whose issub is "0"; other service
                                    // types list every package. Each row's listener sends a salt
                                    // request with screen 17, quantity 1 and the package's product
                                    // id, and the reply goes to mRechargePackageListener.
                                    if (NativeVegaID.getInstance().mServiceType == SDKHelper.VegaIDServiceType.VEGAID) {
                                        if (coin.isSub.equals("0")) {
                                            coin.mListenerGoogle = new CoinPackageListener() {

                                                @Override
                                                public void onCoinPackageListener(final String productID) {
                                                    mAct.showProgressDialog(mAct.getString(R.string.loading_please), null);
                                                    SDKUtils.setOnTime(mAct, new OnTimeListener() {
                                                        @Override
                                                        public void onResult(String time) {
                                                            VegaIDSaltLogin mDoGetSalt = new VegaIDSaltLogin(mAct, 17, null, url, productID, "1", mPackageAmount + "", NativeVegaID.getInstance().mAccount.mName, mRechargePackageListener(productID));
                                                            mDoGetSalt.setTime(time);
                                                            mDoGetSalt.getSalt();
                                                        }
                                                    });
                                                }

                                            };
                                            coin.setViewType(R.string.pay_by_google);
                                            mListItem.add(coin);

                                        }
                                    } else {
                                        coin.mListenerGoogle = new CoinPackageListener() {

                                            @Override
                                            public void onCoinPackageListener(final String productID) {
                                                mAct.showProgressDialog(mAct.getString(R.string.loading_please), null);
                                                SDKUtils.setOnTime(mAct, new OnTimeListener() {
                                                    @Override
                                                    public void onResult(String time) {
                                                        VegaIDSaltLogin mDoGetSalt = new VegaIDSaltLogin(mAct, 17, null, url, productID, "1", mPackageAmount + "", NativeVegaID.getInstance().mAccount.mName, mRechargePackageListener(productID));
                                                        mDoGetSalt.setTime(time);
                                                        mDoGetSalt.getSalt();
                                                    }
                                                });
                                            }

                                        };
                                        coin.setViewType(R.string.pay_by_google);
                                        mListItem.add(coin);
                                    }


                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // After parsing, the packages added so far, possibly none, are displayed
                        // through a new adapter.
                        mListMenu.removeAllViewsInLayout();
                        setAdapter();
                    } else {
                        // Auto mode: buy the first Google package whose VND price covers the package amount
                        try {
                            JSONArray jArray = new JSONArray(json.data);
                            if (jArray.length() != 0) {
                                for (int i = 0; i < jArray.length(); i++) {
                                    JSONObject object1 = jArray.getJSONObject(i);
                                    coin = new PaywayObject();
                                    coin.mIDGoogle = object1.getString("id");
                                    coin.mProductIDGoogle = object1.getString("product_id");
                                    coin.mProductNameGoogle = object1.getString("product_name");
                                    coin.mPriceUSAGoogle = object1.getString("price_usa");
                                    coin.mPriceVNDGoogle = object1.getInt("price_vnd") + "";
                                    coin.mPriceVegaGoogle = object1.getString("price_vega");
                                    coin.isSub = object1.getString("issub");
                                    // Packages with issub "0" go to arrItemGoogleNoSub and all
                                    // others to arrItemGoogleSub, in reply order.
                                    if (coin.isSub.equals("0")) {
                                        arrItemGoogleNoSub.add(coin);
                                    } else {
                                        arrItemGoogleSub.add(coin);
                                    }
                                }
                                // Choosing a package: for VEGAID with an empty product type or "1"
                                // and isShowPopupAutoPayment set, and for any non-VEGAID service,
                                // a subscription package that covers the amount opens the
                                // confirmation dialog. If none covers it, the first NoSub package
                                // that does is bought directly. VEGAID with another product type,
                                // or without the popup flag, goes straight to the NoSub search. If
                                // no package covers the amount, nothing happens after the spinner
                                // is hidden.
                                mAct.hideProgressDialog();
                                if (NativeVegaID.getInstance().mServiceType == SDKHelper.VegaIDServiceType.VEGAID) {
                                    if (NativeVegaID.getInstance().mProductType.isEmpty() || NativeVegaID.getInstance().mProductType.equals("1")) {
                                        if (NativeVegaID.getInstance().isShowPopupAutoPayment) {
                                            if (arrItemGoogleSub != null && arrItemGoogleSub.size() > 0) {
                                                int i;
                                                // The loop index is declared outside the loop, so i
                                                // equal to the list size afterwards means no
                                                // subscription price reached the amount; for
                                                // example, prices 20000 and 30000 against 50000. A
                                                // break on a match leaves i smaller and skips the
                                                // NoSub fallback.
                                                for (i = 0; i < arrItemGoogleSub.size(); i++) {
                                                    final int money = Integer.parseInt(arrItemGoogleSub.get(i).mPriceVNDGoogle);
                                                    if (money >= Integer.parseInt(mPackageAmount)) {
                                                        showAutoPayPackage(url);
                                                        break;
                                                    }
                                                }
                                                if (i == arrItemGoogleSub.size()) {
                                                    if (arrItemGoogleNoSub == null || arrItemGoogleNoSub.size() == 0) {
                                                        return;
                                                    }
                                                    // Takes the first entry in reply order whose
                                                    // price_vnd is at least the amount, not the cheapest
                                                    // one. Prices 100000 then 50000 against an amount of
                                                    // 45000 buy the 100000 package.
                                                    for (int j = 0; j < arrItemGoogleNoSub.size(); j++) {
                                                        int money = Integer.parseInt(arrItemGoogleNoSub.get(j).mPriceVNDGoogle);
                                                        if (money >= Integer.parseInt(mPackageAmount)) {
                                                            final int finalJ = j;
                                                            SDKUtils.setOnTime(mAct, new OnTimeListener() {
                                                                @Override
                                                                public void onResult(String time) {
                                                                    VegaIDSaltLogin mDoGetSalt = new VegaIDSaltLogin(mAct, 17, null, url, arrItemGoogleNoSub.get(finalJ).mProductIDGoogle, "1", mPackageAmount + "", NativeVegaID.getInstance().mAccount.mName, mRechargePackageListener(arrItemGoogleNoSub.get(finalJ).mProductIDGoogle));
                                                                    mDoGetSalt.setTime(time);
                                                                    mDoGetSalt.getSalt();
                                                                }
                                                            });
                                                            break;
                                                        }
                                                    }
                                                }
                                            } else {
                                                if (arrItemGoogleNoSub == null || arrItemGoogleNoSub.size() == 0) {
                                                    return;
                                                }
                                                for (int i = 0; i < arrItemGoogleNoSub.size(); i++) {
                                                    final int money = Integer.parseInt(arrItemGoogleNoSub.get(i).mPriceVNDGoogle);
                                                    if (money >= Integer.parseInt(mPackageAmount)) {
                                                        final int finalJ = i;
                                                        SDKUtils.setOnTime(mAct, new OnTimeListener() {
                                                            @Override
                                                            public void onResult(String time) {
                                                                VegaIDSaltLogin mDoGetSalt = new VegaIDSaltLogin(mAct, 17, null, url, arrItemGoogleNoSub.get(finalJ).mProductIDGoogle, "1", mPackageAmount + "", NativeVegaID.getInstance().mAccount.mName, mRechargePackageListener(arrItemGoogleNoSub.get(finalJ).mProductIDGoogle));
                                                                mDoGetSalt.setTime(time);
                                                                mDoGetSalt.getSalt();
                                                            }
                                                        });
                                                        break;
                                                    }
                                                }
                                            }
                                        } else {
                                            if (arrItemGoogleNoSub == null || arrItemGoogleNoSub.size() == 0) {
                                                return;
                                            }
                                            for (int i = 0; i < arrItemGoogleNoSub.size(); i++) {
                                                int money = Integer.parseInt(arrItemGoogleNoSub.get(i).mPriceVNDGoogle);
                                                if (money >= Integer.parseInt(mPackageAmount)) {
                                                    final int finalJ = i;
                                                    SDKUtils.setOnTime(mAct, new OnTimeListener() {
                                                        @Override
                                                        public void onResult(String time) {
                                                            VegaIDSaltLogin mDoGetSalt = new VegaIDSaltLogin(mAct, 17, null, url, arrItemGoogleNoSub.get(finalJ).mProductIDGoogle, "1", mPackageAmount + "", NativeVegaID.getInstance().mAccount.mName, mRechargePackageListener(arrItemGoogleNoSub.get(finalJ).mProductIDGoogle));
                                                            mDoGetSalt.setTime(time);
                                                            mDoGetSalt.getSalt();
                                                        }
                                                    });
                                                    break;
                                                }
                                            }
                                        }
                                    } else {
                                        if (arrItemGoogleNoSub == null || arrItemGoogleNoSub.size() == 0) {
                                            return;
                                        }
                                        for (int i = 0; i < arrItemGoogleNoSub.size(); i++) {
                                            int money = Integer.parseInt(arrItemGoogleNoSub.get(i).mPriceVNDGoogle);
                                            if (money >= Integer.parseInt(mPackageAmount)) {
                                                final int finalJ = i;
                                                SDKUtils.setOnTime(mAct, new OnTimeListener() {
                                                    @Override
                                                    public void onResult(String time) {
                                                        VegaIDSaltLogin mDoGetSalt = new VegaIDSaltLogin(mAct, 17, null, url, arrItemGoogleNoSub.get(finalJ).mProductIDGoogle, "1", mPackageAmount + "", NativeVegaID.getInstance().mAccount.mName, mRechargePackageListener(arrItemGoogleNoSub.get(finalJ).mProductIDGoogle));
                                                        mDoGetSalt.setTime(time);
                                                        mDoGetSalt.getSalt();
                                                    }
                                                });
                                                break;
                                            }
                                        }
                                    }
                                } else {
                                    if (arrItemGoogleSub != null && arrItemGoogleSub.size() > 0) {
                                        int i;
                                        for (i = 0; i < arrItemGoogleSub.size(); i++) {
                                            final int money = Integer.parseInt(arrItemGoogleSub.get(i).mPriceVNDGoogle);
                                            if (money >= Integer.parseInt(mPackageAmount)) {
                                                showAutoPayPackage(url);
                                                break;
                                            }
                                        }
                                        if (i == arrItemGoogleSub.size()) {
                                            if (arrItemGoogleNoSub == null || arrItemGoogleNoSub.size() == 0) {
                                                return;
                                            }
                                            for (int j = 0; j < arrItemGoogleNoSub.size(); j++) {
                                                int money = Integer.parseInt(arrItemGoogleNoSub.get(j).mPriceVNDGoogle);
                                                if (money >= Integer.parseInt(mPackageAmount)) {
                                                    final int finalJ = j;
                                                    SDKUtils.setOnTime(mAct, new OnTimeListener() {
                                                        @Override
                                                        public void onResult(String time) {
                                                            VegaIDSaltLogin mDoGetSalt = new VegaIDSaltLogin(mAct, 17, null, url, arrItemGoogleNoSub.get(finalJ).mProductIDGoogle, "1", mPackageAmount + "", NativeVegaID.getInstance().mAccount.mName, mRechargePackageListener(arrItemGoogleNoSub.get(finalJ).mProductIDGoogle));
                                                            mDoGetSalt.setTime(time);
                                                            mDoGetSalt.getSalt();
                                                        }
                                                    });
                                                    break;
                                                }
                                            }
                                        }
                                    } else {
                                        if (arrItemGoogleNoSub == null || arrItemGoogleNoSub.size() == 0) {
                                            return;
                                        }
                                        for (int i = 0; i < arrItemGoogleNoSub.size(); i++) {
                                            final int money = Integer.parseInt(arrItemGoogleNoSub.get(i).mPriceVNDGoogle);
                                            if (money >= Integer.parseInt(mPackageAmount)) {
                                                final int finalJ = i;
                                                SDKUtils.setOnTime(mAct, new OnTimeListener() {
                                                    @Override
                                                    public void onResult(String time) {
                                                        VegaIDSaltLogin mDoGetSalt = new VegaIDSaltLogin(mAct, 17, null, url, arrItemGoogleNoSub.get(finalJ).mProductIDGoogle, "1", mPackageAmount + "", NativeVegaID.getInstance().mAccount.mName, mRechargePackageListener(arrItemGoogleNoSub.get(finalJ).mProductIDGoogle));
                                                        mDoGetSalt.setTime(time);
                                                        mDoGetSalt.getSalt();
                                                    }
                                                });
                                                break;
                                            }
                                        }
                                    }
                                }
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    // Non-success replies: -102 and -103 show their localized messages through
                    // showToastError, and any other code shows the message field when it can be
                    // read.
                    if (json.error == -102) {
                        mAct.showToastError(-102, mAct.getString(R.string.accesstoken_error));
                        mAct.isError = -102;
                    } else if (json.error == -103) {
                        mAct.showToastError(-103, mAct.getString(R.string.phienlamviechethan));
                        mAct.isError = -102;
                    } else {
                        try {
                            JSONObject obj = new JSONObject(json.toString());
                            mAct.showToastError(json.error, obj.getString("message"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                }
            }
        };
        return listener;
    }

    /**
     * Shows a confirmation dialog with the package name and formatted price. Accept buys from
     * arrItemGoogleSub when the switch is on and from arrItemGoogleNoSub when it is off, taking
     * the first entry priced at or above the amount and sending a screen-17 salt request like the
     * other Google purchases. If the chosen list is empty, Accept does nothing. Cancel only
     * dismisses the dialog.
     */
    private void showAutoPayPackage(final String url) {
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_auto_pay_package);

        TextView tvMessage = dialog.findViewById(R.id.tvMessage);
        TextView btnAccept = dialog.findViewById(R.id.btnAccept);
        TextView btnCancel = dialog.findViewById(R.id.btnCancel);
        Switch swAutoPayment = dialog.findViewById(R.id.swAutoPayment);
        final TextView tvNotice = dialog.findViewById(R.id.tvNotice);

        String message = "Bạn đang thanh toán cho " + mPackagePurchaseName + " giá " + Utils.formatNumber(Integer.parseInt(mPackageAmount)) + " VNĐ";
        tvMessage.setText(message);
        btnAccept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isAutoPayment) {
                    if (arrItemGoogleSub == null || arrItemGoogleSub.size() == 0) {
                        return;
                    }
                    for (int i = 0; i < arrItemGoogleSub.size(); i++) {
                        int money = Integer.parseInt(arrItemGoogleSub.get(i).mPriceVNDGoogle);
                        if (money >= Integer.parseInt(mPackageAmount)) {
                            dialog.dismiss();
                            final int finalI = i;
                            SDKUtils.setOnTime(mAct, new OnTimeListener() {
                                @Override
                                public void onResult(String time) {
                                    VegaIDSaltLogin mDoGetSalt = new VegaIDSaltLogin(mAct, 17, null, url, arrItemGoogleSub.get(finalI).mProductIDGoogle, "1", mPackageAmount, NativeVegaID.getInstance().mAccount.mName, mRechargePackageListener(arrItemGoogleSub.get(finalI).mProductIDGoogle));
                                    mDoGetSalt.setTime(time);
                                    mDoGetSalt.getSalt();
                                }
                            });
                            break;
                        }
                    }
                } else {
                    if (arrItemGoogleNoSub == null || arrItemGoogleNoSub.size() == 0) {
                        return;
                    }
                    for (int i = 0; i < arrItemGoogleNoSub.size(); i++) {
                        dialog.dismiss();
                        int money = Integer.parseInt(arrItemGoogleNoSub.get(i).mPriceVNDGoogle);
                        if (money >= Integer.parseInt(mPackageAmount)) {
                            final int finalI = i;
                            SDKUtils.setOnTime(mAct, new OnTimeListener() {
                                @Override
                                public void onResult(String time) {
                                    VegaIDSaltLogin mDoGetSalt = new VegaIDSaltLogin(mAct, 17, null, url, arrItemGoogleNoSub.get(finalI).mProductIDGoogle, "1", mPackageAmount, NativeVegaID.getInstance().mAccount.mName, mRechargePackageListener(arrItemGoogleNoSub.get(finalI).mProductIDGoogle));
                                    mDoGetSalt.setTime(time);
                                    mDoGetSalt.getSalt();
                                }
                            });
                            break;
                        }
                    }
                }

            }
        });
        // The switch starts checked, and its listener is attached after setChecked, so that first
        // check does not call it. Toggling updates isAutoPayment and shows tvNotice only while the
        // switch is on.
        swAutoPayment.setChecked(true);
        swAutoPayment.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                isAutoPayment = b;
                if (b) {
                    tvNotice.setVisibility(View.VISIBLE);
                } else {
                    tvNotice.setVisibility(View.GONE);
                }
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();

    }

    /**
     * Handles the salt reply for a chosen Google package. Both callbacks return at once if the
     * fragment has lost its activity. On success it opens VegaIDRechargeGoogleActivity with the
     * product id and json.data under the extras "product id recharge package" and "no order", so
     * that activity must read those exact keys. Errors are shown as toasts.
     */
    private LoadObjectListenerV1 mRechargePackageListener(final String productID) {
        LoadObjectListenerV1 mListener = new LoadObjectListenerV1() {
            @Override
            public void onRequestError(String error) {
                if (mAct == null || getActivity() == null) {
                    return;
                }
                Log.e("error", error);
                mAct.showToastError(-404, error);
                mAct.hideProgressDialog();
            }

            @Override
            public void onFinish(boolean result, VegaObject object, VegaJsonV1 json) {
                if (mAct == null || getActivity() == null) {
                    return;
                }
                mAct.hideProgressDialog();
                if (result) {
                    Intent i = new Intent(getActivity(), VegaIDRechargeGoogleActivity.class);
                    i.putExtra("product id recharge package", productID);
                    i.putExtra("no order", json.data);
                    getActivity().startActivity(i);
                } else {
                    if (json.error == -102) {
                        mAct.showToastError(-102, mAct.getString(R.string.accesstoken_error));
                        mAct.isError = -102;
                    } else if (json.error == -103) {
                        mAct.showToastError(-103, mAct.getString(R.string.phienlamviechethan));
                        mAct.isError = -102;
                    } else {
                        try {
                            JSONObject obj = new JSONObject(json.toString());
                            mAct.showToastError(json.error, obj.getString("message"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        };
        return mListener;
    }

    /**
     * Callback of RequestToServerAsyncTask with the server's JSON result. A missing status counts
     * as -1, and a missing transid throws and is reported as a failure. Status 0 sends a confirm
     * request with screen 19, the order number, transaction id, amount and status, then shows the
     * reply message or the success text. Other statuses hide the spinner and show the message or
     * the failure text.
     */
    @Override
    public void receiveResultFromServer(String result) {
        Log.d("MoMo - receiveResult", result);
        try {
            JSONObject json = new JSONObject(result);
            final int status = json.optInt("status", -1);
            final String transId = json.getString("transid");
            if (status == 0) {
                SDKUtils.setOnTime(mAct, new OnTimeListener() {
                    @Override
                    public void onResult(String time) {
                        VegaIDSaltLogin mDoConfirm = new VegaIDSaltLogin(mAct);
                        mDoConfirm.setAccount(NativeVegaID.getInstance().mAccount.mName);
                        mDoConfirm.setOrderNo(mMomoOrderNo);
                        mDoConfirm.setTime(time);
                        mDoConfirm.setTransId(transId);
                        mDoConfirm.setAmount(mPackageAmount);
                        mDoConfirm.setScreen(19);
                        mDoConfirm.setStatus(status + "");
                        mDoConfirm.getSalt();
                    }
                });
                Toast.makeText(mAct, !json.optString("message").equals("") ? json.optString("message") : getString(R.string.txt_success), Toast.LENGTH_SHORT).show();

            } else {
                mAct.hideProgressDialog();
                Toast.makeText(mAct, !json.optString("message").equals("") ? json.optString("message") : getString(R.string.txt_fail), Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            mAct.hideProgressDialog();
            Toast.makeText(mAct, getString(R.string.txt_fail), Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Resets the navigation controls to the step-0 state on every resume, including a return from
     * another activity while a later step is showing.
     */
    @Override
    public void onResume() {
        super.onResume();
        mAct.mBtnBackNavigationBar.setVisibility(View.GONE);
        mAct.getSupportActionBar().setDisplayHomeAsUpEnabled(false);
    }

    /**
     * Handles the result for request code 1. Any other request code, a non-OK result or missing
     * data shows the not_receive_info toast. Status 0 with a non-empty token sends token,
     * transaction id, bill id, username and amount, in that order, to RequestToServerAsyncTask,
     * whose result comes back in receiveResultFromServer. Status -1, which is also the value when
     * the extra is missing, shows the update-app message; other statuses show the message extra.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {
                if (data == null) {
                    Toast.makeText(mAct, getString(R.string.not_receive_info), Toast.LENGTH_SHORT).show();

                } else {
                    int status = data.getIntExtra("status", -1);
                    if (status == 0) {
                        String token = data.getStringExtra("data");

                        if (token != null && !token.equals("")) {
                            mAct.showProgressDialog(getString(R.string.loading_please), null);
                            String amount = mPackageAmount;
                            String[] params = {token, mTransactionIdMomo, mBillId, mUsername, amount};
                            // From HONEYCOMB on, the task runs on AsyncTask's thread pool executor
                            // rather than the serial default. Older versions call execute with the
                            // token as the only parameter.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                                new RequestToServerAsyncTask(mAct, this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
                            } else {
                                new RequestToServerAsyncTask(mAct, this).execute(token);
                            }
                        } else {
                            Toast.makeText(mAct, getString(R.string.not_receive_info), Toast.LENGTH_SHORT).show();

                        }
                    } else if (status == -1) {
                        Toast.makeText(mAct, getString(R.string.txt_please_update_app_momo), Toast.LENGTH_SHORT).show();
                    } else {
                        String message = data.getStringExtra("message") != null ? data.getStringExtra("message") : getString(R.string.not_receive_info);
                        Toast.makeText(mAct, message, Toast.LENGTH_SHORT).show();
                    }
                }
            } else {
                Toast.makeText(mAct, getString(R.string.not_receive_info), Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(mAct, getString(R.string.not_receive_info), Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Hides the progress dialog so a spinner left by a pending request does not stay on screen
     * once the fragment leaves the foreground.
     */
    @Override
    public void onPause() {
        mAct.hideProgressDialog();
        super.onPause();
    }

    /**
     * Hides the dialog once more on destroy, for a spinner shown after onPause.
     */
    @Override
    public void onDestroy() {
        mAct.hideProgressDialog();
        super.onDestroy();
    }
}
