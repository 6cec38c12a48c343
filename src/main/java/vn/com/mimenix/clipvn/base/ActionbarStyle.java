package vn.com.mimenix.clipvn.base;

/**
 * How a screen's root view makes room for the action bar (see SDKUtils.getActionbarStyleOverlay
 * and SDKUtils.getActionbarNomal).
 */
public interface ActionbarStyle {
    /**
     * Applies this style's padding to the screen's root view.
     */
    void setActionbarPadding();
}
