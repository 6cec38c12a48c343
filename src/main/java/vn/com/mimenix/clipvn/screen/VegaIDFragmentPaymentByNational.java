/*
 * Shows a payment screen with one package header card followed by a grid of bank logos. Tapping a
 * logo opens the payment web view screen and passes the tapped position. setData fills mListItems
 * first, then initViewObject gives that list to the adapter inside a vertical staggered grid with
 * ConstantBase.NUM_COL_BANK columns.
 */
package vn.com.mimenix.clipvn.screen;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;

import java.util.ArrayList;

import vn.com.mimenix.clipvn.R;
import vn.com.mimenix.clipvn.adapter.NativeRecyclerViewAdapter;
import vn.com.mimenix.clipvn.base.NativeFragmentBaseCheckNetwork;
import vn.com.mimenix.clipvn.object.HandleOnClickListItem;
import vn.com.mimenix.clipvn.object.PaymentByBankObject;
import vn.com.mimenix.clipvn.object.PaymentByNationalObject;
import vn.com.mimenix.clipvn.object.VegaObjectBase;
import vn.com.mimenix.clipvn.util.ConstantBase;

public class VegaIDFragmentPaymentByNational extends NativeFragmentBaseCheckNetwork {
    private RecyclerView mListBankImage;

    /**
     * Mixed list: index 0 is the header item and the 20 bank items follow it. The adapter picks
     * each row's layout from the string resource id set as its view type.
     */
    private ArrayList<VegaObjectBase> mListItems;

    @Override
    protected int getLayoutId() {
        return R.layout.native_fragment_pay_by_national_card;
    }

    @Override
    protected void initViewObject() {
        // Views are built only while the fragment is attached, because resources, getString and
        // the activity are needed here.
        if(isAdded()){
            // Must run before the adapter is created, because the adapter receives the mListItems
            // reference that setData assigns.
            setData();

            mListBankImage = (RecyclerView) mRoot.findViewById(R.id.listNationalBank);

            StaggeredGridLayoutManager stagManager = new StaggeredGridLayoutManager(ConstantBase.NUM_COL_BANK, StaggeredGridLayoutManager.VERTICAL);
            mListBankImage.setLayoutManager(stagManager);

            NativeRecyclerViewAdapter<PaymentByBankObject> adapter = new NativeRecyclerViewAdapter<PaymentByBankObject>(getActivityBase(), mListItems);
            adapter.setMarginItemAll((int)mAct.getResources().getDimension(R.dimen.margin_standart_small));

            mListBankImage.setAdapter(adapter);
        }
    }

    public void setData() {
        // A new list is made on each call, so running initViewObject again replaces the rows
        // instead of adding to them.
        mListItems = new ArrayList<VegaObjectBase>();

        PaymentByNationalObject mInfoAccount = new PaymentByNationalObject("Gói VIP 1", "30 xu" , "30.000 VND", "15SD5F65DDW540" + " VND");
        mInfoAccount.setViewType(R.string.header_national);
        mListItems.add(mInfoAccount);

        for(int i = 0; i < 20; i++){
            // All 20 bank rows share one listener, so they are told apart only by the position the
            // adapter passes to OnClick.
            mListItems.add(new PaymentByBankObject(R.drawable.sacombank, mOnClickListener).setViewType(R.string.content_national));
        }

    }

    private HandleOnClickListItem mOnClickListener = new HandleOnClickListItem() {
        @Override
        public void OnClick(int position) {
            Bundle bundle = new Bundle();
            // The position is stored as text under the key named by R.string.position_bank.
            bundle.putString(getString(R.string.position_bank), position + "");
            mAct.showDetailScreen(new VegaIDFragmentPaymentWebview(), bundle);
        }
    };

    @Override
    protected String titleActionBar() {
        return getString(R.string.payment_by_national_title);
    }

}
