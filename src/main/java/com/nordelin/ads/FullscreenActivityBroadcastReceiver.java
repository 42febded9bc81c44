/*
 * Lets an AdManager close its FullscreenActivity. broadcastAction sends an action with an
 * identifier over the app's LocalBroadcastManager. Each registered receiver listens only for
 * ACTION_ACTIVITY_FINISH and finishes its activity when the identifier matches its own. The owning
 * activity registers it in onCreate and unregisters it in onDestroy.
 */
package com.nordelin.ads;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

/**
 * Lets the AdManager ask its FullscreenActivity to close (AdManager.finishInterstitial).
 */
public class FullscreenActivityBroadcastReceiver extends BroadcastReceiver {
    public static final String ACTION_ACTIVITY_FINISH = "com.nordelin.action.activity.finish";

    private final Activity activity;
    private final long identifier;

    public FullscreenActivityBroadcastReceiver(Activity activity, long identifier) {
        this.activity = activity;
        this.identifier = identifier;
    }

    public static void broadcastAction(Context context, long identifier, String action) {
        Intent intent = new Intent(action);
        // The identifier uses AdManagerBroadcastReceiver's key, the same extra onReceive reads.
        intent.putExtra(AdManagerBroadcastReceiver.IDENTIFIER_KEY, identifier);
        LocalBroadcastManager.getInstance(context.getApplicationContext()).sendBroadcast(intent);
    }

    public void register() {
        LocalBroadcastManager.getInstance(activity.getApplicationContext())
                .registerReceiver(this, new IntentFilter(ACTION_ACTIVITY_FINISH));
    }

    public void unregister() {
        LocalBroadcastManager.getInstance(activity.getApplicationContext()).unregisterReceiver(this);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A broadcast without the extra reads as -1; a request naming another identifier leaves
        // this activity open.
        if (intent.getLongExtra(AdManagerBroadcastReceiver.IDENTIFIER_KEY, -1) == identifier) {
            activity.finish();
        }
    }
}
