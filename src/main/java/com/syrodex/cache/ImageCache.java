package com.syrodex.cache;

import android.content.Context;

import java.util.List;

/**
 * Caches a native ad's images. That comes with part 2 (native ads): until then every call reports
 * that nothing was cached.
 */
public final class ImageCache {
    private ImageCache() {
    }

    public static void cacheImages(Context context, List<String> urls, ImageCacheListener listener) {
        if (listener != null) listener.onImagesFailedToCache("Image caching is not in this build");
    }

    public static void cancelAll() {
    }
}
