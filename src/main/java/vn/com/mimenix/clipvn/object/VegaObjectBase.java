package vn.com.mimenix.clipvn.object;

import android.view.ViewGroup;

import vn.com.mimenix.clipvn.viewholer.VegaIDViewHolerBase;
import vn.com.mimenix.projectbase.model.VegaMediaObject;

/**
 * Base of the SDK's own data objects, and a row of a NativeRecyclerViewAdapter: the view type
 * (a string resource id naming the kind of row) picks the row's layout and view holder, which
 * the subclass names by overriding getItemLayoutId and getViewItemViewHolder.
 */
public class VegaObjectBase extends VegaMediaObject {
	private static final long serialVersionUID = 1L;

	@Override
	public VegaObjectBase setViewType(int viewType) {
		super.setViewType(viewType);
		return this;
	}

	/**
	 * View holder of a row of this view type, built on the row's inflated layout (parent); null
	 * when the object names none.
	 */
	@Override
	public VegaIDViewHolerBase<?> getViewItemViewHolder(int viewType, ViewGroup parent) {
		return null;
	}
}
