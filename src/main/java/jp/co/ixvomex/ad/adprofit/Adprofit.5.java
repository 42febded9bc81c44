package jp.co.ixvomex.ad.adprofit;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;
import com.nordelin.ads.AdManager;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.google.android.gms.ads.doubleclick.PublisherInterstitialAd;
import com.inmobi.ads.InMobiBanner;
import com.inmobi.ads.InMobiInterstitial;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import jp.co.ixvomex.ad.util.MyHelpers;
import jp.co.ixvomex.ad.util.MyListItem;

@SuppressWarnings({"deprecation", "unused"})
public class Adprofit {

    public int displayType;

    public AdprofitCallback callback;
    private static final String AD_CLASS_ID_GOOGLE_ADX = "83";

    private int adCountZ;

    private boolean adStateFlag31, adStateFlag01;

    private boolean adStateFlag30;

    private boolean adStateFlag04;

    public int adStatus;

    protected InterstitialAds interstitial;

    private static final String AD_CLASS_ID_NORDELIN = "44";
    private boolean adStateFlag08;

    public String adDispType;
    private static final String AD_CLASS_ID_ADMOB_API = "24";
    public HashMap<String, MyListItem> adItems = new HashMap<>();
    public String adNote = "";
    public InterstitialAds interstitialAds = new InterstitialAds();
    BannerAds bannerAds = new BannerAds();
    public float scale = -1.0F;
    private static final String AD_CLASS_ID_INMOBI = "11";

    // WebView subclass that swallows NullPointerException from stopLoading and
    // loadDataWithBaseURL, so a timeout or error path that stops a half-torn-down view does not
    // crash the app.
    static class AdprofitWebView extends WebView {

        public AdprofitWebView(Context context) {
            super(context);
        }

        @Override
        public void stopLoading() {
            try {
                super.stopLoading();
            } catch (NullPointerException npe) {
                // ignored
            }
        }

        @Override
        public void loadDataWithBaseURL(String baseUrl, String data,
                                        String mimeType, String encoding, String historyUrl) {
            try {
                super.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
            } catch (NullPointerException npe) {
                // ignored
            }
        }
    }

    private static class OnTimeoutCallbackAdmob2 implements Runnable {
        WeakReference<Adprofit> adprofitRef;
        WeakReference<Activity> activityRef;
        WeakReference<ViewGroup> groupRef;
        WeakReference<com.google.android.gms.ads.AdView> admobViewRef;
        public OnTimeoutCallbackAdmob2(Adprofit adprofit, Activity activity, ViewGroup group,
                                       com.google.android.gms.ads.AdView adView) {
            adprofitRef = new WeakReference<>(adprofit);
            activityRef = new WeakReference<>(activity);
            groupRef = new WeakReference<>(group);
            admobViewRef = new WeakReference<>(adView);
        }
        @Override
        public void run() {
            // Weak references let the Activity, group and view be collected if this delayed
            // runnable outlives them; if any was collected the timeout does nothing.
            Adprofit adprofit = adprofitRef.get();
            Activity activity = activityRef.get();
            ViewGroup group = groupRef.get();
            com.google.android.gms.ads.AdView adView = admobViewRef.get();
            if (adprofit == null || activity == null || group == null || adView == null) {
                return;
            }
            // The view is removed only if this runnable is still the one registered with
            // isCurrentRunnable, so a timeout left over from an earlier load cannot tear down a
            // newer banner.
            if (adprofit.isCurrentRunnable(this) && active) {
                adprofit.removeAdMob2View(activity, group, adView);
            }
        }
    }

    private static class OnTimeoutCallbackAdX implements Runnable {
        WeakReference<Adprofit> adprofitRef;
        WeakReference<Activity> activityRef;
        WeakReference<ViewGroup> groupRef;
        WeakReference<PublisherAdView> dfpViewRef;
        public OnTimeoutCallbackAdX(Adprofit adprofit, Activity activity, ViewGroup group, PublisherAdView dfpView) {
            adprofitRef = new WeakReference<>(adprofit);
            activityRef = new WeakReference<>(activity);
            groupRef = new WeakReference<>(group);
            dfpViewRef = new WeakReference<>(dfpView);
        }
        @Override
        public void run() {
            Adprofit adprofit = adprofitRef.get();
            Activity activity = activityRef.get();
            ViewGroup group = groupRef.get();
            PublisherAdView adView = dfpViewRef.get();
            if (adprofit == null || activity == null || group == null || adView == null) {
                return;
            }
            if (adprofit.isCurrentRunnable(this) && active) {
                adprofit.removeAdxView(activity, group, adView);
            }
        }
    }

    private static class OnTimeoutCallbackDfp implements Runnable {
        WeakReference<Adprofit> adprofitRef;
        WeakReference<Activity> activityRef;
        WeakReference<ViewGroup> groupRef;
        WeakReference<PublisherAdView> dfpViewRef;
        public OnTimeoutCallbackDfp(Adprofit adprofit, Activity activity, ViewGroup group, PublisherAdView dfpView) {
            adprofitRef = new WeakReference<>(adprofit);
            activityRef = new WeakReference<>(activity);
            groupRef = new WeakReference<>(group);
            dfpViewRef = new WeakReference<>(dfpView);
        }
        @Override
        public void run() {
            Adprofit adprofit = adprofitRef.get();
            Activity activity = activityRef.get();
            ViewGroup group = groupRef.get();
            PublisherAdView adView = dfpViewRef.get();
            if (adprofit == null || activity == null || group == null || adView == null) {
                return;
            }
            if (adprofit.isCurrentRunnable(this) && active) {
                adprofit.removeDfpView(activity, group, adView);
            }
        }
    }

    private static class OnTimeoutCallbackInmobi implements Runnable {
        WeakReference<Adprofit> adprofitRef;
        WeakReference<Activity> activityRef;
        WeakReference<ViewGroup> groupRef;
        WeakReference<InMobiBanner> bannerRef;
        public OnTimeoutCallbackInmobi(Adprofit adprofit, Activity activity, ViewGroup group, InMobiBanner banner) {
            adprofitRef = new WeakReference<>(adprofit);
            activityRef = new WeakReference<>(activity);
            groupRef = new WeakReference<>(group);
            bannerRef = new WeakReference<>(banner);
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
            if (adprofit.isCurrentRunnable(this) && active) {
                adprofit.removeInMobiBanner(activity, group, banner);
            }
        }
    }

    private void loadInMobiAd(final Activity activity, final ViewGroup group) {

        MyListItem adInfo = this.adItems.get(Adprofit.AD_CLASS_ID_INMOBI);
        int width = 320, height = 50;

        // For interstitials nothing is added to the group and no timeout is started; lastLoadTime
        // records when the load began.
        if ("INTERSTITIAL".equals(adInfo.getValue("adDispType"))) {
            interstitialAds.inMobiInterstitial =
                    new InMobiInterstitial(activity, Long.valueOf(adInfo.getValue("placementId")),
                            new MyInMobiInterstitialListener(this, activity));
            interstitialAds.lastLoadTime = System.currentTimeMillis();
            interstitialAds.inMobiInterstitial.load();
        } else {
            // Detach the listener of the previous banner so its late callbacks do not act on this
            // new load.
            if (this.bannerAds.inMobiBanner != null) {
                this.bannerAds.inMobiBanner.setListener(null);
            }
            DisplayMetrics dispmet = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(dispmet);

            // Width and height are taken only when both are set, otherwise the 320x50 default
            // stays; Integer.valueOf throws NumberFormatException on a non-numeric value.
            if (adInfo.getValue("width") != null && adInfo.getValue("height") != null) {
                width = Integer.valueOf(adInfo.getValue("width"));
                height = Integer.valueOf(adInfo.getValue("height"));
            }

            // 親のViewGroupにInmobiを追加
            final InMobiBanner banner = new InMobiBanner(activity, Long.valueOf(adInfo.getValue(
                    "placementId")));
            banner.setListener(new MyInMobiListener(this, activity, group, banner));
            // The "refresh" value must be present and numeric; a positive adCountZ overrides it.
            int refresh = Integer.valueOf(adInfo.getValue("refresh"));
            banner.setRefreshInterval(adCountZ > 0 ? adCountZ : refresh);

            // Sizes are in dp and are scaled to pixels by display density, e.g. 320x50 at density
            // 2.0 gives a 640x100 px layout.
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams((int) (width * dispmet
                    .density), (int) (height * dispmet.density));
            lp.gravity = Gravity.CENTER_HORIZONTAL;
            // Index 0 places the banner behind any views already in the group.
            group.addView(banner, 0, lp);

            // If load throws, the banner is removed at once and the next ad is started; no timeout
            // is registered and bannerAds.inMobiBanner is not set.
            try {
                banner.load();
            } catch (Exception exc) {
                exc.printStackTrace();
                removeInMobiBanner(activity, group, banner);
                return;
            }
            this.bannerAds.inMobiBanner = banner;
            this.startTimeout(new OnTimeoutCallbackInmobi(this, activity, group, banner));

        }
    }

    // Runs on the UI thread because it changes the view hierarchy and may be called from SDK
    // callbacks or a timeout on another thread.
    private void removeInMobiBanner(final Activity activity, final ViewGroup group, final InMobiBanner banner) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // While adStateFlag30 is set the removal is skipped, so the banner stays in place
                // and no further ad is started.
                if (!Adprofit.this.adStateFlag30) {
                    releaseInMobiState(Adprofit.this);
                    group.removeView(banner);
                    banner.setListener(null);
                    bannerAds.inMobiBanner = null;
                    // Removing a banner always chains to startAd, which continues the rotation
                    // with the group now free of this view.
                    startAd(activity, group);
                }
            }
        });
    }

    private static final String AD_CLASS_ID_GOOGLE_DFP = "21";
    private void loadDfpAd(final Activity activity, final ViewGroup group) {

        MyListItem adInfo = this.adItems.get(AD_CLASS_ID_GOOGLE_DFP); // Google dfp
        int width = 320, height = 50;

        if ("INTERSTITIAL".equals(adInfo.getValue("adDispType"))) {
            interstitialAds.doubleClickInterstitial = new PublisherInterstitialAd(activity);
            interstitialAds.doubleClickInterstitial.setAdUnitId(adInfo.getValue("id"));
            interstitialAds.lastLoadTime = System.currentTimeMillis();
            PublisherAdRequest adRequest = new PublisherAdRequest.Builder().build();
            interstitialAds.doubleClickInterstitial.setAdListener(new MyDFPInterstitialListener
                    (this, activity));

            interstitialAds.doubleClickInterstitial.loadAd(adRequest);

        } else {
            DisplayMetrics dispmet = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(dispmet);

            if (adInfo.getValue("width") != null && adInfo.getValue("height") != null) {
                width = Integer.valueOf(adInfo.getValue("width"));
                height = Integer.valueOf(adInfo.getValue("height"));
            }
            PublisherAdView dfpView = new PublisherAdView(activity.getApplicationContext());
            dfpView.setAdUnitId(adInfo.getValue("id"));
            dfpView.setAdSizes(new AdSize(width, height));

            FrameLayout.LayoutParams ffdfpLp = new FrameLayout.LayoutParams
                    ((int) (width * dispmet.density), (int) (height * dispmet.density));
            ffdfpLp.gravity = Gravity.CENTER_HORIZONTAL;
            group.addView(dfpView, 0, ffdfpLp);
            // Stored before loadAd so removeDfpView and listeners can find the current view even
            // if loading fails at once.
            this.bannerAds.dfpViewOne = dfpView;

            // 広告をリクエスト
            final PublisherAdRequest adRequest = new PublisherAdRequest.Builder()
                    .build();
            dfpView.setAdListener(new MyDFPListener(this, activity, group, dfpView));
            try {
                dfpView.loadAd(adRequest);
            } catch (Exception exc) {
                exc.printStackTrace();
                removeDfpView(activity, group, dfpView);
                return;
            }

            this.startTimeout(new OnTimeoutCallbackDfp(this, activity, group, dfpView));

        }
    }

    private void removeDfpView(final Activity activity, final ViewGroup group, final PublisherAdView dfpView) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // adStateFlag31 blocks removal in the same way adStateFlag30 does for InMobi.
                if (!Adprofit.this.adStateFlag31) {
                    releaseDfpState(Adprofit.this);
                    group.removeView(dfpView);
                    // destroy is called before the listener is cleared; both happen after the view
                    // has left the group.
                    dfpView.destroy();
                    dfpView.setAdListener(null);
                    bannerAds.dfpViewOne = null;
                    startAd(activity, group);
                }
            }
        });
    }

    // Unlike the other networks, AdX has no interstitial branch: it always loads a banner.
    private void loadAdxAd(final Activity activity, final ViewGroup group) {

        MyListItem adInfo = this.adItems.get(AD_CLASS_ID_GOOGLE_ADX);
        int width = 320, height = 50;

        DisplayMetrics dispmet = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dispmet);

        if (adInfo.getValue("width") != null && adInfo.getValue("height") != null) {
            width = Integer.valueOf(adInfo.getValue("width"));
            height = Integer.valueOf(adInfo.getValue("height"));
        }
        // This view is built with the Activity context, while the DFP and AdMob views use the
        // application context.
        PublisherAdView adxView = new PublisherAdView(activity);
        adxView.setAdUnitId(adInfo.getValue("id"));
        adxView.setAdSizes(new AdSize(width, height));

        FrameLayout.LayoutParams ffdfpLp = new FrameLayout.LayoutParams
                ((int) (width * dispmet.density), (int) (height * dispmet.density));
        ffdfpLp.gravity = Gravity.CENTER_HORIZONTAL;
        group.addView(adxView, 0, ffdfpLp);
        this.bannerAds.dfpViewTwo = adxView;

        // 広告をリクエスト
        final PublisherAdRequest adRequest = new PublisherAdRequest.Builder()
                .build();
        adxView.setAdListener(new MyAdXListener(this, activity, group, adxView));
        try {
            adxView.loadAd(adRequest);
        } catch (Exception exc) {
            exc.printStackTrace();
            removeAdxView(activity, group, adxView);
            return;
        }

        this.startTimeout(new OnTimeoutCallbackAdX(this, activity, group, adxView));
    }

    private void removeAdxView(final Activity activity, final ViewGroup group, final PublisherAdView adxView) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // adStateFlag01 blocks removal of the AdX view.
                if (!Adprofit.this.adStateFlag01) {
                    releaseAdxState(Adprofit.this);
                    group.removeView(adxView);
                    adxView.destroy();
                    adxView.setAdListener(null);
                    bannerAds.dfpViewTwo = null;
                    startAd(activity, group);
                }
            }
        });
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void loadWebAd(final Activity activity, final ViewGroup group, final int adClassId, final String url,
                           int width, int height) {
        final WebView view = new AdprofitWebView(activity.getApplicationContext());
        view.getSettings().setJavaScriptEnabled(true);
        view.getSettings().setSupportMultipleWindows(true);
        view.setVerticalScrollbarOverlay(true);
        MyHelpers.setupWebView(view);

        DisplayMetrics dispmet = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dispmet);

        FrameLayout.LayoutParams layout;
        // Here width and height are passed directly as pixels, not scaled by density; if both are
        // 0 or less the view wraps its content.
        if (width > 0 || height > 0) {
            layout = new FrameLayout.LayoutParams(width, height);
        } else {
            layout = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup
                    .LayoutParams.WRAP_CONTENT);
        }
        layout.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;

        // A null group is allowed here, for interstitial web ads that are not shown inline.
        if (group != null) {
            group.addView(view, layout);
        }

        AdprofitInterstitial.LoadedCallback loadedInterstitialCallback;
        // listItem must exist for adClassId, otherwise getValue throws NullPointerException.
        MyListItem listItem = adItems.get(String.valueOf(adClassId));

        if ("INTERSTITIAL".equals(listItem.getValue("adDispType"))) {
            loadedInterstitialCallback = createInterstitialCallback(activity, adClassId);
            interstitialAds.lastLoadTime = System.currentTimeMillis();
        } else {
            loadedInterstitialCallback = null;
        }

        final AdprofitNormalWebViewClient client = new AdprofitNormalWebViewClient(this, view, activity, group, adClassId);
        client.loadedCallback = loadedInterstitialCallback;
        view.setWebViewClient(client);

        view.setWebChromeClient(new WebChromeClient() {
            // Start time is fixed when the chrome client is created, just before loadUrl.
            final long startTime;

            {
                this.startTime = System.currentTimeMillis();
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {

                long currentTime = System.currentTimeMillis();

                // Progress events are only a secondary check: after 10 seconds below 100% the load
                // is treated as failed; this can fire more than once if progress keeps changing.
                if (newProgress < 100 && (currentTime - startTime > 10000)) {
                    handleWebTimeout(view, client, url);
                }
            }

            // JavaScriptのwindow.open()に対応
            @Override
            public boolean onCreateWindow(WebView view, boolean dialog,
                                          boolean userGesture, Message resultMsg) {
                // window.open() gets a throwaway WebView sharing the same client, so popups are
                // routed through the client's URL handling instead of opening a new window.
                final WebView newWebView = new WebView(activity);
                newWebView.setWebViewClient(client);
                ((WebView.WebViewTransport)resultMsg.obj).setWebView(newWebView);
                resultMsg.sendToTarget();

                return true;
            }
        });

        // Fallback timer for pages that stop sending progress events: if the client has not seen
        // the page finish within 10 seconds, the load is failed.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!client.pageFinished) {
                    handleWebTimeout(view, client, url);
                }
            }
        }, 10000);

        try {
            view.loadUrl(url);
        } catch (Exception exc) {
            exc.printStackTrace();
            handleWebTimeout(view, client, url);
            return;
        }

        new StringBuilder("save sPrevAdObject? ").append(this.displayType).append(",").append
                (this.adNote);
    }

    // Reports a timeout through the client's error path with error code -1, so timeouts and real
    // load errors are handled the same way.
    private static void handleWebTimeout(WebView view, AdprofitNormalWebViewClient client, String url) {
        try {
            view.stopLoading();
        } catch (NullPointerException npe) {
            // ignored
        }
        client.onReceivedError(view, -1, "timeout", url);
    }

    // Hands a pending show request over to the new interstitial: if a show was awaited, it is
    // shown as soon as it loads, and the flag is cleared so it is used only once.
    private AdprofitInterstitial.LoadedCallback createInterstitialCallback(final Activity activity,
                                                                           final int adClassId
    ) {
        final AdprofitInterstitial adprofitInterstitial = new AdprofitInterstitial(this, activity);
        final MyListItem listItem = adItems.get(String.valueOf(adClassId));

        adprofitInterstitial.showOnLoad = interstitialAds.awaitingLoad;
        interstitialAds.awaitingLoad = false;
        switch (adClassId) {
            // Only class id 999 is stored in interstitialAds; for other ids the interstitial lives
            // only in the returned callback.
            case 999:
                interstitialAds.adprofitInterstitial = adprofitInterstitial;
                break;
        }

        return new AdprofitInterstitial.LoadedCallback(adprofitInterstitial);
    }

    private void loadAdMob2Ad(final Activity activity, final ViewGroup group) {
        final MyListItem adInfo = this.adItems.get(AD_CLASS_ID_ADMOB_API);
        int width = 320, height = 50;
        AdSize adSize = AdSize.BANNER;
        String adId = "";

        adId = adInfo.getValue("id");
        new StringBuilder("ad id=").append(adId);

        if ("INTERSTITIAL".equals(adInfo.getValue("adDispType"))) {
            interstitialAds.admobInterstitialAlt = new InterstitialAd(activity);
            interstitialAds.admobInterstitialAlt.setAdUnitId(adInfo.getValue("id"));
            interstitialAds.lastLoadTime = System.currentTimeMillis();
            int gender = AdRequest.GENDER_UNKNOWN;
            // The "gender" value must be present and numeric; 1 is male, 2 female, anything else
            // unknown.
            switch (Integer.valueOf(adInfo.getValue("gender"))) {
                case 1:
                    gender = AdRequest.GENDER_MALE;
                    break;
                case 2:
                    gender = AdRequest.GENDER_FEMALE;
                    break;
            }
            final AdRequest adRequest = new AdRequest.Builder()
                    .setGender(gender)
                    .build();
            interstitialAds.admobInterstitialAlt.setAdListener(new MyAdMob2InterstitialListener(this, activity));

            interstitialAds.admobInterstitialAlt.loadAd(adRequest);
        } else {
            DisplayMetrics dispmet = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(dispmet);

            if (adInfo.getValue("width") != null && adInfo.getValue("height") != null) {
                width = Integer.valueOf(adInfo.getValue("width"));
                height = Integer.valueOf(adInfo.getValue("height"));
                // A custom AdSize is used only when both dimensions are given; otherwise
                // AdSize.BANNER with the 320x50 default layout.
                adSize = new AdSize(width, height);
            }

            com.google.android.gms.ads.AdView adMobView = new com.google.android.gms.ads.AdView(activity.getApplicationContext());
            adMobView.setAdUnitId(adInfo.getValue("id"));
            adMobView.setAdSize(adSize);

            FrameLayout.LayoutParams ffadmobLp = new FrameLayout.LayoutParams
                    ((int) (width * dispmet.density), (int) (height * dispmet.density));
            ffadmobLp.gravity = Gravity.CENTER_HORIZONTAL;
            group.addView(adMobView, 0, ffadmobLp);
            this.bannerAds.admobBanner2 = adMobView;

            // 広告をリクエスト
            int gender = AdRequest.GENDER_UNKNOWN;
            switch (Integer.valueOf(adInfo.getValue("gender"))) {
                case 1:
                    gender = AdRequest.GENDER_MALE;
                    break;
                case 2:
                    gender = AdRequest.GENDER_FEMALE;
                    break;
            }
            final AdRequest adRequest = new AdRequest.Builder()
                    .setGender(gender)
                    .build();

            adMobView.setAdListener(new MyAdMob2Listener(this, activity, group, adMobView));
            try {
                adMobView.loadAd(adRequest);
            } catch (Exception exc) {
                exc.printStackTrace();
                removeAdMob2View(activity, group, adMobView);
                return;
            }

            this.startTimeout(new OnTimeoutCallbackAdmob2(this, activity, group, adMobView));
        }
    }

    private void removeAdMob2View(final Activity activity, final ViewGroup group, final com.google.android.gms.ads.AdView adMobView) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // adStateFlag04 blocks removal of the AdMob banner.
                if (!Adprofit.this.adStateFlag04) {
                    releaseAdMob2State(Adprofit.this);
                    group.removeView(adMobView);
                    adMobView.destroy();
                    adMobView.setAdListener(null);
                    bannerAds.admobBanner2 = null;
                    startAd(activity, group);
                }
            }
        });
    }

    private void loadNordeLinAd(final Activity activity, final ViewGroup group) {

        MyListItem adInfo = this.adItems.get(AD_CLASS_ID_NORDELIN);
        int width = 320, height = 50;

        if ("INTERSTITIAL".equals(adInfo.getValue("adDispType"))) {
            interstitialAds.nordelinInterstitial = new AdManager(activity, adInfo.getValue("appId"));
            interstitialAds.lastLoadTime = System.currentTimeMillis();
            interstitialAds.nordelinInterstitial.setPreloadType(AdManager.PreloadType.ALL);
            interstitialAds.nordelinInterstitial.setAdListener(new MyNordeLinInterstitialListener(this, activity));
            interstitialAds.nordelinInterstitial.load();
        } else {
            // Destroy the previous NordeLin manager before creating a new one so two managers do
            // not run against the same placement.
            if (this.bannerAds.adManager != null) {
                this.bannerAds.adManager.destroy();
            }

            DisplayMetrics dispmet = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(dispmet);

            String appId = adInfo.getValue("appId");
            AdManager nordeLin = new AdManager(activity, appId);

            // 親のViewGroupにAppVadorを追加
            final ViewGroup avView = new FrameLayout(activity.getApplicationContext());

            nordeLin.setAdListener(new MyNordeLinListener(this, activity, group, avView));
            nordeLin.setPreloadType(AdManager.PreloadType.ALL);

            if (adInfo.getValue("width") != null && adInfo.getValue("height") != null) {
                width = Integer.valueOf(adInfo.getValue("width"));
                height = Integer.valueOf(adInfo.getValue("height"));
            }

            FrameLayout.LayoutParams ffadmobLp = new FrameLayout.LayoutParams
                    ((int) (width * dispmet.density), (int) (height * dispmet.density));
            ffadmobLp.gravity = Gravity.CENTER_HORIZONTAL;
            group.addView(avView, 0, ffadmobLp);

            try {
                nordeLin.load();
            } catch (Exception exc) {
                exc.printStackTrace();
                removeNordeLinView(activity, group, avView);
                return;
            }


            // Stored only after load succeeds; on failure the new manager is not kept and
            // removeNordeLinView destroys only the one previously stored.
            this.bannerAds.adManager = nordeLin;

            this.startTimeout(new OnTimeoutCallbackNordelin(this, activity, group, avView));
        }
    }

    private void removeNordeLinView(final Activity activity, final ViewGroup group, final ViewGroup avView) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // adStateFlag08 blocks removal of the NordeLin container.
                if (!Adprofit.this.adStateFlag08) {
                    releaseNordeLinState(Adprofit.this);
                    group.removeView(avView);
                    if (bannerAds.adManager != null) {
                        bannerAds.adManager.destroy();
                    }
                    bannerAds.adManager = null;

                    startAd(activity, group);
                }
            }
        });
    }
}
