/*
 * Fetches a bitmap on a background thread through HttpGetImageViewBitmapTask.getBitmap and hands
 * it to a SpriteImageView on the main thread; a failed fetch leaves the view untouched.
 */
package com.nordelin.common;

import android.graphics.Bitmap;
import android.os.AsyncTask;

/**
 * Loads a sprite sheet from a URL into a SpriteImageView.
 */
public class SpriteImageLoader extends AsyncTask<String, Void, Bitmap> {
    private final SpriteImageView imageView;

    public SpriteImageLoader(SpriteImageView imageView) {
        this.imageView = imageView;
    }

    @Override
    protected Bitmap doInBackground(String... urls) {
        return HttpGetImageViewBitmapTask.getBitmap(urls[0]);
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
        }
    }
}
