package com.syrodex.sdk;

import android.graphics.Rect;

import java.util.List;

/** What the AdManager keeps for each handler: it turns the server's answer into the shown ad. */
public interface AdUIManager {
    boolean displayAd();

    void resetAdViews();

    void activityAdPositionChanged(Rect rect);

    RFMAdHandler getAdHandler();

    /**
     * adResponses may be null or empty, meaning there is no ad to show.
     */
    void processResponse(String response, List<AdResponse> adResponses);
}
