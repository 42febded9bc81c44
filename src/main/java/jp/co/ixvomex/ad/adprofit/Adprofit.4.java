package jp.co.ixvomex.ad.adprofit;
import android.app.Activity;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.amazon.device.ads.AdLayout;
import com.nordelin.ads.AdManager;
import com.facebook.ads.AdView;
import com.facebook.ads.NativeAd;
import com.five_corp.ad.d;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.inmobi.ads.InMobiBanner;
import com.mopub.mobileads.MoPubView;
import com.syrodex.sdk.RFMAdView;
import com.socdm.d.adgeneration.ADG;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import jp.co.ixvomex.ad.util.MyHelpers;
import jp.co.ixvomex.ad.util.MyListItem;
import jp.co.voyagegroup.android.fluct.jar.FluctView;

import net.nend.android.NendAdInterstitial;
import net.nend.android.NendAdView;

public class Adprofit {
    private static Handler handler;
    private static Runnable pendingRunnable;
    private static boolean active;
    private static boolean globalFlag;
    public AdprofitCallback callback;
    private HashMap<String, Float> percentages;
    private HashMap<String, String[]> adPriorities;
    private int timeoutSeconds;
    private boolean skipAdType83;
    private boolean skipAdType22;
    private boolean skipAdType23;
    private boolean skipAdType24;
    private boolean skipAdType25;
    private boolean skipAdType29;
    boolean skipAdType16;
    private boolean skipAdType44;
    private boolean skipAdType45;
    private boolean skipAdType76;
    private boolean skipAdType77;
    private boolean skipAdType46;
    private boolean skipAdType47;
    private boolean skipAdType48;
    private boolean skipAdType49;
    private boolean skipAdType50;
    private boolean skipAdType51;
    private boolean skipAdType52;
    private boolean skipAdType53;
    private boolean skipAdType54;
    private boolean skipAdType55;
    private boolean skipAdType56;
    boolean skipAdType58;
    boolean skipAdType64;
    private boolean skipAdType65;
    boolean skipAdType66;
    private AdObjectParams adObjectParams;
    private Handler timeoutHandler;
    private Runnable timeoutRunnable;
    private boolean skipAdType1;
    boolean skipAdType4;
    boolean skipAdType12;
    private boolean skipAdType11;
    private boolean skipAdType21;
    boolean skipAdType67;
    boolean skipAdType78;
    boolean skipAdType79;
    boolean skipAdType68;
    boolean skipAdType69;
    boolean skipAdType71;
    boolean skipAdType72;
    boolean skipAdType73;
    boolean skipAdType74;
    boolean skipAdType75;
    boolean skipAdType80;
    boolean skipAdType81;
    boolean skipAdType82;
    public int refreshInterval;
    public Runnable timeoutCallback;
    public Runnable appbankTimeoutCallback;
    public HashMap<String, MyListItem> adItems = new HashMap<>();
    private int adIndex = 0;
    public String adNote = "";
    public InterstitialAds interstitialAds = new InterstitialAds();
    BannerAds bannerAds = new BannerAds();
    public float primaryRatio = -1.0F;
    public float secondaryRatio = -1.0F;

    // Treats the nend banner as failed when it has not loaded before the timeout.
    private static class OnTimeoutCallbackNend implements Runnable {
        WeakReference<Adprofit> adRef;
        WeakReference<Activity> activityRef;
        WeakReference<ViewGroup> groupRef;
        WeakReference<NendAdView> viewRef;

        public OnTimeoutCallbackNend(Adprofit adprofit, Activity activity, ViewGroup group, NendAdView view) {
            this.adRef = new WeakReference<>(adprofit);
            this.activityRef = new WeakReference<>(activity);
            this.groupRef = new WeakReference<>(group);
            this.viewRef = new WeakReference<>(view);
        }

        @Override
        public void run() {
            Adprofit adprofit = this.adRef.get();
            Activity activity = this.activityRef.get();
            ViewGroup group = this.groupRef.get();
            NendAdView view = this.viewRef.get();
            // If any referent has been collected, the timeout does nothing.
            if(adprofit != null && activity != null && group != null && view != null) {
                // A timeout fires only if it is still the runnable this instance is waiting on. A
                // load that finished or was replaced in the meantime leaves it as a no-op.
                if(adprofit.isCurrentRunnable(this)) {
                    if(Adprofit.active) {
                        adprofit.onNendLoadFailed(activity, group, view);
                    }
                }
            }
        }
    }

    // Treats the AdMob banner as failed when it has not loaded before the timeout.
    private static class OnTimeoutCallbackAdmob implements Runnable {
        WeakReference<Adprofit> adRef;
        WeakReference<Activity> activityRef;
        WeakReference<ViewGroup> groupRef;
        WeakReference<com.google.android.gms.ads.AdView> viewRef;

        public OnTimeoutCallbackAdmob(Adprofit adprofit, Activity activity, ViewGroup group,
                com.google.android.gms.ads.AdView view) {
            this.adRef = new WeakReference<>(adprofit);
            this.activityRef = new WeakReference<>(activity);
            this.groupRef = new WeakReference<>(group);
            this.viewRef = new WeakReference<>(view);
        }

        @Override
        public void run() {
            Adprofit adprofit = this.adRef.get();
            Activity activity = this.activityRef.get();
            ViewGroup group = this.groupRef.get();
            com.google.android.gms.ads.AdView view = this.viewRef.get();
            if(adprofit != null && activity != null && group != null && view != null) {
                if(adprofit.isCurrentRunnable(this)) {
                    if(Adprofit.active) {
                        adprofit.onAdMobLoadFailed(activity, group, view);
                    }
                }
            }
        }
    }

    static class BannerAds {
        NativeAd facebookNative3;
        private InMobiBanner inMobiBanner;
        private com.google.android.gms.ads.AdView admobBanner1;
        private com.google.android.gms.ads.AdView admobBanner2;
        private com.google.android.gms.ads.AdView admobBanner3;
        private PublisherAdView dfpViewOne;
        private PublisherAdView dfpViewTwo;
        private AdManager adManager;
        String adTag;
        private FluctView fluctView;
        private ADG adgView1;
        private ADG adgView2;
        private ADG adgView3;
        AdLayout amazonLayout1;
        AdLayout amazonLayout2;
        MoPubView mopubView1;
        MoPubView mopubView2;
        MoPubView mopubView3;
        d fiveAd;
        RFMAdView rfmBanner;
        RFMAdView rfmBannerAlt;
        RFMAdView rfmBannerExtra;
        AdView facebookView1;
        AdView facebookView2;
        AdView facebookView3;
        NativeAd facebookNative1;
        NativeAd facebookNative2;

        private BannerAds() {
        }
    }

    // Releases every banner held in bannerAds and removes the views from the container,
    // keeping keepView when it is given.
    private static void destroyBannerAds(ViewGroup container, BannerAds ads, ViewGroup keepView) {
        try {
            if(ads.inMobiBanner != null) {
                ads.inMobiBanner.setListener(null);
                ads.inMobiBanner = null;
            }

            if(ads.admobBanner1 != null) {
                ads.admobBanner1.setAdListener(null);
                ads.admobBanner1.destroy();
                ads.admobBanner1 = null;
            }

            if(ads.admobBanner2 != null) {
                ads.admobBanner2.setAdListener(null);
                ads.admobBanner2.destroy();
                ads.admobBanner2 = null;
            }

            if(ads.admobBanner3 != null) {
                ads.admobBanner3.setAdListener(null);
                ads.admobBanner3.destroy();
                ads.admobBanner3 = null;
            }

            if(ads.dfpViewOne != null) {
                ads.dfpViewOne.setAdListener(null);
                ads.dfpViewOne.destroy();
                ads.dfpViewOne = null;
            }

            if(ads.dfpViewTwo != null) {
                ads.dfpViewTwo.setAdListener(null);
                ads.dfpViewTwo.destroy();
                ads.dfpViewTwo = null;
            }

            if(ads.adManager != null) {
                ads.adManager.destroy();
                ads.adManager = null;
            }

            if(ads.adTag != null) {
                ads.adTag = null;
            }

            if(ads.fluctView != null) {
                FluctView fluctView = ads.fluctView;
                Log.v("AD", "Destroy AdView : ");
                fluctView.a(0L);
                ads.fluctView = null;
            }

            if(ads.adgView1 != null) {
                ads.adgView1.setAdListener(null);
                ads.adgView1.destroyAdView();
                ads.adgView1 = null;
            }

            if(ads.adgView2 != null) {
                ads.adgView2.setAdListener(null);
                ads.adgView2.destroyAdView();
                ads.adgView2 = null;
            }

            if(ads.adgView3 != null) {
                ads.adgView3.setAdListener(null);
                ads.adgView3.destroyAdView();
                ads.adgView3 = null;
            }

            if(ads.amazonLayout1 != null) {
                ads.amazonLayout1.destroy();
                ads.amazonLayout1 = null;
            }

            if(ads.amazonLayout2 != null) {
                ads.amazonLayout2.destroy();
                ads.amazonLayout2 = null;
            }

            if(ads.mopubView1 != null) {
                ads.mopubView1.destroy();
                ads.mopubView1 = null;
            }

            if(ads.mopubView2 != null) {
                ads.mopubView2.destroy();
                ads.mopubView2 = null;
            }

            if(ads.mopubView3 != null) {
                ads.mopubView3.destroy();
                ads.mopubView3 = null;
            }

            if(ads.fiveAd != null) {
                ads.fiveAd.setListener(null);
                ads.fiveAd = null;
            }

            if(ads.rfmBanner != null) {
                ads.rfmBanner.rfmAdViewDestroy();
                ads.rfmBanner.setRFMAdViewListener(null);
                ads.rfmBanner = null;
            }

            if(ads.rfmBannerAlt != null) {
                ads.rfmBannerAlt.rfmAdViewDestroy();
                ads.rfmBannerAlt.setRFMAdViewListener(null);
                ads.rfmBannerAlt = null;
            }

            if(ads.rfmBannerExtra != null) {
                ads.rfmBannerExtra.rfmAdViewDestroy();
                ads.rfmBannerExtra.setRFMAdViewListener(null);
                ads.rfmBannerExtra = null;
            }

            if(ads.facebookView1 != null) {
                ads.facebookView1.destroy();
                ads.facebookView1.setAdListener(null);
                ads.facebookView1 = null;
            }

            if(ads.facebookView2 != null) {
                ads.facebookView2.destroy();
                ads.facebookView2.setAdListener(null);
                ads.facebookView2 = null;
            }

            if(ads.facebookView3 != null) {
                ads.facebookView3.destroy();
                ads.facebookView3.setAdListener(null);
                ads.facebookView3 = null;
            }

            if(ads.facebookNative1 != null) {
                ads.facebookNative1.destroy();
                ads.facebookNative1.setAdListener(null);
                ads.facebookNative1 = null;
            }

            if(ads.facebookNative2 != null) {
                ads.facebookNative2.destroy();
                ads.facebookNative2.setAdListener(null);
                ads.facebookNative2 = null;
            }

            if(ads.facebookNative3 != null) {
                ads.facebookNative3.destroy();
                ads.facebookNative3.setAdListener(null);
                ads.facebookNative3 = null;
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        if(container != null) {
            if(keepView != null) {
                int childCount = container.getChildCount();
                // Children are collected first and removed afterwards, so removing views does not
                // shift the indices being walked.
                ArrayList<View> removed = new ArrayList<>();
                for(int i = 0; i < childCount; i++) {
                    View child = container.getChildAt(i);
                    if(child != keepView) {
                        removed.add(child);
                    }
                }

                for(View child : removed) {
                    container.removeView(child);
                    MyHelpers.releaseView(child);
                }
            } else {
                int childCount = container.getChildCount();
                // Each child is released before removeAllViews while it is still reachable by
                // index.
                for(int i = 0; i < childCount; i++) {
                    MyHelpers.releaseView(container.getChildAt(i));
                }

                container.removeAllViews();
            }
        }
    }

    // Schedules the next banner rotation after refreshInterval seconds.
    private void startDisplayTimer() {
        globalFlag = false;
        if(handler == null) {
            handler = new Handler();
        }

        pendingRunnable = new Runnable() {
            @Override
            public void run() {
                // A runnable that is no longer the latest one posted stops the timer instead of
                // rotating, so an older chain cannot keep running beside the newest one.
                if(this != Adprofit.pendingRunnable) {
                    Adprofit.stopDisplayTimer();
                } else if(!Adprofit.active) {
                    Adprofit.stopDisplayTimer();
                } else if(Adprofit.this.adObjectParams != null) {
                    Activity activity = Adprofit.this.adObjectParams.activityRef.get();
                    ViewGroup group = Adprofit.this.adObjectParams.groupRef.get();
                    // The next banner is loaded before the check that activity and group are still
                    // alive, so that step runs even after they have been collected.
                    Adprofit.loadBannerAd(Adprofit.this);
                    if(activity != null && group != null) {
                        Adprofit.this.showBanner(activity, group);
                    }
                }
            }
        };
        // refreshInterval is in seconds; 30 gives a delay of 30000 ms. Multiplying by a long keeps
        // large values from overflowing int.
        handler.postDelayed(pendingRunnable, this.refreshInterval * 1000L);
    }

    /**
     * A timeoutSeconds of zero or less turns timeouts off, so a stalled load then never falls
     * through to the next network.
     */
    private void startTimeout(Runnable runnable) {
        if(this.timeoutSeconds > 0) {
            new StringBuilder("start timeout ").append(this.timeoutSeconds);
            if(this.timeoutHandler == null) {
                this.timeoutHandler = new Handler();
            }

            // Only the latest runnable is kept, so cancelTimeout can remove just that one.
            this.timeoutRunnable = runnable;
            this.timeoutHandler.postDelayed(this.timeoutRunnable, this.timeoutSeconds * 1000L);
        }
    }

    /**
     * Does nothing if no timeout is pending.
     */
    private void cancelTimeout() {
        if(this.timeoutRunnable != null) {
            this.timeoutHandler.removeCallbacks(this.timeoutRunnable);
            this.timeoutRunnable = null;
        }
    }

    // Returns the next usable ad type from the priority list for the current locale, or -1.
    private int nextAdType() {
        // The loop goes on only when a name fails to parse as a number. A parsed but unavailable
        // type is handled by recursion instead, and either way adIndex has already moved past the
        // entry.
        while(this.adPriorities != null) {
            // The list for the exact default locale (for example "ja_JP") is used first, and the
            // "*" list when that one is missing or empty.
            String locale = Locale.getDefault().toString();
            String[] priorities = this.adPriorities.get(locale);
            if(priorities == null || priorities.length <= 0) {
                priorities = this.adPriorities.get("*");
            }

            // Returns -1 once every entry of the chosen list has been tried. adIndex is never
            // reset in this method.
            if(priorities == null || this.adIndex >= priorities.length) {
                break;
            }

            Log.i("Adprofit", "ad priority " + this.adIndex);
            String name = priorities[this.adIndex];
            ++this.adIndex;

            try {
                // normalizeKey must give a decimal string; anything else is logged and skipped.
                int adType = Integer.valueOf(normalizeKey(name));
                if(!this.isAdTypeAvailable(adType)) {
                    Log.i("Adprofit", "ad priority error invalid ad type=" + adType);
                    return this.nextAdType();
                }

                Log.i("Adprofit", String.format("request ad %s %s", name, this.adNote));
                return adType;
            } catch (NumberFormatException e) {
                e.printStackTrace();
                Log.i("Adprofit", "ad priority error invalid name=" + name);
            }
        }

        return -1;
    }

    // Scales the positive weights so that they add up to 100; any rounding rest goes to the largest one.
    private static void normalizeWeights(float[] weights) {
        int positiveCount = 0;
        float total = 0.0F;

        // The array must have at least 44 entries; only the first 44 are read.
        for(int i = 0; i < 44; ++i) {
            float weight = weights[i];
            total += weight;
            if(weight > 0.0F) {
                ++positiveCount;
            }
        }

        // If no weight is positive, the array is left as it is, which also avoids dividing by a
        // zero total.
        if(positiveCount > 0) {
            float remainder = 100.0F - total;
            int largestIndex = 0;
            float largest = 0.0F;
            float newTotal = 0.0F;

            for(int i = 0; i < 44; ++i) {
                if(weights[i] > 0.0F) {
                    // Each positive weight takes a share of the gap to 100 in proportion to its
                    // size. For example, weights 20 and 30 (total 50, gap 50) become 40 and 60.
                    weights[i] += weights[i] * remainder / total;
                    // A negative weight lowers the total, and then a positive weight can scale
                    // below zero. It is clamped to zero here.
                    if(weights[i] < 0.0F) {
                        weights[i] = 0.0F;
                    }

                    newTotal += weights[i];
                    if(largest < weights[i]) {
                        largest = weights[i];
                        largestIndex = i;
                    }
                }
            }

            // Float rounding can leave the sum a little off 100. The rest is added to the largest
            // weight so the sum comes out at 100.
            if(newTotal != 100.0F) {
                weights[largestIndex] += 100.0F - newTotal;
            }
        }
    }

    /**
     * A type is available only when adItems holds a non-empty entry for its key and its skip flag
     * is clear. Types with no case here rely on the entry check alone.
     */
    private boolean isAdTypeAvailable(int adType) {
        String key = String.valueOf(adType);
        MyListItem item = this.adItems.get(key);
        boolean available = true;
        if(item == null || item.entries.size() <= 0) {
            available = false;
        } else {
            switch(adType) {
            case 1:
                if(this.skipAdType1) {
                    available = false;
                }
                break;
            case 4:
                if(this.skipAdType4) {
                    available = false;
                }
                break;
            case 11:
                if(this.skipAdType11) {
                    available = false;
                }
                break;
            case 12:
                if(this.skipAdType12) {
                    available = false;
                }
                break;
            case 16:
                if(this.skipAdType16) {
                    available = false;
                }
                break;
            case 21:
                if(this.skipAdType21) {
                    available = false;
                }
                break;
            case 22:
                if(this.skipAdType22) {
                    available = false;
                }
                break;
            case 23:
                if(this.skipAdType23) {
                    available = false;
                }
                break;
            case 24:
                if(this.skipAdType24) {
                    available = false;
                }
                break;
            case 25:
                if(this.skipAdType25) {
                    available = false;
                }
                break;
            case 29:
                if(this.skipAdType29) {
                    available = false;
                }
                break;
            case 44:
                if(this.skipAdType44) {
                    available = false;
                }
                break;
            case 45:
                if(this.skipAdType45) {
                    available = false;
                }
                break;
            case 46:
                if(this.skipAdType46) {
                    available = false;
                }
                break;
            case 47:
                if(this.skipAdType47) {
                    available = false;
                }
                break;
            case 48:
                if(this.skipAdType48) {
                    available = false;
                }
                break;
            case 49:
                if(this.skipAdType49) {
                    available = false;
                }
                break;
            case 50:
                if(this.skipAdType50) {
                    available = false;
                }
                break;
            case 51:
                if(this.skipAdType51) {
                    available = false;
                }
                break;
            case 52:
                if(this.skipAdType52) {
                    available = false;
                }
                break;
            case 53:
                if(this.skipAdType53) {
                    available = false;
                }
                break;
            case 54:
                if(this.skipAdType54) {
                    available = false;
                }
                break;
            case 55:
                if(this.skipAdType55) {
                    available = false;
                }
                break;
            case 56:
                if(this.skipAdType56) {
                    available = false;
                }
                break;
            case 58:
                if(this.skipAdType58) {
                    available = false;
                }
                break;
            case 64:
                if(this.skipAdType64) {
                    available = false;
                }
                break;
            case 65:
                if(this.skipAdType65) {
                    available = false;
                }
                break;
            case 66:
                if(this.skipAdType66) {
                    available = false;
                }
                break;
            case 67:
                if(this.skipAdType67) {
                    available = false;
                }
                break;
            case 68:
                if(this.skipAdType68) {
                    available = false;
                }
                break;
            case 69:
                if(this.skipAdType69) {
                    available = false;
                }
                break;
            case 71:
                if(this.skipAdType71) {
                    available = false;
                }
                break;
            case 72:
                if(this.skipAdType72) {
                    available = false;
                }
                break;
            case 73:
                if(this.skipAdType73) {
                    available = false;
                }
                break;
            case 74:
                if(this.skipAdType74) {
                    available = false;
                }
                break;
            case 75:
                if(this.skipAdType75) {
                    available = false;
                }
                break;
            case 76:
                if(this.skipAdType76) {
                    available = false;
                }
                break;
            case 77:
                if(this.skipAdType77) {
                    available = false;
                }
                break;
            case 78:
                if(this.skipAdType78) {
                    available = false;
                }
                break;
            case 79:
                if(this.skipAdType79) {
                    available = false;
                }
                break;
            case 80:
                if(this.skipAdType80) {
                    available = false;
                }
                break;
            case 81:
                if(this.skipAdType81) {
                    available = false;
                }
                break;
            case 82:
                if(this.skipAdType82) {
                    available = false;
                }
                break;
            case 83:
                if(this.skipAdType83) {
                    available = false;
                }
            }
        }

        return available;
    }

    /**
     * An unavailable type, or one with no percentage, weighs zero.
     */
    private float getAdWeight(int adType) {
        float weight;
        if(!this.isAdTypeAvailable(adType)) {
            weight = 0.0F;
        } else {
            String key = String.valueOf(adType);
            Float value = this.percentages.get(key);
            if(value == null) {
                weight = 0.0F;
            } else {
                weight = value.floatValue();
            }
        }

        return weight;
    }

    private void loadAdMob(Activity activity, ViewGroup group) {
        MyListItem item = this.adItems.get("1");
        new StringBuilder("ad id=").append(item.getValue("id"));
        // For an interstitial no view is added to the group and no timeout is started; its
        // listener reports the result.
        if("INTERSTITIAL".equals(item.getValue("adDispType"))) {
            this.interstitialAds.admobInterstitial = new InterstitialAd(activity);
            this.interstitialAds.admobInterstitial.setAdUnitId(item.getValue("id"));
            this.interstitialAds.lastLoadTime = System.currentTimeMillis();
            int gender;
            // Only 1 and 2 pass through as gender; every other value means 0. A missing or
            // non-numeric value throws NumberFormatException.
            switch(Integer.valueOf(item.getValue("gender"))) {
            case 1:
                gender = 1;
                break;
            case 2:
                gender = 2;
                break;
            default:
                gender = 0;
                break;
            }

            AdRequest request = new AdRequest.Builder().setGender(gender).build();
            this.interstitialAds.admobInterstitial.setAdListener(new MyAdMobInterstitialListener(this, activity));
            this.interstitialAds.admobInterstitial.loadAd(request);
        } else {
            DisplayMetrics metrics = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
            AdSize size;
            // width and height are both needed to override the size; otherwise the standard banner
            // size is used.
            if(item.getValue("width") != null && item.getValue("height") != null) {
                int width = Integer.valueOf(item.getValue("width"));
                int height = Integer.valueOf(item.getValue("height"));
                size = new AdSize(width, height);
            } else {
                size = AdSize.BANNER;
            }

            com.google.android.gms.ads.AdView view = new com.google.android.gms.ads.AdView(activity.getApplicationContext());
            view.setAdUnitId(item.getValue("id"));
            view.setAdSize(size);
            // The ad size is in dp, so it is scaled by density into pixels; 320x50 at density 2.0
            // is 640x100.
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams((int)(size.getWidth() * metrics.density),
                    (int)(size.getHeight() * metrics.density));
            // Gravity 1 centres the banner horizontally.
            params.gravity = 1;
            // Inserted at index 0 so the new banner sits beneath views already in the container.
            group.addView(view, 0, params);
            this.bannerAds.admobBanner1 = view;

            int gender;
            switch(Integer.valueOf(item.getValue("gender"))) {
            case 1:
                gender = 1;
                break;
            case 2:
                gender = 2;
                break;
            default:
                gender = 0;
                break;
            }

            AdRequest request = new AdRequest.Builder().setGender(gender).build();
            view.setAdListener(new MyAdMobListener(this, activity, group, view));

            try {
                view.loadAd(request);
            } catch (Exception e) {
                e.printStackTrace();
                // A synchronous load error takes the same path as a failed load, so the next
                // network is tried at once with no timeout.
                this.onAdMobLoadFailed(activity, group, view);
                return;
            }

            this.startTimeout(new OnTimeoutCallbackAdmob(this, activity, group, view));
        }
    }

    private void onAdMobLoadFailed(final Activity activity, final ViewGroup group, final com.google.android.gms.ads.AdView view) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The failure is ignored once type 1 is being skipped, so a failure reported a
                // second time, by both the listener and the timeout, does not start another ad.
                if(!Adprofit.this.skipAdType1) {
                    Adprofit.markAdMobFailed(Adprofit.this);
                    group.removeView(view);
                    view.destroy();
                    view.setAdListener(null);
                    Adprofit.this.bannerAds.admobBanner1 = null;
                    // Moves on to the next ad type after the failed banner has been cleared.
                    Adprofit.this.startAd(activity, group);
                }
            }
        });
    }

    private void loadNend(Activity activity, ViewGroup group) {
        MyListItem item = this.adItems.get("4");
        if("INTERSTITIAL".equals(item.getValue("adDispType"))) {
            this.interstitialAds.nendInterstitial = new MyNendInterstitial(this, activity);
            // The pending request moves to the new interstitial and the shared flag is cleared, so
            // it is used only once.
            this.interstitialAds.nendInterstitial.isPending = this.interstitialAds.awaitingLoad;
            this.interstitialAds.awaitingLoad = false;
            this.interstitialAds.lastLoadTime = System.currentTimeMillis();
            MyNendInterstitial interstitial = this.interstitialAds.nendInterstitial;
            String apiKey = item.getValue("apiKey");
            int spotId = Integer.valueOf(item.getValue("spotId"));
            interstitial.isShown = false;
            NendAdInterstitial.setListener(new MyNendInterstitial.NendInterstitialCompletionListener(interstitial));
            Activity interstitialActivity = interstitial.activityRef.get();
            if(interstitialActivity != null) {
                // No load is made if the activity has already been collected.
                NendAdInterstitial.loadAd(interstitialActivity.getApplicationContext(), apiKey, spotId);
            }
        } else {
            DisplayMetrics metrics = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
            String spotId = item.getValue("spotId");
            String apiKey = item.getValue("apiKey");
            int width;
            int height;
            if(item.getValue("width") != null && item.getValue("height") != null) {
                width = Integer.valueOf(item.getValue("width"));
                height = Integer.valueOf(item.getValue("height"));
            } else {
                // Without a configured size the banner uses 320x50 dp.
                width = 320;
                height = 50;
            }

            NendAdView view = new NendAdView(activity.getApplicationContext(), Integer.valueOf(spotId).intValue(), apiKey);
            view.setListener(new MyNendListener(this, activity, group, view));
            // A null group means the view is never attached, but it still loads.
            if(group != null) {
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams((int)(width * metrics.density),
                        (int)(height * metrics.density));
                params.gravity = 1;
                group.addView(view, 0, params);
            }

            try {
                view.loadAd();
            } catch (Exception e) {
                e.printStackTrace();
                this.onNendLoadFailed(activity, group, view);
                return;
            }

            this.startTimeout(new OnTimeoutCallbackNend(this, activity, group, view));
        }
    }

    private void onNendLoadFailed(final Activity activity, final ViewGroup group, final NendAdView view) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Same guard as the AdMob path: a repeated failure for type 4 once it is skipped
                // does not start another ad.
                if(!Adprofit.this.skipAdType4) {
                    Adprofit.markNendFailed(Adprofit.this);
                    group.removeView(view);
                    Adprofit.this.startAd(activity, group);
                }
            }
        });
    }

    private void resetInterstitial(Activity activity) {
        this.interstitialAds.adUnitId = null;
        // Setting this flag keeps type 12 out of the priority list from now on.
        this.skipAdType12 = true;
        activity.runOnUiThread(new InterstitialDisplayTask(activity));
    }
}
