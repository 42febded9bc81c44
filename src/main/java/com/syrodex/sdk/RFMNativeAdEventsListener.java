package com.syrodex.sdk;

/** Told when the user clicks a native ad. */
public interface RFMNativeAdEventsListener {
    /**
     * Called once for each click on the native ad.
     */
    void onAdWasClicked();
}
