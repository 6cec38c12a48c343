package vn.com.mimenix.clipvn.util;

import vn.com.mimenix.clipvn.object.NativeObject;

/**
 * Type of NativeVegaID.mCallBack: told a result (code and message) of the in-app product screen.
 */
public interface OnReceiveDataListener {
    void setOnReceiveDataListener(NativeObject object);
}
