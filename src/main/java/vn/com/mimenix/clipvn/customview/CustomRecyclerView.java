package vn.com.mimenix.clipvn.customview;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * The list of the recharge history screen (and of the devices screen, which uses the same layout),
 * declared in the layout by this class name.
 */
public class CustomRecyclerView extends RecyclerView {

    /**
     * These constructors match RecyclerView's. Inflating from the layout uses the (Context,
     * AttributeSet) one.
     */
    public CustomRecyclerView(Context context) {
        super(context);
    }

    public CustomRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
