package com.syrodex.sdk.ui.mediator;

import android.view.View;

/** What RFMActivity shows: one creative type's view and its lifecycle. */
public interface AdImplementation {
    View createAdView();

    void load();

    void show();

    void destroy();

    /**
     * Lets the creative decide whether back may close it.
     */
    boolean allowBackPress();
}
