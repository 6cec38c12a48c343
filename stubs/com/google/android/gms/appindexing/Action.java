// Stand-in for Google app indexing's com.google.android.gms.appindexing.Action (a user action to
// index).
package com.google.android.gms.appindexing;

import android.net.Uri;

public final class Action {

    private final String mType;
    private final String mTitle;
    private final Uri mWebUrl;
    private final Uri mAppUri;

    private Action(String type, String title, Uri webUrl, Uri appUri) {
        this.mType = type;
        this.mTitle = title;
        this.mWebUrl = webUrl;
        this.mAppUri = appUri;
    }

    public static Action newAction(String type, String title, Uri webUrl, Uri appUri) {
        return new Action(type, title, webUrl, appUri);
    }

    @Override
    public String toString() {
        return mType + " \"" + mTitle + "\" " + mWebUrl + " " + mAppUri;
    }
}
