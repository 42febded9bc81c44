package com.syrodex.cache;

import java.util.Map;

/** Told how caching a native ad's video went. */
public interface VideoCacheListener {
    /** cachedVideos maps the video's URL to its cached file. */
    void onVideoCached(Map<String, String> cachedVideos);

    /**
     * error is a readable message saying why caching the video failed.
     */
    void onVideoCacheFailed(String error);
}
