/*
 * Relays a FullscreenActivity's events to one AdManager through the app's LocalBroadcastManager.
 * broadcastAction is the sending side. It builds an intent carrying the action, the manager's
 * identifier and, when given, an error code name. register subscribes this receiver to every
 * action in ACTIONS. onReceive drops intents whose identifier is not this receiver's, then calls
 * the matching AdManager method. For the playing, close and fail actions it first updates the
 * manager's fullscreen flag. Call register before any events are expected, and unregister when the
 * manager is done.
 */
package com.nordelin.ads;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

/**
 * Brings the FullscreenActivity's events back to the AdManager that opened it: the activity
 * broadcasts them (inside the app) with the manager's identifier.
 */
public class AdManagerBroadcastReceiver extends BroadcastReceiver {
    public static final String IDENTIFIER_KEY = "com.nordelin.ads.AdManagerBroadcastIdentifier";
    public static final String ERROR_CODE_KEY = "com.nordelin.ads.ErrorCode";
    public static final String ACTION_PLAYING = "com.nordelin.action.ad.playing";
    public static final String ACTION_START = "com.nordelin.action.ad.start";
    public static final String ACTION_FIRST_QUARTILE = "com.nordelin.action.ad.firstquartile";
    public static final String ACTION_MIDPOINT = "com.nordelin.action.ad.midpoint";
    public static final String ACTION_THIRD_QUARTILE = "com.nordelin.action.ad.thirdquartile";
    public static final String ACTION_COMPLETION = "com.nordelin.action.ad.completion";
    public static final String ACTION_CLICK = "com.nordelin.action.ad.click";
    public static final String ACTION_MUTE = "com.nordelin.action.ad.mute";
    public static final String ACTION_UNMUTE = "com.nordelin.action.ad.unmute";
    public static final String ACTION_CLOSE = "com.nordelin.action.ad.close";
    public static final String ACTION_REPLAY = "com.nordelin.action.ad.replay";
    public static final String ACTION_FAIL = "com.nordelin.action.ad.fail";
    /**
     * This array is the whole filter that register builds, so an action constant left out of it is
     * never delivered to onReceive.
     */
    private static final String[] ACTIONS = {ACTION_PLAYING, ACTION_START, ACTION_FIRST_QUARTILE, ACTION_MIDPOINT,
            ACTION_THIRD_QUARTILE, ACTION_COMPLETION, ACTION_CLICK, ACTION_MUTE, ACTION_UNMUTE, ACTION_CLOSE,
            ACTION_REPLAY, ACTION_FAIL};

    private final AdManager adManager;
    /**
     * Each AdManager has its own identifier, so broadcasts from an activity opened by another
     * manager are ignored.
     */
    private final long identifier;
    private Context context;

    public AdManagerBroadcastReceiver(AdManager adManager, Long identifier) {
        this.adManager = adManager;
        // The Long is unboxed here, so a null identifier throws NullPointerException.
        this.identifier = identifier;
    }

    public static void broadcastAction(Context context, long identifier, String action, ErrorCode errorCode) {
        Intent intent = new Intent(action);
        intent.putExtra(IDENTIFIER_KEY, identifier);
        if (errorCode != null) {
            // The error code travels as its enum name, which onReceive turns back into an
            // ErrorCode with valueOf.
            intent.putExtra(ERROR_CODE_KEY, errorCode.name());
        }
        LocalBroadcastManager.getInstance(context.getApplicationContext()).sendBroadcast(intent);
    }

    public void register(Context context) {
        // Stored for unregister, which must reach the same LocalBroadcastManager instance the
        // receiver was registered on.
        this.context = context.getApplicationContext();
        IntentFilter filter = new IntentFilter();
        for (String action : ACTIONS) {
            filter.addAction(action);
        }
        LocalBroadcastManager.getInstance(this.context).registerReceiver(this, filter);
    }

    public void unregister() {
        if (context != null) {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(this);
            // Clearing the context makes a second unregister, or one without register, do nothing.
            context = null;
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // An intent without the extra reads as -1, and it matches only a receiver whose identifier
        // is -1.
        if (intent.getLongExtra(IDENTIFIER_KEY, -1) != identifier) {
            return;
        }
        String action = intent.getAction();
        if (ACTION_PLAYING.equals(action)) {
            // The fullscreen flag changes before the callback, so the manager already sees its new
            // state inside onPlaying, and likewise inside onClose and onFailedToPlayAd.
            adManager.setIsFullScreen(true);
            adManager.onPlaying();
        } else if (ACTION_START.equals(action)) {
            adManager.onStart();
        } else if (ACTION_FIRST_QUARTILE.equals(action)) {
            adManager.onFirstQuartile();
        } else if (ACTION_MIDPOINT.equals(action)) {
            adManager.onMidpoint();
        } else if (ACTION_THIRD_QUARTILE.equals(action)) {
            adManager.onThirdQuartile();
        } else if (ACTION_COMPLETION.equals(action)) {
            adManager.onCompletion();
        } else if (ACTION_CLICK.equals(action)) {
            adManager.onClick();
        } else if (ACTION_MUTE.equals(action)) {
            adManager.onMute();
        } else if (ACTION_UNMUTE.equals(action)) {
            adManager.onUnmute();
        } else if (ACTION_CLOSE.equals(action)) {
            adManager.setIsFullScreen(false);
            adManager.onClose();
        } else if (ACTION_REPLAY.equals(action)) {
            adManager.onReplay();
        } else if (ACTION_FAIL.equals(action)) {
            adManager.setIsFullScreen(false);
            // A FAIL broadcast must carry an error code, because ErrorCode.valueOf throws on a
            // null or unknown name.
            adManager.onFailedToPlayAd(ErrorCode.valueOf(intent.getStringExtra(ERROR_CODE_KEY)));
        }
    }
}
