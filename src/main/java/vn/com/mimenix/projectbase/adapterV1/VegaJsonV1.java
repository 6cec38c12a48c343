package vn.com.mimenix.projectbase.adapterV1;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One answer of the server: {"error": int, "code": int, "message": text, "data": any}.
 */
public class VegaJsonV1 {
    /** 0 when the request succeeded. */
    public int error;
    public int code;
    public String message;
    /**
     * The data: the JSON text of an object or array, a string as it is, a number as its text;
     * null when the answer has none.
     */
    public String data;

    private String mRaw;
    private boolean mDataObject;
    private boolean mDataArray;

    /**
     * Reads an answer text.
     *
     * @throws JSONException when the text is not a JSON object
     */
    public static VegaJsonV1 parse(String raw) throws JSONException {
        JSONObject root = new JSONObject(raw);
        VegaJsonV1 json = new VegaJsonV1();
        json.mRaw = raw;
        // "error" wins, and code falls back to it: {"error":0} gives 0 and 0, {"code":200} gives
        // 200 and 200. With neither field, both are -1, which never equals the success value 0.
        if (root.has("error")) {
            json.error = root.optInt("error", -1);
            json.code = root.has("code") ? root.optInt("code", json.error) : json.error;
        } else if (root.has("code")) {
            json.code = root.optInt("code", -1);
            json.error = json.code;
        } else {
            json.error = -1;
            json.code = -1;
        }
        // isNull is true for a missing key and for JSON null, so message stays null rather than
        // becoming "null".
        json.message = root.isNull("message") ? null : root.optString("message", null);
        if (root.has("data") && !root.isNull("data")) {
            Object value = root.get("data");
            if (value instanceof JSONObject || value instanceof JSONArray) {
                // The flags are set only for JSON structures. The text "[1]" stays as text with
                // both flags false.
                json.mDataObject = value instanceof JSONObject;
                json.mDataArray = value instanceof JSONArray;
                json.data = value.toString();
            } else {
                // For example, 5 gives "5" and true gives "true".
                json.data = String.valueOf(value);
            }
        }
        return json;
    }

    /** True when data holds a JSON object. */
    public boolean isDataObject() {
        return mDataObject;
    }

    /** True when data holds a JSON array. */
    public boolean isDataArray() {
        return mDataArray;
    }

    /**
     * The whole answer text as the server sent it.
     */
    @Override
    public String toString() {
        return mRaw;
    }
}
