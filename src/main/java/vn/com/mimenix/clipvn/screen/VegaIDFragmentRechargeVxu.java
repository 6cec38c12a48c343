/*
 * Builds one RecyclerView list for topping up an account: a header row with the package name, the
 * amount and the account's total pay, then a step indicator, then payment-type rows fetched from
 * the server. Tapping a type rebuilds the list as step 1 with an amount-entry row or a card row. A
 * confirmed amount runs doPaymentByMomo, which waits for a time, requests an order and then asks
 * MoMoPayment for a token. onActivityResult passes the token to RequestToServerAsyncTask, whose
 * reply reaches receiveResultFromServer and starts a confirm request. mListItem is shared by every
 * rebuild, and mPackageAmount, mBillId and mMomoOrderNo carry state across these steps.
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
import vn.com.mimenix.clipvn.api_billing.VegaIDRechargeTypeVxu;
import vn.com.mimenix.clipvn.base.NativeFragmentBaseCheckNetwork;
import vn.com.mimenix.clipvn.home.VegaIDActivityBilling;
import vn.com.mimenix.clipvn.momo.MoMoConfig;
import vn.com.mimenix.clipvn.momo.MoMoPayment;
import vn.com.mimenix.clipvn.momo.MoMoProgressBar;
import vn.com.mimenix.clipvn.momo.RequestToServerAsyncTask;
import vn.com.mimenix.clipvn.object.HandleOnClick;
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

public class VegaIDFragmentRechargeVxu extends NativeFragmentBaseCheckNetwork implements RequestToServerAsyncTask.RequestToServerListener {
    /**
     * Backing list for the adapter; every rebuild clears it and re-adds the header, the step row
     * and the content rows in that order, so the row order on screen follows the call order.
     */
    private ArrayList<VegaObjectBase> mListItem;
    private RecyclerView mListMenu;
    private RechargeVxuObject headerItem;
    private RechargeTypeObject recharge;
    private RechargeVxuObject coin;
    private NativeRecyclerViewAdapter<RechargeVxuObject> adapter;

    //momo
    private String mPackagePurchaseName;
    /**
     * Amount entered by the user, kept as a string; it starts at "0" so the header and
     * Integer.parseInt have a value before any purchase, and it is multiplied by 1000 wherever it
     * is sent to MoMo or to the token exchange.
     */
    private String mPackageAmount = "0";
    private MoMoProgressBar mProgressbarMomo;
    /**
     * The same fixed value goes to MoMoPayment.requestToken and again into the params sent once
     * the token comes back.
     */
    private String mTransactionIdMomo = "123456";
    private String mDescriptionMomo;
    private String mBillId;
    private String mUsername;
    /**
     * Set from response.data when the order request succeeds, the same value as mBillId, and sent
     * back as the order number in the confirm request.
     */
    private String mMomoOrderNo;

    @Override
    public void onResume() {
        super.onResume();
        // Hidden again on every resume; only addStepPayment with status 1 or 2 makes it visible.
        mAct.mBtnBackNavigationBar.setVisibility(View.GONE);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.native_fragment_payway;
    }

    @Override
    protected void initViewObject() {
        // Skips all setup when the fragment is not attached, since getString and getActivity need
        // a host.
        if (isAdded()) {
            mAct.mBtnBackNavigationBar.setVisibility(View.GONE);
            mAct.getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            mListItem = new ArrayList<>();
            mAct.showProgressDialog(getString(R.string.loading_please), null);
            VegaIDRechargeTypeVxu getItems = new VegaIDRechargeTypeVxu(mAct);
            getItems.setListener(listener);
            // The request is asynchronous, so the header and step rows added next come first, and
            // listener.onFinish later appends the payment-type rows after them and attaches the
            // adapter.
            getItems.doGetRechargeType();
            addHeaderItem();
            addStepPayment(0);
            ((VegaIDActivityBilling) getActivity()).setOnBackPress(new OnBackPressNavigationButtonClick() {
                @Override
                public void onClick() {
                    mListItem.clear();
                    mAct.showProgressDialog(getString(R.string.loading_please), null);
                    ((VegaIDActivityBilling) getActivity()).setNextFragment(true);
                    VegaIDRechargeTypeVxu getItems = new VegaIDRechargeTypeVxu(mAct);
                    getItems.setListener(listener);
                    getItems.doGetRechargeType();
                    addHeaderItem();
                    addStepPayment(0);
                }
            });
        }
    }

    private void addHeaderItem() {
        // The third value is the account's mTotal_Pay as a string, or an empty string when no
        // account is loaded; mPackagePurchaseName is never assigned in this class.
        headerItem = new RechargeVxuObject(mPackagePurchaseName, mPackageAmount, NativeVegaID.getInstance().mAccount == null ? "" : "" + NativeVegaID.getInstance().mAccount.mTotal_Pay);
        headerItem.setViewType(R.string.type_header_item_payway);
        mListItem.add(headerItem);
    }

    @Override
    protected String titleActionBar() {
        return null;
    }

    /**
     * Shared by the payment-type request and by the token refresh started on error -103, so the
     * refresh's result also comes back through these two methods.
     */
    private LoadObjectListenerV1 listener = new LoadObjectListenerV1() {

        @Override
        public void onRequestError(String message) {
            Log.e("error", message);
            mAct.hideProgressDialog();
            mAct.showToast(message);
            GaUtil.getInstant(mAct).sendEvent("LAY DANH SACH THANH TOAN", "ERROR", "-404" + message);
        }

        @Override
        public void onFinish(boolean isSuccess, VegaObject object, VegaJsonV1 response) {
            mAct.hideProgressDialog();
            if (isSuccess) {// thanh cong thi xu ly
                GaUtil.getInstant(mAct).sendEvent("LAY DANH SACH THANH TOAN", "SUCCESS", response.error + response.message);
                initData(response.data);
            } else {// hien message
                GaUtil.getInstant(mAct).sendEvent("LAY DANH SACH THANH TOAN", "ERROR", response.error + response.message);
                // -102 closes the activity; -103 starts a token refresh flagged
                // GET_LIST_RECHARGE_VXU with this same listener; any other code shows the message
                // field read from response.toString() parsed as JSON.
                if (response.error == -102) {// loi accessToken khong hop le => thoat ve trang Main
                    mAct.showToast(mAct.getString(R.string.accesstoken_error));
                    mAct.finish();
                } else if (response.error == -103) {
                    VegaIDRefreshToken refreshToken = new VegaIDRefreshToken(mAct);
                    refreshToken.setListener(listener);
                    refreshToken.setFlag("GET_LIST_RECHARGE_VXU");
                    refreshToken.doRefreshToken();
                } else {
                    try {
                        mAct.showToast(new JSONObject(response.toString()).getString("message"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

    };

    /**
     * Parses the JSON array of payment types; each entry needs icon, url, type and name, and a
     * missing key throws JSONException, which stops the loop but keeps the rows already added,
     * because setAdapter still runs after the catch.
     */
    private void initData(String data) {
        try {
            JSONArray items = new JSONArray(data);
            for (int i = 0; i < items.length(); i++) {
                recharge = new RechargeTypeObject();
                JSONObject object = items.getJSONObject(i);
                recharge.mIcon = object.getString("icon");
                recharge.mUrl = object.getString("url");
                recharge.mType = object.getString("type");
                recharge.mName = object.getString("name");
                // The handler switches on the url: the atm, visa and momo urls rebuild the list as
                // step 1 with an amount row that carries that url as its flag, the card url
                // rebuilds it with a card row, and any other url does nothing.
                RechargeVxuObject addItem = new RechargeVxuObject(recharge, new HandleOnClick() {
                    @Override
                    public void onClickCallback(RechargeTypeObject recharge) {
                        switch (recharge.mUrl) {
                            case "inapp://?action=atm_addvxu":
                                ((VegaIDActivityBilling) getActivity()).setNextFragment(false);
                                GaUtil.getInstant(mAct).sendEvent("PAY_QUOCTE", "START", "");
                                mListItem.clear();
                                addHeaderItem();
                                addStepPayment(1);
                                addATMScreen("inapp://?action=atm_addvxu");
                                // Drops the old row views before setAdapter builds a fresh adapter
                                // over the rebuilt mListItem.
                                mListMenu.removeAllViewsInLayout();
                                setAdapter();
                                break;
                            case "inapp://?action=card_addvxu":
                                ((VegaIDActivityBilling) getActivity()).setNextFragment(false);
                                mListItem.clear();
                                addHeaderItem();
                                addStepPayment(1);
                                addRechargeByCard();
                                mListMenu.removeAllViewsInLayout();
                                setAdapter();
                                break;
                            case "inapp://?action=visa_addvxu":
                                ((VegaIDActivityBilling) getActivity()).setNextFragment(false);
                                GaUtil.getInstant(mAct).sendEvent("PAY_QUOCTE", "START", "");
                                mListItem.clear();
                                addHeaderItem();
                                addStepPayment(1);
                                addATMScreen("inapp://?action=visa_addvxu");
                                mListMenu.removeAllViewsInLayout();
                                setAdapter();
                                break;
                            case "inapp://?action=momo_addvxu":
                                ((VegaIDActivityBilling) getActivity()).setNextFragment(false);
                                GaUtil.getInstant(mAct).sendEvent("PAY_QUOCTE", "START", "");
                                mListItem.clear();
                                addHeaderItem();
                                addStepPayment(1);
                                addATMScreen("inapp://?action=momo_addvxu");
                                mListMenu.removeAllViewsInLayout();
                                setAdapter();
                                break;
                            default:
                                break;
                        }
                    }
                });
                // The vxu_addcoin type is listed only when an account is loaded and its mTotal_Pay
                // is greater than NativeVegaID's mAmount; for example a total of 50 against an
                // amount of 50 hides it, and 51 shows it. Every other type is always listed.
                if(recharge.mUrl.equals("inapp://?action=vxu_addcoin")){
                    if (NativeVegaID.getInstance().mAccount != null && NativeVegaID.getInstance().mAccount.mTotal_Pay > NativeVegaID.getInstance().mAmount) {
                        addItem.setViewType(R.string.type_content_payway);
                        mListItem.add(addItem);
                    }
                }else{
                    addItem.setViewType(R.string.type_content_payway);
                    mListItem.add(addItem);
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        setAdapter();
    }

    /**
     * amount is the value confirmed in the amount row; storing it in mPackageAmount lets the
     * header, onActivityResult and the confirm step reuse it. The dialog stays up until the order
     * listener's onFinish or onRequestError hides it.
     */
    private void doPaymentByMomo(final int amount) {
        mPackageAmount = "" + amount;
        mAct.showProgressDialog(getString(R.string.loading_please), null);

        // The order request is built only after SDKUtils.setOnTime delivers a time string, which
        // it carries; it reads mAccount.mName, so it needs an account to be loaded.
        SDKUtils.setOnTime(mAct, new OnTimeListener() {
            @Override
            public void onResult(String time) {
                VegaIDSaltLogin doPurchaseMomo = new VegaIDSaltLogin(mAct);
                doPurchaseMomo.setScreen(24);
                doPurchaseMomo.setTime(time);
                doPurchaseMomo.setAccount(NativeVegaID.getInstance().mAccount.mName);
                doPurchaseMomo.setVxu(amount + "");
                doPurchaseMomo.setQuantity("1");
                doPurchaseMomo.setListener(mListenerLoadObject(amount));
                doPurchaseMomo.getSalt();
            }
        });
    }

    /**
     * A new listener is made for each call so that amount is captured for the MoMo token request.
     */
    private LoadObjectListenerV1 mListenerLoadObject(final int amount) {
        LoadObjectListenerV1 mListenerLoadObject = new LoadObjectListenerV1() {

            @Override
            public void onRequestError(String message) {

                mAct.hideProgressDialog();
                mAct.showToast(message);
            }

            @Override
            public void onFinish(boolean isSuccess, VegaObject object, VegaJsonV1 response) {
                Log.e("momo init", response.toString());
                mAct.hideProgressDialog();
                if (isSuccess) {// thanh cong thi xu ly
                    // On success response.data serves both as the bill id for the token exchange
                    // and as the order number for the confirm step.
                    mBillId = response.data;
                    mMomoOrderNo = response.data;
                    // MoMo gets amount * 1000, so an entered 20 becomes 20000; onActivityResult
                    // applies the same factor to mPackageAmount when it calls the server.
                    MoMoPayment.requestToken(mAct, mTransactionIdMomo, amount * 1000, MoMoConfig.transactionFee,
                            "N\u1ea1p ti\u1ec1n", NativeVegaID.getInstance().mAccount.mFullName);

                } else {// hien message
                    if (response.error == -102) {// loi accessToken khong hop le => thoat ve trang Main
                        mAct.showToast(mAct.getString(R.string.accesstoken_error));
                        mAct.finish();
                    } else if (response.error == -103) {
                        mAct.showToast(mAct.getString(R.string.phienlamviechethan));
                        mAct.finish();
                    } else {
                        try {
                            mAct.showToast(new JSONObject(response.toString()).getString("message"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }

            }

        };
        return mListenerLoadObject;
    }

    private void setAdapter() {
        // Looks up the RecyclerView and replaces the adapter on each call; mListMenu is first set
        // here, and the click handlers call removeAllViewsInLayout on it.
        mListMenu = (RecyclerView) mRoot.findViewById(R.id.listMenu);
        mListMenu.setLayoutManager(new LinearLayoutManager(getActivityBase()));
        adapter = new NativeRecyclerViewAdapter<>(getActivityBase(), mListItem);
        mListMenu.setAdapter(adapter);
    }

    /**
     * flag tells the amount row which payment type it belongs to; whatever the type, a confirmed
     * amount goes to doPaymentByMomo.
     */
    private void addATMScreen(String flag) {
        RechargeVxuObject atmScreen = new RechargeVxuObject();
        atmScreen.mFlag = flag;
        atmScreen.mOnClick = new OnClickListener() {
            @Override
            public void onClick(int amount) {
                doPaymentByMomo(amount);
            }
        };
        atmScreen.setViewType(R.string.recharge_atm_vxu);
        mListItem.add(atmScreen);
    }

    /**
     * Adds the step row with status i and sets the back button: hidden for 0, visible for 1 and 2,
     * unchanged for any other value; the home-up arrow is turned off in all three listed cases.
     */
    private void addStepPayment(int i) {
        RechargeVxuObject step = new RechargeVxuObject();
        step.setStepStatus(i);
        step.setViewType(R.string.type_step_pay);
        mListItem.add(step);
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
            default:
                break;

        }

    }

    private void addRechargeByCard() {
        RechargeVxuObject addItem = new RechargeVxuObject();
        addItem.setViewType(R.string.recharge_by_card);
        mListItem.add(addItem);
    }

    /**
     * Receives the reply of RequestToServerAsyncTask. A reply without transid throws JSONException
     * before status is checked and ends in the fail toast.
     */
    @Override
    public void receiveResultFromServer(String result) {
        Log.d("MoMo - receiveResult", result);
        try {
            JSONObject jsonObject = new JSONObject(result);
            int status = jsonObject.optInt("status", -1);
            final String transId = jsonObject.getString("transid");
            // Status 0 sends a confirm request with the order number, the MoMo transid and
            // mPackageAmount; no listener is set on it, and the success toast shows at once
            // without waiting for it.
            if (status == 0) {
                SDKUtils.setOnTime(mAct, new OnTimeListener() {
                    @Override
                    public void onResult(String time) {
                        VegaIDSaltLogin doConfirm = new VegaIDSaltLogin(mAct);
                        doConfirm.setAccount(NativeVegaID.getInstance().mAccount.mName);
                        doConfirm.setOrderNo(mMomoOrderNo);
                        doConfirm.setTransId(transId);
                        doConfirm.setScreen(25);
                        doConfirm.setTime(time);
                        doConfirm.setAmount(mPackageAmount);
                        doConfirm.setStatus(status + "");
                        doConfirm.getSalt();
                    }
                });

                String message = "";
                // optString returns an empty string for a missing key, so an absent or empty
                // message falls back to the success text.
                if (!jsonObject.optString("message").equals(""))
                    message = jsonObject.optString("message");
                else
                    message = getString(R.string.txt_success);
                Toast.makeText(mAct, message, Toast.LENGTH_SHORT).show();
            } else {
                mAct.hideProgressDialog();

                String message = "";
                if (!jsonObject.optString("message").equals(""))
                    message = jsonObject.optString("message");
                else
                    message = getString(R.string.txt_fail);
                Toast.makeText(mAct, message, Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            mAct.hideProgressDialog();
            Toast.makeText(mAct, getString(R.string.txt_fail), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.e("on result", "onresult");
        // Dismissed on any result, since control has come back from the MoMo screen.
        if (mProgressbarMomo != null)
            mProgressbarMomo.dimissProgessDialog();

        // Only request code 1 with RESULT_OK is processed: status 0 with a non-empty data token
        // proceeds, -1 asks the user to update the MoMo app, other statuses show the returned
        // message, and all other cases show the not-received text.
        if (requestCode == 1 && resultCode == mAct.RESULT_OK) {
            if (data != null) {
                if (data.getIntExtra("status", -1) == 0) {
                    String token = data.getStringExtra("data");

                    if (token != null && !token.equals("")) {
                        mAct.showProgressDialog(getString(R.string.loading_please), null);
                        // Param order is token, transaction id, bill id, username, then the amount
                        // times 1000, so an mPackageAmount of "20" gives "20000"; mPackageAmount
                        // must hold an integer string or parseInt throws.
                        String[] params = new String[]{token, mTransactionIdMomo, mBillId, mUsername,
                                (Integer.parseInt(mPackageAmount) * 1000) + ""};
                        // From API 11 the task runs on the shared thread pool instead of the
                        // default serial executor; the older path passes only the token.
                        if (Build.VERSION.SDK_INT >= 11) {
                            new RequestToServerAsyncTask(mAct, this)
                                    .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
                        } else {
                            new RequestToServerAsyncTask(mAct, this).execute(new String[]{token});
                        }

                    } else {
                        String message = getString(R.string.not_receive_info);
                        Toast.makeText(mAct, message, Toast.LENGTH_SHORT).show();
                    }
                } else if (data.getIntExtra("status", -1) == -1) {
                    String message = getString(R.string.txt_please_update_app_momo);
                    Toast.makeText(mAct, message, Toast.LENGTH_SHORT).show();
                } else {
                    String message = data.getStringExtra("message");
                    if (message == null) {
                        message = getString(R.string.not_receive_info);
                    }
                    Toast.makeText(mAct, message, Toast.LENGTH_SHORT).show();
                }
            } else {
                String message = getString(R.string.not_receive_info);
                Toast.makeText(mAct, message, Toast.LENGTH_SHORT).show();
            }
        } else {
            String message = getString(R.string.not_receive_info);
            Toast.makeText(mAct, message, Toast.LENGTH_SHORT).show();
        }
    }
}
