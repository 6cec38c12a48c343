// Stand-in for Google Play services' com.google.android.gms.common.api.Api (an API a
// GoogleApiClient can use).
package com.google.android.gms.common.api;

public final class Api {

    private final String mName;

    public Api(String name) {
        this.mName = name;
    }

    public String getName() {
        return mName;
    }
}
