package jp.co.ixvomex.ad.adprofit;
import android.app.Activity;
import android.view.ViewGroup;

import com.amazon.device.ads.AdError;
import com.amazon.device.ads.AdLayout;
import com.amazon.device.ads.AdProperties;
import com.five_corp.ad.FiveAdInterface;
import com.five_corp.ad.FiveAdListener;
import com.five_corp.ad.FiveAdState;
import com.five_corp.ad.d;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;
import com.mopub.mobileads.MoPubView;

import java.lang.ref.WeakReference;

public class Adprofit {

// MoPubインタースティシャル（67 / 78 / 79）用の状態フラグ
boolean adStateFlag32;
boolean adStateFlag33;
boolean adStateFlag34;

public String adDispType;
public int displayType;

// アクティブか
private static boolean active = false;

public int adCount;

// コールバック
public AdprofitCallback callback = null;

public Runnable timeoutCallback;

/**
 * -1.0F is the starting value of each of the five setting fields.
 */
public float settingValue1 = -1.0F;
public float settingValue2 = -1.0F;
public float settingValue3 = -1.0F;
public float settingValue4 = -1.0F;
public float settingValue5 = -1.0F;
public String settingPattern = "*";

// 広告読み込みタイムアウト時処理
private static class OnTimeoutCallbackFive implements Runnable {
    WeakReference<Adprofit> adprofitRef;
    WeakReference<Activity> activityRef;
    WeakReference<ViewGroup> groupRef;
    WeakReference<d> fiveAdRef;

    public OnTimeoutCallbackFive(Adprofit adprofit, Activity activity, ViewGroup group, d fiveAd) {
        this.adprofitRef = new WeakReference<Adprofit>(adprofit);
        this.activityRef = new WeakReference<Activity>(activity);
        this.groupRef = new WeakReference<ViewGroup>(group);
        this.fiveAdRef = new WeakReference<d>(fiveAd);
    }

    @Override
    public void run() {
        Adprofit adprofit = adprofitRef.get();
        Activity activity = activityRef.get();
        ViewGroup group = groupRef.get();
        d fiveAd = fiveAdRef.get();

        // Each reference is weak so a pending timeout does not keep the screen, container or ad
        // alive. If any of them has been collected, the timeout is dropped silently.
        if (adprofit != null &&
                activity != null &&
                group != null &&
                fiveAd != null) {
            // Only the most recently scheduled timeout may act. Any older runnable that fires late
            // is ignored, so a stale timeout cannot restart a chain that has already moved on.
            if (adprofit.isCurrentRunnable(this)) {
                // A timeout that fires while the class-wide flag is off does nothing. Retries stop
                // when no screen is active, even if every weak reference is still alive.
                if(active) {
                    adprofit.startAdFive(activity, group, fiveAd);
                }
            }
        }
    }
}

// FIVE
private static class MyFiveAdListener implements FiveAdListener {
    WeakReference<Adprofit> adprofitRef;
    WeakReference<Activity> activityRef;
    WeakReference<ViewGroup> groupRef;
    WeakReference<d> fiveAdRef;
    boolean showOnLoad;

    public MyFiveAdListener(Adprofit adprofit, Activity activity, ViewGroup group, d fiveAd, boolean showOnLoad) {
        this.adprofitRef = new WeakReference<Adprofit>(adprofit);
        this.activityRef = new WeakReference<Activity>(activity);
        this.groupRef = new WeakReference<ViewGroup>(group);
        this.fiveAdRef = new WeakReference<d>(fiveAd);
        this.showOnLoad = showOnLoad;
    }

    @Override
    public void onFiveAdLoad(FiveAdInterface fiveAd) {
        Adprofit adprofit = adprofitRef.get();
        if (adprofit != null) {
            // The pending timeout is cancelled before anything else. Otherwise it could fire after
            // a successful load and start another ad on top of this one.
            adprofit.cancelTimeout();
            fiveAd.a(showOnLoad);
        }
    }

    @Override
    public void onFiveAdError(FiveAdInterface fiveAd, FiveAdListener.ErrorCode errorCode) {
        new StringBuilder("MyFiveAdListener onFiveAdError error=").append(errorCode);

        Adprofit adprofit = adprofitRef.get();
        Activity activity = activityRef.get();
        ViewGroup group = groupRef.get();
        d fiveAd2 = fiveAdRef.get();
        if (adprofit != null &&
                activity != null &&
                group != null &&
                fiveAd2 != null) {
            // The timeout is cancelled before retrying, so the failure path and the timeout path
            // cannot both restart loading for the same attempt.
            adprofit.cancelTimeout();
            adprofit.startAdFive(activity, group, fiveAd2);
        }
    }

    @Override
    public void onFiveAdClick(FiveAdInterface fiveAd) {
    }

    @Override
    public void onFiveAdStart(FiveAdInterface fiveAd) {
    }

    @Override
    public void onFiveAdClose(FiveAdInterface fiveAd) {
    }

    @Override
    public void onFiveAdPause(FiveAdInterface fiveAd) {
    }

    @Override
    public void onFiveAdResume(FiveAdInterface fiveAd) {
    }

    @Override
    public void onFiveAdViewThrough(FiveAdInterface fiveAd) {
    }

    @Override
    public void onFiveAdReplay(FiveAdInterface fiveAd) {
    }
}

// 広告読み込みタイムアウト時処理
private static class OnTimeoutCallbackMopub implements Runnable {
    int adType;
    WeakReference<Adprofit> adprofitRef;
    WeakReference<Activity> activityRef;
    WeakReference<ViewGroup> groupRef;
    WeakReference<MoPubView> mopubViewRef;

    public OnTimeoutCallbackMopub(int adType, Adprofit adprofit, Activity activity, ViewGroup group, MoPubView mopubView) {
        this.adType = adType;
        this.adprofitRef = new WeakReference<Adprofit>(adprofit);
        this.activityRef = new WeakReference<Activity>(activity);
        this.groupRef = new WeakReference<ViewGroup>(group);
        this.mopubViewRef = new WeakReference<MoPubView>(mopubView);
    }

    @Override
    public void run() {
        Adprofit adprofit = adprofitRef.get();
        Activity activity = activityRef.get();
        ViewGroup group = groupRef.get();
        MoPubView mopubView = mopubViewRef.get();

        if (adprofit != null &&
                activity != null &&
                group != null &&
                mopubView != null) {
            if (adprofit.isCurrentRunnable(this)) {
                if(active) {
                    adprofit.startAdMoPub(adType, activity, group, mopubView);
                }
            }
        }
    }
}

// MOPUB
private static class MyMoPubAdListener implements MoPubView.BannerAdListener {
    int adType;
    WeakReference<Adprofit> adprofitRef;
    WeakReference<Activity> activityRef;
    WeakReference<ViewGroup> groupRef;
    WeakReference<MoPubView> mopubViewRef;

    public MyMoPubAdListener(int adType, Adprofit adprofit, Activity activity, ViewGroup group, MoPubView mopubView) {
        this.adType = adType;
        this.adprofitRef = new WeakReference<Adprofit>(adprofit);
        this.activityRef = new WeakReference<Activity>(activity);
        this.groupRef = new WeakReference<ViewGroup>(group);
        this.mopubViewRef = new WeakReference<MoPubView>(mopubView);
    }

    @Override
    public void onBannerLoaded(MoPubView banner) {
        Adprofit adprofit = adprofitRef.get();
        Activity activity = activityRef.get();
        ViewGroup group = groupRef.get();
        MoPubView mopubView = mopubViewRef.get();
        if (adprofit != null &&
                activity != null &&
                group != null &&
                mopubView != null) {
            // The listener is detached before the view is attached. Any later callbacks for this
            // banner then cannot trigger a retry or a second add.
            adprofit.cancelTimeout();
            // Clearing the listener here means a banner that is already showing can never fall
            // through to onBannerFailed and replace itself.
            mopubView.setBannerAdListener(null);
            adprofit.addAdToGroup(group, mopubView, activity);
        }
    }

    @Override
    public void onBannerFailed(MoPubView banner, MoPubErrorCode errorCode) {
        new StringBuilder("MyMoPubAdListener onBannerFailed error=").append(errorCode);

        Adprofit adprofit = adprofitRef.get();
        Activity activity = activityRef.get();
        ViewGroup group = groupRef.get();
        MoPubView mopubView = mopubViewRef.get();
        if (adprofit != null &&
                activity != null &&
                group != null &&
                mopubView != null) {
            adprofit.cancelTimeout();
            // The same adType is passed back, so the retry stays in the same MoPub slot as the
            // failed request.
            adprofit.startAdMoPub(adType, activity, group, mopubView);
        }
    }

    @Override
    public void onBannerClicked(MoPubView banner) {

    }

    @Override
    public void onBannerExpanded(MoPubView banner) {

    }

    @Override
    public void onBannerCollapsed(MoPubView banner) {

    }
}

// 広告読み込みタイムアウト時処理
private static class OnTimeoutCallbackAmazon2 implements Runnable {
    WeakReference<Adprofit> adprofitRef;
    WeakReference<Activity> activityRef;
    WeakReference<ViewGroup> groupRef;
    WeakReference<AdLayout> layoutRef;

    public OnTimeoutCallbackAmazon2(Adprofit adprofit, Activity activity, ViewGroup group, AdLayout layout) {
        this.adprofitRef = new WeakReference<Adprofit>(adprofit);
        this.activityRef = new WeakReference<Activity>(activity);
        this.groupRef = new WeakReference<ViewGroup>(group);
        this.layoutRef = new WeakReference<AdLayout>(layout);
    }

    @Override
    public void run() {
        Adprofit adprofit = adprofitRef.get();
        Activity activity = activityRef.get();
        ViewGroup group = groupRef.get();
        AdLayout layout = layoutRef.get();

        if (adprofit != null &&
                activity != null &&
                group != null &&
                layout != null) {
            if (adprofit.isCurrentRunnable(this)) {
                if(active) {
                    adprofit.startAdAmazon2(activity, group, layout);
                }
            }
        }
    }
}

// AMAZON v2
private static class MyAmazon2AdListener implements com.amazon.device.ads.AdListener {
    WeakReference<Adprofit> adprofitRef;
    WeakReference<Activity> activityRef;
    WeakReference<ViewGroup> groupRef;
    WeakReference<AdLayout> layoutRef;

    public MyAmazon2AdListener(Adprofit adprofit, Activity activity, ViewGroup group, AdLayout layout) {
        this.adprofitRef = new WeakReference<Adprofit>(adprofit);
        this.activityRef = new WeakReference<Activity>(activity);
        this.groupRef = new WeakReference<ViewGroup>(group);
        this.layoutRef = new WeakReference<AdLayout>(layout);
    }

    @Override
    public void onAdLoaded(com.amazon.device.ads.Ad ad, AdProperties adProperties) {
        Adprofit adprofit = adprofitRef.get();
        Activity activity = activityRef.get();
        ViewGroup group = groupRef.get();
        AdLayout layout = layoutRef.get();
        if (adprofit != null &&
                activity != null &&
                group != null &&
                layout != null) {
            adprofit.cancelTimeout();
            // This clears the listener before attaching the layout, for the same reason as the
            // MoPub banner: no further load callbacks may act on a layout that is already shown.
            layout.setListener(null);
            adprofit.addAdToGroup(group, layout, activity);
        }
    }

    @Override
    public void onAdFailedToLoad(com.amazon.device.ads.Ad ad, AdError error) {
        new StringBuilder("MyAmazon2AdListener onAdFailedToLoad error=").append(error.getCode()).append(" message=")
                .append(error.getMessage());

        Adprofit adprofit = adprofitRef.get();
        Activity activity = activityRef.get();
        ViewGroup group = groupRef.get();
        AdLayout layout = layoutRef.get();
        if (adprofit != null &&
                activity != null &&
                group != null &&
                layout != null) {
            adprofit.cancelTimeout();
            adprofit.startAdAmazon2(activity, group, layout);
        }
    }

    @Override
    public void onAdExpanded(com.amazon.device.ads.Ad ad) {
    }

    @Override
    public void onAdCollapsed(com.amazon.device.ads.Ad ad) {
    }

    @Override
    public void onAdDismissed(com.amazon.device.ads.Ad ad) {
    }
}

// 広告読み込みタイムアウト時処理
private static class OnTimeoutCallbackAdmob3 implements Runnable {
    WeakReference<Adprofit> adprofitRef;
    WeakReference<Activity> activityRef;
    WeakReference<ViewGroup> groupRef;
    WeakReference<com.google.android.gms.ads.AdView> adViewRef;

    public OnTimeoutCallbackAdmob3(Adprofit adprofit, Activity activity, ViewGroup group, com.google.android.gms.ads.AdView adView) {
        this.adprofitRef = new WeakReference<Adprofit>(adprofit);
        this.activityRef = new WeakReference<Activity>(activity);
        this.groupRef = new WeakReference<ViewGroup>(group);
        this.adViewRef = new WeakReference<com.google.android.gms.ads.AdView>(adView);
    }

    @Override
    public void run() {
        Adprofit adprofit = adprofitRef.get();
        Activity activity = activityRef.get();
        ViewGroup group = groupRef.get();
        com.google.android.gms.ads.AdView adView = adViewRef.get();
        if (adprofit != null &&
                activity != null &&
                group != null &&
                adView != null) {
            if (adprofit.isCurrentRunnable(this)) {
                if(active) {
                    // On timeout this goes to removeAdmobView instead of a start method. The AdMob
                    // view is taken out rather than retried in place.
                    adprofit.removeAdmobView(activity, group, adView);
                }
            }
        }
    }
}

// ADMOB v3
private static class MyAdMob3Listener extends com.google.android.gms.ads.AdListener {
    WeakReference<Adprofit> adprofitRef;
    WeakReference<Activity> activityRef;
    WeakReference<ViewGroup> groupRef;
    WeakReference<com.google.android.gms.ads.AdView> adViewRef;

    public MyAdMob3Listener(Adprofit adprofit, Activity activity, ViewGroup group, com.google.android.gms.ads.AdView adView) {
        this.adprofitRef = new WeakReference<Adprofit>(adprofit);
        this.activityRef = new WeakReference<Activity>(activity);
        this.groupRef = new WeakReference<ViewGroup>(group);
        this.adViewRef = new WeakReference<com.google.android.gms.ads.AdView>(adView);
    }

    @Override
    public void onAdLoaded() {
        Adprofit adprofit = adprofitRef.get();
        Activity activity = activityRef.get();
        ViewGroup group = groupRef.get();
        com.google.android.gms.ads.AdView adView = adViewRef.get();
        if (adprofit != null &&
                activity != null &&
                group != null &&
                adView != null) {
            adprofit.cancelTimeout();
            // The listener is detached before the view is added, so a later failure callback
            // cannot remove a view that is already showing.
            adView.setAdListener(null);
            adprofit.addAdToGroup(group, adView, activity);
        }
    }

    @Override
    public void onAdFailedToLoad(int errorCode) {
        Adprofit adprofit = adprofitRef.get();
        Activity activity = activityRef.get();
        ViewGroup group = groupRef.get();
        com.google.android.gms.ads.AdView adView = adViewRef.get();
        if (adprofit != null &&
                activity != null &&
                group != null &&
                adView != null) {
            adprofit.cancelTimeout();
            // A failed load takes the same path as a timeout, so both outcomes leave the group in
            // the same state.
            adprofit.removeAdmobView(activity, group, adView);
        }
    }

    @Override
    public void onAdOpened() {
    }

    @Override
    public void onAdClosed() {
    }

    @Override
    public void onAdLeftApplication() {
    }
}

// インタースティシャル広告管理
public InterstitialAds interstitialAds = new InterstitialAds();

// admob取得
private static class MyAdMob3InterstitialListener extends com.google.android.gms.ads.AdListener {
    WeakReference<Adprofit> adprofitRef;
    WeakReference<Activity> activityRef;

    public MyAdMob3InterstitialListener(Adprofit adprofit, Activity activity) {
        this.adprofitRef = new WeakReference<Adprofit>(adprofit);
        this.activityRef = new WeakReference<Activity>(activity);
    }

    @Override
    public void onAdLoaded() {
        Adprofit adprofit = adprofitRef.get();
        if (adprofit != null) {
            // The ad is shown only if a show was requested and is still wanted (awaitingLoad), and
            // no other interstitial is on screen. A load that finishes after the request was
            // cancelled just stays cached.
            if ((adprofit.interstitialAds.awaitingLoad && !adprofit.interstitialAds.isAdOpen)) {
                // awaitingLoad is cleared before show(). A second load callback therefore cannot
                // show a second interstitial for the same request.
                adprofit.interstitialAds.awaitingLoad = false;

                long now = System.currentTimeMillis();
                if (adprofit.interstitialAds.admobInterstitialExtra != null) {
                    // lastShowTime is static, so every instance shares it. Setting it at the
                    // moment of show() keeps the shared interval between interstitials measured
                    // across all networks.
                    InterstitialAds.lastShowTime = now;
                    adprofit.interstitialAds.admobInterstitialExtra.show();
                }
            }
        }
    }

    @Override
    public void onAdOpened() {
        Adprofit adprofit = adprofitRef.get();
        if (adprofit != null) {
            // isAdOpen is set here as well as in the load path. This blocks any other network's
            // load callback from showing while this one is on screen.
            adprofit.interstitialAds.isAdOpen = true;
            InterstitialAds.lastShowTime = System.currentTimeMillis();
        }
    }

    @Override
    public void onAdClosed() {
        Adprofit adprofit = adprofitRef.get();
        Activity activity = activityRef.get();
        if (adprofit != null &&
                activity != null) {
            adprofit.interstitialAds.isAdOpen = false;
            InterstitialAds.lastShowTime = System.currentTimeMillis();

            //新しいインタースティシャルを取得
            adprofit.removeAdTimeoutRunnable();
            adprofit.startAd(activity, null);
        }
    }

    @Override
    public void onAdLeftApplication() {

    }

    @Override
    public void onAdFailedToLoad(int errorCode) {
        Adprofit adprofit = adprofitRef.get();
        Activity activity = activityRef.get();
        if (adprofit != null &&
                activity != null) {
            // The failed instance is dropped and its flag is set before startAd runs. This lets
            // the next startAd pass move on to another source instead of retrying this one.
            adprofit.interstitialAds.admobInterstitialExtra = null;
            adprofit.setAdFlagAdmob3();
            // startAd is posted to the UI thread, so it runs on the main thread after this
            // callback returns.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    adprofit.startAd(activity, null);
                }
            });
        }
    }
}

// amazon2取得
private static class MyAmazon2AdInterstitialListener implements com.amazon.device.ads.AdListener {
    WeakReference<Adprofit> adprofitRef;
    WeakReference<Activity> activityRef;

    public MyAmazon2AdInterstitialListener(Adprofit adprofit, Activity activity) {
        this.adprofitRef = new WeakReference<Adprofit>(adprofit);
        this.activityRef = new WeakReference<Activity>(activity);
    }

    @Override
    public void onAdLoaded(com.amazon.device.ads.Ad ad, AdProperties adProperties) {
        Adprofit adprofit = adprofitRef.get();
        if (adprofit != null) {
            // The identity check ignores load events from any Amazon interstitial other than the
            // one currently held. A replaced or abandoned request cannot show itself.
            if ((ad == adprofit.interstitialAds.amazonInterstitialAlt && adprofit.interstitialAds.awaitingLoad && !adprofit.interstitialAds.isAdOpen)) {
                adprofit.interstitialAds.awaitingLoad = false;

                long now = System.currentTimeMillis();
                if (adprofit.interstitialAds.amazonInterstitialAlt != null) {
                    InterstitialAds.lastShowTime = now;
                    // isAdOpen and the second timestamp are set only when showAd() returns true. A
                    // refused show leaves the state as if nothing had opened.
                    if (adprofit.interstitialAds.amazonInterstitialAlt.showAd()) {
                        InterstitialAds.lastShowTime = System.currentTimeMillis();
                        adprofit.interstitialAds.isAdOpen = true;
                    }
                }
            }
        }
    }

    @Override
    public void onAdFailedToLoad(com.amazon.device.ads.Ad ad, AdError error) {
        new StringBuilder("MyAmazon2AdInterstitialListener onAdFailedToLoad error=").append(error.getCode())
                .append(" message=").append(error.getMessage());

        Adprofit adprofit = adprofitRef.get();
        Activity activity = activityRef.get();
        if (adprofit != null &&
                activity != null) {
            // The reference is cleared and the flag is set before the posted startAd runs, so that
            // pass sees this source as already tried.
            adprofit.interstitialAds.amazonInterstitialAlt = null;
            adprofit.setAdFlagAmazon2();
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    adprofit.startAd(activity, null);
                }
            });
        }
    }

    @Override
    public void onAdExpanded(com.amazon.device.ads.Ad ad) {
    }

    @Override
    public void onAdCollapsed(com.amazon.device.ads.Ad ad) {
    }

    @Override
    public void onAdDismissed(com.amazon.device.ads.Ad ad) {
        Adprofit adprofit = adprofitRef.get();
        Activity activity = activityRef.get();
        if (adprofit != null &&
                activity != null) {
            // Dismissal reopens the interstitial slot and restamps the shared time. The next show
            // is then spaced from when this ad closed, not from when it opened.
            adprofit.interstitialAds.isAdOpen = false;
            InterstitialAds.lastShowTime = System.currentTimeMillis();

            //新しいインタースティシャルを取得
            adprofit.removeAdTimeoutRunnable();
            adprofit.startAd(activity, null);
        }
    }
}

// mopub取得
private static class MyMoPubAdInterstitialListener implements MoPubInterstitial.InterstitialAdListener {
    int adType;
    WeakReference<Adprofit> adprofitRef;
    WeakReference<Activity> activityRef;

    public MyMoPubAdInterstitialListener(int adType, Adprofit adprofit, Activity activity) {
        this.adType = adType;
        this.adprofitRef = new WeakReference<Adprofit>(adprofit);
        this.activityRef = new WeakReference<Activity>(activity);
    }

    @Override
    public void onInterstitialLoaded(MoPubInterstitial interstitial) {

        Adprofit adprofit = adprofitRef.get();
        if (adprofit != null) {
            // Only the MoPub instance held in mopubInterstitial passes this check. Load events
            // from the Alt or Extra instances fail it, so they never reach the 78 or 79 branches
            // below.
            if ((interstitial == adprofit.interstitialAds.mopubInterstitial && adprofit.interstitialAds.awaitingLoad && !adprofit.interstitialAds.isAdOpen)) {
                adprofit.interstitialAds.awaitingLoad = false;

                long now = System.currentTimeMillis();
                // The adType chosen at construction (67, 78 or 79) selects which of the three
                // MoPub slots is shown. Each show also requires isReady(), so a slot that is not
                // ready stays hidden even after awaitingLoad is cleared.
                if (adType == 67 && adprofit.interstitialAds.mopubInterstitial != null && adprofit.interstitialAds.mopubInterstitial.isReady()) {
                    InterstitialAds.lastShowTime = now;
                    adprofit.interstitialAds.mopubInterstitial.show();
                }
                if (adType == 78 && adprofit.interstitialAds.mopubInterstitialAlt != null && adprofit.interstitialAds.mopubInterstitialAlt.isReady()) {
                    InterstitialAds.lastShowTime = now;
                    adprofit.interstitialAds.mopubInterstitialAlt.show();
                }
                if (adType == 79 && adprofit.interstitialAds.mopubInterstitialExtra != null && adprofit.interstitialAds.mopubInterstitialExtra.isReady()) {
                    InterstitialAds.lastShowTime = now;
                    adprofit.interstitialAds.mopubInterstitialExtra.show();
                }
            }
        }
    }

    @Override
    public void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode) {
        new StringBuilder("MyMoPubAdInterstitialListener onInterstitialFailed error=").append(errorCode);

        Adprofit adprofit = adprofitRef.get();
        Activity activity = activityRef.get();
        if (adprofit != null &&
                activity != null) {
            // The flag for the slot is checked first, so a repeated failure for a slot already
            // marked does not null it again or post another startAd.
            if (adType == 67 && !adprofit.adStateFlag32) {
                // Only the slot matching adType is cleared and marked. The other two MoPub slots
                // keep their state.
                adprofit.interstitialAds.mopubInterstitial = null;
                adprofit.setAdFlag32();
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        adprofit.startAd(activity, null);
                    }
                });
            }
            // 78 maps to mopubInterstitialAlt and adStateFlag33.
            if (adType == 78 && !adprofit.adStateFlag33) {
                adprofit.interstitialAds.mopubInterstitialAlt = null;
                adprofit.setAdFlag33();
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        adprofit.startAd(activity, null);
                    }
                });
            }
            // 79 maps to mopubInterstitialExtra and adStateFlag34.
            if (adType == 79 && !adprofit.adStateFlag34) {
                adprofit.interstitialAds.mopubInterstitialExtra = null;
                adprofit.setAdFlag34();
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
    public void onInterstitialShown(MoPubInterstitial interstitial) {
        Adprofit adprofit = adprofitRef.get();
        if (adprofit != null) {
            // The shared timestamp and isAdOpen are set when the ad is actually shown, because the
            // load path sets only the time at show().
            InterstitialAds.lastShowTime = System.currentTimeMillis();
            adprofit.interstitialAds.isAdOpen = true;
        }
    }

    @Override
    public void onInterstitialClicked(MoPubInterstitial interstitial) {
    }

    @Override
    public void onInterstitialDismissed(MoPubInterstitial interstitial) {
        Adprofit adprofit = adprofitRef.get();
        Activity activity = activityRef.get();
        if (adprofit != null && activity != null) {
            adprofit.interstitialAds.isAdOpen = false;
            InterstitialAds.lastShowTime = System.currentTimeMillis();

            //新しいインタースティシャルを取得
            adprofit.removeAdTimeoutRunnable();
            adprofit.startAd(activity, null);
        }
    }

}

// FIVE
private static class MyFiveAdInterstitialListener implements FiveAdListener {
    WeakReference<Adprofit> adprofitRef;
    WeakReference<Activity> activityRef;

    public MyFiveAdInterstitialListener(Adprofit adprofit, Activity activity) {
        this.adprofitRef = new WeakReference<Adprofit>(adprofit);
        this.activityRef = new WeakReference<Activity>(activity);
    }

    @Override
    public void onFiveAdLoad(FiveAdInterface fiveAd) {

        Adprofit adprofit = adprofitRef.get();
        if (adprofit != null) {
            // Only the Five interstitial currently held can show, and only while a show is awaited
            // and nothing else is open.
            if ((fiveAd == adprofit.interstitialAds.fiveCorpInterstitial && adprofit.interstitialAds.awaitingLoad && !adprofit.interstitialAds.isAdOpen)) {
                adprofit.interstitialAds.awaitingLoad = false;
                long now = System.currentTimeMillis();
                // The ad is shown only when a() reports FiveAdState.LOADED. Otherwise awaitingLoad
                // is still cleared and nothing is shown.
                if (adprofit.interstitialAds.fiveCorpInterstitial != null && adprofit.interstitialAds.fiveCorpInterstitial.a() == FiveAdState.LOADED) {
                    InterstitialAds.lastShowTime = now;
                    adprofit.interstitialAds.fiveCorpInterstitial.b();
                }
            }
        }
    }

    @Override
    public void onFiveAdError(FiveAdInterface fiveAd, FiveAdListener.ErrorCode errorCode) {
        new StringBuilder("MyFiveAdInterstitialListener onFiveAdError error=").append(errorCode);

        Adprofit adprofit = adprofitRef.get();
        Activity activity = activityRef.get();
        if (adprofit != null &&
                activity != null) {
            // The held instance is cleared and flag 35 is set before the posted startAd, so the
            // next pass skips Five.
            adprofit.interstitialAds.fiveCorpInterstitial = null;
            adprofit.setAdFlag35();
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    adprofit.startAd(activity, null);
                }
            });
        }
    }

    @Override
    public void onFiveAdClick(FiveAdInterface fiveAd) {
    }

    @Override
    public void onFiveAdStart(FiveAdInterface fiveAd) {
        Adprofit adprofit = adprofitRef.get();
        if (adprofit != null) {
            InterstitialAds.lastShowTime = System.currentTimeMillis();
            adprofit.interstitialAds.isAdOpen = true;
            // Unlike the other interstitial listeners, this one also runs the show callback when
            // the ad starts.
            adprofit.runShowCallback();
        }
    }

    @Override
    public void onFiveAdClose(FiveAdInterface fiveAd) {
        Adprofit adprofit = adprofitRef.get();
        Activity activity = activityRef.get();
        if (adprofit != null && activity != null) {
            adprofit.interstitialAds.isAdOpen = false;
            InterstitialAds.lastShowTime = System.currentTimeMillis();

            //新しいインタースティシャルを取得
            adprofit.removeAdTimeoutRunnable();
            adprofit.startAd(activity, null);

            // 非表示コールバックを実行
            adprofit.runDismissCallback();
        }
    }

    @Override
    public void onFiveAdPause(FiveAdInterface fiveAd) {
    }

    @Override
    public void onFiveAdResume(FiveAdInterface fiveAd) {
    }

    @Override
    public void onFiveAdViewThrough(FiveAdInterface fiveAd) {
    }

    @Override
    public void onFiveAdReplay(FiveAdInterface fiveAd) {
    }

}

}
