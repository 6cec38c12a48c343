package vn.com.mimenix.projectbase.adapterV1;

import vn.com.mimenix.projectbase.model.VegaObject;

/**
 * Result of a NewApiBaseV1 request. onStartRequest is called by loadObject just before the
 * request is sent (on the caller's thread); onFinish and onRequestError on the main thread.
 */
public interface LoadObjectListenerV1 {
    /** The request is about to be sent; nothing by default. */
    default void onStartRequest() {
    }

    /**
     * The server answered.
     *
     * @param isSuccess true when the answer's error is 0
     * @param object    the answer's data parsed into the class the JSONConverter names, or null
     * @param response  the whole answer
     */
    void onFinish(boolean isSuccess, VegaObject object, VegaJsonV1 response);

    /**
     * The request failed (no connection, timeout, an answer that is not JSON).
     */
    void onRequestError(String message);
}
