/*
 * A Gson-mapped Google in-app package with its ids, name and three price strings. Every view type
 * gets the native_items_inapp_product layout and a VegaIDPayByGoogleViewHolder built for the
 * parent. mListener is transient, so Java serialization and Gson both skip it, and it must be set
 * again after the object is rebuilt.
 */
package vn.com.mimenix.clipvn.object;

import android.view.ViewGroup;

import com.google.gson.annotations.SerializedName;

import vn.com.mimenix.clipvn.R;
import vn.com.mimenix.clipvn.viewholer.VegaIDPayByGoogleViewHolder;
import vn.com.mimenix.clipvn.viewholer.VegaIDViewHolerBase;

/**
 * One Google in-app package of the in-app product list. Its row is the same whatever its view
 * type.
 */
public class CoinPackageObject extends VegaObjectBase {
	private static final long serialVersionUID = 1L;

	@SerializedName("id")
	public String mID;
	@SerializedName("product_id")
	public String mProductID;
	@SerializedName("product_name")
	public String mProductName;
	@SerializedName("price_usa")
	public String mPriceUSA;
	@SerializedName("price_vnd")
	public String mPriceVND;
	@SerializedName("price_vega")
	public String mPriceVega;

	public transient CoinPackageListener mListener;

	@Override
	public int getItemLayoutId(int viewType) {
		return R.layout.native_items_inapp_product;
	}

	@Override
	public VegaIDViewHolerBase<?> getViewItemViewHolder(int viewType, ViewGroup parent) {
		return new VegaIDPayByGoogleViewHolder(parent);
	}
}
