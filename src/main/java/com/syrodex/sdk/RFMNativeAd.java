package com.syrodex.sdk;

import android.content.Context;

/**
 * A native ad: requested with an RFMAdRequest; the publisher's listener gets the ad's assets as an
 * RFMNativeAdResponse, renders them itself and registers its view with the response.
 */
public class RFMNativeAd {
    /** What a native ad request tells the publisher. */
    public interface RFMNativeAdListener extends RFMAdListener {
        /**
         * The publisher renders the assets in the response itself.
         */
        void onAdReceived(RFMNativeAdResponse response);

        void onAdFailed(String appId, String error);
    }

    private final RFMAdHandler adHandler;

    public RFMNativeAd(Context context) {
        // The handler gets no view, since the publisher renders the ad itself.
        adHandler = new RFMAdHandler(context, null, null);
    }

    public void setRFMNativeAdListener(RFMNativeAdListener listener) {
        adHandler.setRFMAdVListener(listener);
    }

    /** Asks for a native ad; the request is made a native one. */
    public boolean requestRFMAd(RFMAdRequest request) {
        // This changes the caller's request object, not a copy.
        request.setAdNative(true);
        return adHandler.requestRFMAd(request);
    }

    /** Drops the ad and ends the request. */
    public void destroy() {
        adHandler.rfmAdViewDestroy();
    }
}
