package com.syrodex.sdk.ui.mediator;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;

import com.syrodex.cache.Logger;
import com.syrodex.cache.NetUtils;
import com.syrodex.sdk.AdResponse;
import com.syrodex.sdk.RFMActivity;
import com.syrodex.sdk.RFMAdHandler;
import com.syrodex.sdk.RFMMediatorBroadcastReceiver;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/** Loads and shows one kind of creative (its "creative api") for an ad handler. */
public abstract class RFMBaseMediator {
    /** What a mediator reports to the manager that drives it. */
    public interface RFMMediatorListener {
        void OnMediatorDidFinishLoadingAd(String mediatorName, Object ad);
        void OnMediatorDidDisplayedAd(String mediatorName);
        void OnMediatorDidFailToLoadAd(String code, boolean createNewViews);
        void OnMediatorDidFailedToDisplayAd(String code, boolean createNewViews);
        void OnMediatorWillPresentFullScreenAd(boolean isVideo);
        void OnMediatorDidPresentFullScreenAd(boolean isVideo);
        void OnMediatorWillDismissFullScreenAd(boolean isVideo);
        void OnMediatorDidDismissFullScreenAd(boolean isVideo);
        void OnMediatorWillDismissInterstitialAd();
        void OnMediatorDidDismissInterstitialAd();
        void OnMediatorResponseMessage(String responseMessage);
        void OnMediatorDidResized(int width, int height);
        void OnMediatorResizedAdDismissed();
        void OnMediatorResizedAdFailed(String errorMessage);
        void OnBrowserDismissed();
        void OnBrowserDisplay();
        void onAdTouched();
        void onGestureDetected();
        void onAutoRedirectBlocked(String redirectUrl);
        void onVideoAdStarted();
        void onVideoAdComplete();
    }

    /** The mediator class of each creative api. */
    private static final Map<String, String> MEDIATORS = new HashMap<String, String>();

    static {
        // Keys are lowercase. getMediator lowercases the api in Locale.US, so "MRAID" matches
        // whatever the device locale is.
        MEDIATORS.put("mraid", "com.syrodex.sdk.ui.mediator.MRAIDApiMediator");
        MEDIATORS.put("vast2", "com.syrodex.sdk.ui.mediator.VASTApiMediator");
        MEDIATORS.put("native", "com.syrodex.sdk.ui.mediator.NativeApiMediator");
    }

    protected RFMMediatorListener mediatorListener;
    /** The handler whose ad this mediator loads. */
    protected RFMAdHandler adHandler;
    /** Hears the broadcasts of the RFMActivity that shows this mediator's ad full screen. */
    private RFMMediatorBroadcastReceiver receiver;

    /** A new mediator for the creative api, or null when the api is unknown or not in this build. */
    public static RFMBaseMediator getMediator(String creativeApi) {
        String className = creativeApi == null ? null : MEDIATORS.get(creativeApi.toLowerCase(Locale.US));
        if (className == null) return null;
        try {
            // Mediators are made by name, so each needs a public no-argument constructor. A class
            // missing from the build gives null.
            return (RFMBaseMediator) Class.forName(className).newInstance();
        } catch (Exception e) {
            if (Logger.isWarnEnabled()) Logger.warn("RFMBaseMediator", "adRequest", "No mediator for " + creativeApi + ": " + e);
            return null;
        }
    }

    /**
     * Must be called before loadAd, because the mediators use both fields without null checks.
     */
    public void init(RFMMediatorListener listener, RFMAdHandler handler) {
        this.mediatorListener = listener;
        this.adHandler = handler;
    }

    public abstract void loadAd(AdResponse adResponse);

    public abstract void loadAdWithParams(String params);

    public abstract void resetMediatorAdView();

    public abstract boolean displayCreative();

    public void activityAdPositionChanged(Rect rect) {
    }

    public RFMAdHandler getRfmAdHandler() {
        return adHandler;
    }

    /**
     * The intent that opens RFMActivity on this mediator's ad as mediationType; a new broadcast id
     * ties the activity's broadcasts to a receiver that hands them to the listener under name.
     */
    protected Intent fullScreenIntent(String name, String mediationType) {
        Context context = adHandler.getContext();
        // Each display gets a new id, so broadcasts from an earlier activity don't reach the new
        // receiver.
        long broadcastId = NetUtils.generateUniqueId();
        adHandler.setBroadcastId(broadcastId);
        // A mediator keeps one receiver at a time, so the previous one is unregistered first.
        unregisterReceiver();
        receiver = new RFMMediatorBroadcastReceiver(mediatorListener, name, broadcastId);
        // Registered on the application context, so it does not depend on the calling activity.
        receiver.register(receiver, context.getApplicationContext());
        Intent intent = new Intent(context, RFMActivity.class);
        // NEW_TASK because the handler's context need not be an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(RFMActivity.INTENT_KEY_MEDIATION_TYPE, mediationType);
        // The activity finds the ad handler by this key.
        intent.putExtra(RFMActivity.INTENT_KEY_ADKEY, adHandler.hashCode());
        intent.putExtra("broadcastid", broadcastId);
        return intent;
    }

    /**
     * Does nothing when no receiver is registered, so it may be called more than once.
     */
    protected void unregisterReceiver() {
        if (receiver != null) {
            receiver.unregister(receiver);
            receiver = null;
        }
    }
}
