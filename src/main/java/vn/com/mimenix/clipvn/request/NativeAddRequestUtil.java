package vn.com.mimenix.clipvn.request;

import vn.com.mimenix.projectbase.network.api.AddRequestUtil;

/**
 * The requests of a screen (NativeFragmentBaseCheckNetwork.addRequestUtil), cancelled together
 * when the screen goes: the project base's AddRequestUtil under the SDK's name.
 */
public class NativeAddRequestUtil extends AddRequestUtil {
}
