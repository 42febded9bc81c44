/*
 * Loads an MRAID creative either as a banner inside the ad handler's view or as an interstitial
 * shown later by RFMActivity. loadAd keeps the HTML and requested size, which every later step
 * reads. For a banner it builds an invisible MRDCreativeView and passes that view's events, with
 * this mediator as their listener, on to the mediator listener. For an interstitial it reports
 * success at once and waits for displayCreative, which sends the HTML to RFMActivity in an intent.
 * resetMediatorAdView tears down whichever path was taken.
 */
package com.syrodex.sdk.ui.mediator;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.syrodex.sdk.AdResponse;
import com.syrodex.sdk.RFMAdView;

/**
 * The mediator of MRAID ("mraid") creatives. A banner's creative is loaded into an MRDCreativeView
 * inside the RFMAdView; an interstitial's is kept until displayCreative opens RFMActivity with it,
 * whose broadcasts come back through an RFMMediatorBroadcastReceiver.
 */
public class MRAIDApiMediator extends RFMBaseMediator implements MRDCreativeView.CreativeViewListener {
    public static final String NAME = "MRAIDApiMediator";

    private String html;
    private int width;
    private int height;
    private MRDCreativeView creativeView;

    @Override
    public void loadAd(AdResponse adResponse) {
        // A null creative code stays null so the empty check below rejects it.
        html = adResponse.getCreativeCode() == null ? null : adResponse.getCreativeCode().toString();
        // Sizes that are missing or not plain integers become 0; for example "320" gives 320,
        // while "320px" gives 0.
        width = parse(adResponse.getAdWidth());
        height = parse(adResponse.getAdHeight());
        if (html == null || html.length() == 0) {
            mediatorListener.OnMediatorDidFailToLoadAd("Creative is empty", true);
            return;
        }
        // No view is built for an interstitial, so the load is reported as finished with a null ad
        // and the HTML waits for displayCreative.
        if (adHandler.getAdRequest().isAdInterstitial()) {
            // RFMActivity renders it when shown
            mediatorListener.OnMediatorDidFinishLoadingAd(NAME, null);
            return;
        }
        RFMAdView view = adHandler.getView();
        if (view == null) {
            mediatorListener.OnMediatorDidFailToLoadAd("No view for the banner", true);
            return;
        }
        // displayOnLoad is false, so the view stays INVISIBLE until displayCreative shows it; its
        // events come back through this mediator's callbacks.
        creativeView = new MRDCreativeView(adHandler.getContext(), null, this, adHandler.getAdStateRO(),
                adHandler.getRFMAdForensicsTouchGesture(), false);
        // Removes whatever the ad view showed before, so only the new creative remains.
        view.removeAllViews();
        view.addView(creativeView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // The load result arrives later through onAdLoaded or onAdLoadFailed, not from this call.
        creativeView.loadAdContent(html, adHandler.getAdRequest().getRFMServerName(), width, height);
    }

    /**
     * Returns 0 for null or unparsable text, so a bad size never throws out of loadAd.
     */
    private static int parse(String value) {
        try {
            return value == null ? 0 : Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    @Override
    public void loadAdWithParams(String params) {
    }

    @Override
    public boolean displayCreative() {
        // Banner path: the creative is already loaded, so showing it means only making it visible.
        if (creativeView != null) {
            creativeView.setVisibility(android.view.View.VISIBLE);
            mediatorListener.OnMediatorDidDisplayedAd(NAME);
            return true;
        }
        // The interstitial path needs the HTML kept by loadAd; with none, nothing opens and false
        // is returned.
        if (html == null) return false;
        // fullScreenIntent registers the receiver that turns RFMActivity's broadcasts into
        // listener calls under NAME.
        Intent intent = fullScreenIntent(NAME, "MRAID");
        intent.putExtra("adissuebroadcastid", adHandler.getAdIssueReporterBroadcastId());
        intent.putExtra("html", html);
        intent.putExtra("requrl", adHandler.getAdRequest().getRFMServerName());
        // Size extras are added only when both sides are positive; for example, 320 by 0 sends
        // neither of them.
        if (width > 0 && height > 0) {
            intent.putExtra("width", width);
            intent.putExtra("height", height);
        }
        adHandler.getContext().startActivity(intent);
        return true;
    }

    @Override
    public void resetMediatorAdView() {
        if (creativeView != null) {
            // The view is detached from its parent before its WebView is torn down.
            if (creativeView.getParent() instanceof ViewGroup) ((ViewGroup) creativeView.getParent()).removeView(creativeView);
            creativeView.resetAdView();
            creativeView = null;
        }
        // Also drops any receiver left from an interstitial's full-screen intent.
        unregisterReceiver();
    }

    // the banner creative's events
    @Override public void onAdLoaded() { mediatorListener.OnMediatorDidFinishLoadingAd(NAME, creativeView); }
    /**
     * A creative failure also asks for new views, as in loadAd's own failures.
     */
    @Override public void onAdLoadFailed(String error) { mediatorListener.OnMediatorDidFailToLoadAd(error, true); }
    /**
     * The full-screen callbacks pass false for isVideo because this creative is HTML, not video.
     */
    @Override public void onFullScreenAdWillDisplay(boolean canGoBack) { mediatorListener.OnMediatorWillPresentFullScreenAd(false); }
    @Override public void onFullScreenAdDisplayed(boolean canGoBack) { mediatorListener.OnMediatorDidPresentFullScreenAd(false); }
    @Override public void onFullScreenAdWillDismiss(boolean clicked) { mediatorListener.OnMediatorWillDismissFullScreenAd(false); }
    @Override public void onFullScreenAdDismissed(boolean clicked) { mediatorListener.OnMediatorDidDismissFullScreenAd(false); }
    @Override public void onInterstitialAdWillDismiss() { mediatorListener.OnMediatorWillDismissInterstitialAd(); }
    @Override public void onInterstitialAdDismissed() { mediatorListener.OnMediatorDidDismissInterstitialAd(); }
    @Override public void onBrowserIntentDismissed() { mediatorListener.OnBrowserDismissed(); }
    @Override public void onBrowserIntentDisplay() { mediatorListener.OnBrowserDisplay(); }
    /**
     * The width and height are the dp sizes the creative asked for.
     */
    @Override public void onAdResized(int w, int h) { mediatorListener.OnMediatorDidResized(w, h); }
    @Override public void onResizedAdDismissed() { mediatorListener.OnMediatorResizedAdDismissed(); }
    @Override public void onAdResizeFailed(String message) { mediatorListener.OnMediatorResizedAdFailed(message); }
    /**
     * Only the message is forwarded; the success flag is dropped.
     */
    @Override public void storeImageToGalleryStatus(boolean success, String message) { mediatorListener.OnMediatorResponseMessage(message); }
    @Override public void onAdTouched() { mediatorListener.onAdTouched(); }
    @Override public void onGestureDetected() { mediatorListener.onGestureDetected(); }
    @Override public void onAutoRedirectBlocked(String url) { mediatorListener.onAutoRedirectBlocked(url); }
}
