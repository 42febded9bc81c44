package com.syrodex.sdk;

/** An SDK call made in a state that does not allow it. */
public class RFMException extends Exception {
    public static final String NOT_CACHEABLE_REASON = "Ad is not cacheable";
    public static final String NOT_CACHEABLE_DETAIL = "Only cached or interstitial ads can be shown with showCachedAd";

    private final String detail;

    public RFMException(String reason, String detail) {
        // The message joins both, e.g. "Ad is not cacheable: Only cached or ..."; the detail is
        // also kept on its own.
        super(reason + ": " + detail);
        this.detail = detail;
    }

    public String getDetail() {
        return detail;
    }
}
