package vn.com.mimenix.clipvn.viewholer;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import vn.com.mimenix.clipvn.object.VegaObjectBase;

/**
 * View holder of a NativeRecyclerViewAdapter row: built on the row's inflated layout, it shows
 * one row object in bindView.
 */
public abstract class VegaIDViewHolerBase<T extends VegaObjectBase> extends RecyclerView.ViewHolder {

	public VegaIDViewHolerBase(View itemView) {
		super(itemView);
	}

	/**
	 * The row's context: the activity the list is shown in.
	 */
	public Context getContext() {
		return itemView.getContext();
	}

	public abstract void bindView(T object);
}
