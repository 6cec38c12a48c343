/*
 * Stand-in for the Android support library's android.support.v7.widget.LinearLayoutManager: the
 * platform's internal copy com.android.internal.widget.LinearLayoutManager (in android-all).
 */
package android.support.v7.widget;

import android.content.Context;

public class LinearLayoutManager extends com.android.internal.widget.LinearLayoutManager {

    public LinearLayoutManager(Context context) {
        super(context);
    }
}
