package com.nordelin.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

public class SpriteImageView extends View {

    Bitmap bitmap = null;

    volatile boolean running;

    volatile SpriteThread thread;

    /**
     * columns must be set to a nonzero value before setImageBitmap, which divides by it.
     */
    int columns, frameDelay, alpha;

    public SpriteImageView(Context context) {
        super(context);
    }

    public SpriteImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSpriteSheetConfig(int columns, int frameDelay, int alpha) {
        this.columns = columns;
        this.frameDelay = frameDelay;
        this.alpha = alpha;
    }

    
    public void setImageBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;

        // calculate the size of each frame in the sprite sheet
        frameWidth = this.bitmap.getWidth() / columns;
        frameHeight = this.bitmap.getHeight();

        srcRect.left = 0;
        srcRect.right = frameWidth;
        srcRect.top = 0;
        srcRect.bottom = frameHeight;

        dstRect.left = 0;
        dstRect.right = frameWidth;
        dstRect.top = 0;
        dstRect.bottom = frameHeight;

        this.postInvalidate();
    }
    
    public void hide() {
        this.stopAnimation();
        this.setVisibility(View.INVISIBLE);
    }

    public void show() {
        this.setVisibility(View.VISIBLE);
        this.startAnimation();
    }

    /**
     * The running flag prevents a second thread while one is active; the thread exits its loop
     * after stopAnimation clears the flag, or once a newer thread has taken its place.
     */
    public void startAnimation() {
        if (!running) {
            running = true;
            thread = new SpriteThread();
            thread.start();
        }
    }

    public void stopAnimation() {
        // The thread is not interrupted, so it may finish its current sleep and redraw one more
        // frame before exiting.
        running = false;
        thread = null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (bitmap != null) {
            Paint paint = new Paint();
            paint.setAlpha(alpha);
            canvas.drawBitmap(bitmap, srcRect, dstRect, paint);
        }
    }



        int frameWidth, frameHeight;

        int offsetX;

        /**
         * Written by SpriteThread and read by onDraw on the UI thread without synchronization.
         */
        Rect srcRect = new Rect();
        Rect dstRect = new Rect();

        public class SpriteThread extends Thread {

            int viewWidth, viewHeight;     // size of the view when the thread starts

            @Override
            public void run() {
                viewWidth = getWidth();           // width of the view
                viewHeight = getHeight();         // height of the view

                // cycle through the frames of the sprite sheet until stopped or replaced
                while (running && thread == this) {
                    // running is checked only after a full pass, so stopping lets the remaining
                    // frames of the current cycle play out.
                    for (int i = 0; i < columns; i++) {

                        srcRect.left = frameWidth * i;
                        srcRect.right = srcRect.left + frameWidth;

                        dstRect.left = offsetX;
                        dstRect.top = 0;
                        dstRect.right = dstRect.left + frameWidth;
                        dstRect.bottom = frameHeight;

                        postInvalidate();

                        try {
                            // frameDelay is milliseconds per frame: 4 columns at 100 ms gives one
                            // full cycle about every 400 ms.
                            Thread.sleep(frameDelay);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    
}
