package vn.com.mimenix.projectbase.network.api;

import java.util.ArrayList;

/**
 * Builds the parameter list of a request.
 */
public class RequestUtil {

    /**
     * The items in the order given; null items are left out.
     */
    public static ArrayList<ParaItem> buildPara(ParaItem... items) {
        ArrayList<ParaItem> list = new ArrayList<>();
        // A null array, as from buildPara((ParaItem[]) null), gives an empty list, never null.
        if (items != null) {
            for (ParaItem item : items) {
                if (item != null) {
                    list.add(item);
                }
            }
        }
        return list;
    }
}
