package com.nordelin.ads;

/**
 * The text of a ready ad, for a native layout.
 */
public class NativeAd {
    /**
     * A plain holder; either text stays null until it is set.
     */
    private String adTitle;
    private String adDescription;

    public String getAdTitle() { return adTitle; }

    public void setAdTitle(String adTitle) { this.adTitle = adTitle; }

    public String getAdDescription() { return adDescription; }

    public void setAdDescription(String adDescription) { this.adDescription = adDescription; }
}
