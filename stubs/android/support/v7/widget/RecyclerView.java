/*
 * Stand-in for the Android support library's android.support.v7.widget.RecyclerView: the
 * platform's internal copy com.android.internal.widget.RecyclerView (in android-all), so
 * RecyclerView.Adapter, ViewHolder, LayoutManager etc. are its inherited member types.
 */
package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;

public class RecyclerView extends com.android.internal.widget.RecyclerView {

    public RecyclerView(Context context) {
        super(context);
    }

    public RecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
