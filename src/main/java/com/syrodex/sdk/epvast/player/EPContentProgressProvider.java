package com.syrodex.sdk.epvast.player;

/** Tells how far the publisher's content is, so the SDK knows when a mid-roll is due. */
public interface EPContentProgressProvider {
    /**
     * Compared with the mid-roll seconds to know when one is due.
     */
    EPVideoProgressUpdate getPublisherContentProgress();
}
