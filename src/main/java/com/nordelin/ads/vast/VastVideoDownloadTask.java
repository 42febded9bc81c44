/*
 * Fetches one URL on a background thread and stores the body in CacheService's disk cache, keyed
 * by that same URL string. It then reports success or failure to the listener on the main thread.
 * Any non-2xx status, network error or cache write failure ends as false.
 */
package com.nordelin.ads.vast;

import android.os.AsyncTask;

import com.nordelin.ads.ErrorCode;
import com.nordelin.common.CacheService;
import com.nordelin.common.Log;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a video into the disk cache, under its URL.
 */
public class VastVideoDownloadTask extends AsyncTask<String, Void, Boolean> {
    public interface VastVideoDownloadTaskListener {
        void onComplete(boolean success);
    }

    private final VastVideoDownloadTaskListener listener;

    public VastVideoDownloadTask(VastVideoDownloadTaskListener listener) {
        this.listener = listener;
    }

    @Override
    protected Boolean doInBackground(String... urls) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(urls[0]).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(30000);
            // Integer division keeps only the status class: 200 and 206 give 2 and go on, while
            // 304 gives 3 and 404 gives 4, so both stop here without touching the cache.
            if (connection.getResponseCode() / 100 != 2) {
                return false;
            }
            InputStream in = connection.getInputStream();
            try {
                return CacheService.putToDiskCache(urls[0], in);
            } finally {
                in.close();
            }
        } catch (Exception e) {
            Log.e(ErrorCode.NETWORK_ERROR, e);
            return false;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    @Override
    protected void onPostExecute(Boolean success) {
        // The platform calls either onPostExecute or onCancelled, so an executed task reports only
        // once.
        if (listener != null) {
            listener.onComplete(success);
        }
    }

    @Override
    protected void onCancelled() {
        // Cancellation reports the same false as a failed download.
        if (listener != null) {
            listener.onComplete(false);
        }
    }
}
