package jp.co.ixvomex.ad.adprofit;

import android.app.Activity;
import android.view.ViewGroup;

import net.nend.android.NendAdView;

/**
 * Remove a Nend banner and start another ad.
 */
class NendRemoveRetryTask implements Runnable {
    final Adprofit adprofit;
    final ViewGroup container;
    final NendAdView view;
    final Activity activity;

    NendRemoveRetryTask(final Adprofit adprofit, final ViewGroup container, final NendAdView view, final Activity activity) {
        this.adprofit = adprofit;
        this.container = container;
        this.view = view;
        this.activity = activity;
    }

    @Override
    public void run() {
        // A set flag means this banner has already been handled, so the task does nothing and runs
        // at most one retry per banner.
        if (!adprofit.skipAdType16) {
            adprofit.skipAdType16 = true;
            // The skip flag is set before the view is removed, so the startAd call that follows
            // passes over this network.
            container.removeView(view);
            adprofit.startAd(activity, container);
        }
    }
}
