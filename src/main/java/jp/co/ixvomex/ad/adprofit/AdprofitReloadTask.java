/*
 * Holds an Adprofit and an activity so that a later run can call startAd with that activity and a
 * null container.
 */
package jp.co.ixvomex.ad.adprofit;

import android.app.Activity;

/**
 * Generic runnable to invoke startAd().
 */
class AdprofitReloadTask implements Runnable {
    final Adprofit adprofit;
    final Activity activity;

    AdprofitReloadTask(final Adprofit adprofit, final Activity activity) {
        this.adprofit = adprofit;
        this.activity = activity;
    }

    @Override
    public void run() {
        adprofit.startAd(activity, null);
    }
}
