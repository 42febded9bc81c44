/*
 * Stand-in for i-mobile's native image loader under its obfuscated name bl
 * (jp.co.imobile.sdkads.android): hands a placeholder image to the listener on the main looper;
 * see standin.AdNetworks.
 */
package jp.co.imobile.sdkads.android;

import android.app.Activity;

import standin.AdNetworks;

public class bl implements Runnable {
    private final ImobileSdkAdsNativeObject nativeObject;
    private final ImobileSdkAdListener listener;

    public bl(ImobileSdkAdsNativeObject nativeObject, Activity activity, ImobileSdkAdListener listener) {
        this.nativeObject = nativeObject;
        this.listener = listener;
    }

    @Override
    public void run() {
        nativeObject.c = AdNetworks.image(f.NETWORK, 100, 100);
        nativeObject.g.a = false;
        AdNetworks.post(new Runnable() {
            @Override
            public void run() {
                listener.onNativeAdImageReciveCompleted(nativeObject.c);
            }
        });
    }
}
