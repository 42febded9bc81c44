/*
 * Removes a banner view from its container and calls startAd for the same container, once while
 * skipAdType64 is unset.
 */
package jp.co.ixvomex.ad.adprofit;

import android.app.Activity;
import android.view.ViewGroup;

/**
 * Remove a banner and start another ad.
 */
class ViewGroupRemoveRetryTask implements Runnable {
    final Adprofit adprofit;
    final ViewGroup container;
    final ViewGroup view;
    final Activity activity;

    ViewGroupRemoveRetryTask(final Adprofit adprofit, final ViewGroup container, final ViewGroup view, final Activity activity) {
        this.adprofit = adprofit;
        this.container = container;
        this.view = view;
        this.activity = activity;
    }

    @Override
    public void run() {
        if (!adprofit.skipAdType64) {
            adprofit.skipAdType64 = true;
            // No destroy call or bannerAds slot reset happens here. The view is only detached
            // before the restart.
            container.removeView(view);
            adprofit.startAd(activity, container);
        }
    }
}
