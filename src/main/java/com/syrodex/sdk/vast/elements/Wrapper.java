/*
 * Reads a Wrapper element: the trimmed VASTAdTagURI text (null when missing or empty), its
 * non-empty impression URLs, and its Creatives child. The last two getters return that child's
 * linear video clicks and tracking events for this wrapper level.
 */
package com.syrodex.sdk.vast.elements;

import org.w3c.dom.Element;

import java.io.Serializable;
import java.util.List;

/** A VAST Wrapper: the URL of the next VAST document, plus this level's impressions and tracking. */
public class Wrapper implements Serializable {
    private final String vastAdTagUri;
    private final List<Impression> impressions;
    private final Creatives creatives;

    Wrapper(Element element) {
        vastAdTagUri = VAST.text(VAST.child(element, "VASTAdTagURI"));
        impressions = VAST.impressions(element);
        // Creatives is given null when the element has no Creatives child.
        creatives = new Creatives(VAST.child(element, "Creatives"));
    }

    public String getVASTAdTagUri() {
        return vastAdTagUri;
    }

    public List<Impression> getImpressions() {
        return impressions;
    }

    public VideoClicks getLinearCreativeVideoClicks() {
        return creatives.getLinearVideoClicks();
    }

    public TrackingEvents getLinearCreativeTrackingEvents() {
        return creatives.getLinearTrackingEvents();
    }
}
