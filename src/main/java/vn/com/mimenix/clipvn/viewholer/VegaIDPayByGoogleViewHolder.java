package vn.com.mimenix.clipvn.viewholer;

import android.view.View;
import android.widget.TextView;

import vn.com.mimenix.clipvn.R;
import vn.com.mimenix.clipvn.object.CoinPackageListener;
import vn.com.mimenix.clipvn.object.CoinPackageObject;
import vn.com.mimenix.clipvn.object.PaywayObject;
import vn.com.mimenix.clipvn.object.VegaObjectBase;
import vn.com.mimenix.clipvn.util.Utils;

/**
 * One Google in-app package (layout native_items_inapp_product): its name in tv_title, its price
 * in tv_price_coin; a tap hands the product id to the row's package listener. Shows the Google
 * fields of a PaywayObject (and RechargeVxuObject) or a CoinPackageObject.
 */
public class VegaIDPayByGoogleViewHolder extends VegaIDViewHolerBase<VegaObjectBase> {
	private TextView mTvName;
	private TextView mTvPrice;

	public VegaIDPayByGoogleViewHolder(View itemView) {
		super(itemView);
		mTvName = (TextView) itemView.findViewById(R.id.tv_title);
		mTvPrice = (TextView) itemView.findViewById(R.id.tv_price_coin);
	}

	@Override
	public void bindView(VegaObjectBase object) {
		String name = null;
		String priceVND = null;
		String productID = null;
		CoinPackageListener listener = null;
		if (object instanceof PaywayObject) {
			PaywayObject payway = (PaywayObject) object;
			name = payway.mProductNameGoogle;
			priceVND = payway.mPriceVNDGoogle;
			productID = payway.mProductIDGoogle;
			listener = payway.mListenerGoogle;
		} else if (object instanceof CoinPackageObject) {
			CoinPackageObject coin = (CoinPackageObject) object;
			name = coin.mProductName;
			priceVND = coin.mPriceVND;
			productID = coin.mProductID;
			listener = coin.mListener;
		}
		if (mTvName != null) {
			mTvName.setText(name);
		}
		if (mTvPrice != null) {
			mTvPrice.setText(formatPrice(priceVND));
		}
		final String clickedID = productID;
		final CoinPackageListener clickListener = listener;
		itemView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (clickListener != null) {
					clickListener.onCoinPackageListener(clickedID);
				}
			}
		});
	}

	/**
	 * A numeric price is shown grouped, e.g. "20,000 VNĐ"; other text as it is.
	 */
	private static String formatPrice(String priceVND) {
		if (priceVND == null || priceVND.isEmpty()) {
			return "";
		}
		try {
			return Utils.doubleToStringNoDecimal(Double.parseDouble(priceVND)) + " VNĐ";
		} catch (NumberFormatException e) {
			return priceVND;
		}
	}
}
