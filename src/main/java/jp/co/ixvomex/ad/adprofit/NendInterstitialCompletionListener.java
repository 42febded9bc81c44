package jp.co.ixvomex.ad.adprofit;

import android.app.Activity;

import net.nend.android.NendAdInterstitial;

/**
 * Shows the Nend interstitial on success, and drops it and starts
 * another ad on errors.
 */
class NendInterstitialCompletionListener implements NendAdInterstitial.OnCompletionListener {
    final Adprofit.MyNendInterstitial interstitial;

    NendInterstitialCompletionListener(final Adprofit.MyNendInterstitial interstitial) {
        this.interstitial = interstitial;
    }

    @Override
    public void onCompletion(final NendAdInterstitial.NendAdInterstitialStatusCode statusCode) {
        // The StringBuilder is built and thrown away, so this line has no effect.
        new StringBuilder("NendAdInterstitial OnCompleationListener onCompleation statusCode=").append(statusCode);
        switch (statusCode) {
        case SUCCESS:
            // isShown makes sure a SUCCESS status triggers at most one show, even if it is
            // reported again.
            if (!interstitial.isShown) {
                interstitial.isShown = true;
                // The ad is shown only when a show was pending, and lastShowTime is set first so
                // display timing counts from this moment.
                if (interstitial.isPending) {
                    Adprofit.InterstitialAds.lastShowTime = System.currentTimeMillis();
                    interstitial.showNendAd();
                }
            }
            break;
        case INVALID_RESPONSE_TYPE:
        case FAILED_AD_REQUEST:
        case FAILED_AD_INCOMPLETE:
        case FAILED_AD_DOWNLOAD:
            // Adprofit and the activity are held through references that can return null. If
            // either is gone, the failure is ignored.
            final Adprofit adprofit = interstitial.adRef.get();
            final Activity activity = interstitial.activityRef.get();
            // The flag keeps repeated failure callbacks from tearing down and restarting more than
            // once.
            if (adprofit != null && activity != null && !adprofit.skipAdType4) {
                adprofit.skipAdType4 = true;
                // The interstitial slot is cleared before cancelTimeout and startAd, so the
                // restart does not see the failed Nend ad.
                adprofit.interstitialAds.nendInterstitial = null;
                adprofit.cancelTimeout();
                adprofit.startAd(activity, null);
            }
            break;
        default:
            break;
        }
    }
}
