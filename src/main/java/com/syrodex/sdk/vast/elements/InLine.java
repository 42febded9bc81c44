/*
 * Builds an InLine ad from its DOM element: impression URLs come from VAST.impressions, and the
 * Creatives child is wrapped in a Creatives object, to which the two linear getters hand on.
 */
package com.syrodex.sdk.vast.elements;

import org.w3c.dom.Element;

import java.io.Serializable;
import java.util.List;

/** A VAST InLine ad: its impressions and its creatives (the linear one plays). */
public class InLine implements Serializable {
    private final List<Impression> impressions;
    private final Creatives creatives;

    InLine(Element element) {
        impressions = VAST.impressions(element);
        // VAST.child gives null when there is no Creatives child, and Creatives then receives
        // null.
        creatives = new Creatives(VAST.child(element, "Creatives"));
    }

    public List<Impression> getImpressions() {
        return impressions;
    }

    public Creatives getCreatives() {
        return creatives;
    }

    public VideoClicks getLinearCreativeVideoClicks() {
        return creatives.getLinearVideoClicks();
    }

    public TrackingEvents getLinearCreativeTrackingEvents() {
        return creatives.getLinearTrackingEvents();
    }
}
