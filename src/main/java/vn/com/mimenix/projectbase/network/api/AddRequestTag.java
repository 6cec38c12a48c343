package vn.com.mimenix.projectbase.network.api;

/**
 * Owner of requests (a screen). NewApiBaseV1 tags each request it sends with its owner, so the
 * owner's pending requests can be cancelled together.
 */
public interface AddRequestTag {
    /**
     * The request names (paths) the owner is waiting for.
     */
    AddRequestUtil getAddRequestTag();
}
