/*
 * Marks the interstitial set as awaiting load, then calls startAd with no container.
 */
package jp.co.ixvomex.ad.adprofit;

import android.app.Activity;

/**
 * Set the interstitial awaiting-load flag and start the ad again.
 */
class InterstitialDisplayTask implements Runnable {
    final Adprofit adprofit;
    /**
     * Always true, since the constructor takes no parameter for it.
     */
    final boolean awaiting;
    final Activity activity;

    InterstitialDisplayTask(final Adprofit adprofit, final Activity activity) {
        this.adprofit = adprofit;
        awaiting = true;
        this.activity = activity;
    }

    @Override
    public void run() {
        adprofit.interstitialAds.awaitingLoad = awaiting;
        adprofit.startAd(activity, null);
    }
}
