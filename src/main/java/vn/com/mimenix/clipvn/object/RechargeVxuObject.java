package vn.com.mimenix.clipvn.object;

import android.view.ViewGroup;

import vn.com.mimenix.clipvn.R;
import vn.com.mimenix.clipvn.viewholer.VegaIDPayByGoogleViewHolder;
import vn.com.mimenix.clipvn.viewholer.VegaIDPaywayStepPaymentViewHolder;
import vn.com.mimenix.clipvn.viewholer.VegaIDRechargeATMViewHolder;
import vn.com.mimenix.clipvn.viewholer.VegaIDRechargeByCardViewHolder;
import vn.com.mimenix.clipvn.viewholer.VegaIDRechargeHeader;
import vn.com.mimenix.clipvn.viewholer.VegaIDRechargeTypeListViewHolder;
import vn.com.mimenix.clipvn.viewholer.VegaIDViewHolerBase;

/**
 * Row of the Vxu and Zen recharge screens. It carries the same data as a PaywayObject (header
 * values, recharge type and its click, Google package, step) plus the amount row's flag and
 * click, and names the recharge screens' own rows.
 */
public class RechargeVxuObject extends PaywayObject {
	private static final long serialVersionUID = 1L;

	/* amount row: the recharge type url and the click on its button */
	public String mFlag;
	public OnClickListener mOnClick;

	public RechargeVxuObject() {
	}

	/**
	 * Header
	 */
	public RechargeVxuObject(String typepayment, String pricecoin, String mycoin) {
		// Header row: payment type, price and own coin, all kept by PaywayObject.
		super(typepayment, pricecoin, mycoin);
	}

	public RechargeVxuObject(RechargeTypeObject recharge, HandleOnClick listener) {
		super(recharge, listener);
	}

	@Override
	public int getItemLayoutId(int viewType) {
		// Each view type listed here must also be listed in getViewItemViewHolder below, so a row
		// never gets a layout without a holder. An unknown type yields layout 0.
		return viewType == R.string.type_header_item_payway ? R.layout.native_payway_header :
			viewType == R.string.type_step_pay ? R.layout.step_payment_payway_fragment :
				viewType == R.string.type_content_payway ? R.layout.native_payway_content :
					viewType == R.string.recharge_atm_vxu ? R.layout.native_recharge_atm_vxu :
						viewType == R.string.recharge_by_card ? R.layout.native_fragment_pay_by_card :
							viewType == R.string.pay_by_google ? R.layout.native_items_inapp_product : 0;
	}

	@Override
	public VegaIDViewHolerBase<?> getViewItemViewHolder(int viewType, ViewGroup parent) {
		// Holders pair one to one with the layouts above: header, step, type list, ATM, card and
		// Google. An unknown type gives null.
		return viewType == R.string.type_header_item_payway ? new VegaIDRechargeHeader(parent) :
			viewType == R.string.type_step_pay ? new VegaIDPaywayStepPaymentViewHolder(parent) :
				viewType == R.string.type_content_payway ? new VegaIDRechargeTypeListViewHolder(parent) :
					viewType == R.string.recharge_atm_vxu ? new VegaIDRechargeATMViewHolder(parent) :
						viewType == R.string.recharge_by_card ? new VegaIDRechargeByCardViewHolder(parent) :
							viewType == R.string.pay_by_google ? new VegaIDPayByGoogleViewHolder(parent) : null;
	}
}
