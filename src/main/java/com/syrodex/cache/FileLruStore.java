package com.syrodex.cache;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Comparator;

/**
 * A directory of files kept under a size limit: when the files together pass it, the least recently
 * used ones are deleted first (a file's last-modified time is its last use).
 */
public class FileLruStore {
    final File directory;
    private final int appVersion;
    private final long maxSize;

    private FileLruStore(File directory, int appVersion, long maxSize) {
        this.directory = directory;
        this.appVersion = appVersion;
        this.maxSize = maxSize;
    }

    public static FileLruStore open(File directory, int appVersion, long maxSize) throws IOException {
        if (!directory.isDirectory() && !directory.mkdirs()) {
            throw new IOException("Cannot create cache directory " + directory);
        }
        return new FileLruStore(directory, appVersion, maxSize);
    }

    public long getMaxSize() {
        return maxSize;
    }

    File file(String name) {
        return new File(directory, name);
    }

    /** Marks a file as just used. */
    void touch(File file) {
        file.setLastModified(System.currentTimeMillis());
    }

    /** Deletes the least recently used files until the rest fit in maxSize. */
    synchronized void trim() {
        File[] files = directory.listFiles();
        // listFiles returns null when the directory is gone or unreadable, and nothing is trimmed
        // then.
        if (files == null) return;
        long size = 0;
        // Every file in the folder counts toward the total, .part files included.
        for (File f : files) size += f.length();
        if (size <= maxSize) return;
        // Files are sorted oldest modified first, so untouched entries go before recently written
        // or read ones.
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(a.lastModified(), b.lastModified());
            }
        });
        for (File f : files) {
            // Deletion stops as soon as the rest fit. For example, 60 MB held under a 50 MB limit
            // deletes the oldest files until at least 10 MB is gone.
            if (size <= maxSize) break;
            size -= f.length();
            f.delete();
        }
    }

    /** Deletes every file of the store and its directory. */
    public synchronized void delete() throws IOException {
        File[] files = directory.listFiles();
        if (files != null) {
            for (File f : files) {
                // This stops at the first file that won't delete; files before it are already
                // gone.
                if (!f.delete()) throw new IOException("Cannot delete " + f);
            }
        }
        // A directory can be removed only once it is empty.
        directory.delete();
    }
}
