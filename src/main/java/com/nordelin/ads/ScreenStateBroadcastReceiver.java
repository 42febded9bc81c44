/*
 * Forwards the system's screen-on and screen-off broadcasts to one AdManager's onScreenOn and
 * onScreenOff, from register until unregister.
 */
package com.nordelin.ads;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Screen on and off for an AdManager whose AdView is visible.
 */
public class ScreenStateBroadcastReceiver extends BroadcastReceiver {
    private final AdManager adManager;
    private Context context;

    public ScreenStateBroadcastReceiver(AdManager adManager) {
        this.adManager = adManager;
    }

    public void register(Context context) {
        // The context is kept as given, so unregister runs on the same context the receiver was
        // registered with.
        this.context = context;
        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        context.registerReceiver(this, filter);
    }

    public void unregister() {
        if (context != null) {
            context.unregisterReceiver(this);
            // Clearing it makes a repeated unregister, or one without register, do nothing.
            context = null;
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
            adManager.onScreenOn();
        } else if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
            adManager.onScreenOff();
        }
    }
}
