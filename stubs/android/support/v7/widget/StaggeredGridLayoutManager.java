/*
 * Stand-in for the Android support library's android.support.v7.widget.StaggeredGridLayoutManager:
 * a grid of equal cells from the platform's internal com.android.internal.widget.GridLayoutManager
 * (in android-all). VERTICAL and HORIZONTAL are inherited from LinearLayoutManager.
 */
package android.support.v7.widget;

public class StaggeredGridLayoutManager extends com.android.internal.widget.GridLayoutManager {

    public StaggeredGridLayoutManager(int spanCount, int orientation) {
        // The grid layout never uses its context.
        super(null, spanCount, orientation, false);
    }
}
