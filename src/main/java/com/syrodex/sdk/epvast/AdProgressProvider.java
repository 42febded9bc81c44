package com.syrodex.sdk.epvast;

import com.syrodex.sdk.epvast.player.EPVideoProgressUpdate;

/** Tells how far the playing ad is. */
public interface AdProgressProvider {
    /**
     * Polled to learn the playing ad's position.
     */
    EPVideoProgressUpdate getAdProgress();
}
