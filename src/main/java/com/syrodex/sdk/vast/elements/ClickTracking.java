/*
 * Holds the URL of one VAST ClickTracking element.
 */
package com.syrodex.sdk.vast.elements;

import java.io.Serializable;

/** A VAST ClickTracking element: its URL. */
public class ClickTracking implements Serializable {
    private final String clickTrackingUrl;

    public ClickTracking(String clickTrackingUrl) {
        this.clickTrackingUrl = clickTrackingUrl;
    }

    public String getClickTrackingUrl() {
        return clickTrackingUrl;
    }
}
