/*
 * Downloads an image on a background thread, decodes it into a Bitmap and, back on the main
 * thread, sets it on the given ImageView. The static getBitmap does the fetch and decode and is
 * shared with SpriteImageLoader.
 */
package com.nordelin.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.nordelin.ads.ErrorCode;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Loads an image from a URL into an ImageView; the view stays as it is when the load fails.
 */
public class HttpGetImageViewBitmapTask extends AsyncTask<String, Void, Bitmap> {
    private final Context context;
    private final ImageView imageView;

    public HttpGetImageViewBitmapTask(Context context, ImageView imageView) {
        this.context = context;
        this.imageView = imageView;
    }

    @Override
    protected Bitmap doInBackground(String... urls) {
        return getBitmap(urls[0]);
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        // A null bitmap means the download or the decode failed, so the view keeps its current
        // image.
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
        }
    }

    static Bitmap getBitmap(String url) {
        if (url == null) {
            return null;
        }
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            // An error status of 400 or above makes getInputStream throw, which lands in the catch
            // and returns null.
            InputStream in = connection.getInputStream();
            try {
                // decodeStream returns null for data that is not a decodable image, which also
                // leaves the view unchanged.
                return BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
        } catch (Exception e) {
            Log.e(ErrorCode.NETWORK_ERROR, e);
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
