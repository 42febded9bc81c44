package com.syrodex.sdk;

import java.util.Map;

/** Fast-lane pre-fetch (part 2); only the listener type is used here so far. */
public final class RFMFastLane {
    private RFMFastLane() {
    }

    public interface RFMFastLaneAdListener {
        void onAdFailed(String error);

        void onAdReceived(Map<String, String> properties);
    }
}
