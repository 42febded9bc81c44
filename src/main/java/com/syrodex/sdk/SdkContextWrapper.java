package com.syrodex.sdk;

import android.content.Context;
import android.content.ContextWrapper;

/** The context the SDK's activity runs in: the app's own, wrapped. */
public class SdkContextWrapper extends ContextWrapper {
    /**
     * Private constructor, so instances come only from wrap.
     */
    private SdkContextWrapper(Context base) {
        super(base);
    }

    /**
     * Every call returns a new wrapper around the given context.
     */
    public static Context wrap(Context context) {
        return new SdkContextWrapper(context);
    }
}
