package jp.co.ixvomex.ad.adprofit;

import android.view.View;
import android.view.ViewGroup;

/**
 * Add new banner to front of container, and promote new incumbent.
 */
class BannerSwapTask implements Runnable {
    final Adprofit adprofit;
    final ViewGroup container;
    final View view;

    BannerSwapTask(final Adprofit adprofit, final ViewGroup container, final View view) {
        this.adprofit = adprofit;
        this.container = container;
        this.view = view;
    }

    @Override
    public void run() {
        // The banner is added only when the container does not hold exactly one child. With one
        // child, the view is assumed to be attached already.
        if (container.getChildCount() != 1) {
            Adprofit.destroyBannerAds(container, adprofit.shownBannerAds, view);
        }
        // Put the incoming banner at the front.
        container.bringChildToFront(view);
        // The loaded banners become the current ones, and a fresh set is prepared.
        adprofit.shownBannerAds = adprofit.bannerAds;
        // The old current set is dropped and a new empty BannerAds collects the next loads. Flags
        // are reset to match.
        adprofit.bannerAds = new Adprofit.BannerAds();
        adprofit.resetFlags();
    }
}
