package vn.com.mimenix.projectbase.network.api;

/**
 * One request parameter: a name and its value.
 */
public class ParaItem {
    /**
     * Set only by the constructor, so one item can sit in several lists. loadMore copies the list,
     * not the items.
     */
    private String mKey;
    private String mValue;

    private ParaItem(String key, String value) {
        mKey = key;
        mValue = value;
    }

    public static ParaItem buildItem(String key, String value) {
        return new ParaItem(key, value);
    }

    public String getKey() {
        return mKey;
    }

    /** The value; null stays null here and is sent as an empty text. */
    public String getValue() {
        return mValue;
    }
}
