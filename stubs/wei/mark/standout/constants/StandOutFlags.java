// Stand-in for the StandOut library's wei.mark.standout.constants.StandOutFlags: bit flags a
// StandOutWindow subclass returns from getFlags(id).
package wei.mark.standout.constants;

public class StandOutFlags {

    /** Dragging anywhere on the window body moves the window. */
    public static final int FLAG_BODY_MOVE_ENABLE = 1 << 0;
    /** A touch brings the window in front of the other windows of the service. */
    public static final int FLAG_WINDOW_BRING_TO_FRONT_ON_TOUCH = 1 << 1;
    /** The window is kept inside the screen edges when it is moved. */
    public static final int FLAG_WINDOW_EDGE_LIMITS_ENABLE = 1 << 2;
    /** No focus frame is drawn around the window (this stand-in draws none anyway). */
    public static final int FLAG_WINDOW_FOCUS_INDICATOR_DISABLE = 1 << 3;
    /** Pinching resizes the window (not done by this stand-in). */
    public static final int FLAG_WINDOW_PINCH_RESIZE_ENABLE = 1 << 4;
    /** The window never takes the input focus. */
    public static final int FLAG_WINDOW_FOCUSABLE_DISABLE = 1 << 5;

    private StandOutFlags() {
    }
}
