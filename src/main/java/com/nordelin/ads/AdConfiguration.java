package com.nordelin.ads;

import com.nordelin.ads.vast.VastAd;

import java.io.Serializable;

/**
 * One loaded ad: its VAST data and its placement. It travels to FullscreenActivity in the intent.
 */
public class AdConfiguration implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * VastAd and PlacementInfo are both Serializable, so the whole object fits in an intent extra.
     * A new field must be Serializable too.
     */
    private final VastAd vastAd;
    private final PlacementInfo placementInfo;

    public AdConfiguration(VastAd vastAd, PlacementInfo placementInfo) {
        this.vastAd = vastAd;
        this.placementInfo = placementInfo;
    }

    public VastAd getVastAd() { return vastAd; }

    public PlacementInfo getPlacementInfo() { return placementInfo; }
}
