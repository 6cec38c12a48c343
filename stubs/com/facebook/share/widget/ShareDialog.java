// Stand-in for the Facebook SDK's com.facebook.share.widget.ShareDialog. Nothing is posted
// anywhere: showing the dialog prints the shared link.
package com.facebook.share.widget;

import android.app.Activity;
import android.util.Log;

import com.facebook.share.model.ShareLinkContent;

public final class ShareDialog {

    public ShareDialog(Activity activity) {
    }

    /**
     * Logs the link only; the SDK's show opens a dialog for the user to post it.
     */
    public void show(ShareLinkContent content) {
        String line = "Facebook share " + content.getContentUrl();
        Log.i("ShareDialog", line);
        System.out.println(line);
    }
}
