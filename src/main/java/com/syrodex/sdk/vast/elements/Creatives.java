package com.syrodex.sdk.vast.elements;

import org.w3c.dom.Element;

import java.io.Serializable;

/** A VAST Creatives element; only its linear (video) creative is kept. */
public class Creatives implements Serializable {
    private final Creative linearCreative;

    Creatives(Element element) {
        Creative found = null;
        // Only the first Creative with a Linear child is kept. Later creatives and non-linear ones
        // are ignored.
        for (Element creative : VAST.children(element, "Creative")) {
            Element linear = VAST.child(creative, "Linear");
            if (linear != null) {
                found = new Creative(linear);
                break;
            }
        }
        linearCreative = found;
    }

    /** The first creative with a Linear element, or null. */
    public Creative getLinearCreative() {
        return linearCreative;
    }

    /**
     * Null when no creative is linear, which is also why the two getters below may return null.
     */
    Linear getLinear() {
        return linearCreative == null ? null : linearCreative.getLinear();
    }

    /** The linear creative's video clicks, or null when there is none. */
    VideoClicks getLinearVideoClicks() {
        Linear linear = getLinear();
        return linear == null ? null : linear.getVideoClicks();
    }

    /** The linear creative's tracking events, or null when there is none. */
    TrackingEvents getLinearTrackingEvents() {
        Linear linear = getLinear();
        return linear == null ? null : linear.getTrackingEvents();
    }
}
