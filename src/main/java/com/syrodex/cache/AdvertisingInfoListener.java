/*
 * Callback receiving the advertising-info result map with its context and request id.
 */
package com.syrodex.cache;

import android.content.Context;

import java.util.HashMap;

public interface AdvertisingInfoListener {
    void sendAdvertisingInfo(HashMap<String, String> advertisingInfo, Context context, String requestId);
}
