package jp.co.ixvomex.ad.adprofit;
import android.app.Activity;
import android.util.Log;
import android.view.ViewGroup;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.inmobi.ads.InMobiAdRequestStatus;
import com.inmobi.ads.InMobiBanner;
import com.inmobi.ads.InMobiInterstitial;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import jp.co.imobile.sdkads.android.FailNotificationReason;
import jp.co.imobile.sdkads.android.ImobileSdkAdListener;
import jp.co.ixvomex.ad.util.MyListItem;
import net.nend.android.NendAdListener;
import net.nend.android.NendAdView;

public class Adprofit {
    private static boolean active;
    private static boolean debugMode = false;
    public AdprofitCallback callback;
    public int displayType;
    public int adDispType;
    public String appKey;
    protected InterstitialAds interstitialAdsAlt;
    public Runnable primaryTask;
    public Runnable secondaryTask;
    public HashMap<String, MyListItem> listItems = new HashMap<>();
    public InterstitialAds interstitialAds = new InterstitialAds();

    /**
     * Listener for a Nend banner. Every reference is weak so the SDK holding this listener cannot
     * keep the activity, container or owner alive; if any of them has been collected, the event is
     * dropped.
     */
    private static class MyAppbankListener implements NendAdListener {
        WeakReference<Adprofit> adprofitRef;
        WeakReference<Activity> activityRef;
        WeakReference<ViewGroup> groupRef;
        WeakReference<NendAdView> nendViewRef;

        public MyAppbankListener(Adprofit adprofit, Activity activity, ViewGroup viewGroup, NendAdView nendView) {
            adprofitRef = new WeakReference<>(adprofit);
            activityRef = new WeakReference<>(activity);
            groupRef = new WeakReference<>(viewGroup);
            nendViewRef = new WeakReference<>(nendView);
        }

        @Override
        public void onFailedToReceiveAd(NendAdView adView) {
            Adprofit adprofit = adprofitRef.get();
            Activity activity = activityRef.get();
            ViewGroup viewGroup = groupRef.get();
            NendAdView nendView = nendViewRef.get();
            // All four objects are needed to handle the event; if any one has been collected,
            // nothing happens.
            if (adprofit == null || activity == null || viewGroup == null || nendView == null)
            {
                return;
            }
            // Cancel the pending timeout first so the timeout runnable cannot also report a
            // failure for this same request.
            adprofit.cancelTimeout();
            adprofit.onNendLoadFailed(activity, viewGroup, nendView);
        }

        @Override
        public void onReceiveAd(NendAdView adView) {
            Adprofit adprofit = adprofitRef.get();
            Activity activity = activityRef.get();
            ViewGroup viewGroup = groupRef.get();
            NendAdView nendView = nendViewRef.get();
            if (adprofit == null || activity == null || viewGroup == null || nendView == null)
            {
                return;
            }
            // Stopping the timeout before the view is shown keeps a late timeout from removing a
            // banner that has just loaded.
            adprofit.cancelTimeout();
            adprofit.showLoadedBanner(viewGroup, nendView, activity);
        }

        @Override
        public void onClick(NendAdView adView) {
        }

        @Override
        public void onDismissScreen(NendAdView adView) {
        }
    }

    /**
     * Timeout for a Nend banner request. When it fires for the current request, the load is
     * treated as failed.
     */
    private static class OnTimeoutCallbackAppbank implements Runnable {
        WeakReference<Adprofit> adprofitRef;
        WeakReference<Activity> activityRef;
        WeakReference<ViewGroup> groupRef;
        WeakReference<NendAdView> adView;

        public OnTimeoutCallbackAppbank(Adprofit adprofit, Activity activity, ViewGroup viewGroup, NendAdView nendView) {
            adprofitRef = new WeakReference<>(adprofit);
            activityRef = new WeakReference<>(activity);
            groupRef = new WeakReference<>(viewGroup);
            adView = new WeakReference<>(nendView);
        }

        @Override
        public void run() {
            Adprofit adprofit = adprofitRef.get();
            Activity activity = activityRef.get();
            ViewGroup viewGroup = groupRef.get();
            NendAdView nendView = adView.get();
            if (adprofit == null || activity == null || viewGroup == null || nendView == null) {
                return;
            }
            // A timeout posted for an earlier request must not tear down a newer ad, so only the
            // runnable the owner still marks as current may act; a stale one returns here.
            if (adprofit.isCurrentRunnable(this) == false) {
                return;
            }
            // The static flag gates every timeout across all instances; while it is false a fired
            // timeout does nothing, even for the current request.
            if (active == false) {
                return;
            }

            adprofit.onNendLoadFailed(activity, viewGroup, nendView);
        }
    }

    /**
     * Listener for the AdMob interstitial. It shows the ad as soon as an awaited load completes
     * and starts the next ad cycle when the ad closes or fails.
     */
    private static class MyAdMob2InterstitialListener extends com.google.android.gms.ads.AdListener {
        WeakReference<Adprofit> adprofitRef;
        WeakReference<Activity> activityRef;

        public MyAdMob2InterstitialListener(Adprofit adprofit, Activity activity) {
            adprofitRef = new WeakReference<>(adprofit);
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onAdLoaded() {
            Adprofit adprofit = adprofitRef.get();
            if (adprofit == null) {
                return;
            }

            // Only a load that was explicitly awaited is shown, and only once: the flag is cleared
            // right after these checks, so a second load event is ignored.
            if (adprofit.interstitialAds.awaitingLoad == false) {
                return;
            }

            // Never show a new interstitial on top of one that is already open.
            if (adprofit.interstitialAds.isAdOpen) {
                return;
            }

            adprofit.interstitialAds.awaitingLoad = false;

            long now = System.currentTimeMillis();
            if (adprofit.interstitialAds.admobInterstitialAlt != null) {
                // The show time is stamped before show() is called, so the timestamp exists even
                // if the open callback never arrives.
                InterstitialAds.lastShowTime = now;
                adprofit.interstitialAds.admobInterstitialAlt.show();
            }
        }

        @Override
        public void onAdFailedToLoad(int i) {
            final Adprofit adprofit = adprofitRef.get();
            final Activity activity = activityRef.get();
            if (adprofit == null || activity == null) {
                return;
            }

            // The failed interstitial is dropped so it is not shown or reused on the next pass.
            adprofit.interstitialAds.admobInterstitialAlt = null;
            adprofit.onAdMobInterstitialFailed();

            // The SDK callback may not arrive on the main thread, so starting the next ad is
            // posted to the UI thread.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    adprofit.startAd(activity, null);
                }
            });

        }

        /**
         * Marking the ad open blocks other loads from showing over it until it closes.
         */
        @Override
        public void onAdOpened() {
            Adprofit adprofit = adprofitRef.get();
            if (adprofit == null) {
                return;
            }

            adprofit.interstitialAds.isAdOpen = true;
            // The show time is refreshed on open so that it reflects when the ad actually
            // appeared.
            InterstitialAds.lastShowTime = System.currentTimeMillis();

        }

        @Override
        public void onAdLeftApplication() {
        }

        @Override
        public void onAdClosed() {
            Adprofit adprofit = adprofitRef.get();
            Activity activity = activityRef.get();
            if (adprofit == null || activity == null) {
                return;
            }
            adprofit.interstitialAds.isAdOpen = false;
            // The show time is stamped again on close, so it records the moment the user returned
            // from the ad.
            InterstitialAds.lastShowTime = System.currentTimeMillis();

            // Flags are reset before the next ad is requested, so the new request starts from a
            // clean state.
            adprofit.resetFlags();
            adprofit.startAd(activity, null);
        }
    }

    /**
     * Listener for an AdMob banner view: a successful load shows the view, and a failure removes
     * it.
     */
    private static class MyAdMob2Listener extends com.google.android.gms.ads.AdListener {
        WeakReference<Adprofit> adprofitRef;
        WeakReference<Activity> activityRef;
        WeakReference<ViewGroup> groupRef;
        WeakReference<com.google.android.gms.ads.AdView> adViewRef;

        public MyAdMob2Listener(Adprofit adprofit, Activity activity, ViewGroup viewGroup, com.google.android.gms.ads.AdView adView) {
            adprofitRef = new WeakReference<>(adprofit);
            activityRef = new WeakReference<>(activity);
            groupRef = new WeakReference<>(viewGroup);
            adViewRef = new WeakReference<>(adView);
        }

        @Override
        public void onAdLoaded() {
            Adprofit adprofit = adprofitRef.get();
            Activity activity = activityRef.get();
            ViewGroup group = groupRef.get();
            com.google.android.gms.ads.AdView adView = adViewRef.get();
            if (adprofit == null || activity == null || group == null || adView == null) {
                return;
            }
            adprofit.cancelTimeout();
            // Detaching the listener makes later events from this view, such as refresh loads or
            // failures, no longer reach the owner once the banner is shown.
            adView.setAdListener(null);
            adprofit.showLoadedBanner(group, adView, activity);
        }

        @Override
        public void onAdFailedToLoad(int i) {
            Adprofit adprofit = adprofitRef.get();
            Activity activity = activityRef.get();
            ViewGroup group = groupRef.get();
            com.google.android.gms.ads.AdView adView = adViewRef.get();
            if (adprofit == null || activity == null || group == null || adView == null) {
                return;
            }
            adprofit.cancelTimeout();
            // On failure the view is handed to the removal path instead of being shown.
            adprofit.removeAdMob2View(activity, group, adView);
        }

        @Override
        public void onAdOpened() {
        }

        @Override
        public void onAdLeftApplication() {
        }

        @Override
        public void onAdClosed() {
        }
    }

    /**
     * Timeout for an AdMob banner request. Once it passes its guards, it removes the view exactly
     * as a load failure would.
     */
    private static class OnTimeoutCallbackAdmob2 implements Runnable {
        WeakReference<Adprofit> adprofitRef;
        WeakReference<Activity> activityRef;
        WeakReference<ViewGroup> groupRef;
        WeakReference<com.google.android.gms.ads.AdView> admobViewRef;

        public OnTimeoutCallbackAdmob2(Adprofit adprofit, Activity activity, ViewGroup viewGroup, com.google.android.gms.ads.AdView adView) {
            adprofitRef = new WeakReference<>(adprofit);
            activityRef = new WeakReference<>(activity);
            groupRef = new WeakReference<>(viewGroup);
            admobViewRef = new WeakReference<>(adView);
        }

        @Override
        public void run() {
            Adprofit adprofit = adprofitRef.get();
            Activity activity = activityRef.get();
            ViewGroup group = groupRef.get();
            com.google.android.gms.ads.AdView adView = admobViewRef.get();
            if (adprofit == null || activity == null || group == null || adView == null) {
                return;
            }
            if (adprofit.isCurrentRunnable(this) == false) {
                return;
            }
            if (active == false) {
                return;
            }
            adprofit.removeAdMob2View(activity, group, adView);
        }
    }

    /**
     * Listener for an AdX banner. It follows the same load, show and remove steps as the other
     * banner listeners.
     */
    private static class MyAdXListener extends com.google.android.gms.ads.AdListener {
        WeakReference<Adprofit> adprofitRef;
        WeakReference<Activity> activityRef;
        WeakReference<ViewGroup> groupRef;
        WeakReference<PublisherAdView> dfpViewRef;

        public MyAdXListener(Adprofit adprofit, Activity activity, ViewGroup viewGroup, PublisherAdView publisherAdView) {
            adprofitRef = new WeakReference<>(adprofit);
            activityRef = new WeakReference<>(activity);
            groupRef = new WeakReference<>(viewGroup);
            dfpViewRef = new WeakReference<>(publisherAdView);
        }

        @Override
        public void onAdLoaded() {
            Adprofit adprofit = adprofitRef.get();
            Activity activity = activityRef.get();
            ViewGroup group = groupRef.get();
            PublisherAdView dfpView = dfpViewRef.get();
            if (adprofit == null || activity == null || group == null || dfpView == null) {
                return;
            }
            adprofit.cancelTimeout();
            dfpView.setAdListener(null);
            adprofit.showLoadedBanner(group, dfpView, activity);
        }

        @Override
        public void onAdFailedToLoad(int errorCode) {
            Adprofit adprofit = adprofitRef.get();
            Activity activity = activityRef.get();
            ViewGroup group = groupRef.get();
            PublisherAdView dfpView = dfpViewRef.get();
            if (adprofit == null || activity == null || group == null || dfpView == null) {
                return;
            }
            adprofit.cancelTimeout();
            adprofit.removeAdxView(activity, group, dfpView);
        }

        @Override
        public void onAdOpened() {
        }

        @Override
        public void onAdLeftApplication() {
        }

        @Override
        public void onAdClosed() {
        }
    }

    /**
     * Timeout for an AdX banner request. It removes the view only if it is still the current
     * timeout and the static flag is set.
     */
    private static class OnTimeoutCallbackAdX implements Runnable {
        WeakReference<Adprofit> adprofitRef;
        WeakReference<Activity> activityRef;
        WeakReference<ViewGroup> groupRef;
        WeakReference<PublisherAdView> dfpViewRef;

        public OnTimeoutCallbackAdX(Adprofit adprofit, Activity activity, ViewGroup viewGroup, PublisherAdView publisherAdView) {
            adprofitRef = new WeakReference<>(adprofit);
            activityRef = new WeakReference<>(activity);
            groupRef = new WeakReference<>(viewGroup);
            dfpViewRef = new WeakReference<>(publisherAdView);
        }

        @Override
        public void run() {
            Adprofit adprofit = adprofitRef.get();
            Activity activity = activityRef.get();
            ViewGroup group = groupRef.get();
            PublisherAdView dfpView = dfpViewRef.get();
            if (adprofit == null || activity == null || group == null || dfpView == null) {
                return;
            }
            if (adprofit.isCurrentRunnable(this) == false) {
                return;
            }
            if (active == false) {
                return;
            }

            adprofit.removeAdxView(activity, group, dfpView);
        }
    }

    /**
     * Listener for the DFP interstitial. Its rules mirror the AdMob interstitial listener: an
     * awaited load is shown once, and a close or failure restarts the cycle.
     */
    private static class MyDFPInterstitialListener extends com.google.android.gms.ads.AdListener {
        WeakReference<Adprofit> adprofitRef;
        WeakReference<Activity> activityRef;

        public MyDFPInterstitialListener(Adprofit adprofit, Activity activity) {
            adprofitRef = new WeakReference<>(adprofit);
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onAdLoaded() {
            Adprofit adprofit = adprofitRef.get();
            if (adprofit == null) {
                return;
            }

            if (adprofit.interstitialAds.awaitingLoad == false) {
                return;
            }

            if (adprofit.interstitialAds.isAdOpen) {
                return;
            }

            adprofit.interstitialAds.awaitingLoad = false;

            long now = System.currentTimeMillis();
            // The interstitial may have been cleared by a failure in the meantime, so it is
            // checked for null before show().
            if (adprofit.interstitialAds.doubleClickInterstitial != null) {
                InterstitialAds.lastShowTime = now;
                adprofit.interstitialAds.doubleClickInterstitial.show();
            }
        }

        @Override
        public void onAdFailedToLoad(int i) {
            final Adprofit adprofit = adprofitRef.get();
            final Activity activity = activityRef.get();
            if (adprofit == null || activity == null) {
                return;
            }

            // The failed interstitial is cleared before the failure handler runs and before the
            // next ad is started.
            adprofit.interstitialAds.doubleClickInterstitial = null;
            adprofit.onDfpInterstitialFailed();

            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    adprofit.startAd(activity, null);
                }
            });

        }

        @Override
        public void onAdOpened() {
            Adprofit adprofit = adprofitRef.get();
            if (adprofit == null) {
                return;
            }

            adprofit.interstitialAds.isAdOpen = true;
            InterstitialAds.lastShowTime = System.currentTimeMillis();

        }

        @Override
        public void onAdLeftApplication() {
        }

        @Override
        public void onAdClosed() {
            Adprofit adprofit = adprofitRef.get();
            Activity activity = activityRef.get();
            if (adprofit == null || activity == null) {
                return;
            }
            adprofit.interstitialAds.isAdOpen = false;
            InterstitialAds.lastShowTime = System.currentTimeMillis();

            adprofit.resetFlags();
            adprofit.startAd(activity, null);
        }
    }

    /**
     * Listener for a DFP banner view: a successful load shows the view, and a failure removes it.
     */
    private static class MyDFPListener extends com.google.android.gms.ads.AdListener {
        WeakReference<Adprofit> adprofitRef;
        WeakReference<Activity> activityRef;
        WeakReference<ViewGroup> groupRef;
        WeakReference<PublisherAdView> dfpViewRef;

        public MyDFPListener(Adprofit adprofit, Activity activity, ViewGroup viewGroup, PublisherAdView publisherAdView) {
            adprofitRef = new WeakReference<>(adprofit);
            activityRef = new WeakReference<>(activity);
            groupRef = new WeakReference<>(viewGroup);
            dfpViewRef = new WeakReference<>(publisherAdView);
        }

        @Override
        public void onAdLoaded() {
            Adprofit adprofit = adprofitRef.get();
            Activity activity = activityRef.get();
            ViewGroup group = groupRef.get();
            PublisherAdView dfpView = dfpViewRef.get();
            if (adprofit == null || activity == null || group == null || dfpView == null) {
                return;
            }
            adprofit.cancelTimeout();
            dfpView.setAdListener(null);
            adprofit.showLoadedBanner(group, dfpView, activity);
        }

        @Override
        public void onAdFailedToLoad(int errorCode) {
            Adprofit adprofit = adprofitRef.get();
            Activity activity = activityRef.get();
            ViewGroup group = groupRef.get();
            PublisherAdView dfpView = dfpViewRef.get();
            if (adprofit == null || activity == null || group == null || dfpView == null) {
                return;
            }
            adprofit.cancelTimeout();
            adprofit.removeDfpView(activity, group, dfpView);
        }

        @Override
        public void onAdOpened() {
        }

        @Override
        public void onAdLeftApplication() {
        }

        @Override
        public void onAdClosed() {
        }
    }

    /**
     * Timeout for a DFP banner request. It is dropped if it is stale, if the static flag is off,
     * or if any referenced object has been collected.
     */
    private static class OnTimeoutCallbackDfp implements Runnable {
        WeakReference<Adprofit> adprofitRef;
        WeakReference<Activity> activityRef;
        WeakReference<ViewGroup> groupRef;
        WeakReference<PublisherAdView> dfpViewRef;

        public OnTimeoutCallbackDfp(Adprofit adprofit, Activity activity, ViewGroup viewGroup, PublisherAdView publisherAdView) {
            adprofitRef = new WeakReference<>(adprofit);
            activityRef = new WeakReference<>(activity);
            groupRef = new WeakReference<>(viewGroup);
            dfpViewRef = new WeakReference<>(publisherAdView);
        }

        @Override
        public void run() {
            Adprofit adprofit = adprofitRef.get();
            Activity activity = activityRef.get();
            ViewGroup group = groupRef.get();
            PublisherAdView dfpView = dfpViewRef.get();
            if (adprofit == null || activity == null || group == null || dfpView == null) {
                return;
            }
            if (adprofit.isCurrentRunnable(this) == false) {
                return;
            }
            if (active == false) {
                return;
            }

            adprofit.removeDfpView(activity, group, dfpView);
        }
    }

    /**
     * Listener for the InMobi interstitial. Unlike the Google listeners, it also runs the host's
     * show and dismiss callbacks.
     */
    private static class MyInMobiInterstitialListener implements InMobiInterstitial.InterstitialAdListener {
        WeakReference<Adprofit> adprofitRef;
        WeakReference<Activity> activityRef;

        public MyInMobiInterstitialListener(Adprofit adprofit, Activity activity) {
            adprofitRef = new WeakReference<>(adprofit);
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onAdDismissed(InMobiInterstitial inMobiInterstitial) {
            Adprofit adprofit = adprofitRef.get();
            Activity activity = activityRef.get();
            if (adprofit == null || activity == null) {
                return;
            }
            adprofit.interstitialAds.isAdOpen = false;
            InterstitialAds.lastShowTime = System.currentTimeMillis();

            // The dismiss callback runs before the flags are reset and the next ad is started.
            adprofit.runDismissCallback();

            adprofit.resetFlags();
            adprofit.startAd(activity, null);
        }

        @Override
        public void onAdInteraction(InMobiInterstitial inMobiInterstitial, Map<Object, Object> map) {

        }

        @Override
        public void onAdLoadFailed(InMobiInterstitial inMobiInterstitial, InMobiAdRequestStatus inMobiAdRequestStatus) {
            new StringBuilder("MyInMobiInterstitialListener onAdLoadFailed() error: ").append(inMobiAdRequestStatus.getMessage());

            final Adprofit adprofit = adprofitRef.get();
            final Activity activity = activityRef.get();
            if (adprofit == null || activity == null) {
                return;
            }

            // The failed InMobi interstitial is dropped so it cannot be shown later.
            adprofit.interstitialAds.inMobiInterstitial = null;
            adprofit.onInMobiInterstitialFailed();

            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    adprofit.startAd(activity, null);
                }
            });

        }

        @Override
        public void onAdLoadSucceeded(InMobiInterstitial inMobiInterstitial) {
            Adprofit adprofit = adprofitRef.get();
            if (adprofit == null) {
                return;
            }

            if (adprofit.interstitialAds.awaitingLoad == false) {
                return;
            }

            if (adprofit.interstitialAds.isAdOpen) {
                return;
            }

            adprofit.interstitialAds.awaitingLoad = false;

            long now = System.currentTimeMillis();
            if (adprofit.interstitialAds.inMobiInterstitial != null) {
                InterstitialAds.lastShowTime = now;
                adprofit.interstitialAds.inMobiInterstitial.show();
            }
        }

        @Override
        public void onUserLeftApplication(InMobiInterstitial inMobiInterstitial) {

        }

        @Override
        public void onAdDisplayed(InMobiInterstitial inMobiInterstitial) {
            Adprofit adprofit = adprofitRef.get();
            Activity activity = activityRef.get();
            if (adprofit == null || activity == null) {
                return;
            }

            // The displayed event marks the ad open, stamps the show time, and then notifies the
            // host.
            adprofit.interstitialAds.isAdOpen = true;
            InterstitialAds.lastShowTime = System.currentTimeMillis();

            adprofit.runShowCallback();

        }

        @Override
        public void onAdRewardActionCompleted(InMobiInterstitial inMobiInterstitial, Map<Object, Object> map) {
        }
    }

    /**
     * Listener for an InMobi banner. It uses the same weak-reference and cancel-timeout steps as
     * the other banner listeners.
     */
    private static class MyInMobiListener implements InMobiBanner.BannerAdListener {
        WeakReference<Adprofit> adprofitRef;
        WeakReference<Activity> activityRef;
        WeakReference<ViewGroup> groupRef;
        WeakReference<InMobiBanner> bannerRef;

        public MyInMobiListener(Adprofit adprofit, Activity activity, ViewGroup viewGroup, InMobiBanner inMobiBanner) {
            adprofitRef = new WeakReference<>(adprofit);
            activityRef = new WeakReference<>(activity);
            groupRef = new WeakReference<>(viewGroup);
            bannerRef = new WeakReference<>(inMobiBanner);
        }

        @Override
        public void onAdDisplayed(InMobiBanner inMobiBanner) {

        }

        @Override
        public void onAdDismissed(InMobiBanner inMobiBanner) {
        }

        @Override
        public void onAdInteraction(InMobiBanner inMobiBanner, Map<Object, Object> map) {
        }

        @Override
        public void onUserLeftApplication(InMobiBanner inMobiBanner) {
        }

        @Override
        public void onAdRewardActionCompleted(InMobiBanner inMobiBanner, Map<Object, Object> map) {
        }

        @Override
        public void onAdLoadSucceeded(InMobiBanner inMobiBanner) {
            Adprofit adprofit = adprofitRef.get();
            Activity activity = activityRef.get();
            ViewGroup group = groupRef.get();
            InMobiBanner banner = bannerRef.get();
            if (adprofit == null || activity == null || group == null || banner == null) {
                return;
            }
            adprofit.cancelTimeout();
            // The listener is detached before the banner is shown, so later load events from the
            // same banner are not delivered to the owner.
            banner.setListener(null);
            adprofit.showLoadedBanner(group, banner, activity);
        }

        @Override
        public void onAdLoadFailed(InMobiBanner inMobiBanner, InMobiAdRequestStatus inMobiAdRequestStatus) {
            new StringBuilder("MyInMobiListener onAdLoadFailed() error: ").append(inMobiAdRequestStatus.getMessage());

            Adprofit adprofit = adprofitRef.get();
            Activity activity = activityRef.get();
            ViewGroup group = groupRef.get();
            InMobiBanner banner = bannerRef.get();
            if (adprofit == null || activity == null || group == null || banner == null) {
                return;
            }
            adprofit.cancelTimeout();
            adprofit.removeInMobiBanner(activity, group, banner);
        }
    }

    /**
     * Timeout for an InMobi banner request. When it passes its guards, it removes the banner
     * exactly as a load failure would.
     */
    private static class OnTimeoutCallbackInmobi implements Runnable {
        WeakReference<Adprofit> adprofitRef;
        WeakReference<Activity> activityRef;
        WeakReference<ViewGroup> groupRef;
        WeakReference<InMobiBanner> bannerRef;

        public OnTimeoutCallbackInmobi(Adprofit adprofit, Activity activity, ViewGroup viewGroup, InMobiBanner inMobiBanner) {
            adprofitRef = new WeakReference<>(adprofit);
            activityRef = new WeakReference<>(activity);
            groupRef = new WeakReference<>(viewGroup);
            bannerRef = new WeakReference<>(inMobiBanner);
        }

        @Override
        public void run() {
            Adprofit adprofit = adprofitRef.get();
            Activity activity = activityRef.get();
            ViewGroup group = groupRef.get();
            InMobiBanner banner = bannerRef.get();
            if (adprofit == null || activity == null || group == null || banner == null) {
                return;
            }
            if (adprofit.isCurrentRunnable(this) == false) {
                return;
            }

            if (active == false) {
                return;
            }

            adprofit.removeInMobiBanner(activity, group, banner);
        }
    }

    /**
     * Listener for the i-mobile interstitial. Here both a click and a close end the ad and start
     * the next cycle.
     */
    private static class MyImobileInterstitialListener extends ImobileSdkAdListener {
        WeakReference<Adprofit> adprofitRef;
        WeakReference<Activity> activityRef;

        public MyImobileInterstitialListener(Adprofit adprofit, Activity activity) {
            adprofitRef = new WeakReference<>(adprofit);
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onAdReadyCompleted() {
            Log.i("Adprofit", "ImobileSdkAdListener onAdReadyCompleted");
            Adprofit adprofit = adprofitRef.get();
            if (adprofit == null) {
                return;
            }

            // The ready event does not show the ad; it only clears the static flag.
            debugMode = false;
        }

        @Override
        public void onAdShowCompleted() {
            Adprofit adprofit = adprofitRef.get();
            Activity activity = activityRef.get();
            if (adprofit == null || activity == null) {
                return;
            }

            adprofit.interstitialAds.isAdOpen = true;
            InterstitialAds.lastShowTime = System.currentTimeMillis();

            adprofit.runShowCallback();
        }

        @Override
        public void onAdCliclkCompleted() {
            Adprofit adprofit = adprofitRef.get();
            Activity activity = activityRef.get();
            if (adprofit == null || activity == null) {
                return;
            }
            // A click is treated like a close: the ad is marked not open, and the next cycle
            // begins.
            adprofit.interstitialAds.isAdOpen = false;
            InterstitialAds.lastShowTime = System.currentTimeMillis();

            adprofit.resetFlags();
            // The next ad is started before the dismiss callback runs, so the host receives the
            // callback with a new request already in flight.
            adprofit.startAd(activity, null);

            adprofit.runDismissCallback();
        }

        @Override
        public void onAdCloseCompleted() {
            Adprofit adprofit = adprofitRef.get();
            Activity activity = activityRef.get();
            if (adprofit == null || activity == null) {
                return;
            }
            adprofit.interstitialAds.isAdOpen = false;
            InterstitialAds.lastShowTime = System.currentTimeMillis();

            // After a close this flag is set, and it is cleared again when the next interstitial
            // reports ready.
            debugMode = true;

            adprofit.resetFlags();
            adprofit.startAd(activity, null);

            adprofit.runDismissCallback();
        }

        @Override
        public void onFailed(FailNotificationReason reason) {
            Log.i("Adprofit", "ImobileSdkAdListener onFailed error=" + reason);

            // Only AD_NOT_READY triggers a reset of the interstitial; any other failure reason is
            // logged and otherwise ignored.
            if (reason.equals(FailNotificationReason.AD_NOT_READY)) {
                Adprofit adprofit = adprofitRef.get();
                Activity activity = activityRef.get();
                if (adprofit == null || activity == null) {
                    return;
                }

                adprofit.resetInterstitial(activity);

            }
        }
    }
}
