package vn.com.mimenix.projectbase.adapterV1;

/**
 * Progress of the pages a RecyleViewAdapterLoadMoreReBuildV1 loads.
 */
public interface OnloadDataCallbackV1 {
    /** Called just before a page is requested. */
    void onStartLoad();

    /**
     * Called when a page request ends.
     *
     * @param isSuccess  true when the answer came and its error is 0
     * @param mErrorType 0 when an answer came, ERROR_TYPE_NETWORK or ERROR_TYPE_PARSE of
     *                   RecyleViewAdapterLoadMoreReBuildV1 otherwise
     * @param mVegaJson  the answer, or null when none came
     */
    void onLoadFinish(boolean isSuccess, int mErrorType, VegaJsonV1 mVegaJson);
}
