/*
 * Builds and caches the Universal Image Loader display options used for avatars, medals and
 * covers, and configures the shared ImageLoader singleton. initImageLoader must run first, because
 * it creates the options map that every getter reads. It then sets up the loader's memory and disk
 * caches, downloader and default options, and initializes the singleton. Each getter builds its
 * options on first request and stores them in the map under its key. The four option sets differ
 * only in the placeholder drawable shown while loading, for an empty URI and on failure.
 */
package com.mitarel.quketang.util;

import android.content.Context;
import android.graphics.Bitmap;

import com.androidquery.util.AQUtility;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.FIFOLimitedMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.mitarel.quketang.EdusohoApp;
import com.mitarel.quketang.R;

import java.util.HashMap;

public class ImageUtil {
    /**
     * These are the map keys for the cached option sets, and each string is also the lock held
     * while building its own entry.
     */
    static final String COURSE_MEDAL_OPTIONS = "COURSE_MEDAL_OPTIONS";
    static final String CHALLENGE_MEDAL_OPTIONS = "CHALLENGE_MEDAL_OPTIONS";
    static final String AVATAR_OPTIONS = "AVATAR_OPTIONS";
    static final String COVER_OPTIONS = "COVER_OPTIONS";

    /**
     * The map is created in initImageLoader and holds at most one options object per key constant.
     * Calling initImageLoader again replaces it with an empty map, so every option set is rebuilt
     * on its next request.
     */
    private static HashMap<String, DisplayImageOptions> ImageOptions;

    public static DisplayImageOptions getAvatarOptions()
    {
        // Checks once without the lock, then again inside it, so the builder runs only if no other
        // caller stored the entry while this one waited.
        DisplayImageOptions options = ImageOptions.get(AVATAR_OPTIONS);
        if(options == null) {
            synchronized (AVATAR_OPTIONS) {
                options = ImageOptions.get(AVATAR_OPTIONS);
                if(options == null) {
                    // RGB_565 uses 2 bytes per pixel instead of ARGB_8888's 4 and drops alpha,
                    // halving bitmap memory. IN_SAMPLE_INT lets the decoder shrink the image by an
                    // integer factor to fit the target view.
                    options = new DisplayImageOptions.Builder()
                            .cacheInMemory(true)
                            .cacheOnDisk(true)
                            .showImageOnLoading(R.drawable.qkt_default_avatar)
                            .showImageForEmptyUri(R.drawable.qkt_default_avatar)
                            .showImageOnFail(R.drawable.qkt_default_avatar)
                            .bitmapConfig(Bitmap.Config.RGB_565)
                            .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                            .build();
                    ImageOptions.put(AVATAR_OPTIONS, options);
                }
            }
        }
        return options;

    }

    public static DisplayImageOptions getChallengeMedalOptions()
    {
        DisplayImageOptions options = ImageOptions.get(CHALLENGE_MEDAL_OPTIONS);
        if(options == null) {
            synchronized (CHALLENGE_MEDAL_OPTIONS) {
                options = ImageOptions.get(CHALLENGE_MEDAL_OPTIONS);
                if(options == null) {
                    options = new DisplayImageOptions.Builder()
                            .cacheInMemory(true)
                            .cacheOnDisk(true)
                            .showImageOnLoading(R.drawable.qkt_medal_loading)
                            .showImageForEmptyUri(R.drawable.qkt_medal_loading)
                            .showImageOnFail(R.drawable.qkt_medal_loading)
                            .bitmapConfig(Bitmap.Config.RGB_565)
                            .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                            .build();
                    ImageOptions.put(CHALLENGE_MEDAL_OPTIONS, options);
                }
            }
        }
        return options;

    }

    public static DisplayImageOptions getCourseMedalOptions()
    {
        DisplayImageOptions options = ImageOptions.get(COURSE_MEDAL_OPTIONS);
        if(options == null) {
            synchronized (COURSE_MEDAL_OPTIONS) {
                options = ImageOptions.get(COURSE_MEDAL_OPTIONS);
                if(options == null) {
                    options = new DisplayImageOptions.Builder()
                            .cacheInMemory(true)
                            .cacheOnDisk(true)
                            .showImageOnLoading(R.drawable.qkt_supermedal_loading)
                            .showImageForEmptyUri(R.drawable.qkt_supermedal_loading)
                            .showImageOnFail(R.drawable.qkt_supermedal_loading)
                            .bitmapConfig(Bitmap.Config.RGB_565)
                            .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                            .build();
                    ImageOptions.put(COURSE_MEDAL_OPTIONS, options);
                }
            }
        }
        return options;

    }

    public static DisplayImageOptions getCoverOptions() {

        DisplayImageOptions options = ImageOptions.get(COVER_OPTIONS);
        if(options == null) {
            synchronized (COVER_OPTIONS) {
                options = ImageOptions.get(COVER_OPTIONS);
                if(options == null) {
                    options = new DisplayImageOptions.Builder()
                            .cacheInMemory(true)
                            .cacheOnDisk(true)
                            .showImageOnLoading(R.drawable.qkt_default_cover)
                            .showImageForEmptyUri(R.drawable.qkt_default_cover)
                            .showImageOnFail(R.drawable.qkt_default_cover)
                            .bitmapConfig(Bitmap.Config.RGB_565)
                            .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                            .build();
                    ImageOptions.put(COVER_OPTIONS, options);
                }
            }
        }
        return options;
    }

    public static void initImageLoader(Context context)
    {
        ImageOptions = new HashMap<String, DisplayImageOptions>();
        // These are the defaults for any display call made without explicit options: cached in
        // memory and on disk, with no placeholder images.
        DisplayImageOptions useOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .build();

        // The configuration takes the application object from EdusohoApp.app, while only the
        // downloader uses the passed context.
        ImageLoaderConfiguration config  = new ImageLoaderConfiguration.Builder(EdusohoApp.app)
                .threadPriority(1)
                .denyCacheImageMultipleSizesInMemory()
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .memoryCache(new FIFOLimitedMemoryCache(5000000))
                .memoryCacheExtraOptions((int) (EdusohoApp.screenW * 0.8F), (int)(EdusohoApp.screenH * 0.8F))
                .tasksProcessingOrder(QueueProcessingType.FIFO)
                .diskCache(new UnlimitedDiscCache(AQUtility.getCacheDir(EdusohoApp.app)))
                .imageDownloader(new BaseImageDownloader(context, 10000, 30000)) // connectTimeout(10s), readTimeout(30s)
                .defaultDisplayImageOptions(useOptions)
                .build();

        // This must run before any ImageLoader display call, and the getters above also depend on
        // the map created at the top of this method.
        ImageLoader.getInstance().init(config);
    }
}
