/*
 * Removes, destroys and detaches a MoPub banner, clears the bannerAds slot picked by bannerType,
 * then calls startAd for the same container. The values 67, 78 and 79 map to mopubView1,
 * mopubView2 and mopubView3. Any other value leaves the view and bannerAds untouched.
 */
package jp.co.ixvomex.ad.adprofit;

import android.app.Activity;
import android.view.ViewGroup;

import com.mopub.mobileads.MoPubView;

/**
 * Destroy a MoPub banner and start another ad.
 */
class MoPubBannerRemoveTask implements Runnable {
    final Adprofit adprofit;
    /**
     * Picks the skip flag and the slot together. For example, 78 checks skipAdType78 and nulls
     * mopubView2.
     */
    final int bannerType;
    final ViewGroup container;
    final MoPubView view;
    final Activity activity;

    MoPubBannerRemoveTask(final Adprofit adprofit, final int bannerType, final ViewGroup container, final MoPubView view, final Activity activity) {
        this.adprofit = adprofit;
        this.bannerType = bannerType;
        this.container = container;
        this.view = view;
        this.activity = activity;
    }

    @Override
    public void run() {
        // The flag is set first, then the view is removed, destroyed and detached, and the slot is
        // nulled before startAd. A second run with 67 therefore finds the flag set and does
        // nothing.
        if (bannerType == 67 && !adprofit.skipAdType67) {
            adprofit.skipAdType67 = true;
            container.removeView(view);
            view.destroy();
            view.setBannerAdListener(null);
            adprofit.bannerAds.mopubView1 = null;
            adprofit.startAd(activity, container);
        }
        // Each branch checks and sets its own skip flag, so one slot's retry never
        // touches another's.
        if (bannerType == 78 && !adprofit.skipAdType78) {
            adprofit.skipAdType78 = true;
            container.removeView(view);
            view.destroy();
            view.setBannerAdListener(null);
            adprofit.bannerAds.mopubView2 = null;
            adprofit.startAd(activity, container);
        }
        if (bannerType == 79 && !adprofit.skipAdType79) {
            adprofit.skipAdType79 = true;
            container.removeView(view);
            view.destroy();
            view.setBannerAdListener(null);
            adprofit.bannerAds.mopubView3 = null;
            adprofit.startAd(activity, container);
        }
    }
}
