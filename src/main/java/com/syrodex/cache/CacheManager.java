/*
 * Stores downloaded resources in a disk-backed DiskCache and records in memory when each image and
 * video was written and how long it may live. One process-wide instance guards its cache
 * operations with synchronized methods. cacheResource routes by cacheType (0 image, 1 video, 2
 * plain disk write) and applies a 5 MB limit to images and videos. The video records feed
 * evictIfExpired, which deletes stale files, while removeFromCache and reset keep the in-memory
 * records in step with the disk.
 */
package com.syrodex.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;

import java.io.File;
import java.io.InputStream;
import java.util.HashMap;
import java.util.LinkedHashMap;

public final class CacheManager {
    /**
     * Volatile so a thread that skips the lock in getInstance sees a fully built manager.
     */
    private static volatile CacheManager instance = null;
    private DiskCache diskCache;
    private LinkedHashMap<String, CacheEntry> videoEntries;
    private LinkedHashMap<String, CacheEntry> imageEntries;

    private CacheManager(Context context) {
        // Access-ordered (third argument true), so each get in evictIfExpired moves that key to
        // the end; the image map keeps insertion order.
        this.videoEntries = new LinkedHashMap(5, 0.75F, true);
        this.imageEntries = new LinkedHashMap();
        this.diskCache = DiskCache.create(context);
    }

    /**
     * Only the context passed on the first call builds the DiskCache; later calls ignore their
     * context.
     */
    public static CacheManager getInstance(Context context) {
        if(instance == null) {
            // Double-checked locking on DiskCache.class over the volatile static field.
            synchronized(DiskCache.class) {
                if(instance == null) {
                    instance = new CacheManager(context);
                }
            }
        }

        return instance;
    }

    /**
     * Returns true only when the disk write succeeds; any throwable, an over-limit size or a
     * cacheType other than 0, 1 or 2 yields false.
     */
    final synchronized boolean cacheResource(@NonNull String key, @NonNull InputStream in, int streamLength, long maxAge, int cacheType) {
        boolean  success = false;
        switch(cacheType) {
            case 0:
                try {
                    // 5242880 bytes is 5 × 1024 × 1024, the 5 MB the log names; a negative
                    // (unknown) length passes this check, and images get no size check after
                    // writing.
                    if(streamLength > 5242880) {
                        if (Logger.isDebugEnabled()) {
                            Logger.logDebug("RFMCacheManager", "cache", "Failed to cache image, SDK does not cache Images with size larger than 5 MB ");
                        }
                    } else {
                        if (imageEntries.containsKey(key) && Logger.isDebugEnabled()) {
                            Logger.logDebug("RFMCacheManager", "cache", "Key already exists in cache, overriding the content in cache ");
                        }
                        if (Logger.isDebugEnabled()) {
                            Logger.logDebug("RFMCacheManager", "adRequestStatus", "Attempt to cache image of size (in bytes) " + streamLength);
                        }


                        // The record is added only after a successful write, and a repeated key
                        // replaces its earlier timestamp and max age.
                        if (diskCache.write(key, in)) {
                            imageEntries.put(key, new CacheEntry(System.currentTimeMillis(), maxAge));
                            success = true;
                        }
                    }
                } catch (Throwable e) {
                    if(Logger.isTraceEnabled()) {
                        e.printStackTrace();
                    }
                    success = false;
                }
                break;
            case 1:
            try {
                success = cacheVideo(key, in, streamLength, maxAge);
            } catch (Throwable e) {
                if(Logger.isTraceEnabled()) {
                    e.printStackTrace();
                }
                success = false;
            }
                break;
            // Type 2 writes to disk with no size check and no in-memory record, so evictIfExpired
            // has no entry for such keys.
            case 2:
                try {
                     success = diskCache.write(key, in);
                } catch (Throwable e) {
                    if (Logger.isTraceEnabled()) {
                        e.printStackTrace();
                    }
                    success = false;
                }
                break;
        }
        return success;
    }

    /**
     * Applies the same limit as images, plus a check after writing when the length was unknown: a
     * stream of length -1 that produces a 6,000,000-byte file is deleted and false is returned.
     */
    private boolean cacheVideo(@NonNull String key, @NonNull InputStream in, int streamLength, long maxAge) {

        boolean cached = false;
        if(streamLength > 5242880) {
            if(Logger.isDebugEnabled()) {
                Logger.logDebug("RFMCacheManager", "cache", "Failed to cache video, SDK does not cache Videos with size larger than 5 MB ");
            }

        } else {
            if(Logger.isDebugEnabled()) {
                Logger.logDebug("RFMCacheManager", "cache", "Video already exists in cache = " + this.videoEntries.containsKey(key) + " Actual Cache " + this.diskCache.exists(key));
            }

            if(this.videoEntries.containsKey(key) && Logger.isDebugEnabled()) {
                Logger.logDebug("RFMCacheManager", "cache", "Key already exists in cache, overriding the content in cache ");
            }

            if(Logger.isDebugEnabled()) {
                Logger.logDebug("RFMCacheManager", "adRequestStatus", "Attempt to cache video of size (in bytes) " + streamLength);
            }

            if(this.diskCache.write(key, in)) {
                if(streamLength < 0) {
                    // Length was unknown before download, so check the written file instead
                    try {
                        File file = new File(this.diskCache.getFilePath(key));
                        if(file.length() > 5242880L) {
                            if(Logger.isDebugEnabled()) {
                                Logger.logDebug("RFMCacheManager", "cache", "Failed to cache video of size " + file.length() + " bytes, SDK does not cache Videos with size larger than 5 MB ");
                            }

                            this.diskCache.delete(key);
                            return cached;
                        }
                    } catch (Exception e) {
                    }
                }

                this.videoEntries.put(key, new CacheEntry(System.currentTimeMillis(), maxAge));
                cached = true;
            }
        }

        return cached;
    }

    /**
     * Returns null when the key has no string entry or the lookup throws.
     */
    public final synchronized String getCachedString(@NonNull String key) {
        String value = null;
        try {
            if(Logger.isDebugEnabled()) {
                Logger.logDebug("RFMCacheManager", "adRequestStatus", "Attempt to cache string context");
            }

            DiskCache.StringEntry entry = this.diskCache.getStringEntry(key);
            if(entry != null) {
                value = entry.value;
            }
        } catch (Exception e) {
            if(Logger.isTraceEnabled()) {
                e.printStackTrace();
            }
        }
        return value;
    }

    /**
     * Returns null for a missing entry or any exception, so callers cannot tell the two apart.
     */
    public final synchronized Bitmap getBitmap(@NonNull String key) {
        Bitmap bitmap = null;
        try {
            DiskCache.BitmapEntry entry = this.diskCache.getBitmapEntry(key);
            if(entry != null) {
                bitmap = entry.bitmap;
            }
        } catch (Exception e) {
            if(Logger.isTraceEnabled()) {
                e.printStackTrace();
            }
        }
        return bitmap;
    }

    /**
     * A null key returns false without touching the disk; a non-null key returns true unless
     * writeString throws.
     */
    public final synchronized boolean cacheString(String key, String strContent) {
        boolean cached = false;

        try {
            if (key != null) {
                this.diskCache.writeString(key, strContent, new HashMap());
                cached = true;
            }
        } catch (Throwable e) {
            if (Logger.isTraceEnabled()) {
                e.printStackTrace();
            }

            cached = false;
        }

        return cached;
    }

    /**
     * Touches only the disk; any in-memory image or video record stays, unlike in removeFromCache.
     */
    public final synchronized boolean deleteIfExists(String key) {
        boolean deleted = false;

        try {
            if(key != null) {
                if(this.diskCache.exists(key)) {
                    deleted = this.diskCache.delete(key);
                }
            }
        } catch (Throwable e) {
            if(Logger.isTraceEnabled()) {
                e.printStackTrace();
            }

            deleted = false;
        }

        return deleted;
    }

    /**
     * Deletes the disk file when present and drops the record from the map chosen by cacheType (1
     * video, 0 image; other types touch no map). Returns true for any non-null key that raises
     * nothing, even when nothing was stored.
     */
    public final synchronized boolean removeFromCache(String key, int cacheType) {
        boolean removed = false;

        try {
            if(key != null) {
                if(this.diskCache.exists(key)) {
                    this.diskCache.delete(key);
                }

                switch(cacheType) {
                    case 1:
                        if(this.videoEntries.remove(key) != null) {
                            Logger.logDebug("RFMCacheManager", "native", "Cleared video from cache");
                        } else {
                            Logger.logDebug("RFMCacheManager", "native", "No video found in cache to remove");
                        }
                        break;
                    case 0:
                        if(this.imageEntries.remove(key) != null) {
                            Logger.logDebug("RFMCacheManager", "native", "Cleared image from cache");
                        } else {
                            Logger.logDebug("RFMCacheManager", "native", "No image found in cache to remove");
                        }
                }

                removed = true;
            }
        } catch (Throwable e) {
            if(Logger.isTraceEnabled()) {
                e.printStackTrace();
            }

            removed = false;
        }

        return removed;
    }

    /**
     * Reads the store's directory and max size before deleting it, so the new store reopens in the
     * same place with the same limit; the records are cleared only after the reopen succeeds, so a
     * failure leaves them as they were.
     */
    public final synchronized void reset() {
        try {
            DiskCache diskCache = this.diskCache;
            File directory = diskCache.lruStore.directory;
            long maxSize = diskCache.lruStore.getMaxSize();
            diskCache.lruStore.delete();
            diskCache.lruStore = FileLruStore.open(directory, diskCache.appVersion, maxSize);
            this.videoEntries.clear();
            this.imageEntries.clear();
        } catch (Exception e) {
            if(Logger.isTraceEnabled()) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Unlike the other accessors it takes no lock and simply forwards to DiskCache.
     */
    public final String getFilePath(@NonNull String key) {
        return this.diskCache.getFilePath(key);
    }

    /**
     * Uses the video record's max age when positive, else a default of 7200000 ms (two hours): a
     * record with max age 0 written at t counts as expired at t + 7,200,001 ms. A key with no
     * video record throws inside and is reported as expired without deleting anything.
     */
    public final synchronized boolean evictIfExpired(@NonNull String key) {
        boolean expired = false;
        try {
            CacheEntry entry = this.videoEntries.get(key);
            long timestamp = entry.timestamp;
            boolean isExpired = false;
            if (entry.maxAgeMillis > 0) {
                if (System.currentTimeMillis() - timestamp > entry.maxAgeMillis) {
                    isExpired = true;
                } else {
                    isExpired = false;
                }
            } else if (System.currentTimeMillis() - timestamp > 7200000L) {
                isExpired = true;
            }

            if (isExpired) {
                this.diskCache.delete(key);
                this.videoEntries.remove(key);
                expired = true;
            }
        } catch (Exception e) {
            expired = true;
        }
        return expired;
    }

    /**
     * Write time and allowed age in milliseconds for one cached image or video.
     */
    private final class CacheEntry {
        long timestamp;
        long maxAgeMillis;

        CacheEntry(long timestamp, long maxAgeMillis) {
            this.timestamp = timestamp;
            this.maxAgeMillis = maxAgeMillis;
        }
    }
}
