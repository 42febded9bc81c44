/*
 * Stand-in for i-mobile's native ad data (jp.co.imobile.sdkads.android): a title, a description, a
 * placeholder image, and the obfuscated parts the code uses (g.a image pending, h the image loader,
 * i its thread, a() the thread); see standin.AdNetworks.
 */
package jp.co.imobile.sdkads.android;

import android.graphics.Bitmap;

public class ImobileSdkAdsNativeObject {
    /** Whether the image is still to be fetched. */
    public static class ImageState {
        public boolean a;
    }

    public String a;
    public String b;
    public Bitmap c;
    public final ImageState g = new ImageState();
    public bl h;
    public Thread i;

    ImobileSdkAdsNativeObject(String title, String description, Bitmap image) {
        this.a = title;
        this.b = description;
        this.c = image;
        this.g.a = image == null;
    }

    /** The thread that runs the image loader h. */
    public Thread a() {
        if (i == null) {
            i = new Thread(h);
        }
        return i;
    }
}
