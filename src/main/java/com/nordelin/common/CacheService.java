/*
 * Stores downloaded streams as files in a folder under the app's cache directory, one file per
 * key, named by the key's SHA-1 hex digest. initialize must run first to keep an application
 * context. The folder is made by initializeDiskCache, or lazily by the first putToDiskCache. Until
 * the folder exists, every lookup returns false or null.
 */
package com.nordelin.common;

import android.content.Context;

import com.nordelin.ads.ErrorCode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;

/**
 * The disk cache of the ads' videos: one file a URL, in the app's cache folder, named by the URL's
 * hash.
 */
public class CacheService {
    private static final String DISK_CACHE_DIRECTORY = "nordelin-video-cache";
    private static Context applicationContext;
    /**
     * Volatile so that a folder set on one thread is seen by the download threads that call
     * putToDiskCache.
     */
    private static volatile File diskCacheDirectory;

    public static void initialize(Context context) {
        applicationContext = context.getApplicationContext();
    }

    /**
     * Opens the disk cache; false when its folder can't be made.
     */
    public static boolean initializeDiskCache(Context context) {
        if (diskCacheDirectory == null) {
            File directory = new File(context.getCacheDir(), DISK_CACHE_DIRECTORY);
            // An existing folder is reused; mkdirs is tried only when it is missing.
            if (!directory.isDirectory() && !directory.mkdirs()) {
                return false;
            }
            diskCacheDirectory = directory;
        }
        return true;
    }

    /**
     * False while the disk cache is not open.
     */
    public static boolean containsKeyDiskCache(String key) {
        File file = getFile(key);
        return file != null && file.isFile();
    }

    /**
     * Gives the path whether or not the file exists yet, and null only when the cache is closed or
     * the key is null, so check containsKeyDiskCache first.
     */
    public static String getFilePathDiskCache(String key) {
        File file = getFile(key);
        return file == null ? null : file.getAbsolutePath();
    }

    /**
     * Writes the stream under key; the file appears only once it is whole.
     */
    public static boolean putToDiskCache(String key, InputStream in) {
        // Without an earlier initialize the lazy open is impossible, and the write fails.
        if (diskCacheDirectory == null && (applicationContext == null || !initializeDiskCache(applicationContext))) {
            return false;
        }
        File file = getFile(key);
        // Bytes go to a sibling .part file and are renamed onto the real name only after the whole
        // stream is copied, so a reader never sees a half-written video; on any exception the
        // .part file is deleted.
        File part = new File(file.getPath() + ".part");
        try {
            OutputStream out = new FileOutputStream(part);
            try {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
            } finally {
                out.close();
            }
            return part.renameTo(file);
        } catch (Exception e) {
            Log.e(ErrorCode.CACHE_SERVICE_ERROR, e);
            part.delete();
            return false;
        }
    }

    private static File getFile(String key) {
        if (diskCacheDirectory == null || key == null) {
            return null;
        }
        try {
            StringBuilder name = new StringBuilder();
            // SHA-1 yields 20 bytes; masking each to 0..255 makes two hex digits per byte, so byte
            // -1 becomes "ff", giving a 40-character name.
            for (byte b : MessageDigest.getInstance("SHA-1").digest(key.getBytes("UTF-8"))) {
                name.append(String.format("%02x", b & 0xff));
            }
            return new File(diskCacheDirectory, name.toString());
        } catch (Exception e) {
            return null;
        }
    }
}
