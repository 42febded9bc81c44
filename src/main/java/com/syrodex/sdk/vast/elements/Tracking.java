/*
 * Holds one tracking URL, set once by the constructor and returned by its getter.
 */
package com.syrodex.sdk.vast.elements;

import java.io.Serializable;

/** A VAST Tracking element: its URL. */
public class Tracking implements Serializable {
    private final String trackingUrl;

    public Tracking(String trackingUrl) {
        this.trackingUrl = trackingUrl;
    }

    public String getTrackingUrl() {
        return trackingUrl;
    }
}
