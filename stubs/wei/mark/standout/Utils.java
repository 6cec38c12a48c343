// Stand-in for the StandOut library's wei.mark.standout.Utils.
package wei.mark.standout;

public class Utils {

    private Utils() {
    }

    public static boolean isSet(int flags, int flag) {
        return (flags & flag) == flag;
    }
}
