// Stand-in for the StandOut library's wei.mark.standout.ui.TouchInfo: where a touch on a window
// started and where it was last seen (screen coordinates).
package wei.mark.standout.ui;

public class TouchInfo {

    public int firstX, firstY, lastX, lastY;
    public boolean moving;

    @Override
    public String toString() {
        return "TouchInfo {first " + firstX + "," + firstY + " last " + lastX + "," + lastY
                + (moving ? " moving" : "") + "}";
    }
}
