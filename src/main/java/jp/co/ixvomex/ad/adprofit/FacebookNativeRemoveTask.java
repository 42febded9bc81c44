/*
 * Takes down a Facebook native ad by removing its view from the container, destroying the NativeAd
 * and dropping its listener. It then clears the matching bannerAds slot and restarts loading with
 * startAd. The bannerType values 80, 81 and 82 map to facebookNative1, facebookNative2 and
 * facebookNative3, and any other value leaves everything untouched.
 */
package jp.co.ixvomex.ad.adprofit;

import android.app.Activity;
import android.view.ViewGroup;

import com.facebook.ads.NativeAd;

/**
 * Destroy a Facebook native ad, remove its container and start another ad.
 */
class FacebookNativeRemoveTask implements Runnable {
    final Adprofit adprofit;
    final int bannerType;
    final ViewGroup container;
    /**
     * The removal works on this view, while destroy and the listener reset work on the separate
     * NativeAd below.
     */
    final ViewGroup view;
    final NativeAd ad;
    final Activity activity;

    FacebookNativeRemoveTask(final Adprofit adprofit, final int bannerType, final ViewGroup container, final ViewGroup view, final NativeAd ad, final Activity activity) {
        this.adprofit = adprofit;
        this.bannerType = bannerType;
        this.container = container;
        this.view = view;
        this.ad = ad;
        this.activity = activity;
    }

    @Override
    public void run() {
        // The flag is set before removal, so a repeated run with type 80 passes over this branch.
        if (bannerType == 80 && !adprofit.skipAdType80) {
            adprofit.skipAdType80 = true;
            container.removeView(view);
            ad.destroy();
            ad.setAdListener(null);
            adprofit.bannerAds.facebookNative1 = null;
            adprofit.startAd(activity, container);
        }
        // Each type keeps its own skip flag, so the three native slots retry independently.
        if (bannerType == 81 && !adprofit.skipAdType81) {
            adprofit.skipAdType81 = true;
            container.removeView(view);
            ad.destroy();
            ad.setAdListener(null);
            adprofit.bannerAds.facebookNative2 = null;
            adprofit.startAd(activity, container);
        }
        if (bannerType == 82 && !adprofit.skipAdType82) {
            adprofit.skipAdType82 = true;
            container.removeView(view);
            ad.destroy();
            ad.setAdListener(null);
            adprofit.bannerAds.facebookNative3 = null;
            adprofit.startAd(activity, container);
        }
    }
}
