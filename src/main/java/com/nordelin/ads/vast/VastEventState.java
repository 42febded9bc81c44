package com.nordelin.ads.vast;

/**
 * How far an ad's playback has been reported, in order.
 */
public enum VastEventState {
    /**
     * The order matters, because compareStateNext compares by declaration position.
     */
    NONE, IMPRESSION, START, FIRST_QUARTILE, MIDPOINT, THIRD_QUARTILE, COMPLETE
}
