package com.syrodex.sdk;

/** Native ads (part 2); only the listener type is used here so far. */
public final class RFMNativeAd {
    private RFMNativeAd() {
    }

    public interface RFMNativeAdListener extends RFMAdListener {
        void onAdReceived(RFMNativeAdResponse response);

        void onAdFailed(String appId, String error);
    }
}
