/*
 * Declares the callbacks the owner of a banner or interstitial receives: the load result,
 * full-screen and click events, resizes, and the display outcome. Each callback passes the
 * RFMAdView involved.
 */
package com.syrodex.sdk;

/** Lifecycle of a banner (and, through RFMInterstitialAdViewListener, an interstitial). */
public interface RFMAdViewListener extends RFMAdListener {
    enum RFMAdViewEvent {
        FULL_SCREEN_AD_DISPLAYED,
        FULL_SCREEN_AD_DISMISSED,
        AD_CLICKED
    }

    void onAdReceived(RFMAdView view);

    void onAdFailed(RFMAdView view);

    void onAdStateChangeEvent(RFMAdView view, RFMAdViewEvent event);

    /**
     * RFMMediationManager calls this with the size the mediator reports, on every resize.
     */
    void onAdResized(RFMAdView view, int width, int height);

    void didDisplayAd(RFMAdView view);

    void didFailedToDisplayAd(RFMAdView view, String reason);
}
