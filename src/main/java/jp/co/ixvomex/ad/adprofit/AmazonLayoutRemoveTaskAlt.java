/*
 * Does the same teardown as the first Amazon task, but for amazonLayout2. It is guarded by its own
 * flag, skipAdType66, so the two layouts fail over separately.
 */
package jp.co.ixvomex.ad.adprofit;

import android.app.Activity;
import android.view.ViewGroup;

import com.amazon.device.ads.AdLayout;

/**
 * Destroy the second Amazon ad layout and start another ad.
 */
class AmazonLayoutRemoveTaskAlt implements Runnable {
    final Adprofit adprofit;
    final ViewGroup container;
    final AdLayout layout;
    final Activity activity;

    AmazonLayoutRemoveTaskAlt(final Adprofit adprofit, final ViewGroup container, final AdLayout layout, final Activity activity) {
        this.adprofit = adprofit;
        this.container = container;
        this.layout = layout;
        this.activity = activity;
    }

    @Override
    public void run() {
        // Setting the flag before the teardown makes later runs do nothing until skipAdType66 is
        // cleared somewhere else.
        if (!adprofit.skipAdType66) {
            adprofit.skipAdType66 = true;
            container.removeView(layout);
            layout.destroy();
            layout.setListener(null);
            // Only amazonLayout2 is cleared, and amazonLayout1 in bannerAds is left as it is.
            adprofit.bannerAds.amazonLayout2 = null;
            adprofit.startAd(activity, container);
        }
    }
}
