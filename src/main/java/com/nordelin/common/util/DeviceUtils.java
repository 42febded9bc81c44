/*
 * Reads the screen's current width and height in pixels from the resources' DisplayMetrics, width
 * as x and height as y.
 */
package com.nordelin.common.util;

import android.content.Context;
import android.graphics.Point;
import android.util.DisplayMetrics;

public class DeviceUtils {
    /**
     * The screen's size in pixels.
     */
    public static Point getDeviceDimensions(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return new Point(metrics.widthPixels, metrics.heightPixels);
    }
}
