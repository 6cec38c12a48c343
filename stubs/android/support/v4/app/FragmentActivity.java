/*
 * Stand-in for the Android support library's android.support.v4.app.FragmentActivity: a platform
 * Activity whose support FragmentManager wraps the platform one (getFragmentManager()).
 */
package android.support.v4.app;

import android.app.Activity;

public class FragmentActivity extends Activity {

    public FragmentManager getSupportFragmentManager() {
        return FragmentManager.wrap(getFragmentManager());
    }
}
