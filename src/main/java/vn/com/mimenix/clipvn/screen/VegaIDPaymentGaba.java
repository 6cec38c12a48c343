package vn.com.mimenix.clipvn.screen;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.util.ArrayList;

import vn.com.mimenix.clipvn.NativeVegaID;
import vn.com.mimenix.clipvn.R;
import vn.com.mimenix.clipvn.adapter.NativeRecyclerViewAdapter;
import vn.com.mimenix.clipvn.api.VegaIDSaltLogin;
import vn.com.mimenix.clipvn.base.NativeFragmentBaseCheckNetwork;
import vn.com.mimenix.clipvn.home.VegaIDActivityBilling;
import vn.com.mimenix.clipvn.object.HandleOnClick;
import vn.com.mimenix.clipvn.object.OnBackPressNavigationButtonClick;
import vn.com.mimenix.clipvn.object.OnTimeListener;
import vn.com.mimenix.clipvn.object.PaywayObject;
import vn.com.mimenix.clipvn.object.RechargeTypeObject;
import vn.com.mimenix.clipvn.object.VegaObjectBase;
import vn.com.mimenix.clipvn.util.Constant;
import vn.com.mimenix.clipvn.util.SDKUtils;
import vn.com.mimenix.clipvn.util.VegaUtil;
import vn.com.mimenix.projectbase.ga.GaUtil;

/**
 * Payment screen of the GABA service (SDKHelper.showPaymentGaba): the product SDKHelper stored on
 * NativeVegaID is paid for a game played offline, with the device id as account. It lists the
 * two payment ways of that service under a header and a step row: a scratch card (the card form
 * GabaIDPaymentByCard, then api_billing/GabaIDPaymentByCard) and an ATM card (the bank page of
 * api_billing/GabaIDATM).
 */
public class VegaIDPaymentGaba extends NativeFragmentBaseCheckNetwork {
    private RecyclerView mListMenu;
    private ArrayList<VegaObjectBase> mListItem;

    @Override
    public void onDestroyView() {
        NativeVegaID.getInstance().isDestroyView = true;
        super.onDestroyView();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.native_fragment_payway;
    }

    @Override
    protected String titleActionBar() {
        return null;
    }

    @Override
    protected void initViewObject() {
        if (isAdded()) {
            mAct.mBtnBackNavigationBar.setVisibility(View.GONE);
            mAct.getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            mListItem = new ArrayList<VegaObjectBase>();
            showPaymentWays();

            // Back from the card form shows the list of payment ways again.
            ((VegaIDActivityBilling) getActivity()).setOnBackPress(new OnBackPressNavigationButtonClick() {
                @Override
                public void onClick() {
                    ((VegaIDActivityBilling) getActivity()).setNextFragment(true);
                    showPaymentWays();
                }
            });
        }
    }

    private void showPaymentWays() {
        mListItem.clear();
        addHeaderItem();
        addStepPayment(0);
        addPaymentWay(getString(R.string.recharge_by_card), Constant.ACTION_GABA_CARD, "card");
        addPaymentWay(getString(R.string.base_gaba_by_atm), Constant.ACTION_GABA_ATM, "atm");
        setAdapter();
    }

    /**
     * The header shows the product name and its price.
     */
    private void addHeaderItem() {
        String name = NativeVegaID.getInstance().mProductName == null ? "" : NativeVegaID.getInstance().mProductName;
        PaywayObject headerItem = new PaywayObject(name, NativeVegaID.getInstance().mAmount + "", "");
        headerItem.setViewType(R.string.type_header_item_payway);
        mListItem.add(headerItem);
    }

    /**
     * Step 0 is the list of payment ways, step 1 the card form.
     */
    private void addStepPayment(int stepStatus) {
        PaywayObject step = new PaywayObject();
        step.setStepStatus(stepStatus);
        step.setViewType(R.string.type_step_pay);
        mListItem.add(step);

        mAct.mBtnBackNavigationBar.setVisibility(stepStatus == 0 ? View.GONE : View.VISIBLE);
        mAct.getSupportActionBar().setDisplayHomeAsUpEnabled(false);
    }

    private void addPaymentWay(String name, String url, String type) {
        RechargeTypeObject recharge = new RechargeTypeObject();
        recharge.mName = name;
        recharge.mUrl = url;
        recharge.mType = type;
        recharge.mIcon = "";
        PaywayObject item = new PaywayObject(recharge, mOnPaymentWayClick);
        item.setViewType(R.string.type_content_payway);
        mListItem.add(item);
    }

    private HandleOnClick mOnPaymentWayClick = new HandleOnClick() {
        @Override
        public void onClickCallback(RechargeTypeObject recharge) {
            if (Constant.ACTION_GABA_CARD.equals(recharge.mUrl)) {
                // The card form stays on this screen: header, step 1 and the form.
                GaUtil.getInstant(mAct).sendEvent("PAYMENT_CARD", "START", "");
                ((VegaIDActivityBilling) getActivity()).setNextFragment(false);
                mListItem.clear();
                addHeaderItem();
                addStepPayment(1);
                PaywayObject card = new PaywayObject();
                card.setViewType(R.string.gaba_by_card);
                mListItem.add(card);
                mListMenu.removeAllViewsInLayout();
                setAdapter();
            } else if (Constant.ACTION_GABA_ATM.equals(recharge.mUrl)) {
                ((VegaIDActivityBilling) getActivity()).setNextFragment(true);
                GaUtil.getInstant(mAct).sendEvent("PAY_NOIDIA", "START", "");
                mAct.showProgressDialog(getString(R.string.loading_please), null);
                SDKUtils.setOnTime(mAct, new OnTimeListener() {
                    @Override
                    public void onResult(String time) {
                        VegaIDSaltLogin doGabaAtm = new VegaIDSaltLogin(mAct);
                        doGabaAtm.setAppName(NativeVegaID.getInstance().mAppNameCurrent);
                        doGabaAtm.setScreen(29);
                        doGabaAtm.setTime(time);
                        doGabaAtm.setAccount(VegaUtil.getDeviceId(mAct));
                        doGabaAtm.getSalt();
                    }
                });
            }
        }
    };

    private void setAdapter() {
        mListMenu = (RecyclerView) mRoot.findViewById(R.id.listMenu);
        mListMenu.setLayoutManager(new LinearLayoutManager(getActivityBase()));
        NativeRecyclerViewAdapter<PaywayObject> adapter = new NativeRecyclerViewAdapter<PaywayObject>(
                getActivityBase(), mListItem);
        mListMenu.setAdapter(adapter);
    }
}
