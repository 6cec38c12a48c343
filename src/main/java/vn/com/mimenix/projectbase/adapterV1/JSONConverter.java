package vn.com.mimenix.projectbase.adapterV1;

import org.json.JSONObject;

import vn.com.mimenix.projectbase.model.VegaObject;

/**
 * Tells a request or a list adapter into which VegaObject class a JSON object of the answer is
 * read, and (for lists) which view type the read object gets.
 */
public class JSONConverter {

    /**
     * Class the JSON object is read into; null (the default) leaves it unread.
     */
    public Class getTypeClass(JSONObject item) {
        return null;
    }

    /**
     * View type of an object read for a list; 0 by default.
     */
    public int getViewType(VegaObject item) {
        return 0;
    }
}
