package jp.co.ixvomex.ad.adprofit;

import android.app.Activity;

/**
 * Try to show an interstitial, falling back to Adprofit.retryShow()
 * when it is not shown.
 */
class InterstitialShowTask implements Runnable {
    final Adprofit adprofit;
    final Activity activity;
    final Runnable next;

    InterstitialShowTask(final Adprofit adprofit, final Activity activity, final Runnable next) {
        this.adprofit = adprofit;
        this.activity = activity;
        this.next = next;
    }

    @Override
    public void run() {
        // Passing true to showInterstitial gives its second argument as true. When nothing is
        // shown, the queue is restarted with the same follow-up task.
        if (!adprofit.showInterstitial(activity, true)) {
            Adprofit.retryShow(adprofit, activity, next);
        } else {
            // retryDone is set only after a successful show.
            adprofit.retryDone = true;
        }
    }
}
