package jp.co.ixvomex.ad.adprofit;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.ads.NativeAd;
import com.syrodex.sdk.RFMAdView;
import com.syrodex.sdk.RFMAdViewListener;
import com.syrodex.sdk.RFMInterstitialAdViewListener;

import java.lang.ref.WeakReference;
import jp.co.ixvomex.ad.util.MyHelpers;

/**
 * Drives banner, native and interstitial ads from several ad SDKs. Every listener holds only weak
 * references to the Adprofit, activity and views, so a pending SDK callback never keeps a finished
 * activity alive and any of them may find its targets gone and do nothing.
 */
public class Adprofit {
    private static boolean active;
    public AdprofitCallback callback;
    boolean rfmInterstitialHeld69;
    boolean rfmInterstitialHeld71;
    boolean rfmInterstitialHeld72;
    boolean fbInterstitialHeld73;
    boolean fbInterstitialHeld74;
    boolean fbInterstitialHeld75;
    public int adWidth;
    public int adHeight;
    public Runnable pendingTask;
    public InterstitialAds interstitialAds = new InterstitialAds();
    /**
     * The rates start at -1 until values are assigned.
     */
    public float firstRate = -1.0F;
    public float secondRate = -1.0F;
    public float thirdRate = -1.0F;
    public float fourthRate = -1.0F;
    public float fifthRate = -1.0F;
    public float sixthRate = -1.0F;
    public float seventhRate = -1.0F;
    public String filterPattern = "*";

    private static class AdprofitNormalWebViewClient extends WebViewClient {
        public AdprofitInterstitial.LoadedCallback loadedCallback;

        private WeakReference<Activity> activityRef;
        private WeakReference<Adprofit> adprofitRef;
        private WeakReference<View> viewRef;
        private WeakReference<ViewGroup> containerRef;
        private int slotType;
        private boolean pageFinished;

        public AdprofitNormalWebViewClient(Adprofit adprofit, View view, Activity activity, ViewGroup container, int slotType) {
            this.viewRef = new WeakReference<>(view);
            this.adprofitRef = new WeakReference<>(adprofit);
            this.activityRef = new WeakReference<>(activity);
            this.containerRef = new WeakReference<>(container);
            this.slotType = slotType;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Set before any callback runs, so the flag is true even if the callback throws.
            this.pageFinished = true;
            if (this.loadedCallback != null) {
                // With a loaded callback set, the finished page is handed to it; without one, the
                // owning Adprofit's flags are reset instead.
                this.loadedCallback.onViewLoaded(view);
            } else {
                Adprofit adprofit = this.adprofitRef.get();
                if (adprofit != null)
                    adprofit.resetFlags();
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            Activity activity = this.activityRef.get();
            if (activity != null) {
                activity.startActivity(intent);
            }
            // Every link is consumed here and handed to an external ACTION_VIEW activity, so the
            // ad WebView itself never navigates away; if the activity is gone the click is
            // silently dropped.
            return true;
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            String format = String.format("%d %s %s", errorCode, description, failingUrl);
            new StringBuilder("AdprofitNormalWebViewClient onReceivedError ").append(format);
            if (this.loadedCallback != null) {
                // Slots -1 and 999 never report a load failure through the callback; for them a
                // WebView error is ignored here and only onPageFinished signals.
                if (this.slotType != -1 && this.slotType != 999) {
                    this.loadedCallback.onLoadFailed();
                }
            } else {
                Activity activity = this.activityRef.get();
                if (activity != null) {
                    // Drop the failed ad view, then start the ad again
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Activity activity = AdprofitNormalWebViewClient.this.activityRef.get();
                            final Adprofit adprofit = AdprofitNormalWebViewClient.this.adprofitRef.get();
                            View view = AdprofitNormalWebViewClient.this.viewRef.get();
                            final int slotType = AdprofitNormalWebViewClient.this.slotType;
                            final ViewGroup container = AdprofitNormalWebViewClient.this.containerRef.get();
                            if (activity != null && adprofit != null && view != null && container != null) {
                                // The failed view is detached and released before startAd runs, so
                                // the container never holds both the dead view and its
                                // replacement.
                                container.removeView(view);
                                MyHelpers.releaseView(view);
                                switch (slotType) {
                                    default:
                                        break;
                                    // For -1 and 999 only the flags are reset and no new ad is
                                    // started; every other slot, including unlisted ones, falls
                                    // through to startAd below.
                                    case -1:
                                    case 999:
                                        adprofit.resetFlags();
                                        return;
                                    // Each listed slot runs its own access helper before the
                                    // shared restart, so a new slot number needs its own case here
                                    // or it restarts with no per-slot step.
                                    case 22:
                                        Adprofit.access$9500(adprofit);
                                        break;
                                    case 23:
                                        Adprofit.access$9600(adprofit);
                                        break;
                                    case 25:
                                        Adprofit.access$9700(adprofit);
                                        break;
                                    case 29:
                                        Adprofit.access$9800(adprofit);
                                        break;
                                    case 46:
                                        Adprofit.access$9900(adprofit);
                                        break;
                                    case 47:
                                        Adprofit.access$10000(adprofit);
                                        break;
                                    case 48:
                                        Adprofit.access$10100(adprofit);
                                        break;
                                    case 49:
                                        Adprofit.access$10200(adprofit);
                                        break;
                                    case 50:
                                        Adprofit.access$10300(adprofit);
                                        break;
                                    case 51:
                                        Adprofit.access$10400(adprofit);
                                        break;
                                    case 52:
                                        Adprofit.access$10500(adprofit);
                                        break;
                                    case 53:
                                        Adprofit.access$10600(adprofit);
                                        break;
                                    case 54:
                                        Adprofit.access$7800(adprofit);
                                        break;
                                    case 55:
                                        Adprofit.access$7900(adprofit);
                                        break;
                                }
                                adprofit.startAd(activity, container);
                            }
                        }
                    });
                }
            }
        }
    }

    private static class OnTimeoutCallbackFAN implements Runnable {
        int adId;
        WeakReference<AdView> adViewRef;
        WeakReference<Activity> activityRef;
        WeakReference<ViewGroup> containerRef;
        WeakReference<Adprofit> adprofitRef;

        public OnTimeoutCallbackFAN(int slot, Adprofit adprofit, Activity activity, ViewGroup container, AdView adView) {
            this.adId = slot;
            this.adprofitRef = new WeakReference<>(adprofit);
            this.activityRef = new WeakReference<>(activity);
            this.containerRef = new WeakReference<>(container);
            this.adViewRef = new WeakReference<>(adView);
        }

        @Override
        public void run() {
            Adprofit adprofit = this.adprofitRef.get();
            Activity activity = this.activityRef.get();
            ViewGroup container = this.containerRef.get();
            AdView adView = this.adViewRef.get();
            if (adprofit != null && activity != null && container != null && adView != null) {
                // A timeout only acts if this runnable is still the current one; a newer request
                // replaces it, so a stale timeout from an earlier request does nothing.
                if (adprofit.isCurrentRunnable(this)) {
                    // The static active flag is shared by every Adprofit instance, so when it is
                    // false no pending timeout acts in any of them.
                    if (active) {
                        Adprofit.access$6000(adprofit, this.adId, activity, container, adView);
                    }
                }
            }
        }
    }

    private static class MyFbAdListener implements AdListener {
        int slotId;
        WeakReference<Adprofit> adprofitRef;
        WeakReference<Activity> activityRef;
        WeakReference<ViewGroup> containerRef;
        WeakReference<AdView> adViewRef;

        public MyFbAdListener(int slot, Adprofit adprofit, Activity activity, ViewGroup container, AdView adView) {
            this.slotId = slot;
            this.adprofitRef = new WeakReference<>(adprofit);
            this.activityRef = new WeakReference<>(activity);
            this.containerRef = new WeakReference<>(container);
            this.adViewRef = new WeakReference<>(adView);
        }

        @Override
        public void onError(Ad ad, AdError adError) {
            String message = "MyFbAdListener onError error=" + adError.getErrorCode() + " " + adError.getErrorMessage();
            Adprofit adprofit = this.adprofitRef.get();
            Activity activity = this.activityRef.get();
            ViewGroup container = this.containerRef.get();
            AdView adView = this.adViewRef.get();
            if (adprofit != null && activity != null && container != null && adView != null) {
                // The timeout is cancelled before the failure path runs, so the error and the
                // timeout can't both trigger the same handler for one request.
                adprofit.cancelTimeout();
                Adprofit.access$6000(adprofit, this.slotId, activity, container, adView);
            }
        }

        @Override
        public void onAdLoaded(Ad ad) {
            Adprofit adprofit = this.adprofitRef.get();
            Activity activity = this.activityRef.get();
            ViewGroup container = this.containerRef.get();
            AdView adView = this.adViewRef.get();
            if (adprofit != null && activity != null && container != null && adView != null) {
                // Cancelled first so the timeout runnable can't fire the failure handler after a
                // successful load.
                adprofit.cancelTimeout();
                // The listener is detached before the view is handed on, so a later callback from
                // the same AdView can't run this success path a second time.
                adView.setAdListener(null);
                Adprofit.access$7600(adprofit, container, adView, activity);
            }
        }

        @Override
        public void onAdClicked(Ad ad) {

        }
    }

    private static class MyRubiconAdListener implements RFMAdViewListener {
        int slotId;
        WeakReference<RFMAdView> rfmViewRef;
        WeakReference<Adprofit> adprofitRef;
        WeakReference<Activity> activityRef;
        WeakReference<ViewGroup> containerRef;

        public MyRubiconAdListener(int slotId, Adprofit adprofit, Activity activity, ViewGroup container, RFMAdView rfmView) {
            this.slotId = slotId;
            this.adprofitRef = new WeakReference<>(adprofit);
            this.activityRef = new WeakReference<>(activity);
            this.containerRef = new WeakReference<>(container);
            this.rfmViewRef = new WeakReference<>(rfmView);
        }

        @Override
        public void onAdRequested(String url, boolean success) {
            String message = "MyRubiconAdListener onAdRequested url=" + url + " success=" + success;
        }

        @Override
        public void onAdReceived(RFMAdView rfmView) {
        }

        @Override
        public void onAdFailed(RFMAdView rfmView) {
            Adprofit adprofit = this.adprofitRef.get();
            Activity activity = this.activityRef.get();
            ViewGroup container = this.containerRef.get();
            RFMAdView rfmAdView = this.rfmViewRef.get();
            if (adprofit != null && activity != null && container != null && rfmAdView != null) {
                // Only failures are acted on for banners; receipt, display and resize events do
                // nothing here.
                Adprofit.access$6300(adprofit, this.slotId, activity, container, rfmAdView);
            }
        }

        @Override
        public void onAdStateChangeEvent(RFMAdView rfmView, RFMAdViewEvent event) {
        }

        @Override
        public void onAdResized(RFMAdView rfmView, int width, int height) {
            String message = "MyRubiconAdListener onAdResized " + width + "," + height;
        }

        @Override
        public void didDisplayAd(RFMAdView rfmView) {
        }

        @Override
        public void didFailedToDisplayAd(RFMAdView rfmView, String failedString) {
        }
    }

    private static class MyRubiconAdInterstitialListener implements RFMInterstitialAdViewListener {
        int slotId;
        WeakReference<Adprofit> adprofitRef;
        WeakReference<Activity> activityRef;

        public MyRubiconAdInterstitialListener(int slotId, Adprofit adprofit, Activity activity) {
            this.slotId = slotId;
            this.adprofitRef = new WeakReference<>(adprofit);
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onAdReceived(RFMAdView rfmView) {
            Adprofit adprofit = this.adprofitRef.get();
            Activity activity = this.activityRef.get();
            if (adprofit != null && activity != null) {
                // An interstitial is shown only when one was asked for and none is open; clearing
                // awaitingLoad first means a second receive for the same request shows nothing.
                if (adprofit.interstitialAds.awaitingLoad && !adprofit.interstitialAds.isAdOpen) {
                    adprofit.interstitialAds.awaitingLoad = false;
                    long currentTimeMillis = System.currentTimeMillis();
                    // The slot number picks which field is shown: 69 uses rfmInterstitialAlt, 71
                    // rfmInterstitialExtra, 72 rfmInterstitial. lastShowTime is stamped before
                    // show() so the time is recorded even if show() raises an event synchronously.
                    if (this.slotId == 69 && adprofit.interstitialAds.rfmInterstitialAlt != null) {
                        InterstitialAds.lastShowTime = currentTimeMillis;
                        adprofit.interstitialAds.rfmInterstitialAlt.show();
                    }
                    if (this.slotId == 71 && adprofit.interstitialAds.rfmInterstitialExtra != null) {
                        InterstitialAds.lastShowTime = currentTimeMillis;
                        adprofit.interstitialAds.rfmInterstitialExtra.show();
                    }
                    if (this.slotId == 72 && adprofit.interstitialAds.rfmInterstitial != null) {
                        InterstitialAds.lastShowTime = currentTimeMillis;
                        adprofit.interstitialAds.rfmInterstitial.show();
                    }
                }
            }
        }

        @Override
        public void onAdRequested(String url, boolean success) {
            String message = "MyRubiconAdInterstitialListener onAdRequested url=" + url + " success";
        }

        @Override
        public void onAdFailed(RFMAdView rfmView) {
            final Adprofit adprofit = this.adprofitRef.get();
            final Activity activity = this.activityRef.get();
            if (adprofit != null && activity != null) {
                // When the slot's held flag is set the failure is ignored: the field is kept and
                // nothing is restarted.
                if (this.slotId == 69 && !adprofit.rfmInterstitialHeld69) {
                    // The failed interstitial is cleared before the restart, so startAd does not
                    // see a stale instance for this slot.
                    adprofit.interstitialAds.rfmInterstitialAlt = null;
                    Adprofit.access$5200(adprofit);
                    // startAd is posted to the UI thread because the SDK may report failure on
                    // another thread; container is null because interstitials have no host view.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            adprofit.startAd(activity, null);
                        }
                    });
                }
                if (this.slotId == 71 && !adprofit.rfmInterstitialHeld71) {
                    adprofit.interstitialAds.rfmInterstitialExtra = null;
                    Adprofit.access$5400(adprofit);
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            adprofit.startAd(activity, null);
                        }
                    });
                }
                if (this.slotId == 72 && !adprofit.rfmInterstitialHeld72) {
                    adprofit.interstitialAds.rfmInterstitial = null;
                    Adprofit.access$8200(adprofit);
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            adprofit.startAd(activity, null);
                        }
                    });
                }
            }
        }

        @Override
        public void onAdStateChangeEvent(RFMAdView rfmView, RFMAdViewListener.RFMAdViewEvent rfmAdViewEvent) {
            switch (rfmAdViewEvent) {
                default:
                    break;
            }
        }

        @Override
        public void onAdResized(RFMAdView rfmView, int width, int height) {
        }

        @Override
        public void didFailedToDisplayAd(RFMAdView rfmView, String failedString) {
        }

        @Override
        public void didDisplayAd(RFMAdView rfmView) {
            Adprofit adprofit = this.adprofitRef.get();
            if (adprofit != null) {
                InterstitialAds.lastShowTime = System.currentTimeMillis();
                // isAdOpen is set on display and cleared on dismiss; while it is true, load
                // callbacks never open a second interstitial on top.
                adprofit.interstitialAds.isAdOpen = true;
                adprofit.runShowCallback();
            }
        }

        @Override
        public void onInterstitialAdDismissed(RFMAdView rfmView) {
            Adprofit adprofit = this.adprofitRef.get();
            Activity activity = this.activityRef.get();
            if (adprofit != null && activity != null) {
                adprofit.interstitialAds.isAdOpen = false;
                // lastShowTime is stamped again on dismiss, so any interval measured from it
                // starts when the user closed the ad, not when it opened.
                InterstitialAds.lastShowTime = System.currentTimeMillis();
                // The dismiss callback runs before the restart, so host code sees the close before
                // the next request starts.
                adprofit.runDismissCallback();
                Adprofit.access$12800(adprofit);
                // Dismissing restarts the ad cycle right away, so the next interstitial begins
                // loading as soon as this one closes.
                adprofit.startAd(activity, null);
            }
        }

        @Override
        public void onInterstitialAdWillDismiss(RFMAdView rfmView) {
        }
    }

    private static class MyFbNativeAdListener implements AdListener {
        int slotId, requestSlot, requestType;
        WeakReference<NativeAd> nativeAdRef;
        WeakReference<ViewGroup> nativeContainerRef;
        WeakReference<Activity> activityRef;
        WeakReference<Adprofit> adprofitRef;
        WeakReference<ViewGroup> containerRef;

        public MyFbNativeAdListener(int slotId, Adprofit adprofit, Activity activity, ViewGroup container, NativeAd nativeAd, ViewGroup nativeContainer, int requestSlot, int requestType) {
            this.slotId = slotId;
            this.adprofitRef = new WeakReference<>(adprofit);
            this.activityRef = new WeakReference<>(activity);
            this.containerRef = new WeakReference<>(container);
            this.nativeAdRef = new WeakReference<>(nativeAd);
            this.nativeContainerRef = new WeakReference<>(nativeContainer);
            this.requestSlot = requestSlot;
            this.requestType = requestType;
        }

        @Override
        public void onError(Ad ad, AdError adError) {
            new StringBuilder("MyFbNativeAdListener onError error=").append(adError.getErrorCode()).append(" ").append(adError.getErrorMessage());
            Adprofit adprofit = this.adprofitRef.get();
            Activity activity = this.activityRef.get();
            ViewGroup container = this.containerRef.get();
            NativeAd nativeAd = this.nativeAdRef.get();
            ViewGroup nativeContainer = this.nativeContainerRef.get();
            if (adprofit != null && activity != null && container != null && nativeAd != null && nativeContainer != null) {
                // The timeout is cancelled first so it can't run the native failure handler a
                // second time for the same request.
                adprofit.cancelTimeout();
                Adprofit.access$6100(adprofit, this.slotId, activity, container, nativeAd, nativeContainer);
            }
        }

        @Override
        public void onAdLoaded(Ad ad) {
            Adprofit adprofit = this.adprofitRef.get();
            Activity activity = this.activityRef.get();
            ViewGroup container = this.containerRef.get();
            NativeAd nativeAd = this.nativeAdRef.get();
            ViewGroup nativeContainer = this.nativeContainerRef.get();
            if (adprofit != null && activity != null && container != null && nativeAd != null && nativeContainer != null) {
                new StringBuilder("nativeAd title=").append(nativeAd.getAdTitle()).append(" body=").append(nativeAd.getAdBody()).append(" ctaText=").append(nativeAd.getAdCallToAction()).append(" socialContext=").append(nativeAd.getAdSocialContext());
                adprofit.cancelTimeout();
                // The parent is looked up by resource name, so a layout without a nativeAdParent
                // id gets no click registration but still fills its fields.
                ViewGroup parentView = (ViewGroup) nativeContainer.findViewById(activity.getResources().getIdentifier("nativeAdParent", "id", activity.getPackageName()));
                if (parentView != null) {
                    parentView.setVisibility(View.VISIBLE);
                    nativeAd.registerViewForInteraction(parentView);
                }
                // Each field is found by tag and filled only if present, so a layout may leave out
                // any of these views.
                TextView titleView = (TextView) nativeContainer.findViewWithTag("adTitle");
                if (titleView != null) {
                    titleView.setText(nativeAd.getAdTitle());
                }
                TextView descriptionView = (TextView) nativeContainer.findViewWithTag("adDescription");
                if (descriptionView != null) {
                    descriptionView.setText(nativeAd.getAdBody());
                }
                Button ctaButton = (Button) nativeContainer.findViewWithTag("ctaButton");
                if (ctaButton != null) {
                    ctaButton.setText(nativeAd.getAdCallToAction());
                    // setAllCaps only exists from API 14; below that the button keeps its default
                    // caps.
                    if (Build.VERSION.SDK_INT >= 14) {
                        ctaButton.setAllCaps(false);
                    }
                }
                TextView socialView = (TextView) nativeContainer.findViewWithTag("socialContext");
                if (socialView != null) {
                    socialView.setText(nativeAd.getAdSocialContext());
                }
                NativeAd.Image adIcon = nativeAd.getAdIcon();
                ImageView imageView = (ImageView) nativeContainer.findViewWithTag("adImage");
                // Both the icon and its view must exist before an image download starts; a null
                // from either side skips it.
                if (adIcon != null && imageView != null) {
                    NativeAd.downloadAndDisplayImage(adIcon, imageView);
                }
                NativeAd.Image adCoverImage = nativeAd.getAdCoverImage();
                ImageView coverView = (ImageView) nativeContainer.findViewWithTag("adCoverImage");
                if (adCoverImage != null && coverView != null) {
                    NativeAd.downloadAndDisplayImage(adCoverImage, coverView);
                }
                LinearLayout choiceParent = (LinearLayout) nativeContainer.findViewWithTag("adChoiceParent");
                if (choiceParent != null) {
                    // The AdChoices view is built on the application context, not the activity, so
                    // it does not hold a reference to the activity.
                    AdChoicesView choiceView = new AdChoicesView(activity.getApplicationContext(), nativeAd, true);
                    choiceParent.addView(choiceView);
                }
                // The listener is detached before the view is handed on, so the native ad can't
                // call back into this success path again.
                nativeAd.setAdListener(null);
                Adprofit.access$7600(adprofit, container, nativeContainer, activity);
            }
        }

        @Override
        public void onAdClicked(Ad ad) {
        }
    }

    private static class OnTimeoutCallbackFanNative implements Runnable {
        int slotId;
        WeakReference<Adprofit> adprofitRef;
        WeakReference<Activity> activityRef;
        WeakReference<ViewGroup> containerRef;
        WeakReference<NativeAd> nativeAdRef;
        WeakReference<ViewGroup> nativeContainerRef;

        public OnTimeoutCallbackFanNative(int slotId, Adprofit adprofit, Activity activity, ViewGroup container, NativeAd nativeAd, ViewGroup nativeContainer) {
            this.slotId = slotId;
            this.adprofitRef = new WeakReference<>(adprofit);
            this.activityRef = new WeakReference<>(activity);
            this.containerRef = new WeakReference<>(container);
            this.nativeAdRef = new WeakReference<>(nativeAd);
            this.nativeContainerRef = new WeakReference<>(nativeContainer);
        }

        @Override
        public void run() {
            Adprofit adprofit = this.adprofitRef.get();
            Activity activity = this.activityRef.get();
            ViewGroup container = this.containerRef.get();
            NativeAd nativeAd = this.nativeAdRef.get();
            ViewGroup nativeContainer = this.nativeContainerRef.get();
            if (adprofit != null && activity != null && container != null && nativeAd != null && nativeContainer != null) {
                // Stale timeouts do nothing once another runnable is current, which keeps an old
                // native request from failing a newer one.
                if (adprofit.isCurrentRunnable(this)) {
                    if (active) {
                        Adprofit.access$6100(adprofit, this.slotId, activity, container, nativeAd, nativeContainer);
                    }
                }
            }
        }
    }

    private static class MyFbAdInterstitialListener implements InterstitialAdListener {
        int slotId;
        WeakReference<Adprofit> adprofitRef;

        WeakReference<Activity> activityRef;

        public MyFbAdInterstitialListener(int slot, Adprofit adprofit, Activity activity) {
            this.slotId = slot;
            this.adprofitRef = new WeakReference<>(adprofit);
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onError(Ad ad, AdError adError) {
            String message = "MyFbAdInterstitialListener onError error=" + adError.getErrorCode() + " " + adError.getErrorMessage();
            final Adprofit adprofit = this.adprofitRef.get();
            final Activity activity = this.activityRef.get();
            if (adprofit != null && activity != null) {
                // Slot 73 maps to facebookInterstitial, 74 to facebookInterstitialAlt, 75 to
                // facebookInterstitialExtra; when that slot's held flag is set, the error is
                // ignored.
                if (this.slotId == 73 && !adprofit.fbInterstitialHeld73) {
                    adprofit.interstitialAds.facebookInterstitial = null;
                    Adprofit.access$8400(adprofit);
                    // Restart goes through the UI thread, as in the banner and RFM paths, since
                    // SDK error callbacks may come from another thread.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            adprofit.startAd(activity, null);
                        }
                    });
                }
                if (this.slotId == 74 && !adprofit.fbInterstitialHeld74) {
                    adprofit.interstitialAds.facebookInterstitialAlt = null;
                    Adprofit.access$8600(adprofit);
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            adprofit.startAd(activity, null);
                        }
                    });
                }
                if (this.slotId == 75 && !adprofit.fbInterstitialHeld75) {
                    adprofit.interstitialAds.facebookInterstitialExtra = null;
                    Adprofit.access$8800(adprofit);
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            adprofit.startAd(activity, null);
                        }
                    });
                }
            }
        }

        @Override
        public void onAdLoaded(Ad ad) {
            Adprofit adprofit = this.adprofitRef.get();
            if (adprofit != null) {
                if (adprofit.interstitialAds.awaitingLoad) {
                    if (!adprofit.interstitialAds.isAdOpen) {
                        adprofit.interstitialAds.awaitingLoad = false;
                        long currentTimeMillis = System.currentTimeMillis();
                        // Unlike the RFM path, isAdLoaded() is also checked, so a listener call
                        // for an ad that isn't ready shows nothing even though awaitingLoad is
                        // already cleared.
                        if (this.slotId == 73 && adprofit.interstitialAds.facebookInterstitial != null && adprofit.interstitialAds.facebookInterstitial.isAdLoaded()) {
                            InterstitialAds.lastShowTime = currentTimeMillis;
                            adprofit.interstitialAds.facebookInterstitial.show();
                        }
                        if (this.slotId == 74 && adprofit.interstitialAds.facebookInterstitialAlt != null && adprofit.interstitialAds.facebookInterstitialAlt.isAdLoaded()) {
                            InterstitialAds.lastShowTime = currentTimeMillis;
                            adprofit.interstitialAds.facebookInterstitialAlt.show();
                        }
                        if (this.slotId == 75 && adprofit.interstitialAds.facebookInterstitialExtra != null && adprofit.interstitialAds.facebookInterstitialExtra.isAdLoaded()) {
                            InterstitialAds.lastShowTime = currentTimeMillis;
                            adprofit.interstitialAds.facebookInterstitialExtra.show();
                        }
                    }
                }
            }
        }

        @Override
        public void onAdClicked(Ad ad) {

        }

        @Override
        public void onInterstitialDisplayed(Ad ad) {
            Adprofit adprofit = this.adprofitRef.get();
            if (adprofit != null) {
                InterstitialAds.lastShowTime = System.currentTimeMillis();
                // The Facebook display path sets isAdOpen but, unlike the RFM path, does not run
                // the show callback.
                adprofit.interstitialAds.isAdOpen = true;
            }
        }

        @Override
        public void onInterstitialDismissed(Ad ad) {
            Adprofit adprofit = this.adprofitRef.get();
            Activity activity = this.activityRef.get();
            if (adprofit != null) {
                if (activity != null) {
                    // Only done when the activity still exists; if it is gone, isAdOpen stays true
                    // and later loads never show.
                    adprofit.interstitialAds.isAdOpen = false;
                    InterstitialAds.lastShowTime = System.currentTimeMillis();
                    Adprofit.access$12800(adprofit);
                    // Dismissing restarts the ad cycle right away, as in the RFM path, but without
                    // running the dismiss callback.
                    adprofit.startAd(activity, null);
                }
            }
        }
    }
}
