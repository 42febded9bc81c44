package com.syrodex.sdk.vast.elements;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** A VAST VideoClicks element: where a click goes and the URLs it is tracked with. */
public class VideoClicks implements Serializable {
    private final String clickThroughUrl;
    private final List<ClickTracking> clickTrackingList = new ArrayList<ClickTracking>();

    /**
     * clickThroughUrl is null when the VAST has no ClickThrough or it is blank.
     */
    public VideoClicks(String clickThroughUrl) {
        this.clickThroughUrl = clickThroughUrl;
    }

    public String getClickThroughUrl() {
        return clickThroughUrl;
    }

    /**
     * This returns the live list: Linear appends ClickTracking entries to it after construction.
     */
    public List<ClickTracking> getClickTrackingList() {
        return clickTrackingList;
    }
}
