/*
 * Hosts an MRAID creative: it injects a small script that defines window.mraid ahead of the
 * creative's HTML, loads the result in a WebView, and serves the script's calls through a Java
 * bridge. State moves from "loading" to "default" when the page finishes, then to "resized" or
 * "hidden", and each change is mirrored into the script so getState and stateChange listeners
 * match. Bridge calls arrive off the main thread and are posted to mainHandler. Touches decide
 * whether a navigation opens the browser or is blocked. A regained window focus after the browser
 * opens is reported as the browser closing.
 */
package com.syrodex.sdk.ui.mediator;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;

import com.syrodex.cache.Logger;
import com.syrodex.sdk.AdState;

/**
 * Shows an MRAID creative: the ad's HTML in a WebView with a small mraid object injected before it
 * (getState, addEventListener, close, open, resize, useCustomClose, ...). What the creative does is
 * reported to the CreativeViewListener. Interstitials get a close button unless the creative asks
 * for its own.
 */
public class MRDCreativeView extends FrameLayout {
    /** What happens to the creative. */
    public interface CreativeViewListener {
        /**
         * Each callback is optional in effect, since every call site first checks the listener for
         * null.
         */
        void onAdLoaded();
        void onAdLoadFailed(String error);
        void onFullScreenAdWillDisplay(boolean canGoBack);
        void onFullScreenAdDisplayed(boolean canGoBack);
        void onFullScreenAdWillDismiss(boolean clicked);
        void onFullScreenAdDismissed(boolean clicked);
        void onInterstitialAdWillDismiss();
        void onInterstitialAdDismissed();
        void onBrowserIntentDismissed();
        void onBrowserIntentDisplay();
        void onAdResized(int width, int height);
        void onResizedAdDismissed();
        void onAdResizeFailed(String message);
        void storeImageToGalleryStatus(boolean success, String message);
        void onAdTouched();
        void onGestureDetected();
        void onAutoRedirectBlocked(String gestureUrl);
    }

    /** The name under which the creative's script reaches this view. */
    public static final String BRIDGE_NAME = "syrodexMraid";

    /**
     * The script keeps event listeners, the state and the resize properties in closure variables,
     * and forwards close, open, resize and useCustomClose to the bridge object. Java drives
     * _setState and _fire through evaluateJavascript. resize sends rp.width|0, so a missing or
     * non-numeric size arrives as 0 and Java rejects it. _fire copies the listener array first, so
     * a listener that removes itself does not make others skip.
     */
    private static final String MRAID_JS = "<script>(function(){var b=window." + BRIDGE_NAME + ";var l={};var s='loading';var rp={};"
            + "window.mraid={getVersion:function(){return '2.0';},getState:function(){return s;},"
            + "isViewable:function(){return s==='default'||s==='resized';},"
            + "getPlacementType:function(){return b.placementType();},"
            + "addEventListener:function(e,f){(l[e]=l[e]||[]).push(f);},"
            + "removeEventListener:function(e,f){var a=l[e]||[];var i=a.indexOf(f);if(i>=0)a.splice(i,1);},"
            + "close:function(){b.close();},open:function(u){b.open(u);},"
            + "useCustomClose:function(c){b.useCustomClose(!!c);},"
            + "setResizeProperties:function(p){rp=p||{};},getResizeProperties:function(){return rp;},"
            + "resize:function(){b.resize(rp.width|0,rp.height|0);},"
            + "_fire:function(e,a){(l[e]||[]).slice().forEach(function(f){f.apply(null,a||[]);});},"
            + "_setState:function(n){s=n;mraid._fire('stateChange',[n]);}};})();</script>";

    private final CreativeViewListener listener;
    private final AdState.AdStateRO adState;
    /**
     * Runs the bridge's calls on the main thread; resetAdView clears its queue.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private WebView webView;
    private Button closeButton;
    /**
     * Mirrors the script's state variable; setState keeps the two in step.
     */
    private String state = "loading";
    /**
     * Set by the first onPageFinished; it blocks repeat load reports and any load error after
     * success.
     */
    private boolean loaded;
    /**
     * Set by the first finished touch and never cleared; from then on, navigations open the
     * browser instead of being blocked.
     */
    private boolean userTouched;
    /**
     * Set once a browser intent starts, and cleared when window focus returns so the dismissal is
     * reported once.
     */
    private boolean browserOpen;

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    public MRDCreativeView(Context context, AttributeSet attrs, CreativeViewListener listener,
            AdState.AdStateRO adState, RFMAdForensicsTouchGesture touchGesture, boolean displayOnLoad) {
        super(context, attrs);
        this.listener = listener;
        this.adState = adState;
        // When displayOnLoad is false the view takes layout space but stays unseen until someone
        // makes it visible.
        setVisibility(displayOnLoad ? View.VISIBLE : View.INVISIBLE);
        webView = new WebView(context);
        webView.getSettings().setJavaScriptEnabled(true);
        // The name must match the window property the injected script reads, so both use
        // BRIDGE_NAME.
        webView.addJavascriptInterface(new Bridge(), BRIDGE_NAME);
        webView.setWebViewClient(new CreativeClient());
        // a long press on the creative is the user's gesture for reporting it (an ad-issue report)
        final GestureDetector gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public void onLongPress(MotionEvent e) {
                CreativeViewListener l = MRDCreativeView.this.listener;
                if (l != null) l.onGestureDetected();
            }
        });
        webView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Every event goes to the detector so a long press can be recognized; returning
                // false below lets the WebView handle the touch as usual.
                gestures.onTouchEvent(event);
                // A touch counts when the finger lifts, once per tap or drag.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    userTouched = true;
                    CreativeViewListener l = MRDCreativeView.this.listener;
                    if (l != null) l.onAdTouched();
                }
                return false;
            }
        });
        addView(webView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Whether the ad is an interstitial is read once, at construction; banners never get a
        // close button.
        if (isInterstitial()) {
            closeButton = new Button(context);
            closeButton.setText("Close");
            closeButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    close();
                }
            });
            // Added after the WebView, the button sits above it in the top-end corner.
            addView(closeButton, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        }
    }

    private boolean isInterstitial() {
        return adState != null && adState.isAdInterstitial();
    }

    /** Loads the creative; width and height (dp) are the size it was asked for. */
    public void loadAdContent(String html, String requestUrl, int width, int height) {
        if (html == null || html.length() == 0) {
            if (listener != null) listener.onAdLoadFailed("Creative is empty");
            return;
        }
        // The script must run before the creative's own scripts so window.mraid already exists;
        // for example "<html><head>..." becomes "<html><head><script>...". replace inserts it
        // after every "<head>" it finds; a page with none gets the script prepended.
        String page = html.contains("<head>") ? html.replace("<head>", "<head>" + MRAID_JS) : MRAID_JS + html;
        // Using the request URL as the base URL lets relative links in the creative resolve
        // against the ad server.
        webView.loadDataWithBaseURL(requestUrl, page, "text/html", "UTF-8", null);
    }

    public String getState() {
        return state;
    }

    /**
     * Stops the creative and drops its page. A shown interstitial that goes away so (its activity
     * left with the back key) is dismissed as if closed.
     */
    public void resetAdView() {
        // Dropping queued bridge calls keeps any from running against the WebView destroyed below.
        mainHandler.removeCallbacksAndMessages(null);
        // close runs before the WebView is destroyed because setState evaluates script in it; the
        // guard skips interstitials never loaded or already hidden.
        if (loaded && isInterstitial() && !"hidden".equals(state)) close();
        if (webView != null) {
            webView.stopLoading();
            removeView(webView);
            webView.destroy();
            webView = null;
        }
        state = "hidden";
    }

    private void setState(String newState) {
        state = newState;
        // The state string is inlined as a script literal; _setState also fires stateChange to the
        // creative's listeners.
        if (webView != null) webView.evaluateJavascript("mraid._setState('" + newState + "');", null);
    }

    private void close() {
        // Without a listener, close changes nothing, not even the state.
        if (listener == null) return;
        // A resized ad returns to the size saved at its first resize and to "default", rather than
        // being hidden.
        if ("resized".equals(state)) {
            ViewGroup.LayoutParams params = getLayoutParams();
            params.width = originalParams.width;
            params.height = originalParams.height;
            setLayoutParams(params);
            setState("default");
            listener.onResizedAdDismissed();
        } else if (isInterstitial()) {
            setState("hidden");
            listener.onInterstitialAdWillDismiss();
            listener.onInterstitialAdDismissed();
        } else {
            // A closed banner is hidden and GONE, and no listener call is made.
            setState("hidden");
            setVisibility(View.GONE);
        }
    }

    private void open(String url) {
        if (listener == null || url == null) return;
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            // FLAG_ACTIVITY_NEW_TASK lets the intent start from a context that is not an activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getContext().startActivity(intent);
            browserOpen = true;
            listener.onBrowserIntentDisplay();
        } catch (Exception e) {
            // On failure the error is only logged; browserOpen stays false and no display is
            // reported.
            Logger.warn("MRDCreativeView", "open", "Cannot open " + url + ": " + e);
        }
    }

    /**
     * Holds the size before the first resize; close restores it.
     */
    private ViewGroup.LayoutParams originalParams;

    private void resize(int width, int height) {
        if (listener == null) return;
        // A call with no resize properties reaches here as 0 by 0 and fails.
        if (width <= 0 || height <= 0 || getLayoutParams() == null) {
            listener.onAdResizeFailed("Invalid resize properties " + width + "x" + height);
            return;
        }
        ViewGroup.LayoutParams params = getLayoutParams();
        // The original size is saved only on the first resize, so a second resize still restores
        // the size from before the first.
        if (!"resized".equals(state)) originalParams = new ViewGroup.LayoutParams(params);
        // The sizes are dp converted to pixels and truncated; for example, 300 by 250 at density
        // 2.625 becomes 787 by 656.
        float density = getResources().getDisplayMetrics().density;
        params.width = (int) (width * density);
        params.height = (int) (height * density);
        setLayoutParams(params);
        setState("resized");
        // The listener gets the dp size, not the pixels.
        listener.onAdResized(width, height);
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        // The first regained focus after opening a browser is taken as the browser being closed.
        if (hasWindowFocus && browserOpen) {
            browserOpen = false;
            if (listener != null) listener.onBrowserIntentDismissed();
        }
    }

    private class CreativeClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            // Only the first finish counts, so onAdLoaded is reported once per view.
            if (loaded) return;
            loaded = true;
            setState("default");
            // "ready" fires after the state becomes "default", so ready listeners already see the
            // creative as viewable.
            if (webView != null) webView.evaluateJavascript("mraid._fire('ready');", null);
            if (listener != null) listener.onAdLoaded();
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // After a successful load, errors such as a sub-resource failing are not reported.
            if (!loaded && listener != null) listener.onAdLoadFailed(description);
        }

        /** A link the user clicked opens in the browser; one the creative follows by itself is blocked. */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Navigation counts as a click only after the user has touched the creative; before
            // that it is treated as an automatic redirect.
            if (userTouched) {
                open(url);
            } else if (listener != null) {
                listener.onAutoRedirectBlocked(url);
            }
            // Returning true keeps the WebView from ever navigating away from the creative itself.
            return true;
        }
    }

    /** The calls of the injected mraid object; they come on a WebView thread and run on the main one. */
    private class Bridge {
        @JavascriptInterface
        public void close() {
            // The Android WebView calls JavascriptInterface methods on a background thread, so
            // view work is posted to the main thread.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    MRDCreativeView.this.close();
                }
            });
        }

        @JavascriptInterface
        public void open(final String url) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    MRDCreativeView.this.open(url);
                }
            });
        }

        @JavascriptInterface
        public void resize(final int width, final int height) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    MRDCreativeView.this.resize(width, height);
                }
            });
        }

        @JavascriptInterface
        public void useCustomClose(final boolean custom) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // true hides the built-in close button; it matters only for interstitials,
                    // which are the only ads that have one.
                    if (closeButton != null) closeButton.setVisibility(custom ? View.GONE : View.VISIBLE);
                }
            });
        }

        @JavascriptInterface
        public String placementType() {
            // This answers the script directly on the bridge thread; it reads only adState, not
            // the view.
            return isInterstitial() ? "interstitial" : "inline";
        }
    }
}
