package vn.com.mimenix.projectbase.network.api;

import java.util.ArrayList;
import java.util.List;

import vn.com.mimenix.projectbase.adapterV1.NewApiBaseV1;

/**
 * A set of request names (the path a NewApiBaseV1 was built with, e.g. "authorize/verifyotp");
 * cancelAllRequest cancels the pending requests with those names.
 */
public class AddRequestUtil {
    private final List<String> mRequestTags = new ArrayList<>();

    /**
     * Adds a request name; null and empty names are ignored.
     */
    public AddRequestUtil addRequestTag(String tag) {
        // Duplicates are skipped, so each name is cancelled once. Names keep the order they were
        // added in.
        if (tag != null && !tag.isEmpty() && !mRequestTags.contains(tag)) {
            mRequestTags.add(tag);
        }
        return this;
    }

    public List<String> getRequestTags() {
        // This is the set itself, so a caller's changes to it change what cancelAllRequest
        // cancels.
        return mRequestTags;
    }

    /**
     * Cancels every pending request whose name is in this set; a cancelled request calls no
     * listener.
     */
    public void cancelAllRequest() {
        for (String tag : mRequestTags) {
            NewApiBaseV1.cancelRequests(tag);
        }
    }
}
