package com.syrodex.sdk;

/** An interstitial's lifecycle: the banner's, plus its dismissal. */
public interface RFMInterstitialAdViewListener extends RFMAdViewListener {
    /**
     * Called before dismissal; onInterstitialAdDismissed follows once the handler has been reset.
     */
    void onInterstitialAdWillDismiss(RFMAdView view);

    void onInterstitialAdDismissed(RFMAdView view);
}
