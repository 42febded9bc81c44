/*
 * Removes an RFM banner, calls rfmAdViewDestroy, drops its listener, clears the bannerAds slot
 * picked by bannerType, and then calls startAd with the same container. The values 69, 71 and 72
 * map to rfmBanner, rfmBannerAlt and rfmBannerExtra. Other values do nothing.
 */
package jp.co.ixvomex.ad.adprofit;

import android.app.Activity;
import android.view.ViewGroup;

import com.syrodex.sdk.RFMAdView;

/**
 * Destroy an RFM banner and start another ad.
 */
class RfmBannerRemoveTask implements Runnable {
    final Adprofit adprofit;
    /**
     * Chooses both the flag and the slot. For example, 72 checks and sets skipAdType72 and nulls
     * rfmBannerExtra.
     */
    final int bannerType;
    final ViewGroup container;
    final RFMAdView view;
    final Activity activity;

    RfmBannerRemoveTask(final Adprofit adprofit, final int bannerType, final ViewGroup container, final RFMAdView view, final Activity activity) {
        this.adprofit = adprofit;
        this.bannerType = bannerType;
        this.container = container;
        this.view = view;
        this.activity = activity;
    }

    @Override
    public void run() {
        // The flag is checked and set ahead of the teardown, so a repeated run for type 69 does
        // not destroy the view twice or call startAd again.
        if (bannerType == 69 && !adprofit.skipAdType69) {
            adprofit.skipAdType69 = true;
            container.removeView(view);
            view.rfmAdViewDestroy();
            view.setRFMAdViewListener(null);
            adprofit.bannerAds.rfmBanner = null;
            adprofit.startAd(activity, container);
        }
        // Each type has its own skip flag, so retries for the three RFM slots stay
        // independent.
        if (bannerType == 71 && !adprofit.skipAdType71) {
            adprofit.skipAdType71 = true;
            container.removeView(view);
            view.rfmAdViewDestroy();
            view.setRFMAdViewListener(null);
            adprofit.bannerAds.rfmBannerAlt = null;
            adprofit.startAd(activity, container);
        }
        if (bannerType == 72 && !adprofit.skipAdType72) {
            adprofit.skipAdType72 = true;
            container.removeView(view);
            view.rfmAdViewDestroy();
            view.setRFMAdViewListener(null);
            adprofit.bannerAds.rfmBannerExtra = null;
            adprofit.startAd(activity, container);
        }
    }
}
