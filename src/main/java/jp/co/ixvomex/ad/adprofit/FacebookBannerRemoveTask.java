/*
 * Removes, destroys and detaches a Facebook banner, clears the bannerAds slot chosen by
 * bannerType, then calls startAd with the same container. The values 73, 74 and 75 map to
 * facebookView1, facebookView2 and facebookView3, and each is guarded by its own skip flag. Any
 * other value does nothing.
 */
package jp.co.ixvomex.ad.adprofit;

import android.app.Activity;
import android.view.ViewGroup;

import com.facebook.ads.AdView;

/**
 * Destroy a Facebook banner and start another ad.
 */
class FacebookBannerRemoveTask implements Runnable {
    final Adprofit adprofit;
    /**
     * Selects both the skip flag and the slot. For example, 74 checks and sets skipAdType74 and
     * nulls facebookView2.
     */
    final int bannerType;
    final ViewGroup container;
    final AdView view;
    final Activity activity;

    FacebookBannerRemoveTask(final Adprofit adprofit, final int bannerType, final ViewGroup container, final AdView view, final Activity activity) {
        this.adprofit = adprofit;
        this.bannerType = bannerType;
        this.container = container;
        this.view = view;
        this.activity = activity;
    }

    @Override
    public void run() {
        // The branches test different values, so each run does at most one teardown and one
        // startAd.
        if (bannerType == 73 && !adprofit.skipAdType73) {
            adprofit.skipAdType73 = true;
            container.removeView(view);
            view.destroy();
            view.setAdListener(null);
            adprofit.bannerAds.facebookView1 = null;
            adprofit.startAd(activity, container);
        }
        if (bannerType == 74 && !adprofit.skipAdType74) {
            adprofit.skipAdType74 = true;
            container.removeView(view);
            view.destroy();
            view.setAdListener(null);
            adprofit.bannerAds.facebookView2 = null;
            adprofit.startAd(activity, container);
        }
        if (bannerType == 75 && !adprofit.skipAdType75) {
            adprofit.skipAdType75 = true;
            container.removeView(view);
            view.destroy();
            view.setAdListener(null);
            adprofit.bannerAds.facebookView3 = null;
            adprofit.startAd(activity, container);
        }
    }
}
