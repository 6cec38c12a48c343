/*
 * Item model for the payment lists: each instance carries the data for one row (header prices,
 * step, Google product fields or a recharge option) and tells the adapter how to draw it. The
 * adapter passes a view type, which is a string resource id used as a key, to getItemLayoutId for
 * the layout and to getViewItemViewHolder for the matching holder. Which fields are filled depends
 * on the constructor or setter used, so each holder reads only the fields its own row type sets.
 */
package vn.com.mimenix.clipvn.object;

import android.view.ViewGroup;

import vn.com.mimenix.clipvn.R;
import vn.com.mimenix.clipvn.viewholer.GabaIDPaymentByCard;
import vn.com.mimenix.clipvn.viewholer.VegaIDPayByCardViewHolder;
import vn.com.mimenix.clipvn.viewholer.VegaIDPayByGoogleViewHolder;
import vn.com.mimenix.clipvn.viewholer.VegaIDPaymentContentViewHolder;
import vn.com.mimenix.clipvn.viewholer.VegaIDPaymentHeaderViewHolder;
import vn.com.mimenix.clipvn.viewholer.VegaIDPaywayStepPaymentViewHolder;
import vn.com.mimenix.clipvn.viewholer.VegaIDRechargeByCardViewHolder;
import vn.com.mimenix.clipvn.viewholer.VegaIDViewHolerBase;

public class PaywayObject extends VegaObjectBase {
	/* type objects */
	public HandleOnClick mListener;

	/* Google object */
	public String mPriceVNDGoogle;
	public String mProductNameGoogle;
	public String mProductIDGoogle;
	public String mIDGoogle;
	public String mPriceUSAGoogle;
	public String mPriceVegaGoogle;
	public CoinPackageListener mListenerGoogle;

	/* global */
	public String mTypePayment;
	public String mPriceCoin;
	public String mPriceVND;
	public String mMyCoin;
	public int mStepPayment;
	public String isSub;

	public RechargeTypeObject mRecharge;

	public PaywayObject() {
	}

	/**
	 * Header
	 * 
	 * @param typepayment
	 * @param pricecoin
	 * @param mycoin
	 */
	public PaywayObject(String typepayment, String pricecoin, String mycoin) {
		mTypePayment = typepayment;
		mPriceCoin = pricecoin;
		mMyCoin = mycoin;
	}

	public PaywayObject(RechargeTypeObject recharge, HandleOnClick listener) {
		mRecharge = recharge;
		mListener = listener;
	}

	public void setStepStatus(int step) {
		mStepPayment = step;
	}

	public String getmTypePayment() {
		return mTypePayment;
	}

	public String getmPriceCoin() {
		return mPriceCoin;
	}

	public String getmPriceVND() {
		return mPriceVND;
	}

	public String getmMyCoin() {
		return mMyCoin;
	}

	/**
	 * Maps each known view type to its layout; type_pay_by_card, recharge_by_card and gaba_by_card
	 * all share native_fragment_pay_by_card, and any other value gives 0.
	 */
	@Override
	public int getItemLayoutId(int viewType) {
		return viewType == R.string.type_header_item_payway ? R.layout.native_payway_header :
			viewType == R.string.type_step_pay ? R.layout.step_payment_payway_fragment :
				viewType == R.string.type_content_payway ? R.layout.native_payway_content :
					viewType == R.string.type_pay_by_card ? R.layout.native_fragment_pay_by_card :
						viewType == R.string.pay_by_google ? R.layout.native_items_inapp_product :
							viewType == R.string.recharge_by_card ? R.layout.native_fragment_pay_by_card :
							viewType == R.string.gaba_by_card ? R.layout.native_fragment_pay_by_card : 0;
	}

	/**
	 * Mirrors getItemLayoutId case by case and returns null for an unknown type, so a new row type
	 * must be added to both chains.
	 */
	@Override
	public VegaIDViewHolerBase<?> getViewItemViewHolder(int viewType, ViewGroup parent) {
		return viewType == R.string.type_header_item_payway ? new VegaIDPaymentHeaderViewHolder(parent) :
			viewType == R.string.type_step_pay ? new VegaIDPaywayStepPaymentViewHolder(parent) :
				viewType == R.string.type_content_payway ? new VegaIDPaymentContentViewHolder(parent) :
					viewType == R.string.type_pay_by_card ? new VegaIDPayByCardViewHolder(parent) :
						viewType == R.string.pay_by_google ? new VegaIDPayByGoogleViewHolder(parent) :
							viewType == R.string.recharge_by_card ? new VegaIDRechargeByCardViewHolder(parent) :
							viewType == R.string.gaba_by_card ? new GabaIDPaymentByCard(parent) : null;
	}

}
