/*
 * Stand-in for the Android support library's android.support.v7.app.AppCompatActivity: a
 * FragmentActivity whose support action bar is the platform's own action bar.
 */
package android.support.v7.app;

import android.app.ActionBar;
import android.support.v4.app.FragmentActivity;

public class AppCompatActivity extends FragmentActivity {

    public ActionBar getSupportActionBar() {
        return getActionBar();
    }
}
