/*
 * Holds one impression URL, returned unchanged by its getter.
 */
package com.syrodex.sdk.vast.elements;

import java.io.Serializable;

/** A VAST Impression element: its URL. */
public class Impression implements Serializable {
    private final String impressionUrl;

    /**
     * VAST.impressions passes only trimmed, non-empty element text, but the constructor itself
     * stores any value, null included.
     */
    public Impression(String impressionUrl) {
        this.impressionUrl = impressionUrl;
    }

    public String getImpressionUrl() {
        return impressionUrl;
    }
}
