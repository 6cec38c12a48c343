package vn.com.mimenix.clipvn.util;

import android.content.Context;
import android.util.TypedValue;

public class DeviceUtil {

    /**
     * Height in pixels of the action bar of the context's theme; 0 when the theme names none.
     */
    public static int getActionbarHeight(Context context) {
        TypedValue value = new TypedValue();
        if (context.getTheme().resolveAttribute(android.R.attr.actionBarSize, value, true)) {
            return TypedValue.complexToDimensionPixelSize(value.data, context.getResources().getDisplayMetrics());
        }
        return 0;
    }
}
