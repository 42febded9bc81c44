/*
 * Downloads one URL with a GET request on a background thread and streams the body straight into
 * CacheManager under the key, type, size limit and age given by its DownloadConfig. doInBackground
 * returns whether the resource was cached. onPostExecute then passes to the ResponseHandler either
 * a map from the key to its cached file path, or the error message recorded along the way.
 * Cancellation closes the open connection, reports a cancellation message, and clear drops the
 * config, context and handler references.
 */
package com.syrodex.cache;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Pair;

import com.syrodex.network.DefaultHttpConnection;
import com.syrodex.network.HttpConnection;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;

public final class DownloadStreamTask extends AsyncTask {
    private final String tag = "DownloadStreamTask";
    /**
     * Set to null by the constructor and not otherwise assigned in this class.
     */
    private List<Pair> params;
    private DownloadConfig config;
    private ResponseHandler responseHandler;
    private String url;
    private String errorMessage;
    private DefaultHttpConnection connection;
    /**
     * Response size from the Content-Length header, or -1 when it is unknown or no URL connection
     * exists; passed on to CacheManager for its size checks.
     */
    private int contentLength = 0;
    /**
     * Held weakly so the task does not keep the context alive; doInBackground checks only that the
     * reference object exists, not its referent.
     */
    private WeakReference<Context> contextRef;
    private InputStream stream;
    public DownloadStreamTask(String url, WeakReference<Context> contextRef,
                              DownloadConfig config,
                              ResponseHandler responseHandler) {
        this.connection = null;
        this.url = url;
        this.params = null;
        this.responseHandler = responseHandler;
        this.contextRef = contextRef;
        this.config = config;
    }

    /**
     * Needs both the handler and the context reference; without them it records an error and
     * returns false with no network access.
     */
    protected final Object doInBackground(Object[] args) {
        Boolean result;
        if (this.responseHandler != null && this.contextRef != null) {
            result = this.downloadAndCache();
        } else {
            this.errorMessage = "Failed to execute download stream task, context/response handler not available";
            if (Logger.isDebugEnabled()) {
                Logger.logDebug("DownloadStreamTask", "adRequestStatus", this.errorMessage);
            }
            result = false;
        }
        return result;
    }

    /**
     * Runs on the main thread; on success it looks up the file path for config.key through
     * CacheManager and passes a one-entry map, and on failure it passes null and the error
     * message.
     */
    protected final void onPostExecute(Object resultObject) {
        Boolean result = (Boolean)resultObject;
        if(this.isCancelled()) {
            this.onCancelled();
        } else if(this.responseHandler != null) {
            if(result != null && result.booleanValue()) {
                HashMap map = new HashMap();
                map.put(this.config.key, CacheManager.getInstance(this.contextRef.get()).getFilePath(this.config.key));
                this.responseHandler.onTaskCompleted(this.url, map, null);
            } else {
                if(Logger.isDebugEnabled()) {
                    Logger.logDebug("DownloadStreamTask", "cache", this.errorMessage);
                }
                this.responseHandler.onTaskCompleted(this.url, null, this.errorMessage);
            }
        }

    }

    /**
     * Closes any open connection, reports a fixed cancellation message, then clears the references
     * so later callbacks find no handler.
     */
    protected final void onCancelled() {

        try {
            if (this.connection != null) {
                this.connection.close();
            }
        } catch (Exception e) {
            if (Logger.isDebugEnabled()) {
                e.printStackTrace();
            }
        }

        if (this.responseHandler != null) {
            this.responseHandler.onTaskCompleted(this.url, null, "Downloader task was cancelled.");
        }

        this.clear();
    }

    /**
     * A null or empty URL fails at once with an error message.
     */
    private boolean downloadAndCache() {
        boolean cached = false;

        if (this.url != null && this.url.length() != 0) {
            this.connection = null;

            try {
                this.connection = new DefaultHttpConnection(null);
                // The encoded form replaces this.url, so error messages and handler callbacks
                // receive the encoded URL.
                this.url = NetUtils.encodeUrl(this.url);
                this.stream = this.connection.openStream(this.url, HttpConnection.HttpMethod.GET, this.params);

                int length;
                if (this.connection.urlConnection != null) {
                    String header = this.connection.urlConnection.getHeaderField("content-length");
                    if (Logger.isDebugEnabled()) {
                        Logger.logDebug("RFMUrlConnection", "URLConnection", "Content-Length :" + header);
                    }
                    // URLConnection.getContentLength returns -1 when the length is unknown.
                    length = this.connection.urlConnection.getContentLength();
                } else {
                    length = -1;
                }
                this.contentLength = length;

                // Caching goes ahead when the length is unknown or within config.maxSize: with
                // maxSize 1,000,000 a 2,000,000-byte body is refused before reading, while -1 is
                // let through and left to CacheManager; a null stream gets the same size message.
                if (this.stream != null && (this.contentLength < 0 || this.config.maxSize >= this.contentLength)) {
                    cached = this.cacheStream();
                } else {
                    this.errorMessage = "Failed to cache resource of size " + this.contentLength + " from " + this.url + ", exceeds Max Size " + this.config.maxSize;
                }
            } catch (Exception e) {
                if (Logger.isTraceEnabled()) {
                    e.printStackTrace();
                }

                this.stream = null;
                this.errorMessage = "Failed to download and cache resource from " + this.url + ", " + e.getMessage();
            } finally {
                if (this.stream != null) {
                    try {
                        this.stream.close();
                    } catch (IOException e) {
                        if (Logger.isTraceEnabled()) {
                            Logger.logError("DownloadStreamTask", "cache", "Failed to close the stream after caching downloaded content " + e.getMessage());
                        }
                    }
                }

                if (this.connection != null) {
                    try {
                        this.connection.close();
                        this.connection = null;
                    } catch (Exception e) {
                        if (Logger.isTraceEnabled()) {
                            Logger.logError("DownloadStreamTask", "cache", "Failed to close the URLConnection after caching downloaded content " + e.getMessage());
                        }
                    }
                }

            }

            return cached;
        } else {
            this.errorMessage = "Failed to fire URL, missing URL " + this.url;
            if (Logger.isDebugEnabled()) {
                Logger.logDebug("DownloadStreamTask", "adRequestStatus", this.errorMessage);
            }
            return cached;
        }
    }

    /**
     * Passes cacheType 0 and 1 straight through and sends every other value as type 2, the
     * disk-only write.
     */
    private boolean cacheStream() {
        boolean success = false;
        try {
            switch(this.config.cacheType) {
                case 0:
                    success = CacheManager.getInstance(this.contextRef.get())
                            .cacheResource(this.config.key, this.stream, this.contentLength, this.config.maxAgeMillis, 0);
                    break;
                case 1:
                    success = CacheManager.getInstance(this.contextRef.get()).cacheResource(
                            this.config.key,
                            this.stream, this.contentLength,
                            this.config.maxAgeMillis,
                            1);
                    break;
                default:
                    success = CacheManager.getInstance(this.contextRef.get())
                            .cacheResource(this.config.key,
                                    this.stream,
                                    this.contentLength,
                                    this.config.maxAgeMillis,
                                    2);
            }
        } catch (Exception e) {
            if(Logger.isTraceEnabled()) {
                e.printStackTrace();
            }

            this.errorMessage = "Failed to cache resourse from " + this.url + " " + e.getMessage();
            success = false;
        }

        return success;
    }

    /**
     * Drops the references so the task no longer reaches the context, config or handler;
     * onPostExecute then skips the handler because it is null.
     */
    public final void clear() {
        this.contextRef = null;
        this.params = null;
        this.config = null;
        this.responseHandler = null;
    }
}
