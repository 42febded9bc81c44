package com.syrodex.sdk;

/** Base of the SDK's ad listeners. */
public interface RFMAdListener {
    /** Whether the request went out; info tells what was asked or why it was denied. */
    void onAdRequested(String info, boolean success);
}
