package com.syrodex.sdk.epvast;

import android.view.ViewGroup;

import com.syrodex.sdk.epvast.player.EPVideoAdPlayer;

/** Where the publisher's player shows ads: the player, and the view the SDK puts its controls in. */
public class EPRFMAdDisplayContainer {
    private final ViewGroup adContainer;
    private final EPVideoAdPlayer player;

    /**
     * adContainer is where the SDK puts its controls over the publisher's player.
     */
    public EPRFMAdDisplayContainer(ViewGroup adContainer, EPVideoAdPlayer player) {
        this.adContainer = adContainer;
        this.player = player;
    }

    public EPVideoAdPlayer getPlayer() {
        return player;
    }

    public ViewGroup getAdContainer() {
        return adContainer;
    }
}
