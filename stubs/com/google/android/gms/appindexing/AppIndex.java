// Stand-in for Google app indexing's com.google.android.gms.appindexing.AppIndex. Nothing is
// indexed: start and end only log.
package com.google.android.gms.appindexing;

import android.util.Log;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;

public final class AppIndex {

    public static final Api API = new Api("AppIndex.API");

    public static final AppIndexApi AppIndexApi = new AppIndexApi() {
        @Override
        public void start(GoogleApiClient client, Action action) {
            // Only logs, and returns nothing; the real start records the action with Google and
            // returns a PendingResult.
            Log.i("AppIndex", "start " + action);
        }

        @Override
        public void end(GoogleApiClient client, Action action) {
            Log.i("AppIndex", "end " + action);
        }
    };

    private AppIndex() {
    }
}
