package vn.com.mimenix.clipvn.util;

import java.util.HashMap;
import java.util.Map;

/**
 * Hands objects (mostly callbacks) from SDKHelper over to the screens it starts, under string
 * keys. A value stays until the same key is put again.
 */
public class TransportData {
    private static TransportData instance;
    private final Map<String, Object> mData = new HashMap<>();

    public static synchronized TransportData getInstant() {
        if (instance == null) {
            instance = new TransportData();
        }
        return instance;
    }

    public synchronized void putObject(String key, Object value) {
        mData.put(key, value);
    }

    /**
     * Null when nothing was put under the key.
     */
    public synchronized Object getObject(String key) {
        return mData.get(key);
    }
}
