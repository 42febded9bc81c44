/*
 * Reads a Linear element's MediaFiles, TrackingEvents and VideoClicks children into objects.
 * Tracking and click-tracking entries whose text is empty are dropped. A missing TrackingEvents or
 * VideoClicks element leaves its field null, while a MediaFiles object is built even when its
 * element is missing.
 */
package com.syrodex.sdk.vast.elements;

import org.w3c.dom.Element;

import java.io.Serializable;

/** A VAST Linear creative: its media files, tracking events and video clicks. */
public class Linear implements Serializable {
    private final MediaFiles mediaFiles;
    private final TrackingEvents trackingEvents;
    private final VideoClicks videoClicks;

    Linear(Element element) {
        mediaFiles = new MediaFiles(VAST.child(element, "MediaFiles"));
        Element events = VAST.child(element, "TrackingEvents");
        if (events != null) {
            trackingEvents = new TrackingEvents();
            for (Element tracking : VAST.children(events, "Tracking")) {
                String url = VAST.text(tracking);
                // Entries are keyed by the event attribute, so a later Tracking with the same
                // event replaces the earlier one in the map.
                if (url != null) trackingEvents.put(tracking.getAttribute("event"), new Tracking(url));
            }
        } else {
            trackingEvents = null;
        }
        Element clicks = VAST.child(element, "VideoClicks");
        if (clicks != null) {
            // The click-through URL is null when ClickThrough is missing or empty, and the
            // click-tracking list is filled in place through its getter.
            videoClicks = new VideoClicks(VAST.text(VAST.child(clicks, "ClickThrough")));
            for (Element tracking : VAST.children(clicks, "ClickTracking")) {
                String url = VAST.text(tracking);
                if (url != null) videoClicks.getClickTrackingList().add(new ClickTracking(url));
            }
        } else {
            videoClicks = null;
        }
    }

    public MediaFiles getMediaFiles() {
        return mediaFiles;
    }

    TrackingEvents getTrackingEvents() {
        return trackingEvents;
    }

    VideoClicks getVideoClicks() {
        return videoClicks;
    }
}
