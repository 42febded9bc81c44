package com.syrodex.sdk;

import android.content.Context;

import java.util.Map;

/**
 * Fast lane: fetches an ad answer for an app id ahead of time. The next ad request for that app id
 * takes it (once) instead of asking the server.
 */
public class RFMFastLane {
    /** Told whether the pre-fetch brought an ad, with the ad's fast-lane properties. */
    public interface RFMFastLaneAdListener {
        void onAdFailed(String error);

        void onAdReceived(Map<String, String> properties);
    }

    private final Context context;

    public RFMFastLane(Context context) {
        this.context = context;
    }

    /** Starts the pre-fetch; false when it could not be sent. Must be called on the main thread. */
    public boolean requestFastLaneAd(RFMAdRequest request, RFMFastLaneAdListener listener) {
        // Goes through the shared AdManager, so the fetched answer outlives this object and serves
        // the next request for its app id.
        return AdManager.getInstance().requestFastLane(context, request, listener);
    }
}
