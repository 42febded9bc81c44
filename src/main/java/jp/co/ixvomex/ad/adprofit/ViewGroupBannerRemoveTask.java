package jp.co.ixvomex.ad.adprofit;

import android.app.Activity;
import android.view.ViewGroup;

/**
 * Remove a custom banner and start another ad.
 */
class ViewGroupBannerRemoveTask implements Runnable {
    final Adprofit adprofit;
    final ViewGroup container;
    final ViewGroup view;
    final Activity activity;

    ViewGroupBannerRemoveTask(final Adprofit adprofit, final ViewGroup container, final ViewGroup view, final Activity activity) {
        this.adprofit = adprofit;
        this.container = container;
        this.view = view;
        this.activity = activity;
    }

    @Override
    public void run() {
        // A set flag makes this a no-op, so the custom banner is removed and reloaded at most
        // once.
        if (!adprofit.skipAdType12) {
            adprofit.skipAdType12 = true;
            container.removeView(view);
            // imobileSpotId is cleared so the next startAd does not reuse the removed i-mobile banner.
            adprofit.bannerAds.imobileSpotId = null;
            adprofit.startAd(activity, container);
        }
    }
}
