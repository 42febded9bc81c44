package com.syrodex.sdk;

import com.syrodex.cache.Logger;

import android.content.Context;

/** A full-screen ad: requested first, then shown with show(). */
public class RFMInterstitialAd {
    /** Progress of a rewarded video interstitial. */
    public interface InterstitialCompleteListener {
        void onVideoStarted(String appId);

        void onVideoCompleted(String appId, String reward);

        void onAdFailed(String appId, String code);
    }

    private final RFMAdHandler adHandler;

    public RFMInterstitialAd(Context context) {
        // No banner view is given; show() presents the ad full screen.
        adHandler = new RFMAdHandler(context, null, null);
    }

    public void setRFMInterstitialAdListener(RFMInterstitialAdViewListener listener) {
        adHandler.setRFMAdViewListener(listener);
    }


    /** Asks for the ad; the request is made an interstitial one. */
    public boolean requestRFMAd(RFMAdRequest request) {
        // This changes the caller's request, so reusing it later for a banner keeps it
        // interstitial.
        request.setRFMAdAsInterstitial(true);
        return adHandler.requestRFMAd(request);
    }

    /** Shows the received ad full screen; false when none is ready. */
    public boolean show() {
        try {
            // An RFMException, such as for an ad that is not cacheable, is logged and returned as
            // false.
            return adHandler.showCachedAd();
        } catch (RFMException e) {
            Logger.warn("RFMInterstitialAd", "show", e.getMessage());
            return false;
        }
    }

    /** Drops the ad and ends the request. */
    public void reset() {
        adHandler.rfmAdViewDestroy();
    }
}
