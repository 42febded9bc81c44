/*
 * Turns local broadcast intents into calls on a mediator listener. getIntentFilter registers every
 * action in ACTIONS, and onReceive drops an intent when there is no listener or matchesBroadcast
 * rejects it, then maps the action string to exactly one listener callback (two for the
 * interstitial dismissal). No intent extras are read here: failure messages are fixed text, resize
 * sizes are 0, and the other arguments are null or false.
 */
package com.syrodex.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.syrodex.sdk.ui.mediator.RFMBaseMediator;

/**
 * Brings the local broadcasts of RFMActivity's creative (tagged with one broadcast id) back to the
 * mediator's listener.
 */
public class RFMMediatorBroadcastReceiver extends BaseBroadcastReceiver {
    /**
     * The filter is built only from this array, so an action handled in onReceive but missing here
     * is never delivered; an action listed here but missing from onReceive's chain is received and
     * ignored.
     */
    private static final String[] ACTIONS = {
            "on_mediator_did_finish_loading_ad", "on_mediator_did_fail_to_load_ad",
            "on_mediator_did_failed_to_display_ad", "on_mediator_did_displayed_ad",
            "on_video_ad_started", "on_video_ad_complete",
            "on_mediator_did_present_full_screen_ad", "on_mediator_will_dismiss_full_screen_ad",
            "on_mediator_did_dismiss_full_screen_ad", "on_mediator_did_dismiss_interstitial_ad",
            "on_browser_dismissed", "on_mediator_did_resized", "on_mediator_resized_ad_dismissed",
            "on_mediator_resized_ad_failed", "on_mediator_response_message", "on_ad_touched",
            "on_gesture_detected", "on_auto_redirect_blocked"};

    private final RFMBaseMediator.RFMMediatorListener listener;
    private final String mediatorName;

    /**
     * broadcastId goes to the base class, which matchesBroadcast uses to pick out this creative's
     * intents; listener may be null, in which case every intent is dropped.
     */
    public RFMMediatorBroadcastReceiver(RFMBaseMediator.RFMMediatorListener listener, String mediatorName, long broadcastId) {
        super(broadcastId);
        this.listener = listener;
        this.mediatorName = mediatorName;
    }

    @Override
    public IntentFilter getIntentFilter() {
        IntentFilter filter = new IntentFilter();
        for (String action : ACTIONS) filter.addAction(action);
        return filter;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Checked before the action is read, so a null listener or a foreign intent never reaches
        // the dispatch chain below.
        if (listener == null || !matchesBroadcast(intent)) return;
        String action = intent.getAction();
        // Only the mediator name or fixed values are passed on; for example a load failure always
        // reports "Creative failed to load" with true, whatever the creative sent.
        if ("on_mediator_did_finish_loading_ad".equals(action)) listener.OnMediatorDidFinishLoadingAd(mediatorName, null);
        else if ("on_mediator_did_fail_to_load_ad".equals(action)) listener.OnMediatorDidFailToLoadAd("Creative failed to load", true);
        else if ("on_mediator_did_failed_to_display_ad".equals(action)) listener.OnMediatorDidFailedToDisplayAd("Creative failed to display", true);
        else if ("on_mediator_did_displayed_ad".equals(action)) listener.OnMediatorDidDisplayedAd(mediatorName);
        else if ("on_video_ad_started".equals(action)) listener.onVideoAdStarted();
        else if ("on_video_ad_complete".equals(action)) listener.onVideoAdComplete();
        else if ("on_mediator_did_present_full_screen_ad".equals(action)) listener.OnMediatorDidPresentFullScreenAd(false);
        else if ("on_mediator_will_dismiss_full_screen_ad".equals(action)) listener.OnMediatorWillDismissFullScreenAd(false);
        else if ("on_mediator_did_dismiss_full_screen_ad".equals(action)) listener.OnMediatorDidDismissFullScreenAd(false);
        else if ("on_mediator_did_dismiss_interstitial_ad".equals(action)) {
            // The activity announces the dismissal once, as it closes: both steps are told then.
            listener.OnMediatorWillDismissInterstitialAd();
            // Called after OnMediatorWillDismissInterstitialAd, so the listener still sees
            // will-dismiss before did-dismiss.
            listener.OnMediatorDidDismissInterstitialAd();
        }
        else if ("on_browser_dismissed".equals(action)) listener.OnBrowserDismissed();
        else if ("on_mediator_did_resized".equals(action)) listener.OnMediatorDidResized(0, 0);
        else if ("on_mediator_resized_ad_dismissed".equals(action)) listener.OnMediatorResizedAdDismissed();
        else if ("on_mediator_resized_ad_failed".equals(action)) listener.OnMediatorResizedAdFailed(null);
        else if ("on_mediator_response_message".equals(action)) listener.OnMediatorResponseMessage(null);
        else if ("on_ad_touched".equals(action)) listener.onAdTouched();
        else if ("on_gesture_detected".equals(action)) listener.onGestureDetected();
        else if ("on_auto_redirect_blocked".equals(action)) listener.onAutoRedirectBlocked(null);
    }
}
