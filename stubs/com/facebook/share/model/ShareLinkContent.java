// Stand-in for the Facebook SDK's com.facebook.share.model.ShareLinkContent (a link to share).
package com.facebook.share.model;

import android.net.Uri;

public final class ShareLinkContent {

    private final Uri mContentUrl;

    private ShareLinkContent(Builder builder) {
        this.mContentUrl = builder.mContentUrl;
    }

    public Uri getContentUrl() {
        return mContentUrl;
    }

    public static final class Builder {

        private Uri mContentUrl;

        public Builder setContentUrl(Uri contentUrl) {
            this.mContentUrl = contentUrl;
            return this;
        }

        public ShareLinkContent build() {
            return new ShareLinkContent(this);
        }
    }
}
