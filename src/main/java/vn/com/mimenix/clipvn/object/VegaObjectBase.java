package vn.com.mimenix.clipvn.object;

import android.view.ViewGroup;

import vn.com.mimenix.clipvn.viewholer.VegaIDViewHolerBase;
import vn.com.mimenix.projectbase.model.VegaObject;

/**
 * Base of the SDK's own data objects, and a row of a NativeRecyclerViewAdapter: the view type
 * (a string resource id naming the kind of row) picks the row's layout and view holder, which
 * the subclass names by overriding getItemLayoutId and getViewItemViewHolder.
 */
public class VegaObjectBase extends VegaObject {
	private static final long serialVersionUID = 1L;

	/* transient: not part of the server's data, so Gson and serialization skip it */
	private transient int mViewType;

	public VegaObjectBase setViewType(int viewType) {
		mViewType = viewType;
		return this;
	}

	public int getViewType() {
		return mViewType;
	}

	/**
	 * Layout inflated for a row of this view type; 0 when the object names none.
	 */
	public int getItemLayoutId(int viewType) {
		return 0;
	}

	/**
	 * View holder of a row of this view type, built on the row's inflated layout (parent); null
	 * when the object names none.
	 */
	public VegaIDViewHolerBase<?> getViewItemViewHolder(int viewType, ViewGroup parent) {
		return null;
	}
}
