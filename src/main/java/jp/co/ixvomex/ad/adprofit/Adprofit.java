package jp.co.ixvomex.ad.adprofit;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.util.Log;
import android.view.ViewGroup;

import com.amazon.device.ads.AdLayout;
import com.nordelin.ads.AdManager;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.facebook.ads.AdView;
import com.facebook.ads.NativeAd;
import com.five_corp.ad.d;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.inmobi.ads.InMobiBanner;
import com.mopub.mobileads.MoPubView;
import com.syrodex.sdk.RFMAdView;
import com.socdm.d.adgeneration.ADG;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Locale;

import jp.co.ixvomex.ad.util.FileDownloader;
import jp.co.ixvomex.ad.util.MyHelpers;
import jp.co.ixvomex.ad.util.MyListItem;
import jp.co.voyagegroup.android.fluct.jar.FluctView;
import net.nend.android.NendAdView;

public class Adprofit {

    /**
     * Holds one set of banner views per slot; an Adprofit instance keeps two of these sets.
     */
    static class BannerAds {
        private PublisherAdView dfpViewTwo;
        private PublisherAdView dfpViewOne;
        private com.google.android.gms.ads.AdView admobBanner1;
        private com.google.android.gms.ads.AdView admobBanner2;
        private com.google.android.gms.ads.AdView admobBanner3;
        AdView facebookView1;
        AdView facebookView2;
        AdView facebookView3;
        NativeAd facebookNative1;
        NativeAd facebookNative2;
        NativeAd facebookNative3;
        private InMobiBanner inMobiBanner;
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
        private FluctView fluctView;
        private AdManager adManager;
        String adTag;
    }

    /**
     * Activity and container are weakly held so pending ad work does not keep a finished screen in
     * memory.
     */
    private static class AdObjectParams {
        public WeakReference<Activity> activityRef;
        public WeakReference<ViewGroup> groupRef;
    }

    private static Handler handler;
    private static Runnable pendingRunnable;
    private static boolean active;
    private static boolean globalFlag;
    static com.google.firebase.a.a_2 firebaseLogger;

    public interface AdprofitCallback {
        void onStartCalcPercentage(Adprofit adprofit);
    }

    /**
     * Keys are lower-cased when stored, so lookups must use lower-case network names. Several
     * networks have numbered variants with separate ids, for example "admob" 1, "admob2" 24,
     * "admob3" 65.
     */
    private static final HashMap<String, Integer> adNetworkIds = new HashMap<String, Integer>() {
        {
            put("ADMOB".toLowerCase(), 1);
            put("ADMOB2".toLowerCase(), 24);
            put("ADMOB3".toLowerCase(), 65);
            put("NEND".toLowerCase(), 4);
            put("INMOBI".toLowerCase(), 11);
            put("IMOBILE".toLowerCase(), 12);
            put("IMOBILE_NATIVE".toLowerCase(), 64);
            put("DFP".toLowerCase(), 21);
            put("ADX".toLowerCase(), 83);

            put("IMOBILE_WEB".toLowerCase(), 22);
            put("NEND_WEB".toLowerCase(), 23);
            put("AMOAD_WEB".toLowerCase(), 25);
            put("MEDIBA_WEB".toLowerCase(), 29);
            put("APPBANK".toLowerCase(), 16);
            put("NORDELIN".toLowerCase(), 44);
            put("ADGENERATION".toLowerCase(), 45);
            put("ADGENERATION2".toLowerCase(), 76);
            put("ADGENERATION3".toLowerCase(), 77);
            put("WEBVIEW1".toLowerCase(), 46);
            put("WEBVIEW2".toLowerCase(), 47);
            put("WEBVIEW3".toLowerCase(), 48);
            put("WEBVIEW4".toLowerCase(), 49);
            put("WEBVIEW5".toLowerCase(), 50);
            put("WEBVIEW6".toLowerCase(), 51);
            put("WEBVIEW7".toLowerCase(), 52);
            put("WEBVIEW8".toLowerCase(), 53);
            put("WEBVIEW9".toLowerCase(), 54);
            put("WEBVIEW10".toLowerCase(), 55);
            put("ZUCKS".toLowerCase(), 56);
            put("AMAZON".toLowerCase(), 58);
            put("AMAZON2".toLowerCase(), 66);
            put("MOPUB".toLowerCase(), 67);
            put("MOPUB2".toLowerCase(), 78);
            put("MOPUB3".toLowerCase(), 79);
            put("FIVE".toLowerCase(), 68);
            put("RUBICON".toLowerCase(), 69);
            put("RUBICON2".toLowerCase(), 71);
            put("RUBICON3".toLowerCase(), 72);
            put("FAN".toLowerCase(), 73);
            put("FAN2".toLowerCase(), 74);
            put("FAN3".toLowerCase(), 75);
            put("FAN_N".toLowerCase(), 80);
            put("FAN_N2".toLowerCase(), 81);
            put("FAN_N3".toLowerCase(), 82);
        }
    };

    /**
     * -1 means no ad type has been recorded yet.
     */
    private static int lastAdType = -1;

    private static boolean debugMode = false;
    private static boolean initDone = false;
    private static boolean fiveInitialized = false;

    public AdprofitCallback callback;
    private HashMap<String, Float> percentages;
    private HashMap<String, String> localeMap;
    public HashMap<String, MyListItem> adItems = new HashMap<>();

    private HashMap<String, String[]> adPriorities;
    private HashMap<String, String[]> cachedArrays = new HashMap<>();
    private int primaryCount;
    private int secondaryCount;
    private String appId;
    private boolean adStateFlag01;
    private boolean adStateFlag02;
    private boolean adStateFlag03;
    private boolean adStateFlag04;
    private boolean adStateFlag05;
    private boolean adStateFlag06;
    boolean adStateFlag07;
    private boolean adStateFlag08;
    private boolean adStateFlag09;
    private boolean adStateFlag10;
    private boolean adStateFlag11;
    private boolean adStateFlag12;
    private boolean adStateFlag13;
    private boolean adStateFlag14;
    private boolean adStateFlag15;
    private boolean adStateFlag16;
    private boolean adStateFlag17;
    private boolean adStateFlag18;
    private boolean adStateFlag19;
    private boolean adStateFlag20;
    private boolean adStateFlag21;
    private boolean adStateFlag22;
    boolean adStateFlag23;
    boolean adStateFlag24;
    private boolean adStateFlag25;
    boolean adStateFlag26;
    private AdObjectParams adObjectParams;
    private Runnable runnable;
    private Handler handler2;
    private String lastKey;
    long lastInterstitialShowTime;
    boolean retryDone;
    private boolean adStateFlag27;
    boolean adStateFlag28;
    boolean adStateFlag29;
    private boolean adStateFlag30;
    private boolean adStateFlag31;
    boolean adStateFlag32;
    boolean adStateFlag33;
    boolean adStateFlag34;
    boolean adStateFlag35;
    boolean adStateFlag36;
    boolean adStateFlag37;
    boolean adStateFlag38;
    boolean adStateFlag39;
    boolean adStateFlag40;
    boolean adStateFlag41;
    boolean adStateFlag42;
    boolean adStateFlag43;
    boolean adStateFlag44;
    public int displayType;
    private int adIndex = 0;
    public int adCount;
    public String adUnitId;
    public String adDispType;
    public String adNote = "";
    public Runnable appbankTimeoutCallback;
    public Runnable timeoutCallback;
    public InterstitialAds interstitialAds = new InterstitialAds();
    protected InterstitialAds interstitial;
    BannerAds bannerSlotOne = new BannerAds(), bannerAds = new BannerAds();
    /**
     * The float ratios, rates and prices below use -1 to mean not set.
     */
    public float fillRatio = -1;
    public float fillRatioMin = -1;
    public float defaultAdRate = -1;
    public float adgeneration45Ratio = -1;
    public float adgeneration76Ratio = -1;
    private float lastWidth = -1;
    public float adgeneration77Ratio = -1;
    public float amazonRatio = -1;
    public float amazonFillRate = -1;
    public float mopubFillRate = -1;
    public float mopub78FillRate = -1;
    private float mopub79FillRate = -1;
    public float lastHeight = -1;
    public float nordelinRatio = -1;
    public float fillRatioMax = -1;

    public float percentAd77 = -1;
    public float percentAd46 = -1;
    public float percentAd47 = -1;
    public float fan73Price = -1;
    public float fan74Price = -1;
    public float fan75Price = -1;

    public float percentAd51 = -1;
    public float percentAd52 = -1;
    public float percentAd53 = -1;
    public float percentAd54 = -1;
    public float percentAd55 = -1;
    public float percentAd56 = -1;

    public float percentAd58 = -1;
    public float percentAd64 = -1;
    public float percentAd65 = -1;
    public float percentAd66 = -1;
    public float percentAd67 = -1;
    public float percentAd78 = -1;
    public float percentAd79 = -1;

    public float percentAd68 = -1;

    public float percentAd69 = -1;
    public float percentAd71 = -1;
    public float percentAd72 = -1;
    public float percentAd73 = -1;
    public float percentAd74 = -1;
    public float percentAd75 = -1;
    public float percentAd80 = -1;
    public float percentAd81 = -1;
    public float percentAd82 = -1;

    /**
     * The string keys below start as "*" rather than null.
     */
    public String adKey01 = "*";
    public String adKey02 = "*";
    public String adFilter = "*";
    public String adKey03 = "*";
    public String adKey04 = "*";
    private String lastTag1 = "*";
    public String adKey05 = "*";
    public String adKey06 = "*";
    public String adKey07 = "*";
    public String adKey08 = "*";
    public String adKey09 = "*";
    private String lastTag2 = "*";
    public String adKey10 = "*";
    public String adKey11 = "*";
    public String adKey12 = "*";
    public String adKey13 = "*";
    public String adKey14 = "*";
    public String adKey15 = "*";
    public String adKey16 = "*";
    public String adKey17 = "*";
    public String adKey18 = "*";
    public String adKey19 = "*";
    public String adKey20 = "*";
    public String adKey21 = "*";
    public String adKey22 = "*";
    public String adKey23 = "*";
    public String adKey24 = "*";
    public String adKey25 = "*";
    public String adKey26 = "*";
    public String adKey27 = "*";
    public String adKey28 = "*";
    public String adKey29 = "*";
    public String adKey30 = "*";
    public String adKey31 = "*";
    public String adKey32 = "*";
    public String adKey33 = "*";
    public String adKey34 = "*";
    public String adKey35 = "*";
    public String adKey36 = "*";
    public String adKey37 = "*";
    public String adKey38 = "*";
    public String adKey39 = "*";
    public String adKey40 = "*";
    public String adKey41 = "*";

    /**
     * Checked in loadSettings: when false, a state with no stored download date alone does not
     * start a download.
     */
    public boolean keepStoredPrefs = true;

    // Logs an analytics event to Answers and, when configured, to Firebase.
    static void sendEvent(String category, String action, String label1, String label2, String value) {
        Log.i("Adprofit", "send event..." + category + "," + action + "," + label1 + "," + label2 + "," + value);
        // The attributes added depend on which labels are present: value is attached only when
        // label2 is also non-null, and a non-null value with a null label2 is dropped.
        CustomEvent event = label2 != null && value != null
                ? new CustomEvent(String.format("%s_%s", category, action)).putCustomAttribute("label1", label1)
                .putCustomAttribute("label2", label2).putCustomAttribute("value", value)
                : label2 != null
                ? new CustomEvent(String.format("%s_%s", category, action)).putCustomAttribute("label1", label1)
                .putCustomAttribute("label2", label2)
                : new CustomEvent(String.format("%s_%s", category, action)).putCustomAttribute("label1", label1);
        Answers.getInstance().logCustom(event);
        if (firebaseLogger != null) {
            // The Firebase event name joins the category, action and labels, so every distinct
            // label combination becomes its own event name.
            String eventName = label2 != null
                    ? String.format("%s_%s_%s_%s", category, action, label1, label2)
                    : String.format("%s_%s_%s", category, action, label1);
            firebaseLogger.a.zzLw().logEvent(eventName, null);
        }
    }

    /**
     * The show helpers below post their task to the activity's UI thread, since views may only be
     * changed there; the activity must be non-null.
     */
    static void showFanBanner(Adprofit adprofit, int index, Activity activity, ViewGroup container, AdView view) {
        activity.runOnUiThread(new FanBannerShowTask(adprofit, index, container, view, activity));
    }

    static void showFanNative(Adprofit adprofit, int index, Activity activity, ViewGroup container, NativeAd ad,
            ViewGroup adLayout) {
        activity.runOnUiThread(new FanNativeShowTask(adprofit, index, container, adLayout, ad, activity));
    }

    static void showMoPubBanner(Adprofit adprofit, int index, Activity activity, ViewGroup container, MoPubView view) {
        activity.runOnUiThread(new MoPubBannerShowTask(adprofit, index, container, view, activity));
    }

    static void showRfmBanner(Adprofit adprofit, int index, Activity activity, ViewGroup container, RFMAdView view) {
        activity.runOnUiThread(new RfmBannerShowTask(adprofit, index, container, view, activity));
    }

    static void showViewBanner(Adprofit adprofit, Activity activity, ViewGroup container, ViewGroup adView) {
        activity.runOnUiThread(new ViewBannerShowTask(adprofit, container, adView, activity));
    }

    static void showAmazonBanner(Adprofit adprofit, Activity activity, ViewGroup container, AdLayout layout) {
        activity.runOnUiThread(new AmazonBannerShowTask(adprofit, container, layout, activity));
    }

    static void showFiveAd(Adprofit adprofit, Activity activity, ViewGroup container, d fiveAd) {
        activity.runOnUiThread(new FiveAdShowTask(adprofit, container, fiveAd, activity));
    }

    // While the last interstitial was shown less than 10 seconds ago, checks again every second.
    static void retryShow(Adprofit adprofit, Activity activity, Runnable runnable) {
        // Once retryDone is set, the call does nothing, including not running the runnable.
        if (!adprofit.retryDone) {
            long now = System.currentTimeMillis();
            new StringBuilder("show retry? time=").append(now - adprofit.lastInterstitialShowTime);
            // Only a positive lastInterstitialShowTime counts as a recent show; 0 means none.
            // Example: a show 4,000 ms ago is retried every 1,000 ms until the gap reaches 10,000
            // ms.
            if (adprofit.lastInterstitialShowTime > 0L && now - adprofit.lastInterstitialShowTime < 10000L) {
                // The Handler binds to the calling thread's looper, so this must be called on a
                // thread that has one.
                new Handler().postDelayed(new InterstitialRetryTask(adprofit, activity, runnable), 1000L);
            } else {
                // Clearing the time before running the runnable makes later calls skip the wait
                // until another show is recorded.
                adprofit.lastInterstitialShowTime = 0L;
                if (runnable != null) {
                    runnable.run();
                }
            }
        }
    }

    static void swapBannerViews(Adprofit adprofit, ViewGroup container, ViewGroup adView, Activity activity) {
        ViewGroupSwapTask task = new ViewGroupSwapTask(adprofit, container, adView);
        // With a null activity the swap is silently skipped.
        if (activity != null) {
            activity.runOnUiThread(task);
        }
    }

    static void showAmazon2Banner(Adprofit adprofit, Activity activity, ViewGroup container, AdLayout layout) {
        activity.runOnUiThread(new Amazon2BannerShowTask(adprofit, container, layout, activity));
    }

    static void showNendBanner(Adprofit adprofit, Activity activity, ViewGroup container, NendAdView view) {
        activity.runOnUiThread(new NendBannerShowTask(adprofit, container, view, activity));
    }

    static void showSecondViewBanner(Adprofit adprofit, Activity activity, ViewGroup container, ViewGroup adView) {
        activity.runOnUiThread(new SecondViewBannerShowTask(adprofit, container, adView, activity));
    }

    public Adprofit(String appId) {
        // The note defaults to "", which selects the preferences file named just "adprofit".
        this(appId, "");
    }

    public Adprofit(String appId, String adNote) {
        this.appId = appId;
        this.adNote = adNote;
    }

    /**
     * Compares by identity, so only the exact stored Runnable instance matches.
     */
    public final boolean isCurrentRunnable(Runnable r) {
        return (r == runnable);
    }

    public final void loadSettings(Context context, SharedPreferences prefs) {
        // On the first call no percentages are loaded yet, so initSettings runs instead and
        // neither the date check nor the download happens here.
        if (percentages == null) {
            initSettings(context);
        } else {
            // A null prefs falls back to the per-instance file "adprofit" + adNote, so instances
            // with different notes keep separate timestamps and locales.
            if (prefs == null) {
                prefs = context.getSharedPreferences("adprofit" + adNote, Context.MODE_PRIVATE);
            }
            long prevDate = prefs.getLong("prevDate", 0);
            long now = System.currentTimeMillis();
            // When no locale was stored, "ja_JP" is compared against Locale.getDefault(), so any
            // other default locale forces a download.
            String deviceLocale = prefs.getString("deviceLocale", "ja_JP");

            // Download the settings again after an hour or when the device locale changed.
            if (keepStoredPrefs && prevDate == 0 || (prevDate > 0 && now - prevDate > (60 * 60 * 1000)) || !Locale.getDefault().toString().equals(deviceLocale)) {
                FileDownloader fileDownloader = new FileDownloader();
                fileDownloader.target = this;
                fileDownloader.callback = MyHelpers.findMethod(this, "onFinishDownload", new Class[]{String.class, Object.class});
                String TSV_URL_FORMAT = "https://adconfig.example/ad/%s.tsv";
                String URL = String.format(TSV_URL_FORMAT, appId);

                // The shared task counter is bumped only for a downloader without a task id or
                // key; a fresh FileDownloader is created just above, so its defaults decide this.
                if (fileDownloader.taskId <= 0 || fileDownloader.taskKey == null) {
                    FileDownloader.taskCount++;
                }
                fileDownloader.url = URL;
                fileDownloader.context = context;
                // Caching is off so each download fetches the current settings rather than a
                // stored copy.
                fileDownloader.cacheEnabled = false;
                // The download runs on its own thread; onFinishDownload is found by reflection
                // with a (String, Object) signature, so renaming or changing that method breaks
                // the callback without a compile error.
                new Thread(fileDownloader).start();
            }
        }
    }

}
