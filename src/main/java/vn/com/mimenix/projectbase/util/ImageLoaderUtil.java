package vn.com.mimenix.projectbase.util;

import android.content.Context;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

/**
 * Setup of Universal Image Loader for the SDK's screens.
 */
public class ImageLoaderUtil {

    /**
     * Gives ImageLoader its configuration, once per process.
     */
    public static synchronized void initImageLoader(Context context) {
        // The isInited check makes repeated calls do nothing. The lock keeps two threads from both
        // running init.
        if (context == null || ImageLoader.getInstance().isInited()) {
            return;
        }
        // The loader lives for the whole process, so it gets the application context and holds no
        // Activity.
        Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        // A null context keeps genDisplayImageOptions from calling back into this method before
        // init. The disk cache is 20 * 1024 * 1024 = 20 MiB.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(appContext)
                .threadPoolSize(3)
                .denyCacheImageMultipleSizesInMemory()
                .diskCacheSize(20 * 1024 * 1024)
                .defaultDisplayImageOptions(genDisplayImageOptions(0, null))
                .build();
        ImageLoader.getInstance().init(config);
    }

    /**
     * Options for showing one image, cached in memory and on disk.
     *
     * @param placeHolderResId drawable shown while loading, for an empty address and on failure;
     *                         0 for none
     * @param context          makes sure the loader is set up; may be null
     */
    public static DisplayImageOptions genDisplayImageOptions(int placeHolderResId, Context context) {
        if (context != null) {
            initImageLoader(context);
        }
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .imageScaleType(ImageScaleType.EXACTLY);
        if (placeHolderResId != 0) {
            builder.showImageOnLoading(placeHolderResId)
                    .showImageForEmptyUri(placeHolderResId)
                    .showImageOnFail(placeHolderResId);
        } else {
            // With no placeholder, the view is cleared first so a reused row does not show its old
            // image.
            builder.resetViewBeforeLoading(true);
        }
        return builder.build();
    }
}
