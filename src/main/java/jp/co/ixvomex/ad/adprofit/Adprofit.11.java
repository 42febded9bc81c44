package jp.co.ixvomex.ad.adprofit;
import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.amazon.device.ads.AdLayout;
import com.amazon.device.ads.AdProperties;
import com.nordelin.ads.ErrorCode;
import com.socdm.d.adgeneration.ADG;
import com.socdm.d.adgeneration.ADGConsts;
import com.socdm.d.adgeneration.ADGListener;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.List;

import jp.co.imobile.sdkads.android.FailNotificationReason;
import jp.co.imobile.sdkads.android.ImobileSdkAdListener;
import jp.co.imobile.sdkads.android.ImobileSdkAdsNativeObject;
import jp.co.imobile.sdkads.android.bl;
import jp.co.imobile.sdkads.android.k;
import jp.co.ixvomex.ad.util.MyHelpers;

public class Adprofit {
    private static boolean active;
    private static boolean debugMode = false;

    
    public AdprofitCallback callback;

    public int displayType;
    public String adDispType;

    public float adgeneration45Ratio = -1.0F;
    public float adgeneration76Ratio = -1.0F;
    public float adgeneration77Ratio = -1.0F;
    public float amazonRatio = -1.0F;
    public float nordelinRatio = -1.0F;
    public float fluctRatio = -1.0F;
    
    public InterstitialAds interstitialAds = new InterstitialAds();
    protected InterstitialAds secondaryInterstitialAds;
    BannerAds bannerAds = new BannerAds();
    public int adCount;

    public String adFilter="*";

    public Runnable timeoutCallback;
    private boolean adStateFlag09;
    private boolean adStateFlag10;
    private boolean adStateFlag11;

    /**
     * Listener for one interstitial slot (45, 76 or 77). It holds the Adprofit and the Activity
     * only weakly, so a pending ad callback never keeps either alive. Every callback returns early
     * once either reference has been cleared.
     */
    private static class MyAdGenerationInterstitialListener extends com.socdm.d.adgeneration.interstitial.a_2 {
        int adgenerationSlot;
        WeakReference<Adprofit> adprofitRef;
        WeakReference<Activity> activityRef;


        public MyAdGenerationInterstitialListener(int adgenerationSlot, Adprofit adprofitRef, Activity activityRef) {
            this.adgenerationSlot = adgenerationSlot;
            this.adprofitRef = new WeakReference<>(adprofitRef);
            this.activityRef = new WeakReference<>(activityRef);
        }

        @Override
        public void onReceiveAd() {
            Adprofit adprofit = this.adprofitRef.get();
            if(adprofit == null) {
                return;
            }

            // A loaded ad is shown only if a show was requested and no other interstitial is open.
            // Clearing awaitingLoad first means a second load callback for the same request cannot
            // open a second ad.
            if (adprofit.interstitialAds.awaitingLoad && !adprofit.interstitialAds.isAdOpen) {
                adprofit.interstitialAds.awaitingLoad = false;
                long now = System.currentTimeMillis();
                if (adgenerationSlot == 45 && adprofit.interstitialAds.adgInterstitialPrimary != null) {
                    // lastShowTime is stamped before show() and again after it succeeds, so even a
                    // failed attempt counts as a show for interval timing.
                    InterstitialAds.lastShowTime = now;
                    // isAdOpen and the show callback change only when show() returns true. On
                    // false, awaitingLoad stays cleared and nothing else moves on until the next
                    // startAd.
                    if(adprofit.interstitialAds.adgInterstitialPrimary.show()) {
                        InterstitialAds.lastShowTime = System.currentTimeMillis();
                        adprofit.interstitialAds.isAdOpen = true;
                        adprofit.runShowCallback();
                    }
                }

                if (adgenerationSlot == 76 && adprofit.interstitialAds.adgInterstitialSecondary != null){
                    InterstitialAds.lastShowTime = now;
                    if(adprofit.interstitialAds.adgInterstitialSecondary.show()) {
                        InterstitialAds.lastShowTime = System.currentTimeMillis();
                       adprofit.interstitialAds.isAdOpen = true;
                        adprofit.runShowCallback();
                    }
                }
                if (adgenerationSlot == 77 && adprofit.interstitialAds.adgInterstitialTertiary != null) {
                    InterstitialAds.lastShowTime = now;
                    if(adprofit.interstitialAds.adgInterstitialTertiary.show()) {
                        InterstitialAds.lastShowTime = System.currentTimeMillis();
                        adprofit.interstitialAds.isAdOpen = true;
                        adprofit.runShowCallback();
                    }
                }
            }
        }

        @Override
        public void onFailedToReceiveAd(ADGConsts.ADGErrorCode code) {
            Adprofit adprofit = this.adprofitRef.get();
            Activity activity = this.activityRef.get();
            if(adprofit == null || activity == null)
                return;

            // While adStateFlag09 is set, a failure on slot 45 is ignored and leaves the slot's
            // object in place. Otherwise the slot is dropped and startAd runs again on the UI
            // thread to try what is left.
            if (adgenerationSlot == 45 && !adprofit.adStateFlag09) {
                adprofit.interstitialAds.adgInterstitialPrimary = null;
                adprofit.removePrimaryInterstitialOnFail();
                // The restart is posted with runOnUiThread because this failure callback may
                // arrive on another thread, and startAd touches views.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        adprofit.startAd(activity, null);
                    }
                });
            }
            // Slot 76 follows the same rule, gated by adStateFlag10.
            if (adgenerationSlot == 76 && !adprofit.adStateFlag10) {
                adprofit.interstitialAds.adgInterstitialSecondary = null;
                adprofit.removeSecondaryInterstitialOnFail();
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        adprofit.startAd(activity, null);
                    }
                });
            }
            // Slot 77 follows the same rule, gated by adStateFlag11. It is cleared through
            // removeTernaryInterstitialOnFail.
            if (adgenerationSlot == 77 && !adprofit.adStateFlag11) {
                adprofit.interstitialAds.adgInterstitialTertiary = null;
                adprofit.removeTernaryInterstitialOnFail();
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        adprofit.startAd(activity, null);
                    }
                });
            }

        }

        @Override
        public void onOpenUrl() {
        }

        @Override
        public void onCloseInterstitial() {
            Adprofit adprofit = this.adprofitRef.get();
            Activity activity = this.activityRef.get();
            if(adprofit == null || activity == null)
                return;

            // On close, the order is: mark closed, restamp lastShowTime so the interval counts
            // from the close, notify, then possibly show the last banner, and finally request the
            // next ad.
            adprofit.interstitialAds.isAdOpen = false;
            InterstitialAds.lastShowTime = System.currentTimeMillis();
            adprofit.runDismissCallback();
            adprofit.shouldShowLastInterstitialBanner();
            // startAd is called straight from this callback, unlike the failure paths, which post
            // to the UI thread.
            adprofit.startAd(activity, null);
        }

    }

    /**
     * NordeLin interstitial listener. It shows the ad as soon as it is ready, but only when a show
     * is pending and nothing else is open.
     */
    private static class MyNordeLinInterstitialListener implements com.nordelin.ads.AdListener {
        WeakReference<Adprofit> adprofitRef;
        WeakReference<Activity> activityRef;

        public MyNordeLinInterstitialListener(Adprofit adprofit, Activity activity) {
            this.adprofitRef = new WeakReference<>(adprofit);
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onReadyToPlayAd() {
            Adprofit adprofit = this.adprofitRef.get();
            Activity activity = this.activityRef.get();
            if(adprofit == null || activity == null)
                return;

            if (!adprofit.interstitialAds.awaitingLoad || adprofit.interstitialAds.isAdOpen) {
                return;
            }

            adprofit.interstitialAds.awaitingLoad = false;
            // isReady() is checked again because the field may have been cleared or replaced since
            // the load began. No show callback is fired on this path.
            if(adprofit.interstitialAds.nordelinInterstitial != null && adprofit.interstitialAds.nordelinInterstitial.isReady()) {
                InterstitialAds.lastShowTime = System.currentTimeMillis();
                adprofit.interstitialAds.isAdOpen = true;
                adprofit.interstitialAds.nordelinInterstitial.showInterstitial(activity);
            }
        }

        @Override
        public void onPlayingAd() {
        }

        @Override
        public void onFailedToPlayAd(ErrorCode error) {
            Adprofit adprofit = this.adprofitRef.get();
            Activity activity = this.activityRef.get();
            if(adprofit == null || activity==null)
                return;

            // This assumes nordelinInterstitial is still set. A second failure after it is nulled
            // would throw here.
            adprofit.interstitialAds.nordelinInterstitial.destroy();
            adprofit.interstitialAds.nordelinInterstitial = null;
            adprofit.removeNordeLinInterstitialOnFail();
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    adprofit.startAd(activity, null);
                }
            });
        }

        @Override
        public void onCompletionAd() {
        }

        @Override
        public void onClickAd() {
        }

        @Override
        public void onUnmuteAd() {
        }

        @Override
        public void onMuteAd() {
        }

        @Override
        public void onCloseAd() {
            Adprofit adprofit = this.adprofitRef.get();
            Activity activity = this.activityRef.get();
            if(adprofit == null || activity==null)
                return;

            // The NordeLin close runs no dismiss callback, unlike the AdGeneration and fluct close
            // paths.
            adprofit.interstitialAds.isAdOpen = false;
            InterstitialAds.lastShowTime = System.currentTimeMillis();
            adprofit.shouldShowLastInterstitialBanner();
            adprofit.startAd(activity, null);
        }

        @Override
        public void onReplayAd() {
        }
    }

    /**
     * NordeLin banner listener. It needs both containers: the ad is drawn into secondGroup, which
     * showBannerView then places in group.
     */
    private static class MyNordeLinListener implements com.nordelin.ads.AdListener {
        WeakReference<Adprofit> adprofitRef;
        WeakReference<Activity> activityRef;
        WeakReference<ViewGroup> groupRef;
        WeakReference<ViewGroup> secondGroupRef;

        public MyNordeLinListener(Adprofit adprofit, Activity activity, ViewGroup group, ViewGroup secondGroup) {
            this.adprofitRef = new WeakReference<>(adprofit);
            this.activityRef = new WeakReference<>(activity);
            this.groupRef = new WeakReference<>(group);
            this.secondGroupRef = new WeakReference<>(secondGroup);
        }

        @Override
        public void onReadyToPlayAd() {
            Adprofit adprofit = this.adprofitRef.get();
            Activity activity = this.activityRef.get();
            ViewGroup group = this.groupRef.get();
            ViewGroup secondGroup = this.secondGroupRef.get();
            if(adprofit == null || activity == null || group == null || secondGroup == null)
                return;

            // Any reply, success or failure, first cancels the pending timeout, so the timeout
            // cannot also remove the view afterwards.
            adprofit.cancelTimeout();
            // If the banner view has already been removed, for example by a timeout that ran
            // first, a late ready signal shows nothing.
            if (adprofit.bannerAds.nordelinAdView != null) {
                adprofit.bannerAds.nordelinAdView.showAd(secondGroup);
                adprofit.showBannerView(group, secondGroup, activity);
            }
        }

        @Override
        public void onPlayingAd() {
        }

        @Override
        public void onFailedToPlayAd(ErrorCode error) {
            Adprofit adprofit = this.adprofitRef.get();
            Activity activity = this.activityRef.get();
            ViewGroup group = this.groupRef.get();
            ViewGroup secondGroup = this.secondGroupRef.get();
            if(adprofit == null || activity == null || group == null || secondGroup == null)
                return;

            adprofit.cancelTimeout();
            adprofit.removeNordeLinView(activity, group, secondGroup);
        }

        @Override
        public void onCompletionAd() {
        }

        @Override
        public void onClickAd() {
        }

        @Override
        public void onUnmuteAd() {
        }

        @Override
        public void onMuteAd() {
        }

        @Override
        public void onCloseAd() {
        }

        @Override
        public void onReplayAd() {
        }
    }

    /**
     * fluct interstitial listener. A single callback reports every event through an integer code.
     */
    private static class MyZucksInterstitialListener implements jp.co.voyagegroup.android.fluct.jar.a_2.a_3 {
        WeakReference<Adprofit> adprofitRef;
        WeakReference<Activity> activityRef;

        public MyZucksInterstitialListener(Adprofit adprofit, Activity activity) {
            this.adprofitRef = new WeakReference<>(adprofit);
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onReceiveAdInfo(int adEvent) {
            Adprofit adprofit = this.adprofitRef.get();
            Activity activity = this.activityRef.get();
            if(adprofit == null || activity==null)
                return;

            // 0: shown; 1, 2: closed; the other listed codes: load failed
            switch (adEvent) {
                case 0:
                    // Show (0) sets isAdOpen from the SDK event itself, not from a show() return
                    // value.
                    adprofit.interstitialAds.isAdOpen = true;
                    InterstitialAds.lastShowTime = System.currentTimeMillis();
                    adprofit.runShowCallback();
                    break;
                case 1:
                // Both close codes, 1 and 2, are handled the same way. The next ad is requested
                // through the UI thread.
                case 2:
                    adprofit.interstitialAds.isAdOpen = false;
                    InterstitialAds.lastShowTime = System.currentTimeMillis();
                    adprofit.runDismissCallback();
                    adprofit.shouldShowLastInterstitialBanner();
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            adprofit.startAd(activity, null);
                        }
                    });
                    break;
                case 3:
                case 4:
                case 5:
                case 6:
                case 7:
                case 8:
                // Codes 3 to 8 and 100 drop the fluct interstitial and fall through to the next
                // network. Any other code is ignored.
                case 100:
                    adprofit.interstitialAds.fluctInterstitial = null;
                    adprofit.removeFluctInterstitialOnFail();
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            adprofit.startAd(activity, null);
                        }
                    });
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * This timeout removes the Amazon banner only if it is still the current timeout and Adprofit
     * is active. A timeout that has been replaced or cancelled does nothing even if it still runs.
     */
    private static class OnTimeoutCallbackAmazon implements Runnable {
        WeakReference<Adprofit> adprofitRef;
        WeakReference<Activity> activityRef;
        WeakReference<ViewGroup> groupRef;
        WeakReference<AdLayout> layoutRef;

        public OnTimeoutCallbackAmazon(Adprofit adprofit, Activity activity, ViewGroup group, AdLayout layout) {
            this.adprofitRef = new WeakReference<>(adprofit);
            this.activityRef = new WeakReference<>(activity);
            this.groupRef = new WeakReference<>(group);
            this.layoutRef = new WeakReference<>(layout);
        }

        @Override
        public void run() {
            Adprofit adprofit = this.adprofitRef.get();
            Activity activity = this.activityRef.get();
            ViewGroup group = this.groupRef.get();
            AdLayout layout = this.layoutRef.get();
            if(adprofit == null || activity == null || group == null || layout == null)
                return;

            if (adprofit.isCurrentRunnable(this) && Adprofit.active) {
                adprofit.removeAmazonView(activity, group, layout);
            }
        }
    }

    /**
     * AdGeneration banner timeout. adId chooses which slot removeAdgenerationOnTimeout clears.
     */
    private static class OnTimeoutCallbackAdgeneration implements Runnable {
        WeakReference<Adprofit> adprofitRef;
        WeakReference<Activity> activityRef;
        WeakReference<ViewGroup> groupRef;
        WeakReference<ADG> adgRef;
        int adId;

        public OnTimeoutCallbackAdgeneration(int adId, Adprofit adprofit, Activity activity, ViewGroup group, ADG adg) {
            this.adId = adId;
            this.adprofitRef = new WeakReference<>(adprofit);
            this.activityRef = new WeakReference<>(activity);
            this.groupRef = new WeakReference<>(group);
            this.adgRef = new WeakReference<>(adg);
        }

        @Override
        public void run() {
            Adprofit adprofit = this.adprofitRef.get();
            Activity activity = this.activityRef.get();
            ViewGroup group = this.groupRef.get();
            ADG adg = this.adgRef.get();
            if(adprofit == null || activity == null || group == null || adg == null)
                return;

            // isCurrentRunnable guards against an older timeout clearing a newer request's view.
            if (adprofit.isCurrentRunnable(this) && Adprofit.active) {
                adprofit.removeAdgenerationOnTimeout(adId, activity, group, adg);
            }
        }
    }

    /**
     * NordeLin banner timeout, under the same current-runnable and active guard.
     */
    private static class OnTimeoutCallbackNordelin implements Runnable {
        WeakReference<Adprofit> adprofitRef;
        WeakReference<Activity> activityRef;
        WeakReference<ViewGroup> groupRef;
        WeakReference<ViewGroup> secondGroupRef;

        public OnTimeoutCallbackNordelin(Adprofit adprofit, Activity activity, ViewGroup group, ViewGroup secondGroup) {
            this.adprofitRef = new WeakReference<>(adprofit);
            this.activityRef = new WeakReference<>(activity);
            this.groupRef = new WeakReference<>(group);
            this.secondGroupRef = new WeakReference<>(secondGroup);
        }

        @Override
        public void run() {
            Adprofit adprofit = this.adprofitRef.get();
            Activity activity = this.activityRef.get();
            ViewGroup group = this.groupRef.get();
            ViewGroup secondGroup = this.secondGroupRef.get();
            if(adprofit == null || activity == null || group == null || secondGroup == null)
                return;

            if (adprofit.isCurrentRunnable(this) && Adprofit.active) {
                adprofit.removeNordeLinView(activity, group, secondGroup);
            }
        }
    }


    /**
     * AdGeneration banner listener. A failure is handled through the same removal path as a
     * timeout, for the same slot.
     */
    private static class MyADGListener extends ADGListener {
        int adgSlot;
        WeakReference<Adprofit> adprofitRef;
        WeakReference<Activity> activityRef;
        WeakReference<ViewGroup> groupRef;
        WeakReference<ADG> adgRef;

        public MyADGListener(int adgSlot, Adprofit adprofit, Activity activity, ViewGroup group, ADG adg) {
            this.adgSlot = adgSlot;
            this.adprofitRef = new WeakReference<>(adprofit);
            this.activityRef = new WeakReference<>(activity);
            this.groupRef =  new WeakReference<>(group);
            this.adgRef = new WeakReference<>(adg);
        }

        @Override
        public void onReceiveAd() {
            Adprofit adprofit = this.adprofitRef.get();
            Activity activity = this.activityRef.get();
            ViewGroup group = this.groupRef.get();
            ADG adg = this.adgRef.get();
            if(adprofit == null || activity == null || group == null || adg == null)
                return;

            adprofit.cancelTimeout();
            adprofit.showBannerView(group, adg, activity);
        }

        @Override
        public void onFailedToReceiveAd(ADGConsts.ADGErrorCode errorCode) {
            // This builds a message that is never used. It has no effect.
            new StringBuilder("MyADGListener onFailedToReceiveAd error=").append(errorCode);
            Adprofit adprofit = this.adprofitRef.get();
            Activity activity = this.activityRef.get();
            ViewGroup group = this.groupRef.get();
            ADG adg = this.adgRef.get();
            if(adprofit == null || activity == null || group == null || adg == null)
                return;

            adprofit.cancelTimeout();
            adprofit.removeAdgenerationOnTimeout(adgSlot, activity, group, adg);
        }

        @Override
        public void onOpenUrl() { }
    }

    private static class MyAmazonAdListener implements com.amazon.device.ads.AdListener {
        WeakReference<Adprofit> adprofitRef;
        WeakReference<Activity> activityRef;
        WeakReference<ViewGroup> groupRef;
        WeakReference<AdLayout> layoutRef;

        public MyAmazonAdListener(Adprofit adprofit, Activity activity, ViewGroup group, AdLayout layout) {
            this.adprofitRef = new WeakReference<>(adprofit);
            this.activityRef = new WeakReference<>(activity);
            this.groupRef = new WeakReference<>(group);
            this.layoutRef = new WeakReference<>(layout);
        }

        @Override
        public void onAdCollapsed(com.amazon.device.ads.Ad ad) {
        }

        @Override
        public void onAdDismissed(com.amazon.device.ads.Ad ad) {
        }

        @Override
        public void onAdExpanded(com.amazon.device.ads.Ad ad) {
        }

        @Override
        public void onAdFailedToLoad(com.amazon.device.ads.Ad ad, com.amazon.device.ads.AdError adError) {
            new StringBuilder("MyAmazonAdListener onAdFailedToLoad error=").append(adError.getCode()).append(" message=")
                    .append(adError.getMessage());
            Adprofit adprofit = this.adprofitRef.get();
            Activity activity = this.activityRef.get();
            ViewGroup group = this.groupRef.get();
            AdLayout layout = this.layoutRef.get();
            if(adprofit == null || activity == null || group == null || layout == null)
                return;

            adprofit.cancelTimeout();
            adprofit.removeAmazonView(activity, group, layout);
        }

        @Override
        public void onAdLoaded(com.amazon.device.ads.Ad ad, AdProperties adProperties) {
            Adprofit adprofit = this.adprofitRef.get();
            Activity activity = this.activityRef.get();
            ViewGroup group = this.groupRef.get();
            AdLayout layout = this.layoutRef.get();
            if(adprofit == null || activity == null || group == null || layout == null)
                return;

            adprofit.cancelTimeout();
            // The listener is detached after the first load, so later refreshes on this layout do
            // not call showBannerView again.
            layout.setListener(null);
            adprofit.showBannerView(group, layout, activity);
        }
    }

    /**
     * Amazon interstitial listener. Its dismiss restarts the ad cycle but runs no dismiss
     * callback.
     */
    private static class MyAmazonAdInterstitialListener implements com.amazon.device.ads.AdListener {
        WeakReference<Adprofit> adprofitRef;
        WeakReference<Activity> activityRef;

        public MyAmazonAdInterstitialListener(Adprofit adprofit, Activity activity) {
            this.adprofitRef = new WeakReference<>(adprofit);
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onAdCollapsed(com.amazon.device.ads.Ad ad) {
        }

        @Override
        public void onAdDismissed(com.amazon.device.ads.Ad ad) {
            Adprofit adprofit = this.adprofitRef.get();
            Activity activity = this.activityRef.get();
            if(adprofit == null || activity == null)
                return;

            adprofit.interstitialAds.isAdOpen = false;
            InterstitialAds.lastShowTime = System.currentTimeMillis();
            adprofit.shouldShowLastInterstitialBanner();
            adprofit.startAd(activity, null);
        }

        @Override
        public void onAdExpanded(com.amazon.device.ads.Ad ad) {
        }

        @Override
        public void onAdFailedToLoad(com.amazon.device.ads.Ad ad, com.amazon.device.ads.AdError adError) {
            new StringBuilder("MyAmazonAdInterstitialListener onAdFailedToLoad error=").append(adError.getCode())
                    .append(" message=").append(adError.getMessage());
            Adprofit adprofit = this.adprofitRef.get();
            Activity activity = this.activityRef.get();
            if(adprofit == null || activity == null)
                return;

            adprofit.interstitialAds.amazonInterstitial = null;
            adprofit.removeAmazonInterstitialOnFail();
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    adprofit.startAd(activity, null);
                }
            });
        }

        @Override
        public void onAdLoaded(com.amazon.device.ads.Ad ad, AdProperties adProperties) {
            Adprofit adprofit = this.adprofitRef.get();
            if(adprofit == null)
                return;

            // Loads for an Amazon interstitial other than the current one are ignored. This stops
            // a replaced request from being shown.
            if (ad != adprofit.interstitialAds.amazonInterstitial) {
                return;
            }
            if (!adprofit.interstitialAds.awaitingLoad || adprofit.interstitialAds.isAdOpen) {
                return;
            }

            adprofit.interstitialAds.awaitingLoad = false;
            long now = System.currentTimeMillis();
            if (adprofit.interstitialAds.amazonInterstitial != null){
                InterstitialAds.lastShowTime = now;
                // isAdOpen is set only if showAd() succeeds. lastShowTime is stamped both before
                // and after, as in the other interstitial paths.
                if(adprofit.interstitialAds.amazonInterstitial.showAd()) {
                    InterstitialAds.lastShowTime = System.currentTimeMillis();
                    adprofit.interstitialAds.isAdOpen = true;
                }
            }
        }
    }

    /**
     * i-mobile native banner listener. It fills the views tagged adTitle, adDescription and
     * adImage inside secondGroup, then shows secondGroup in group.
     */
    private static class MyImobileNativeAdListener extends ImobileSdkAdListener {
        WeakReference<Adprofit> adprofitRef;
        WeakReference<Activity> activityRef;
        WeakReference<ViewGroup> groupRef;
        WeakReference<ViewGroup> secondGroupRef;

        public MyImobileNativeAdListener(Adprofit adprofit, Activity activity, ViewGroup group, ViewGroup secondGroup) {
            this.adprofitRef = new WeakReference<>(adprofit);
            this.activityRef = new WeakReference<>(activity);
            this.groupRef = new WeakReference<>(group);
            this.secondGroupRef = new WeakReference<>(secondGroup);
        }

        @Override
        public void onAdReadyCompleted() {
        }

        @Override
        public void onAdShowCompleted() {
        }

        @Override
        public void onAdCliclkCompleted() {
        }

        @Override
        public void onAdCloseCompleted() {
        }

        @Override
        public void onFailed(FailNotificationReason errorCode) {
            new StringBuilder("MyImobileNativeAdListener onFailed error=").append(errorCode);
            Adprofit adprofit = this.adprofitRef.get();
            Activity activity = this.activityRef.get();
            ViewGroup group = this.groupRef.get();
            ViewGroup secondGroup = this.secondGroupRef.get();
            if(adprofit == null || activity == null || group == null || secondGroup == null)
                return;

            adprofit.cancelTimeout();
            adprofit.removeImobileNativeView(activity, group, secondGroup);
        }

         @Override
        public void onNativeAdDataReciveCompleted(List<ImobileSdkAdsNativeObject> nativeAdDataList) {
            Adprofit adprofit = this.adprofitRef.get();
            Activity activity = this.activityRef.get();
            ViewGroup group = this.groupRef.get();
            ViewGroup secondGroup = this.secondGroupRef.get();
            if(adprofit == null || activity == null || group == null || secondGroup == null)
                return;

            adprofit.cancelTimeout();
            // Only the first native item is used. An empty list cancels the timeout but shows
            // nothing and removes nothing, so the slot stays as it was.
            Iterator<ImobileSdkAdsNativeObject> it = nativeAdDataList.iterator();
            if (!it.hasNext())
                return;

            ImobileSdkAdsNativeObject nativeAdData = it.next();
            String description = nativeAdData.b;
            String title = nativeAdData.a;
            Bitmap image = nativeAdData.c;
            new StringBuilder("get ad data title=").append(title).append(" description=").append(description);


            // The click target is looked up by resource name, nativeAdParent. If it is missing,
            // the ad still shows but cannot be clicked.
            ViewGroup nativeAdParentView = (ViewGroup) secondGroup.findViewById(activity.getResources()
                    .getIdentifier("nativeAdParent", "id", activity.getPackageName()));
            if (nativeAdParentView != null) {
                nativeAdParentView.setVisibility(View.VISIBLE);
                nativeAdParentView.setClickable(true);
                nativeAdParentView.setOnClickListener(new k(nativeAdData));
            }

            // Each tagged view is optional. A layout without that tag simply skips the field.
            TextView titleTextView = (TextView)secondGroup.findViewWithTag("adTitle");
            if (titleTextView != null){
                titleTextView.setText(title);
            }
            TextView descriptionTextView = (TextView)secondGroup.findViewWithTag("adDescription");
            if (descriptionTextView != null){
                descriptionTextView.setText(description);
            }

            // This inline listener is used only to put a bitmap into the adImage view. It is
            // called directly when the image has already arrived, and otherwise passed to the
            // deferred loader.
            ImobileSdkAdListener loadImageAndLayout = new ImobileSdkAdListener() {
                @Override
                public void onNativeAdImageReciveCompleted(Bitmap bitmap) {
                    ImageView thumbnailImageView = (ImageView)secondGroup.findViewWithTag("adImage");
                    if (thumbnailImageView != null){
                        MyHelpers.loadBitmapToView(thumbnailImageView, bitmap);
                    }
                }
            };
            if (image != null){
                loadImageAndLayout.onNativeAdImageReciveCompleted(image);
            }else if (nativeAdData.g.a){
                nativeAdData.h = new bl(nativeAdData, activity, loadImageAndLayout);
                // The loader is started only when nativeAdData.i is null, so a loader that is
                // already running is not started twice.
                if(nativeAdData.i == null) {
                    nativeAdData.a().start();
                }
            }

            // The banner is shown before any deferred image has arrived, so the image may fill in
            // afterwards.
            adprofit.showBannerView(group, secondGroup, activity);
        }
    }


    /**
     * i-mobile native timeout. It removes the native view only if this is still the current
     * timeout and Adprofit is active.
     */
    private static class OnTimeoutCallbackImobileNative implements Runnable {
        WeakReference<Adprofit> adprofitRef;
        WeakReference<Activity> activityRef;
        WeakReference<ViewGroup> groupRef;
        WeakReference<ViewGroup> nativeGroup;

        public OnTimeoutCallbackImobileNative(Adprofit adprofit, Activity activity, ViewGroup group, ViewGroup nativeGroup) {
            this.adprofitRef = new WeakReference<>(adprofit);
            this.activityRef = new WeakReference<>(activity);
            this.groupRef = new WeakReference<>(group);
            this.nativeGroup = new WeakReference<>(nativeGroup);
        }

         @Override
        public void run() {
             Adprofit adprofit = this.adprofitRef.get();
             Activity activity = this.activityRef.get();
             ViewGroup group = this.groupRef.get();
             ViewGroup nativeGroup = this.nativeGroup.get();
             if(adprofit == null || activity == null || group == null || nativeGroup == null)
                 return;

            if (adprofit.isCurrentRunnable(this) && Adprofit.active) {
                adprofit.removeImobileNativeView(activity, group, nativeGroup);
            }
        }
    }
}
