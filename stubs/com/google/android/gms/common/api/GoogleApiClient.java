// Stand-in for Google Play services' com.google.android.gms.common.api.GoogleApiClient. No Play
// services here: connect and disconnect only log.
package com.google.android.gms.common.api;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class GoogleApiClient {

    private static final String TAG = "GoogleApiClient";

    private final List<Api> mApis;
    private boolean mConnected = false;

    private GoogleApiClient(List<Api> apis) {
        this.mApis = apis;
    }

    public void connect() {
        // Connects at once, with no callbacks; the real client connects asynchronously and reports
        // the result through connection callbacks.
        mConnected = true;
        Log.i(TAG, "connect " + apiNames());
    }

    public void disconnect() {
        mConnected = false;
        Log.i(TAG, "disconnect " + apiNames());
    }

    public boolean isConnected() {
        return mConnected;
    }

    private String apiNames() {
        List<String> names = new ArrayList<String>();
        for (Api api : mApis) {
            names.add(api.getName());
        }
        return names.toString();
    }

    public static final class Builder {

        private final List<Api> mApis = new ArrayList<Api>();

        public Builder(Context context) {
        }

        public Builder addApi(Api api) {
            mApis.add(api);
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(new ArrayList<Api>(mApis));
        }
    }
}
