package vn.com.mimenix.projectbase.model;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * An object shown as one row of a RecyleViewAdapterLoadMoreReBuildV1. The view type (usually a
 * resource id naming the kind of row, e.g. a header or a content row) picks how the row is built.
 * A subclass says how its rows look by overriding getItemLayoutId or getViewItemViewHolder, and
 * fills a row in bindViewHolder.
 */
public class VegaMediaObject extends VegaObject {
    private static final long serialVersionUID = 1L;

    /** transient: not a field of the server's data, so Gson neither reads nor writes it. */
    private transient int mViewType;

    public VegaMediaObject setViewType(int viewType) {
        mViewType = viewType;
        return this;
    }

    public int getViewType() {
        return mViewType;
    }

    /**
     * Layout of a row of this view type; 0 (the default) when getViewItemViewHolder builds the
     * row itself.
     */
    public int getItemLayoutId(int viewType) {
        return 0;
    }

    /**
     * Builds the view holder of a row of this view type. The default inflates getItemLayoutId
     * into a plain holder, or makes a padded text row when there is no layout.
     */
    public RecyclerView.ViewHolder getViewItemViewHolder(int viewType, ViewGroup parent) {
        int layoutId = getItemLayoutId(viewType);
        if (layoutId != 0) {
            // Not attached: RecyclerView adds the row itself. The parent is passed so the layout's
            // params are of the parent's kind.
            return new SimpleViewHolder(LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false));
        }
        TextView row = new TextView(parent.getContext());
        // RecyclerView.LayoutParams is a MarginLayoutParams, so setMarginItemAll also applies to
        // this default row.
        row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        // 8dp in pixels, truncated. At density 2.0 this is 16px, and at 1.5 it is 12px.
        int padding = (int) (8 * parent.getResources().getDisplayMetrics().density);
        row.setPadding(padding, padding, padding, padding);
        return new SimpleViewHolder(row);
    }

    /**
     * Shows this object in a row built by getViewItemViewHolder; the default shows nothing.
     */
    public void bindViewHolder(RecyclerView.ViewHolder holder, int position) {
    }

    /**
     * The holder getViewItemViewHolder returns by default.
     */
    public static class SimpleViewHolder extends RecyclerView.ViewHolder {
        public SimpleViewHolder(View itemView) {
            super(itemView);
        }
    }
}
