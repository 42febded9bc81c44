package com.syrodex.cache;

/** What a DownloadStreamTask fetches into the cache: the key, the kind, the limits. */
public class DownloadConfig {
    /** The cache entry's key. */
    public String key;
    /** 0 image, 1 video, 2 plain. */
    public int cacheType;
    /** How long the entry stays good, in milliseconds. */
    public long maxAgeMillis;
    /** The largest download accepted, in bytes. */
    public long maxSize;
    public boolean cacheEnabled = true;
}
