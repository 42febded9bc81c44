/*
 * Removes the Five ad object from the container, drops its listener, clears bannerAds.fiveAd and
 * calls startAd, only while skipAdType68 is unset.
 */
package jp.co.ixvomex.ad.adprofit;

import android.app.Activity;
import android.view.ViewGroup;

import com.five_corp.ad.d;

/**
 * Remove a Five ad view and start another ad.
 */
class FiveBannerRemoveTask implements Runnable {
    final Adprofit adprofit;
    final ViewGroup container;
    final d ad;
    final Activity activity;

    FiveBannerRemoveTask(final Adprofit adprofit, final ViewGroup container, final d ad, final Activity activity) {
        this.adprofit = adprofit;
        this.container = container;
        this.ad = ad;
        this.activity = activity;
    }

    @Override
    public void run() {
        if (!adprofit.skipAdType68) {
            adprofit.skipAdType68 = true;
            // The teardown here is removal plus a listener reset, and the fiveAd slot is cleared
            // before startAd runs.
            container.removeView(ad);
            ad.setListener(null);
            adprofit.bannerAds.fiveAd = null;
            adprofit.startAd(activity, container);
        }
    }
}
