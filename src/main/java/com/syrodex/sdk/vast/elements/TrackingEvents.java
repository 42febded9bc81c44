package com.syrodex.sdk.vast.elements;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/** A VAST TrackingEvents element: the tracking URL of each event ("start", "complete", ...). */
public class TrackingEvents implements Serializable {
    private final Map<String, Tracking> trackingByType = new HashMap<String, Tracking>();

    /**
     * There is one URL per event, so putting the same event again replaces the previous Tracking.
     */
    public void put(String event, Tracking tracking) {
        trackingByType.put(event, tracking);
    }

    /**
     * Null when the event had no tracking URL.
     */
    public Tracking getTrackingMapByType(String event) {
        return trackingByType.get(event);
    }
}
