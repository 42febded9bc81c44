package com.nordelin.ads;

import java.io.Serializable;

/**
 * The placement's settings from the ad server's placement answer.
 */
public class PlacementInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * VastRequest passes -1 when the Placement has no skipOffset attribute.
     */
    private final int skipOffset;
    /**
     * False unless the attribute is exactly "true".
     */
    private final boolean soundEnabled;

    /**
     * @param skipOffset   negative when the close button is never shown before the end
     * @param soundEnabled whether the video starts with sound
     */
    public PlacementInfo(int skipOffset, boolean soundEnabled) {
        this.skipOffset = skipOffset;
        this.soundEnabled = soundEnabled;
    }

    public int getSkipOffset() { return skipOffset; }

    public boolean isSoundEnabled() { return soundEnabled; }
}
