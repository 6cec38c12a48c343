package vn.com.mimenix.clipvn.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

import vn.com.mimenix.clipvn.object.VegaObjectBase;
import vn.com.mimenix.clipvn.viewholer.VegaIDViewHolerBase;

/**
 * Shows a list of VegaObjectBase rows. Each row's view type (set with setViewType) picks the
 * layout and view holder the row object names (getItemLayoutId, getViewItemViewHolder); the
 * holder is built on the inflated layout and shows the row in bindView.
 */
public class NativeRecyclerViewAdapter<T extends VegaObjectBase> extends RecyclerView.Adapter<VegaIDViewHolerBase> {
	/**
	 * Not copied, so the caller's later changes show here once the adapter is notified.
	 */
	private List<? extends VegaObjectBase> mListObject;
	private int mMarginItem = -1;

	/**
	 * The list is shown as it is (not copied), so later changes to it show after a notify. The
	 * rows are built in the list view's own context.
	 */
	public NativeRecyclerViewAdapter(Context context, List<? extends VegaObjectBase> listObject) {
		// A null list is shown as an empty list, so getItemCount is 0 and nothing else is called.
		mListObject = listObject != null ? listObject : new ArrayList<VegaObjectBase>();
	}

	/**
	 * Margin, in pixels, on every side of every row.
	 */
	public void setMarginItemAll(int margin) {
		mMarginItem = margin;
	}

	@Override
	public int getItemCount() {
		return mListObject.size();
	}

	@Override
	public int getItemViewType(int position) {
		// Each row picks its own type; rows with the same type share recycled holders.
		return mListObject.get(position).getViewType();
	}

	@Override
	public VegaIDViewHolerBase onCreateViewHolder(ViewGroup parent, int viewType) {
		VegaObjectBase sample = null;
		// The first row with this view type supplies the layout and holder for every row of that
		// type.
		for (VegaObjectBase item : mListObject) {
			if (item.getViewType() == viewType) {
				sample = item;
				break;
			}
		}
		ViewGroup itemView = null;
		// A layout id of 0, or no row with this type, means no layout: an empty FrameLayout is
		// used instead.
		int layoutId = sample != null ? sample.getItemLayoutId(viewType) : 0;
		if (layoutId != 0) {
			View view = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
			// The holder is built on a ViewGroup, so a single-view layout is wrapped in a
			// FrameLayout that takes over its layout params.
			if (view instanceof ViewGroup) {
				itemView = (ViewGroup) view;
			} else {
				itemView = new FrameLayout(parent.getContext());
				itemView.setLayoutParams(view.getLayoutParams());
				itemView.addView(view);
			}
		}
		if (itemView == null) {
			itemView = new FrameLayout(parent.getContext());
			itemView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
		}
		// The default of -1 keeps the layout's own margins; only params that support margins can
		// take them.
		if (mMarginItem >= 0 && itemView.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
			((ViewGroup.MarginLayoutParams) itemView.getLayoutParams()).setMargins(mMarginItem, mMarginItem,
					mMarginItem, mMarginItem);
		}
		VegaIDViewHolerBase<?> holder = sample != null ? sample.getViewItemViewHolder(viewType, itemView) : null;
		// A null holder cannot be returned to RecyclerView, so the row shows as an empty view
		// instead.
		if (holder == null) {
			Log.e("NativeRecyclerView", "no view holder for view type " + viewType);
			holder = new EmptyViewHolder(itemView);
		}
		return holder;
	}

	@Override
	@SuppressWarnings("unchecked")
	public void onBindViewHolder(VegaIDViewHolerBase holder, int position) {
		// Unchecked: the holder came from a row of the same view type, so it expects this kind of
		// object.
		holder.bindView(mListObject.get(position));
	}

	/**
	 * Holder of a row whose object names no view holder: an empty row.
	 */
	private static class EmptyViewHolder extends VegaIDViewHolerBase<VegaObjectBase> {
		EmptyViewHolder(View itemView) {
			super(itemView);
		}

		@Override
		public void bindView(VegaObjectBase object) {
		}
	}
}
