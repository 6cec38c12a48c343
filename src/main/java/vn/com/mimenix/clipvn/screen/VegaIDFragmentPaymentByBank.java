/*
 * Bank payment screen showing one account-summary header and a grid of bank logo tiles in a
 * vertical staggered layout. Tapping a tile opens the payment web view screen with that tile's
 * position. setData must run before the adapter is built, because the adapter is given mListItems.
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
import vn.com.mimenix.clipvn.object.VegaObjectBase;
import vn.com.mimenix.clipvn.util.ConstantBase;

public class VegaIDFragmentPaymentByBank extends NativeFragmentBaseCheckNetwork {
	private ArrayList<VegaObjectBase> mListItems;
	private RecyclerView mListBankImage;
	private HandleOnClickListItem mOnClickListener = new HandleOnClickListItem() {
		
		@Override
		public void OnClick(int position) {
			Bundle bundle = new Bundle();
			// The position is stored as a string (index 3 becomes "3") under a key taken from a
			// string resource.
			bundle.putString(getString(R.string.position_bank), position + "");
			mAct.showDetailScreen(new VegaIDFragmentPaymentWebview(), bundle);
		}
	};

	@Override
	protected int getLayoutId() {
		return R.layout.native_payment_by_bank;
	}

	@Override
	protected String titleActionBar() {
		return getString(R.string.payment_by_bank_title);
	}

	@Override
	protected void initViewObject() {
		if(isAdded())
		{
			setData();
			
			mListBankImage = (RecyclerView) mRoot.findViewById(R.id.listBank);
			
			// The grid's column count comes from ConstantBase.NUM_COL_BANK.
			StaggeredGridLayoutManager stagManager = new StaggeredGridLayoutManager(ConstantBase.NUM_COL_BANK, StaggeredGridLayoutManager.VERTICAL);
			
			mListBankImage.setLayoutManager(stagManager);
			
			NativeRecyclerViewAdapter<PaymentByBankObject> adapter = new NativeRecyclerViewAdapter<PaymentByBankObject>(getActivityBase(), mListItems);
			
			adapter.setMarginItemAll((int)mAct.getResources().getDimension(R.dimen.margin_standart_small));
			
			mListBankImage.setAdapter(adapter);
		}
		return;
	}
	
	public void setData() {
		mListItems = new ArrayList<>();
		
		PaymentByBankObject mInfoAccount = new PaymentByBankObject("Gói VIP 1" , "30 xu" , "30.000 VND" , "15SD5F65DDW540");
		// String resource ids serve as view-type values: the summary item is marked header and
		// every tile is marked content.
		mInfoAccount.setViewType(R.string.header_bank);
		mListItems.add(mInfoAccount);
		
		// Twenty identical tiles share one drawable and one click listener, so the list holds 21
		// items with the header at index 0; the header item gets no listener.
		for (int i = 0; i < 20; i++) {
			mListItems.add(new PaymentByBankObject(R.drawable.sacombank , mOnClickListener).setViewType(R.string.content_bank));
		}
		
	}

}
