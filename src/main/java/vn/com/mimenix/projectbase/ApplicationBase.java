package vn.com.mimenix.projectbase;

import android.app.Application;

import vn.com.mimenix.projectbase.util.ImageLoaderUtil;

/**
 * Base Application of the SDK. Keeps the server address the next request goes to: each request
 * class sets {@link #baseUrl} before it builds its NewApiBaseV1, whose URL is baseUrl + path.
 */
public class ApplicationBase extends Application {
    /** Address of the server the next request goes to; ends with "/". */
    public static String baseUrl = "";
    /** The running application, the context of the process-wide request queue. */
    public static ApplicationBase sInstance;

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
        // The screens and view holders call ImageLoader.getInstance() straight away, so the
        // loader gets its configuration before any of them runs.
        ImageLoaderUtil.initImageLoader(this);
    }
}
