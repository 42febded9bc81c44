/*
 * Callbacks that report cached images as a string map, or an error message.
 */
package com.syrodex.cache;

import java.util.Map;

public interface ImageCacheListener {
    void onImagesCached(Map<String, String> cachedImages);

    void onImagesFailedToCache(String error);
}
