/*
 * Tears down the first Amazon layout and restarts ad loading in the same container, at most once
 * while skipAdType58 stays set.
 */
package jp.co.ixvomex.ad.adprofit;

import android.app.Activity;
import android.view.ViewGroup;

import com.amazon.device.ads.AdLayout;

/**
 * Destroy an Amazon ad layout and start another ad.
 */
class AmazonLayoutRemoveTask implements Runnable {
    final Adprofit adprofit;
    final ViewGroup container;
    final AdLayout layout;
    final Activity activity;

    AmazonLayoutRemoveTask(final Adprofit adprofit, final ViewGroup container, final AdLayout layout, final Activity activity) {
        this.adprofit = adprofit;
        this.container = container;
        this.layout = layout;
        this.activity = activity;
    }

    @Override
    public void run() {
        // The flag is checked and set before any teardown, so running this task a second time does
        // nothing.
        if (!adprofit.skipAdType58) {
            adprofit.skipAdType58 = true;
            container.removeView(layout);
            layout.destroy();
            layout.setListener(null);
            // Clearing the slot keeps the destroyed layout out of bannerAds before startAd runs.
            adprofit.bannerAds.amazonLayout1 = null;
            adprofit.startAd(activity, container);
        }
    }
}
