/*
 * Stores strings, bitmaps and raw streams as files in a FileLruStore in the "syrodex" folder of
 * the app's cache directory, capped at 50 MB. Keys are turned into file names. Each write is
 * followed by a trim that drops the least recently modified files, and each read touches its file
 * so that it counts as just used. create must succeed before any other call; it returns null when
 * the folder cannot be made.
 */
package com.syrodex.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;

/** The SDK's file cache under the app's cache directory: one file a key, in a FileLruStore. */
public class DiskCache {
    /**
     * 50 * 1024 * 1024 = 52,428,800 bytes across all files in the folder, .part files included.
     */
    private static final long MAX_SIZE = 50L * 1024 * 1024;

    FileLruStore lruStore;
    int appVersion;

    public static class StringEntry {
        public String value;
    }

    public static class BitmapEntry {
        public Bitmap bitmap;
    }

    private DiskCache(FileLruStore lruStore, int appVersion) {
        this.lruStore = lruStore;
        this.appVersion = appVersion;
    }

    /** Opens the cache; null when the directory can't be made. */
    public static DiskCache create(Context context) {
        int version = 1;
        try {
            // The app's versionCode, or 1 when the lookup fails, is passed on to the store.
            version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            if (Logger.isDebugEnabled()) Logger.debug("DiskCache", "cache", e.toString());
        }
        try {
            return new DiskCache(FileLruStore.open(new File(context.getCacheDir(), "syrodex"), version, MAX_SIZE), version);
        } catch (IOException e) {
            Logger.error("DiskCache", "cache", "Cannot open the cache: " + e.getMessage());
            return null;
        }
    }

    /** Keys become file names: anything but letters, digits, '-' and '_' is replaced. */
    private File file(String key) {
        // Distinct keys can share a file: "a/b" and "a.b" both become "a_b".
        return lruStore.file(key.replaceAll("[^A-Za-z0-9_-]", "_"));
    }

    public boolean write(String key, InputStream in) {
        File target = file(key);
        // Copying into a .part file and renaming it afterwards keeps a partial download from
        // showing under the real name; an IOException deletes the .part file.
        File part = new File(target.getPath() + ".part");
        try {
            OutputStream out = new FileOutputStream(part);
            try {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) out.write(buffer, 0, n);
            } finally {
                out.close();
            }
            if (!part.renameTo(target)) return false;
            // The new file has the newest modification time, so trim removes older files first and
            // drops this one only when it alone is over the limit.
            lruStore.trim();
            return true;
        } catch (IOException e) {
            part.delete();
            Logger.error("DiskCache", "cache", "Failed to write " + key + ": " + e.getMessage());
            return false;
        }
    }

    public boolean exists(String key) {
        return file(key).isFile();
    }

    public boolean delete(String key) {
        return file(key).delete();
    }

    public String getFilePath(String key) {
        return file(key).getAbsolutePath();
    }

    /** The meta values are not kept. */
    public void writeString(String key, String value, HashMap meta) throws IOException {
        // Written directly, without a .part step, and the meta map is ignored; a null value is
        // stored as the text "null".
        Files.write(file(key).toPath(), String.valueOf(value).getBytes(StandardCharsets.UTF_8));
        lruStore.trim();
    }

    public StringEntry getStringEntry(String key) throws IOException {
        File f = file(key);
        if (!f.isFile()) return null;
        // Touching before the read moves the file to the back of trim's deletion order.
        lruStore.touch(f);
        StringEntry entry = new StringEntry();
        entry.value = new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
        return entry;
    }

    public BitmapEntry getBitmapEntry(String key) {
        File f = file(key);
        if (!f.isFile()) return null;
        lruStore.touch(f);
        BitmapEntry entry = new BitmapEntry();
        // An entry is returned whenever the file exists; its bitmap is null when the file does not
        // decode.
        entry.bitmap = BitmapFactory.decodeFile(f.getAbsolutePath());
        return entry;
    }
}
