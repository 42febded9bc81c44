package com.syrodex.cache;

import android.content.Context;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Caches a native ad's images: each URL is downloaded into the CacheManager as an image, under the
 * decimal hash code of the URL (the key the native mediator removes them by). When every download
 * has ended, the listener gets a map from each URL to its cached file, or an error when one failed.
 */
public final class ImageCache {
    /**
     * Guarded by its own monitor, this list holds the tasks that cancelAll can still stop.
     */
    private static final List<DownloadStreamTask> running = new ArrayList<DownloadStreamTask>();

    private ImageCache() {
    }

    public static void cacheImages(Context context, List<String> urls, final ImageCacheListener listener) {
        final List<String> wanted = new ArrayList<String>();
        if (urls != null) {
            for (String url : urls) {
                // Null, empty and repeated URLs are dropped, so each URL downloads once.
                if (url != null && !url.isEmpty() && !wanted.contains(url)) wanted.add(url);
            }
        }
        // With nothing to fetch, the listener gets a failure at once rather than an empty map.
        if (wanted.isEmpty()) {
            if (listener != null) listener.onImagesFailedToCache("No images to cache");
            return;
        }
        final Map<String, String> cached = new HashMap<String, String>();
        final List<String> errors = new ArrayList<String>();
        // The one-element array lets the callbacks count down; it reaches 0 with the last
        // download, whatever order they end in.
        final int[] pending = {wanted.size()};
        for (final String url : wanted) {
            DownloadConfig config = new DownloadConfig();
            // The key is the decimal String hash; for example, "a".hashCode() is 97, giving "97".
            // It can be negative, and two URLs can share one key.
            config.key = Integer.toString(url.hashCode());
            config.cacheType = 0;
            config.maxSize = 5 * 1024 * 1024;
            // The holder lets the callback refer to the very task it belongs to.
            final DownloadStreamTask[] task = new DownloadStreamTask[1];
            task[0] = new DownloadStreamTask(url, new WeakReference<Context>(context), config, new ResponseHandler() {
                @Override
                public void onTaskCompleted(String taskUrl, Object data, String error) {
                    synchronized (running) {
                        running.remove(task[0]);
                    }
                    // Data must be a map from the key to the file path; anything else counts as a
                    // failure.
                    String path = data instanceof Map ? (String) ((Map) data).get(Integer.toString(url.hashCode())) : null;
                    if (error == null && path != null) cached.put(url, path);
                    else errors.add(url + ": " + error);
                    // Only the last download to end reports, and only once: either every path, or
                    // the list of failures.
                    if (--pending[0] > 0 || listener == null) return;
                    if (errors.isEmpty()) listener.onImagesCached(cached);
                    else listener.onImagesFailedToCache("Failed to cache " + errors);
                }
            });
            // The task is registered before it runs, so cancelAll can reach it from the start.
            synchronized (running) {
                running.add(task[0]);
            }
            AsyncTaskExecutor.execute(task[0]);
        }
    }

    /** Stops the downloads still running; their listeners are told of the failure. */
    public static void cancelAll() {
        List<DownloadStreamTask> tasks;
        synchronized (running) {
            // Tasks are cancelled from a copy outside the lock, so callbacks that remove
            // themselves never wait on it.
            tasks = new ArrayList<DownloadStreamTask>(running);
            running.clear();
        }
        for (DownloadStreamTask task : tasks) task.cancel(true);
    }
}
