package com.syrodex.sdk;

/** Texts the SDK shows on its own controls. */
public final class RFMConstants {
    /**
     * Ends with a space so the countdown can follow it directly.
     */
    public static final String SKIP_OFFSET_MESSAGE = "You can skip this ad in ";
    public static final String SKIP_AD_MESSAGE = "Skip Ad";

    private RFMConstants() {
    }
}
