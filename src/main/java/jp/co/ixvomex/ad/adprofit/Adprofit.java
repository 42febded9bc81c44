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
import java.util.Arrays;
import java.util.Map;
import android.app.KeyguardManager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import java.util.Random;
import jp.co.imobile.sdkads.android.f;
import jp.co.voyagegroup.android.fluct.jar.a_2;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.InterstitialAd;
import java.util.ArrayList;
import net.nend.android.NendAdInterstitial;
import android.annotation.SuppressLint;
import android.os.Message;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherInterstitialAd;
import com.inmobi.ads.InMobiInterstitial;
import com.amazon.device.ads.AdRegistration;
import com.amazon.device.ads.AdTargetingOptions;
import com.five_corp.ad.b;
import com.five_corp.ad.c;
import com.mopub.mobileads.MoPubInterstitial;
import com.socdm.d.adgeneration.interstitial.ADGInterstitial;
import java.util.EnumSet;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import com.syrodex.sdk.RFMAdRequest;
import com.syrodex.sdk.RFMInterstitialAd;
import java.util.Iterator;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.Window;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import com.five_corp.ad.h;
import jp.co.ixvomex.awapi.AWapiOnRequestResultListener;
import jp.co.ixvomex.awapi.AWapiRequestDownloader;
import android.os.Build;
import android.widget.LinearLayout;
import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.InterstitialAdListener;
import com.syrodex.sdk.RFMAdViewListener;
import com.syrodex.sdk.RFMInterstitialAdViewListener;
import com.amazon.device.ads.AdProperties;
import com.five_corp.ad.FiveAdInterface;
import com.five_corp.ad.FiveAdListener;
import com.five_corp.ad.FiveAdState;
import com.mopub.mobileads.MoPubErrorCode;
import com.nordelin.ads.ErrorCode;
import com.socdm.d.adgeneration.ADGConsts;
import com.socdm.d.adgeneration.ADGListener;
import java.util.List;
import jp.co.imobile.sdkads.android.FailNotificationReason;
import jp.co.imobile.sdkads.android.ImobileSdkAdListener;
import jp.co.imobile.sdkads.android.ImobileSdkAdsNativeObject;
import jp.co.imobile.sdkads.android.bl;
import jp.co.imobile.sdkads.android.k;
import com.inmobi.ads.InMobiAdRequestStatus;
import net.nend.android.NendAdListener;

/**
 * Chooses one ad network per call to startAd by weighted random draw over the entries in adItems,
 * then loads that network's banner, native or interstitial into the given group. The static fields
 * are shared by every instance, so one instance's state can affect another's.
 */
public class Adprofit {


    /**
     * Holds one set of banner views per slot; an Adprofit instance keeps two of these sets.
     */
    static class BannerAds {
        private PublisherAdView adxView;
        private PublisherAdView dfpView;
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
        String imobileSpotId;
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
    private static boolean rotationPaused;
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
    private int lastAdType = -1;

    private static boolean imobileInterstitialClosed = false;
    private static boolean initDone = false;
    private static boolean fiveInitialized = false;

    public AdprofitCallback callback;
    private HashMap<String, Float> percentages;
    private HashMap<String, String> localeMap;
    public HashMap<String, MyListItem> adItems = new HashMap<>();

    private HashMap<String, String[]> adPriorities;
    private HashMap<String, String[]> cachedArrays = new HashMap<>();
    private int timeoutSec;
    private int inmobiInterval;
    private String appId;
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
    private Runnable timeoutRunnable;
    private Handler timeoutHandler;
    long lastInterstitialShowTime;
    boolean retryDone;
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
    public int rotationSec;
    private int adIndex = 0;
    public int notificationIcon;
    public String notificationUrl;
    public String adDispType;
    public String adNote = "";
    public Runnable showCallback;
    public Runnable dismissCallback;
    public InterstitialAds interstitialAds = new InterstitialAds();
    protected InterstitialAds interstitial;
    BannerAds shownBannerAds = new BannerAds(), bannerAds = new BannerAds();
    /**
     * The float ratios, rates and prices below use -1 to mean not set.
     */
    public float percentAd1 = -1;
    public float percentAd4 = -1;
    public float percentAd12 = -1;
    public float percentAd11 = -1;
    public float percentAd21 = -1;
    private float percentAd83 = -1;
    public float percentAd22 = -1;
    public float percentAd23 = -1;
    public float percentAd24 = -1;
    public float percentAd25 = -1;
    public float percentAd29 = -1;
    public float percentAd44 = -1;
    public float percentAd16 = -1;
    public float percentAd45 = -1;
    public float percentAd76 = -1;

    public float percentAd77 = -1;
    public float percentAd46 = -1;
    public float percentAd47 = -1;
    public float percentAd48 = -1;
    public float percentAd49 = -1;
    public float percentAd50 = -1;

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
    public String localeAd1 = "*";
    public String localeAd4 = "*";
    public String localeAd12 = "*";
    public String localeAd11 = "*";
    public String localeAd21 = "*";
    public String localeAd83 = "*";
    public String localeAd22 = "*";
    public String localeAd23 = "*";
    public String localeAd24 = "*";
    public String localeAd25 = "*";
    public String localeAd29 = "*";
    public String localeAd16 = "*";
    public String localeAd44 = "*";
    public String localeAd45 = "*";
    public String localeAd76 = "*";
    public String localeAd77 = "*";
    public String localeAd46 = "*";
    public String localeAd47 = "*";
    public String localeAd48 = "*";
    public String localeAd49 = "*";
    public String localeAd50 = "*";
    public String localeAd51 = "*";
    public String localeAd52 = "*";
    public String localeAd53 = "*";
    public String localeAd54 = "*";
    public String localeAd55 = "*";
    public String localeAd56 = "*";
    public String localeAd58 = "*";
    public String localeAd64 = "*";
    public String localeAd65 = "*";
    public String localeAd66 = "*";
    public String localeAd67 = "*";
    public String localeAd78 = "*";
    public String localeAd79 = "*";
    public String localeAd68 = "*";
    public String localeAd69 = "*";
    public String localeAd71 = "*";
    public String localeAd72 = "*";
    public String localeAd73 = "*";
    public String localeAd74 = "*";
    public String localeAd75 = "*";
    public String localeAd80 = "*";
    public String localeAd81 = "*";
    public String localeAd82 = "*";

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
     * The remove helpers below post their task to the activity's UI thread, since views may only be
     * changed there; the activity must be non-null.
     */
    static void removeFanBanner(Adprofit adprofit, int index, Activity activity, ViewGroup container, AdView view) {
        activity.runOnUiThread(new FacebookBannerRemoveTask(adprofit, index, container, view, activity));
    }

    static void removeFanNative(Adprofit adprofit, int index, Activity activity, ViewGroup container, NativeAd ad,
            ViewGroup adLayout) {
        activity.runOnUiThread(new FacebookNativeRemoveTask(adprofit, index, container, adLayout, ad, activity));
    }

    static void removeMoPubBanner(Adprofit adprofit, int index, Activity activity, ViewGroup container, MoPubView view) {
        activity.runOnUiThread(new MoPubBannerRemoveTask(adprofit, index, container, view, activity));
    }

    static void removeRfmBanner(Adprofit adprofit, int index, Activity activity, ViewGroup container, RFMAdView view) {
        activity.runOnUiThread(new RfmBannerRemoveTask(adprofit, index, container, view, activity));
    }

    static void removeImobileBanner(Adprofit adprofit, Activity activity, ViewGroup container, ViewGroup adView) {
        activity.runOnUiThread(new ViewGroupBannerRemoveTask(adprofit, container, adView, activity));
    }

    static void removeAmazonBanner(Adprofit adprofit, Activity activity, ViewGroup container, AdLayout layout) {
        activity.runOnUiThread(new AmazonLayoutRemoveTask(adprofit, container, layout, activity));
    }

    static void removeFiveAd(Adprofit adprofit, Activity activity, ViewGroup container, d fiveAd) {
        activity.runOnUiThread(new FiveBannerRemoveTask(adprofit, container, fiveAd, activity));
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
                new Handler().postDelayed(new InterstitialShowTask(adprofit, activity, runnable), 1000L);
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

    static void swapBannerViews(Adprofit adprofit, ViewGroup container, View adView, Activity activity) {
        BannerSwapTask task = new BannerSwapTask(adprofit, container, adView);
        // With a null activity the swap is silently skipped.
        if (activity != null) {
            activity.runOnUiThread(task);
        }
    }

    static void removeAmazon2Banner(Adprofit adprofit, Activity activity, ViewGroup container, AdLayout layout) {
        activity.runOnUiThread(new AmazonLayoutRemoveTaskAlt(adprofit, container, layout, activity));
    }

    static void removeAppbankBanner(Adprofit adprofit, Activity activity, ViewGroup container, NendAdView view) {
        activity.runOnUiThread(new NendRemoveRetryTask(adprofit, container, view, activity));
    }

    static void removeImobileNativeBanner(Adprofit adprofit, Activity activity, ViewGroup container, ViewGroup adView) {
        activity.runOnUiThread(new ViewGroupRemoveRetryTask(adprofit, container, adView, activity));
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
        return (r == timeoutRunnable);
    }

    public final void loadSettings(Context context, SharedPreferences prefs) {
        // On the first call no percentages are loaded yet, so loadSettings(context) reads the
        // stored settings first and then calls back here for the date check and the download.
        if (percentages == null) {
            loadSettings(context);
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

                // The shared task counter is bumped only for a downloader without a task id or
                // key; a fresh FileDownloader is created just above, so its defaults decide this.
                if (fileDownloader.taskId <= 0 || fileDownloader.taskKey == null) {
                    FileDownloader.taskCount++;
                }
                fileDownloader.url = String.format("https://adconfig.example/ad/%s.tsv", appId);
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
	protected final static String TAG = "Adprofit";

	/**
	 * 共有設定ファイルの読み込み
	 */
	private void loadSettings(final Context context)
	{
		final SharedPreferences sharedPrefs = context.getSharedPreferences("adprofit" + adNote, Context.MODE_PRIVATE);
		
		// Clearing here only runs when keepStoredPrefs is false, so every value below then falls
		// back to the field defaults.
		if (!keepStoredPrefs && sharedPrefs.getAll().size() > 0)
		{
			SharedPreferences.Editor settings = sharedPrefs.edit();
			settings.clear();
			settings.commit();
		}
		
		HashMap<String, Float> percentages = new HashMap<String, Float>();
		HashMap<String, String> localeMap = new HashMap<String, String>();

		String deviceLocale = Locale.getDefault().toString();
		final String carrierLocale = MyHelpers.getCarrierLocale(context);
		
		// -10 is the "not stored" sentinel, so rotationSec keeps its current value when the
		// preference is absent; a stored -10 would be indistinguishable from absence.
		int prm = sharedPrefs.getInt("adprofitRotation", -10);
		if(prm != -10)
			rotationSec = prm;
		
        prm = sharedPrefs.getInt("adprofitTimeoutSec", -1);
        if(prm != -1)
        	timeoutSec = prm;        
        prm = sharedPrefs.getInt("inmobiInterval", -1);
        if(prm != -1)
        	inmobiInterval = prm;        

		// ネットワーク優先グループ分群の読み込み
		adPriorities = new HashMap<String, String[]>();
		// The value is a comma-separated list of keys; each key names a further "adPriority_<key>"
		// entry holding its own comma-separated list. A trailing comma, as written by
		// onFinishDownload, yields no empty last element because String.split drops trailing empty
		// strings.
		String adpriorityLocales = sharedPrefs.getString("adPriorityLocales", null);
		if(adpriorityLocales != null)
		{
			String[] keysAdpriorityLocale = adpriorityLocales.split(",");
			for(int ai = 0; ai < keysAdpriorityLocale.length; ai++)
			{
				String keyAdpriorityLocale = keysAdpriorityLocale[ai];
				String adPriority = sharedPrefs.getString("adPriority_" + keyAdpriorityLocale, null);
				if(adPriority != null)
				{
					String[] adPrioritySet = adPriority.split(",");
					adPriorities.put(keyAdpriorityLocale, adPrioritySet);
				}
			}
		}
		else
			adPriorities = cachedArrays;

		// Keys are the ad type numbers 1 to 83 stored as strings; a type outside this range is
		// never read back even if onFinishDownload wrote it.
		for(int i = 1; i <= 83; ++i)
		{
			String key = String.valueOf(i);
			float percentage;
			try
			{
				// onFinishDownload writes floats, but an int stored under the same key makes
				// getFloat throw ClassCastException, so the value is read again as int.
				percentage = sharedPrefs.getFloat(key, -1);
			}
			catch(ClassCastException e)
			{
				percentage = sharedPrefs.getInt(key, -1);
			}
			String locale = sharedPrefs.getString("Locale_" + i, "*");

			// A negative or missing percentage (default -1) leaves the type out of both maps.
			if(percentage >= 0)
			{
				String[] locales = locale.split(",");

				// The three branches store the same values; they only decide whether the type is
				// kept at all. A type is kept if its locale list contains the carrier locale, the
				// device locale, or "*". For example "ja_JP,*" is kept on any device.
				if (carrierLocale != null && Arrays.asList(locales).indexOf(carrierLocale) >= 0) // キャリアロケール優先
				{
					percentages.put(key, percentage);
					localeMap.put("Locale_" + i, locale);
				}
				else if (Arrays.asList(locales).indexOf(Locale.getDefault().toString()) >= 0) // ユーザロケール
				{
					percentages.put(key, percentage);
					localeMap.put("Locale_" + i, locale);
				}
				else if (Arrays.asList(locales).indexOf("*") >= 0) // すべて
				{
					percentages.put(key, percentage);
					localeMap.put("Locale_" + i, locale);
				}
			}
		}

		// Defaults apply only when no stored type qualified; a type whose field is still -1 is
		// inserted with -1 here, unlike the filtered path above.
		if (percentages.size() <= 0) // デフォルト設定の読み込み
		{
			percentages.put("1", percentAd1);
			percentages.put("4", percentAd4);
			percentages.put("12", percentAd12);

			percentages.put("11", percentAd11);
			percentages.put("21", percentAd21);
			percentages.put("83", percentAd83);

			percentages.put("22", percentAd22);
			percentages.put("23", percentAd23);
			percentages.put("24", percentAd24);

			percentages.put("25", percentAd25);
			percentages.put("29", percentAd29);
			percentages.put("16", percentAd16);

			percentages.put("44", percentAd44);
			percentages.put("45", percentAd45);
			percentages.put("76", percentAd76);

			percentages.put("77", percentAd77);
			percentages.put("46", percentAd46);
			percentages.put("47", percentAd47);

			percentages.put("48", percentAd48);
			percentages.put("49", percentAd49);
			percentages.put("50", percentAd50);

			percentages.put("51", percentAd51);
			percentages.put("52", percentAd52);
			percentages.put("53", percentAd53);

			percentages.put("54", percentAd54);
			percentages.put("55", percentAd55);
			percentages.put("56", percentAd56);

			percentages.put("58", percentAd58);

			percentages.put("64", percentAd64);
			percentages.put("65", percentAd65);
			percentages.put("66", percentAd66);

			percentages.put("67", percentAd67);
			percentages.put("78", percentAd78);
			percentages.put("79", percentAd79);

			percentages.put("68", percentAd68);
			percentages.put("69", percentAd69);

			percentages.put("71", percentAd71);
			percentages.put("72", percentAd72);
			percentages.put("73", percentAd73);

			percentages.put("74", percentAd74);
			percentages.put("75", percentAd75);
			percentages.put("80", percentAd80);

			percentages.put("81", percentAd81);
			percentages.put("82", percentAd82);
		}

		// Checked separately from percentages, but both maps are filled together above, so they
		// are empty or non-empty together.
		if (localeMap.size() <= 0)
		{
			localeMap.put("Locale_1", localeAd1);
			localeMap.put("Locale_4", localeAd4);
			localeMap.put("Locale_12", localeAd12);

			localeMap.put("Locale_11", localeAd11);
			localeMap.put("Locale_21", localeAd21);
			localeMap.put("Locale_83", localeAd83);

			localeMap.put("Locale_22", localeAd22);
			localeMap.put("Locale_23", localeAd23);
			localeMap.put("Locale_24", localeAd24);

			localeMap.put("Locale_25", localeAd25);
			localeMap.put("Locale_29", localeAd29);
			localeMap.put("Locale_16", localeAd16);

			localeMap.put("Locale_44", localeAd44);
			localeMap.put("Locale_45", localeAd45);
			localeMap.put("Locale_76", localeAd76);

			localeMap.put("Locale_77", localeAd77);
			localeMap.put("Locale_46", localeAd46);
			localeMap.put("Locale_47", localeAd47);

			localeMap.put("Locale_48", localeAd48);
			localeMap.put("Locale_49", localeAd49);
			localeMap.put("Locale_50", localeAd50);

			localeMap.put("Locale_51", localeAd51);
			localeMap.put("Locale_52", localeAd52);
			localeMap.put("Locale_53", localeAd53);

			localeMap.put("Locale_54", localeAd54);
			localeMap.put("Locale_55", localeAd55);
			localeMap.put("Locale_56", localeAd56);

			localeMap.put("Locale_58", localeAd58);

			localeMap.put("Locale_64", localeAd64);
			localeMap.put("Locale_65", localeAd65);
			localeMap.put("Locale_66", localeAd66);

			localeMap.put("Locale_67", localeAd67);
			localeMap.put("Locale_78", localeAd78);
			localeMap.put("Locale_79", localeAd79);

			localeMap.put("Locale_68", localeAd68);
			localeMap.put("Locale_69", localeAd69);

			localeMap.put("Locale_71", localeAd71);
			localeMap.put("Locale_72", localeAd72);
			localeMap.put("Locale_73", localeAd73);

			localeMap.put("Locale_74", localeAd74);
			localeMap.put("Locale_75", localeAd75);
			localeMap.put("Locale_80", localeAd80);

			localeMap.put("Locale_81", localeAd81);
			localeMap.put("Locale_82", localeAd82);
		}

		this.percentages = percentages;
		this.localeMap = localeMap;

		// Runs after both maps are assigned to the fields, so loadSettings(context, prefs) sees the
		// new values.
		this.loadSettings(context, sharedPrefs);
	}

	/**
	 * Parses a tab-separated settings text, replaces all in-memory settings, and then overwrites
	 * the stored preferences with the result. userData must be a Context. A non-numeric value for
	 * the three numeric keys throws NumberFormatException and stops before anything is stored.
	 */
	public void onFinishDownload(String value, Object userData)
	{
		String.format("finish ");
        Context context = (Context)userData;
		this.percentages = new HashMap<String, Float>();
		this.localeMap = new HashMap<String, String>();

		this.adPriorities = new HashMap<String, String[]>();

		String deviceLocale = Locale.getDefault().toString();
		int localeIndex;

		final String carrierLocale = MyHelpers.getCarrierLocale(context);

		String[] rawlines = value.split("\n");
		String.format("lines=%d", rawlines.length);

		// lineNo counts from 0 so that handleDirective receives the index of the current line in
		// rawlines.
		int lineNo = -1;
		for (String line : rawlines)
		{
			lineNo++;
			String[] items = line.split("\t");

			if (items.length >= 2 && "adprofitRotation".equals(items[0]))
			{
			    this.rotationSec = Integer.valueOf(items[1]);
		           String.format("rotation update %d sec", this. rotationSec);
			}	
			
            if (items.length >= 2 && "adprofitTimeoutSec".equals(items[0]))
            {
                this.timeoutSec = Integer.valueOf(items[1]);
                   String.format("timeout update %d sec", this.timeoutSec);
            }           			
			
            if (items.length >= 2 && "inmobiInterval".equals(items[0]))
            {
                this.inmobiInterval = Integer.valueOf(items[1]);
                   String.format("inmobi rotation update %d sec", this.inmobiInterval);
            }           
            
			// Directive lines are handled in the first pass so the second pass can skip them.
			if (items[0].startsWith("#--"))
				handleDirective(context, rawlines, lineNo);
		}
		
		// Called after the scalar settings and directives are applied, before percentages are
		// rebuilt.
		if (callback != null) { callback.onStartCalcPercentage(this); }
		
		for (String line : rawlines)
		{
			String[] items = line.split("\t");

			if (items[0].startsWith("#--")) // 分群配信の読み込み
				continue;
			// キー・比率・ロケールの 4 列が必要
			if (items.length < 4) continue;
			if (items[0].startsWith("#")) continue;

			// Accepts either a type number or a network name, for example "nend" mapped through
			// adNetworkIds.
			String key = normalizeKey(items[1]);
			// Ratios and locales are parallel comma lists: with ratios "10,20" and locales
			// "ja_JP,*", a ja_JP device gets 10 and others 20. Only the first ratio decides
			// whether the row is used at all; a locale past the end of a shorter ratio list
			// has no ratio and does not match.
			String[] percentages = items[2].split(",");
			
			Float percentage = Float.valueOf(percentages[0]);
			String locale = items[3];
			// Carrier locale wins over device locale, which wins over "*"; the first match in the
			// list is used.
			if (percentage >= 0)
			{
				String[] locales = locale.split(",");

				if (carrierLocale != null) // キャリアロケール優先
				{
					int index = Arrays.asList(locales).indexOf(carrierLocale);
					if (index >= 0 && index < percentages.length)
					{
						// The stored locale value is the single matched entry, not the whole list,
						// so the next loadSettings filters on that entry alone.
						this.localeMap.put("Locale_" + key, locales[index]);
						this.percentages.put(key, Float.valueOf(percentages[index]));
						continue;
					}
				}

				localeIndex = Arrays.asList(locales).indexOf(Locale.getDefault().toString());
				if (localeIndex >= 0 && localeIndex < percentages.length)
				{
					this.localeMap.put("Locale_" + key, locales[localeIndex]);
					this.percentages.put(key, Float.valueOf(percentages[localeIndex]));
				}
				else
				{
					// すべて
					int index = Arrays.asList(locales).indexOf("*");
					if (index >= 0 && index < percentages.length)
					{
						this.localeMap.put("Locale_" + key, locales[index]);
						this.percentages.put(key, Float.valueOf(percentages[index]));
					}
				}
			}
		}

		this.percentages.toString();
		this.localeMap.toString();

		final SharedPreferences sharedPrefs = context.getSharedPreferences("adprofit" + adNote, Context.MODE_PRIVATE);
		SharedPreferences.Editor settings = sharedPrefs.edit();
		// The whole file is cleared first, so keys absent from the new text do not survive.
		settings.clear();

		settings.putLong("prevDate", System.currentTimeMillis());
		settings.putInt("adprofitRotation", this.rotationSec);
		settings.putInt("adprofitTimeoutSec", this.timeoutSec);
		settings.putInt("inmobiInterval", this.inmobiInterval);
		
		for (Map.Entry<String, Float> entry : this.percentages.entrySet())
			settings.putFloat(entry.getKey(), entry.getValue());

		for (Map.Entry<String, String> entry : this.localeMap.entrySet())
			settings.putString(entry.getKey(), entry.getValue());
		
		StringBuffer sb = new StringBuffer();
		for (Map.Entry<String, String[]> entry : adPriorities.entrySet()) // ネットワーク優先グループ分群の書き込み
		{
			String keyAdpriority = entry.getKey();
			// Written with trailing commas, matching the split in loadSettings.
			sb.append(keyAdpriority + ",");
			StringBuffer sb2 = new StringBuffer();
			for(String s : entry.getValue() )
				sb2.append(s + ",");
			settings.putString("adPriority_" + keyAdpriority, sb2.toString());
		}
		settings.putString("adPriorityLocales", sb.toString());
	
		settings.putString("deviceLocale", deviceLocale);		
		settings.commit();
	}

	/**
	 * Numeric keys are returned unchanged. A name not found in adNetworkIds is also returned
	 * unchanged, so it stores under a key loadSettings never reads.
	 */
	public static String normalizeKey(String key)
	{
		// 広告タイプ名を番号に変換する
		try
		{
			Integer.valueOf(key);
		}
		catch(NumberFormatException ex)
		{
			String name = key.trim();
			name = name.toLowerCase();
			Integer newKey = adNetworkIds.get(name);
			if (newKey != null)
			{
				// Yields the decimal form of the id, for example 4 becomes "4".
				key = new StringBuilder().append("").append(newKey).toString();
			}
		}
		return key;
	}

	/**
	 * Registers AdMob under type "1". Each add method replaces any earlier item with the same key,
	 * and the log line also forces the SDK class to load, failing early if the library is absent.
	 */
	public final void addAdMob(String id, String locations)
	{
		Log.i(TAG, String.format("AdMob library load OK %s", com.google.android.gms.ads.AdView.class.toString()));
		MyListItem item = new MyListItem();
		adItems.put("1", item);
		item.put("id", id);
		item.put("adDispType", locations);
		item.put("gender", "0");
	}

	public final void addNend(int spotId, String apiKey, int width, int height, String locations)
	{
		Log.i(TAG, String.format("nend library load OK %s", NendAdView.class.toString()));
		MyListItem item = new MyListItem();
		adItems.put("4", item);
		item.put("spotId", String.valueOf(spotId));
		item.put("apiKey", apiKey);
		item.put("adDispType", locations);
		// Size is stored only when both sides are positive; otherwise the keys stay unset.
		if (width > 0 && height > 0)
		{
			item.put("width", String.valueOf(width));
			item.put("height", String.valueOf(height));
		}
	}

	public final void addIMobile(String publisherId, String mediaId, String spotId, String locations)
	{
		Log.i(TAG, String.format("i-mobile library load OK %s", jp.co.imobile.sdkads.android.f.class.toString()));
		MyListItem item = new MyListItem();
		adItems.put("12", item);
		item.put("publiserId", publisherId);
		item.put("mediaId", mediaId);
		item.put("spotId", spotId);
		item.put("adDispType", locations);
		item.put("initialized", Boolean.toString(false));
	}

	public final void addInMobi(long placementId, String locations, int refreshInterval)
	{
		Log.i(TAG, String.format("InMobi library load OK %s", InMobiBanner.class.toString()));
		MyListItem item = new MyListItem();
		adItems.put("11", item);
		item.put("placementId", String.valueOf(placementId));
		item.put("refresh", String.valueOf(refreshInterval));
		item.put("adDispType", locations);
	}

	public final void addAdMob2(String id, String locations)
	{
		Log.i(TAG, String.format("AdMob2 library load OK %s", com.google.android.gms.ads.AdView.class.toString()));
		MyListItem item = new MyListItem();
		adItems.put("24", item);
		item.put("id", id);
		item.put("adDispType", locations);
		item.put("gender", "0");
	}

	/**
	 * adType becomes the item key, so it should match a percentage key from 1 to 83 to be read
	 * back by loadSettings.
	 */
	public final void addAdGeneration(int adType, String locationId, String locations)
	{
		Log.i(TAG, String.format("AdGeneration library load OK %s", ADG.class.toString()));
		String key = String.valueOf(adType);
		MyListItem item = new MyListItem();
		adItems.put(key, item);
		item.put("locationId", locationId);
		item.put("adDispType", locations);
	}

	public final void addZucks(String mediaId, String locations)
	{
		Log.i(TAG, String.format("zucks library load OK %s", FluctView.class.toString()));
		MyListItem item = new MyListItem();
		adItems.put("56", item);
		item.put("mediaId", mediaId);
		item.put("adDispType", locations);
	}

	public final void addAmazon(String appKey, boolean amazonMode, String floor, String locations)
	{
		Log.i(TAG, String.format("Amazon library load OK %s", AdLayout.class.toString()));
		MyListItem item = new MyListItem();
		adItems.put("58", item);
		item.put("appKey", appKey);
		item.put("testMode", Boolean.toString(amazonMode));
		if (floor != null)
			item.put("floorPrice", floor);
		item.put("adDispType", locations);
	}

	public final void addAdMob3(String id, String locations)
	{
		Log.i(TAG, String.format("AdMob3 library load OK %s", com.google.android.gms.ads.AdView.class.toString()));
		MyListItem item = new MyListItem();
		adItems.put("65", item);
		item.put("id", id);
		item.put("adDispType", locations);
		item.put("gender", "0");
	}

	public final void addAmazon2(String appKey, boolean amazonMode, String floor, String locations)
	{
		Log.i(TAG, String.format("Amazon2 library load OK %s", AdLayout.class.toString()));
		MyListItem item = new MyListItem();
		adItems.put("66", item);
		item.put("appKey", appKey);
		item.put("testMode", Boolean.toString(amazonMode));
		if (floor != null)
			item.put("floorPrice", floor);
		item.put("adDispType", locations);
	}

	public final void addMoPub(int adType, String unitId, boolean mopubTestMode, String locations)
	{
		Log.i(TAG, String.format("MoPub library load OK %s", MoPubView.class.toString()));
		String key = String.valueOf(adType);
		MyListItem item = new MyListItem();
		adItems.put(key, item);
		item.put("unitId", unitId);
		item.put("testMode", Boolean.toString(mopubTestMode));
		item.put("adDispType", locations);
	}

	public final void addRubicon(int adType, String server, String publisherId, String appToken, String locations)
	{
		Log.i(TAG, String.format("rubicon library load OK %s", RFMAdView.class.toString()));
		String key = String.valueOf(adType);
		MyListItem item = new MyListItem();
		adItems.put(key, item);
		item.put("server", server);
		item.put("pubId", publisherId);
		item.put("appId", appToken);
		item.put("adDispType", locations);
	}

	public final void addFan(int adType, String placementId, String locations)
	{
		Log.i(TAG, String.format("FAN library load OK %s", AdView.class.toString()));
		String key = String.valueOf(adType);
		MyListItem item = new MyListItem();
		adItems.put(key, item);
		item.put("placementId", placementId);
		item.put("adDispType", locations);
	}

	/**
	 * Optional colours and background are stored only when non-null; the display type is always
	 * "BANNER".
	 */
	public final void addFanNative(int adType, String placementId, String layout, String layoutTitleColor, String layoutInstallButtonColor,
			String layoutInstallButtonTextColor, String layoutBackground)
	{
		Log.i(TAG, String.format("FAN native library load OK %s", NativeAd.class.toString()));
		String key = String.valueOf(adType);
		MyListItem item = new MyListItem();
		adItems.put(key, item);
		item.put("placementId", placementId);
		item.put("layout", layout);
		if (layoutTitleColor != null)
			item.put("titleColor", layoutTitleColor);
		if (layoutInstallButtonColor != null)
			item.put("installButtonColor", layoutInstallButtonColor);
		if (layoutInstallButtonTextColor != null)
			item.put("installButtonTextColor", layoutInstallButtonTextColor);
		if (layoutBackground != null)
			item.put("backgroundFile", layoutBackground);
		item.put("adDispType", "BANNER");
	}

	public final void showBanner(Activity host, ViewGroup panel)
	{
		// Flags are reset before start so each showBanner begins a new rotation.
		this.resetFlags();
		this.startAd(host, panel);
	}
    /**
     * Static, so the one-time i-mobile interstitial setup runs once per process, not once per
     * instance.
     */
    private static boolean imobileInterstitialInitialized = false;

    /**
     * Two paths. If rotationSec is positive and the screen is locked, it only resumes or restarts
     * views that already exist and restarts the display timer. Otherwise it clears the previous
     * banner, draws a network and loads it.
     */
    protected final void startAd(final Activity activity, final ViewGroup group) {
        active = true;
        new StringBuilder("startAd ").append(rotationSec);

        loadSettings(activity);

        KeyguardManager mKeyguardManager = (KeyguardManager) activity.getSystemService(Context.KEYGUARD_SERVICE);
        // When locked, no new ad is drawn and group is left as it is. Only the views held in
        // shownBannerAds are resumed.
        if (rotationSec > 0 && mKeyguardManager != null && mKeyguardManager.inKeyguardRestrictedInputMode()) {
            String.format("ignore locked*****************");
            if (this.shownBannerAds.admobBanner1 != null) {
                this.shownBannerAds.admobBanner1.resume();
            }
            if (this.shownBannerAds.admobBanner2 != null) {
                this.shownBannerAds.admobBanner2.resume();
            }
            if (this.shownBannerAds.admobBanner3 != null) {
                this.shownBannerAds.admobBanner3.resume();
            }

            if (this.shownBannerAds.dfpView != null) {
                this.shownBannerAds.dfpView.resume();
            }

            if (this.shownBannerAds.adxView != null) {
                this.shownBannerAds.adxView.resume();
            }

            if (this.shownBannerAds.imobileSpotId != null) {
                f.a(this.shownBannerAds.imobileSpotId);
            }

            if (this.interstitialAds != null && this.interstitialAds.imobileSpotId != null) {
                f.a(this.interstitialAds.imobileSpotId);
            }

            if (this.shownBannerAds.adgView1 != null) {
                this.shownBannerAds.adgView1.start();
            }
            if (this.shownBannerAds.adgView2 != null) {
                this.shownBannerAds.adgView2.start();
            }
            if (this.shownBannerAds.adgView3 != null) {
                this.shownBannerAds.adgView3.start();
            }
            // Keeps the rotation timer running while locked, so a new draw is tried on the next
            // tick.
            startDisplayTimer();

        } else {
            // The old banner is destroyed before a new one is drawn, so two banners do not run at
            // once.
            this.destroyBannerAds(null, this.bannerAds, null);

            // New ad views are added at index 0. With more than one child, index 0 is taken to be
            // the previous ad. Removing it keeps the group from growing by one view on every
            // rotation.
            if (null != group && group.getChildCount() > 1) {
                group.removeViewAt(0);
            }

            int adType = nextAdType();

            // nextAdType may already return a type. The weighted draw runs only when it returns
            // -1.
            if (adType == -1) {
                // With an empty adItems, adType stays -1 and the switch below shows the
                // interstitial path.
                if (this.adItems.size() <= 0) {
                    Log.i(TAG, "request ad NONE");
                } else {
                    // The order in this array must match the p[] index reads below. Inserting a
                    // network means shifting every later index.
                    float[] p = {
                            getAdWeight(1),
                            getAdWeight(24),
                            getAdWeight(65),
                            getAdWeight(4),
                            getAdWeight(12),
                            getAdWeight(64),
                            getAdWeight(11),
                            getAdWeight(21),
                            getAdWeight(22),
                            getAdWeight(23),
                            getAdWeight(25),
                            getAdWeight(29),
                            getAdWeight(16),
                            getAdWeight(44),
                            getAdWeight(45),
                            getAdWeight(76),
                            getAdWeight(77),
                            getAdWeight(46),
                            getAdWeight(47),
                            getAdWeight(48),
                            getAdWeight(49),
                            getAdWeight(50),
                            getAdWeight(51),
                            getAdWeight(52),
                            getAdWeight(53),
                            getAdWeight(54),
                            getAdWeight(55),
                            getAdWeight(56),
                            getAdWeight(58),
                            getAdWeight(66),
                            getAdWeight(67),
                            getAdWeight(78),
                            getAdWeight(79),
                            getAdWeight(68),
                            getAdWeight(69),
                            getAdWeight(71),
                            getAdWeight(72),
                            getAdWeight(73),
                            getAdWeight(74),
                            getAdWeight(75),
                            getAdWeight(80),
                            getAdWeight(81),
                            getAdWeight(82),
                            getAdWeight(83)
                    };

                    // normalizeWeights rescales p in place. The draw below compares against a
                    // number in [0, 100), so the weights are expected to sum to about 100.
                    // Example: raw weights 2, 1 and 1 become 50, 25 and 25.
                    normalizeWeights(p);
                    float admob = p[0];
                    float admob2 = p[1];
                    float admob3 = p[2];
                    float nend = p[3];
                    float imobile = p[4];
                    float imobileNative = p[5];
                    float inmobi = p[6];
                    float dfp = p[7];
                    float webImobile = p[8];
                    float webNend = p[9];
                    float webAmoad = p[10];
                    float webMediba = p[11];
                    float appbank = p[12];
                    float nordelin = p[13];
                    float adgeneration = p[14];
                    float adgeneration2 = p[15];
                    float adgeneration3 = p[16];
                    float webviewAd1 = p[17];
                    float webviewAd2 = p[18];
                    float webviewAd3 = p[19];
                    float webviewAd4 = p[20];
                    float webviewAd5 = p[21];
                    float webviewAd6 = p[22];
                    float webviewAd7 = p[23];
                    float webviewAd8 = p[24];
                    float webviewAd9 = p[25];
                    float webviewAd10 = p[26];
                    float zucks = p[27];
                    float amazon = p[28];
                    float amazon2 = p[29];
                    float mopub = p[30];
                    float mopub2 = p[31];
                    float mopub3 = p[32];
                    float five = p[33];
                    float rubicon = p[34];
                    float rubicon2 = p[35];
                    float rubicon3 = p[36];
                    float fan = p[37];
                    float fan2 = p[38];
                    float fan3 = p[39];
                    float fanNative = p[40];
                    float fanNative2 = p[41];
                    float fanNative3 = p[42];
                    float adx = p[43];

                    // The number is uniform in [0, 100). It picks the first network whose running
                    // total passes it.
                    float num = 100 * new Random().nextFloat();

                    Log.i(TAG, String.format("num=%f AdMob=%f AdMob2=%f AdMob3=%f AdGene=%f AdGene2=%f AdGene3=%f Amazon=%f Amazon2=%f " +
                                    "FAN=%f FAN2=%f FAN3=%f FanNative=%f FanNative2=%f FanNative3=%f MoPub=%f MoPub2=%f MoPub3=%f Rubicon=%f Rubicon2=%f " +
                                    "Rubicon3=%f InMobi=%f Five=%f NordeLin=%f i-mobile=%f imobileNative=%f Nend=%f AppBank=%f DFP=%f AdX=%f Zucks=%f " +
                                    "imobileWeb=%f NendWeb=%f AmoadWeb=%f MedibaWeb=%f WebView1=%f WebView2=%f WebView3=%f " +
                                    "WebView4=%f WebView5=%f WebView6=%f WebView7=%f WebView8=%f WebView9=%f WebView10=%f ",
                            num, admob, admob2, admob3, adgeneration, adgeneration2, adgeneration3, amazon, amazon2,
                            fan, fan2, fan3, fanNative, fanNative2, fanNative3, mopub, mopub2, mopub3, rubicon, rubicon2, rubicon3,
                            inmobi, five, nordelin, imobile, imobileNative, nend, appbank, dfp, adx, zucks, webImobile, webNend, webAmoad,
                            webMediba, webviewAd1, webviewAd2, webviewAd3, webviewAd4, webviewAd5, webviewAd6,
                            webviewAd7, webviewAd8, webviewAd9, webviewAd10));

                    // acc is the running cumulative weight. Networks with weight 0 are skipped and
                    // do not move acc. Example: admob=30, nend=20, num=42 gives acc=30 and then
                    // 50, so Nend is chosen because 42 < 50.
                    float acc = 0;
                    // The order of these checks sets which numeric range each network covers.
                    // Reordering them does not change each network's odds.
                    if (admob > 0) {
                        acc += admob;
                        if (num < acc) {
                            adType = 1;
                            Log.i(TAG, "request ad AdMob " + this.adNote);
                        }
                    }
                    // The adType == -1 guard stops any later network from replacing one already
                    // chosen.
                    if (adType == -1 && admob2 > 0) {
                        acc += admob2;
                        if (num < acc) {
                            adType = 24;
                            Log.i(TAG, "request ad Admob2 " + this.adNote);
                        }
                    }
                    if (adType == -1 && admob3 > 0) {
                        acc += admob3;
                        if (num < acc) {
                            adType = 65;
                            Log.i(TAG, "request ad Admob3 " + this.adNote);
                        }
                    }
                    if (adType == -1 && nend > 0) {
                        acc += nend;
                        if (num < acc) {
                            adType = 4;
                            Log.i(TAG, "request ad Nend " + this.adNote);
                        }
                    }
                    if (adType == -1 && imobile > 0) {
                        acc += imobile;
                        if (num < acc) {
                            adType = 12;
                            Log.i(TAG, "request ad i-mobile " + this.adNote);
                        }
                    }
                    if (adType == -1 && imobileNative > 0) {
                        acc += imobileNative;
                        if (num < acc) {
                            adType = 64;
                            Log.i(TAG, "request ad Imobile native " + this.adNote);
                        }
                    }
                    if (adType == -1 && inmobi > 0) {
                        acc += inmobi;
                        if (num < acc) {
                            adType = 11;
                            Log.i(TAG, "request ad InMobi " + this.adNote);
                        }
                    }
                    if (adType == -1 && dfp > 0) {
                        acc += dfp;
                        if (num < acc) {
                            adType = 21;
                            Log.i(TAG, "request ad DFP " + this.adNote);
                        }
                    }
                    if (adType == -1 && webImobile > 0) {
                        acc += webImobile;
                        if (num < acc) {
                            adType = 22;
                            Log.i(TAG, "request ad imobileWeb " + this.adNote);
                        }
                    }
                    if (adType == -1 && webNend > 0) {
                        acc += webNend;
                        if (num < acc) {
                            adType = 23;
                            Log.i(TAG, "request ad Nend Web " + this.adNote);
                        }
                    }
                    if (adType == -1 && webAmoad > 0) {
                        acc += webAmoad;
                        if (num < acc) {
                            adType = 25;
                            Log.i(TAG, "request ad Amoad Web " + this.adNote);
                        }
                    }
                    if (adType == -1 && webMediba > 0) {
                        acc += webMediba;
                        if (num < acc) {
                            adType = 29;
                            Log.i(TAG, "request ad Mediba Web " + this.adNote);
                        }
                    }
                    if (adType == -1 && appbank > 0) {
                        acc += appbank;
                        if (num < acc) {
                            adType = 16;
                            Log.i(TAG, "request ad AppBank " + this.adNote);
                        }
                    }
                    if (adType == -1 && nordelin > 0) {
                        acc += nordelin;
                        if (num < acc) {
                            adType = 44;
                            Log.i(TAG, "request ad NordeLin " + this.adNote);
                        }
                    }
                    if (adType == -1 && adgeneration > 0) {
                        acc += adgeneration;
                        if (num < acc) {
                            adType = 45;
                            Log.i(TAG, "request ad AdGeneration " + this.adNote);
                        }
                    }
                    if (adType == -1 && adgeneration2 > 0) {
                        acc += adgeneration2;
                        if (num < acc) {
                            adType = 76;
                            Log.i(TAG, "request ad AdGeneration2 " + this.adNote);
                        }
                    }
                    if (adType == -1 && adgeneration3 > 0) {
                        acc += adgeneration3;
                        if (num < acc) {
                            adType = 77;
                            Log.i(TAG, "request ad AdGeneration3 " + this.adNote);
                        }
                    }
                    if (adType == -1 && webviewAd1 > 0) {
                        acc += webviewAd1;
                        if (num < acc) {
                            adType = 46;
                            Log.i(TAG, "request ad WebView 1 " + this.adNote);
                        }
                    }
                    if (adType == -1 && webviewAd2 > 0) {
                        acc += webviewAd2;
                        if (num < acc) {
                            adType = 47;
                            Log.i(TAG, "request ad WebView 2 " + this.adNote);
                        }
                    }
                    if (adType == -1 && webviewAd3 > 0) {
                        acc += webviewAd3;
                        if (num < acc) {
                            adType = 48;
                            Log.i(TAG, "request ad WebView 3 " + this.adNote);
                        }
                    }
                    if (adType == -1 && webviewAd4 > 0) {
                        acc += webviewAd4;
                        if (num < acc) {
                            adType = 49;
                            Log.i(TAG, "request ad WebView 4 " + this.adNote);
                        }
                    }
                    if (adType == -1 && webviewAd5 > 0) {
                        acc += webviewAd5;
                        if (num < acc) {
                            adType = 50;
                            Log.i(TAG, "request ad WebView 5 " + this.adNote);
                        }
                    }
                    if (adType == -1 && webviewAd6 > 0) {
                        acc += webviewAd6;
                        if (num < acc) {
                            adType = 51;
                            Log.i(TAG, "request ad WebView 6 " + this.adNote);
                        }
                    }
                    if (adType == -1 && webviewAd7 > 0) {
                        acc += webviewAd7;
                        if (num < acc) {
                            adType = 52;
                            Log.i(TAG, "request ad WebView 7 " + this.adNote);
                        }
                    }
                    if (adType == -1 && webviewAd8 > 0) {
                        acc += webviewAd8;
                        if (num < acc) {
                            adType = 53;
                            Log.i(TAG, "request ad WebView 8 " + this.adNote);
                        }
                    }
                    if (adType == -1 && webviewAd9 > 0) {
                        acc += webviewAd9;
                        if (num < acc) {
                            adType = 54;
                            Log.i(TAG, "request ad WebView 9 " + this.adNote);
                        }
                    }
                    if (adType == -1 && webviewAd10 > 0) {
                        acc += webviewAd10;
                        if (num < acc) {
                            adType = 55;
                            Log.i(TAG, "request ad WebView 10 " + this.adNote);
                        }
                    }
                    if (adType == -1 && zucks > 0) {
                        acc += zucks;
                        if (num < acc) {
                            adType = 56;
                            Log.i(TAG, "request ad Zucks " + this.adNote);
                        }
                    }
                    if (adType == -1 && amazon > 0) {
                        acc += amazon;
                        if (num < acc) {
                            adType = 58;
                            Log.i(TAG, "request ad Amazon " + this.adNote);
                        }
                    }
                    if (adType == -1 && amazon2 > 0) {
                        acc += amazon2;
                        if (num < acc) {
                            adType = 66;
                            Log.i(TAG, "request ad Amazon2 " + this.adNote);
                        }
                    }

                    if (adType == -1 && mopub > 0) {
                        acc += mopub;
                        if (num < acc) {
                            adType = 67;
                            Log.i(TAG, "request ad MoPub " + this.adNote);
                        }
                    }
                    if (adType == -1 && mopub2 > 0) {
                        acc += mopub2;
                        if (num < acc) {
                            adType = 78;
                            Log.i(TAG, "request ad MoPub2 " + this.adNote);
                        }
                    }
                    if (adType == -1 && mopub3 > 0) {
                        acc += mopub3;
                        if (num < acc) {
                            adType = 79;
                            Log.i(TAG, "request ad MoPub3 " + this.adNote);
                        }
                    }
                    if (adType == -1 && five > 0) {
                        acc += five;
                        if (num < acc) {
                            adType = 68;
                            Log.i(TAG, "request ad Five " + this.adNote);
                        }
                    }
                    if (adType == -1 && rubicon > 0) {
                        acc += rubicon;
                        if (num < acc) {
                            adType = 69;
                            Log.i(TAG, "request ad Rubicon " + this.adNote);
                        }
                    }

                    if (adType == -1 && rubicon2 > 0) {
                        acc += rubicon2;
                        if (num < acc) {
                            adType = 71;
                            Log.i(TAG, "request ad Rubicon2 " + this.adNote);
                        }
                    }

                    if (adType == -1 && rubicon3 > 0) {
                        acc += rubicon3;
                        if (num < acc) {
                            adType = 72;
                            Log.i(TAG, "request ad Rubicon3 " + this.adNote);
                        }
                    }

                    if (adType == -1 && fan > 0) {
                        acc += fan;
                        if (num < acc) {
                            adType = 73;
                            Log.i(TAG, "request ad FAN " + this.adNote);
                        }
                    }

                    if (adType == -1 && fan2 > 0) {
                        acc += fan2;
                        if (num < acc) {
                            adType = 74;
                            Log.i(TAG, "request ad FAN2 " + this.adNote);
                        }
                    }

                    if (adType == -1 && fan3 > 0) {
                        acc += fan3;
                        if (num < acc) {
                            adType = 75;
                            Log.i(TAG, "request ad FAN3 " + this.adNote);
                        }
                    }

                    if (adType == -1 && fanNative > 0) {
                        acc += fanNative;
                        if (num < acc) {
                            adType = 80;
                            Log.i(TAG, "request ad FAN native " + this.adNote);
                        }
                    }

                    if (adType == -1 && fanNative2 > 0) {
                        acc += fanNative2;
                        if (num < acc) {
                            adType = 81;
                            Log.i(TAG, "request ad FAN native2 " + this.adNote);
                        }
                    }

                    if (adType == -1 && fanNative3 > 0) {
                        acc += fanNative3;
                        if (num < acc) {
                            adType = 82;
                            Log.i(TAG, "request ad FAN native3 " + this.adNote);
                        }
                    }

                    // AdX comes last and gets 0.1 of extra slack. This absorbs float rounding when
                    // the normalized weights sum just short of 100. If adx is 0, a num that lands
                    // in that gap gives NONE 2.
                    if (adType == -1) {
                        if (adx > 0 && num < acc + adx + 0.1f) {
                            adType = 83;
                            Log.i(TAG, "request ad AdX" + this.adNote);
                        } else {
                            Log.i(TAG, "request ad NONE 2 " + this.adNote);
                            // No network was chosen, so flags are reset and adType stays -1. The
                            // switch then falls through to the interstitial path.
                            resetFlags();
                        }
                    }
                }
            }

            // Recorded before the offline check below. An offline interstitial request then resets
            // it to -1.
            this.lastAdType = adType;

            // An interstitial request with no connection is turned into the -1 path. The chosen
            // network is not loaded, and lastAdType is cleared.
            if ("INTERSTITIAL".equals(this.adDispType)) {
                if (MyHelpers.getNetworkStatus(activity) == MyHelpers.NetworkStatus.NO_CONNECTION) {
                    adType = -1;
                    this.lastAdType = -1;
                }
            }

            String.format("random AD %d*********************", adType);

            // Each case builds and loads the ad for the type drawn above. The adItems key is the
            // same number written as a string.
            switch (adType) {
                case -1: {
                    // The -1 case covers no ads configured, no draw hit, and offline interstitial
                    // requests. Online, the own backup interstitial (999) is loaded first and shows
                    // itself once loaded when a show is awaited; offline, or once it is loaded, it
                    // is shown from here.
                    MyListItem backupItem = adItems.get("999");
                    if (backupItem != null && interstitialAds.adprofitInterstitial == null && "INTERSTITIAL".equals(this.adDispType)
                            && MyHelpers.getNetworkStatus(activity) != MyHelpers.NetworkStatus.NO_CONNECTION) {
                        loadWebAd(activity, null, 999, backupItem.getValue("url"), -1, -1);
                    } else {
                        showAdprofitInterstitial(activity, group);
                    }
                }
                break;
                case 1: {
                    //AdMob Banner
                    loadAdMob(activity, group);
                }
                break;
                case 4: {
                    //Nend Banner
                    loadNend(activity, group);
                }
                break;
                case 21: {
                    //DFP Banner
                    loadDfpAd(activity, group);
                }
                break;
                case 11: {
                    //InMobi Banner
                    loadInMobiAd(activity, group);
                }
                break;
                case 12: {
                    //i-Mobile Banner
                    MyListItem ali = this.adItems.get("12");
                    MyImobileView imobileView;

                    //Imobile インタースティシャル広告
                    if ("INTERSTITIAL".equals(ali.getValue("adDispType"))) {
                        String publiserId = ali.getValue("publiserId");
                        String mediaId = ali.getValue("mediaId");
                        String spotId = ali.getValue("spotId");

                        // Boolean.valueOf gives false for a null or non-"true" string. A true
                        // value only ever sets the static flag. It never clears it.
                        boolean initialized = Boolean.valueOf(ali.getValue("initialized"));

                        if (initialized) {
                            imobileInterstitialInitialized = true;
                        }

                        this.interstitialAds.imobileSpotId = spotId;
                        // The listener is registered again on every call, so it refers to the
                        // current activity.
                        f.a(spotId, new MyImobileInterstitialListener(this, activity));

                        // First use in this process. It initializes the SDK, starts a load and
                        // resets interstitial state, but shows nothing yet.
                        if (!imobileInterstitialInitialized) {
                            imobileInterstitialInitialized = true;
                            Log.i(TAG, "imobile interstitial initialize spotId=" + spotId);
                            f.a(activity, publiserId, mediaId, spotId);
                            f.a(spotId);

                            resetInterstitial(activity);
                        } else {
                            // Shows only if a show was requested while the ad was loading and no
                            // interstitial is already open. The flag is cleared first so the same
                            // request is not shown twice.
                            if (this.interstitialAds.awaitingLoad && !this.interstitialAds.isAdOpen) {
                                this.interstitialAds.awaitingLoad = false;
                                long now = System.currentTimeMillis();
                                // Static, so the show time is shared by every instance.
                                InterstitialAds.lastShowTime = now;

                                f.a(activity, spotId);
                                lastInterstitialShowTime = 0;
                            }
                        }
                        break;
                    }

                    DisplayMetrics metrics = new DisplayMetrics();
                    activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);

                    String publiserId = ali.getValue("publiserId");
                    String mediaId = ali.getValue("mediaId");
                    String spotId = ali.getValue("spotId");

                    this.bannerAds.imobileSpotId = spotId;

                    // The default size is 320x50 in dp. Both width and height must be present to
                    // override it, or the default is kept.
                    int width = 320;
                    int height = 50;
                    if (ali.getValue("width") != null && ali.getValue("height") != null) {
                        // Integer.valueOf throws NumberFormatException on a non-numeric width or
                        // height.
                        width = Integer.valueOf(ali.getValue("width"));
                        height = Integer.valueOf(ali.getValue("height"));
                    }

                    imobileView = new MyImobileView(activity.getApplicationContext());
                    // Converts dp to pixels and truncates. Example: 320 × 2.625 density gives 840
                    // px.
                    int widthPx = (int) (width * metrics.density);
                    int heightPx = (int) (height * metrics.density);
                    FrameLayout.LayoutParams adParams = new FrameLayout.LayoutParams(widthPx, heightPx);
                    adParams.gravity = Gravity.CENTER_HORIZONTAL;
                    // Added at index 0, which is the slot the next startAd removes.
                    group.addView(imobileView, 0, adParams);

                    f.b(activity, publiserId, mediaId, spotId);
                    f.a(spotId, new MyImobileListener(this, activity, group, imobileView));
                    f.a(spotId);
                    f.a(activity, spotId, imobileView);
                    // If no load result arrives in time, the timeout removes this view. The
                    // runnable only acts if it is still the current one.
                    this.startTimeout(new OnTimeoutCallbackImobile(this, activity, group, imobileView));
                }
                break;
                case 64: {
                    //Imobile Native ad
                    MyListItem ali = this.adItems.get("64");

                    DisplayMetrics metrics = new DisplayMetrics();
                    activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);

                    String publiserId = ali.getValue("publiserId");
                    String mediaId = ali.getValue("mediaId");
                    String spotId = ali.getValue("spotId");

                    String layout = ali.getValue("layout");
                    String titleColor = ali.getValue("titleColor");
                    String descriptionColor = ali.getValue("descriptionColor");
                    String prTextColor = ali.getValue("prTextColor");
                    String backgroundColor = ali.getValue("backgroundColor");

                    int width = 320;
                    int height = 50;
                    if (ali.getValue("width") != null && ali.getValue("height") != null) {
                        width = Integer.valueOf(ali.getValue("width"));
                        height = Integer.valueOf(ali.getValue("height"));
                    }

                    // The native view is built from the layout and color strings in adItems. They
                    // are passed on as given.
                    final ViewGroup nativeGroup = AdprofitNativeAd.createNativeAdView(activity, layout, titleColor, descriptionColor, prTextColor, backgroundColor);
                    FrameLayout.LayoutParams adParams = new FrameLayout.LayoutParams((int) (width * metrics.density), (int) (height * metrics.density));
                    adParams.gravity = Gravity.CENTER_HORIZONTAL;
                    group.addView(nativeGroup, 0, adParams);

                    int resId = activity.getResources().getIdentifier("nativeAdParent", "id", activity.getPackageName());
                    ViewGroup nativeAdParent = (ViewGroup) nativeGroup.findViewById(resId);
                    if (nativeAdParent != null) {
                        // The content is hidden until the native listener receives an ad, so an
                        // empty template is not shown.
                        nativeAdParent.setVisibility(View.INVISIBLE);
                    }

                    f.b(activity, publiserId, mediaId, spotId);
                    f.a(spotId, new MyImobileNativeAdListener(this, activity, group, nativeGroup));
                    f.a(spotId);
                    // A separate listener object is passed to the show call, so the two listeners
                    // are distinct instances for the same view.
                    f.a(activity, spotId, new MyImobileNativeAdListener(this, activity, group, nativeGroup));
                    // The native timeout reuses removeImobileNativeBanner to take the view out.
                    this.startTimeout(new OnTimeoutCallbackImobileNative(this, activity, group, nativeGroup));
                }
                break;
                case 16: {
                    MyListItem ali = this.adItems.get("16");

                    DisplayMetrics metrics = new DisplayMetrics();
                    activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);

                    String spotId = ali.getValue("spotId");
                    String apiKey = ali.getValue("apiKey");

                    // Integer.valueOf(spotId) throws if spotId is missing or not numeric. This
                    // entry is loaded through NendAdView.
                    NendAdView appbankView = new NendAdView(activity.getApplicationContext(), Integer.valueOf(spotId), apiKey);
                    FrameLayout.LayoutParams adParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                            FrameLayout.LayoutParams.WRAP_CONTENT);
                    adParams.gravity = Gravity.CENTER_HORIZONTAL;
                    // The listener is set before addView and loadAd, so an early callback is not
                    // missed.
                    appbankView.setListener(new MyAppbankListener(this, activity, group, appbankView));
                    group.addView(appbankView, 0, adParams);
                    appbankView.loadAd();
                    this.startTimeout(new OnTimeoutCallbackAppbank(this, activity, group, appbankView));
                }
                break;

                case 46: {
                    loadHtmlBanner(activity, group, 46);
                }
                break;

                case 47: {
                    loadHtmlBanner(activity, group, 47);
                }
                break;
                case 48: {
                    loadHtmlBanner(activity, group, 48);
                }
                break;
                case 49: {
                    loadHtmlBanner(activity, group, 49);
                }
                break;
                case 50: {
                    loadHtmlBanner(activity, group, 50);
                }
                break;
                case 51: {
                    loadHtmlBanner(activity, group, 51);
                }
                break;
                case 52: {
                    loadHtmlBanner(activity, group, 52);
                }
                break;
                case 53: {
                    loadHtmlBanner(activity, group, 53);
                }
                break;
                case 54: {
                    loadHtmlBanner(activity, group, 54);
                }
                break;
                case 55: {
                    loadHtmlBanner(activity, group, 55);
                }
                break;
                case 22: {
                    MyListItem ali = this.adItems.get("22");

                    // Web ads replace whatever is held in shownBannerAds before loading.
                    destroyBannerAds(group, this.shownBannerAds, null);

                    int width = 320;
                    int height = 50;

                    DisplayMetrics metrics = new DisplayMetrics();
                    activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);

                    // Only width is checked here. If width is present without height,
                    // Integer.valueOf(null) throws.
                    if (ali.getValue("width") != null) {
                        width = (int) (Integer.valueOf(ali.getValue("width")) * metrics.density);
                        height = (int) (Integer.valueOf(ali.getValue("height")) * metrics.density);
                        loadWebAd(activity, group, 22, ali.getValue("url"), width, height);
                    } else {
                        // Same 320x50 dp default as the other banners, converted to pixels here.
                        width = (int) (320 * metrics.density);
                        height = (int) (50 * metrics.density);
                        loadWebAd(activity, group, 22, ali.getValue("url"), width, height);
                    }
                }
                break;

                case 23: {
                    MyListItem ali = this.adItems.get("23");

                    destroyBannerAds(group, this.shownBannerAds, null);
                    DisplayMetrics metrics = new DisplayMetrics();
                    activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);

                    // Unlike case 22, there is no default. Width and height must both be present
                    // and numeric.
                    int width = (int) (Integer.valueOf(ali.getValue("width")) * metrics.density);
                    int height = (int) (Integer.valueOf(ali.getValue("height")) * metrics.density);
                    loadWebAd(activity, group, 23, ali.getValue("url"), width, height);
                }
                break;

                case 25: {
                    MyListItem ali = this.adItems.get("25");

                    destroyBannerAds(group, this.shownBannerAds, null);
                    DisplayMetrics metrics = new DisplayMetrics();
                    activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);

                    int width = (int) (Integer.valueOf(ali.getValue("width")) * metrics.density);
                    int height = (int) (Integer.valueOf(ali.getValue("height")) * metrics.density);
                    loadWebAd(activity, group, 25, ali.getValue("url"), width, height);
                }
                break;

                case 29: {
                    MyListItem ali = this.adItems.get("29");

                    destroyBannerAds(group, this.shownBannerAds, null);
                    DisplayMetrics metrics = new DisplayMetrics();
                    activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);

                    int width = (int) (Integer.valueOf(ali.getValue("width")) * metrics.density);
                    int height = (int) (Integer.valueOf(ali.getValue("height")) * metrics.density);
                    loadWebAd(activity, group, 29, ali.getValue("url"), width, height);
                }
                break;

                case 24: {
                    //AdMob 2 Banner
                    loadAdMob2Ad(activity, group);
                }
                break;

                case 65: {
                    //AdMob 3 Banner
                    loadAdmob(activity, group);
                }
                break;

                case 45: {
                    //AdGeneration Banner
                    loadAdgeneration(45, activity, group);
                }
                break;
                case 76: {
                    //AdGeneration Banner
                    loadAdgeneration(76, activity, group);
                }
                break;

                case 77: {
                    //AdGeneration Banner
                    loadAdgeneration(77, activity, group);
                }
                break;

                case 44: {
                    loadNordeLinAd(activity, group);
                }
                break;

                case 56: {
                    MyListItem ali = this.adItems.get("56");

                    // Zucks in INTERSTITIAL mode creates the interstitial object, records the load
                    // time and leaves the switch without touching the banner slot.
                    if ("INTERSTITIAL".equals(ali.getValue("adDispType"))) {
                        this.interstitialAds.fluctInterstitial =
                                new a_2(activity.getApplicationContext(), ali.getValue("mediaId"));
                        this.interstitialAds.lastLoadTime = System.currentTimeMillis();
                        a_2.a(new MyZucksInterstitialListener(this, activity));
                        // Same pending-show rule as the i-mobile interstitial: show only when a
                        // show is waiting and no ad is open.
                        if (this.interstitialAds.awaitingLoad && !this.interstitialAds.isAdOpen) {
                            this.interstitialAds.awaitingLoad = false;
                            long now = System.currentTimeMillis();
                            if (this.interstitialAds.fluctInterstitial != null) {
                                InterstitialAds.lastShowTime = now;
                                this.interstitialAds.fluctInterstitial.a();
                            }
                        }
                        break;
                    }


                    destroyBannerAds(group, this.shownBannerAds, null);
                    DisplayMetrics metrics = new DisplayMetrics();
                    activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);

                    String adTag = ali.getValue("mediaId");
                    int width = 320;
                    int height = 50;
                    if (ali.getValue("width") != null && ali.getValue("height") != null) {
                        width = Integer.valueOf(ali.getValue("width"));
                        height = Integer.valueOf(ali.getValue("height"));
                    }

                    FluctView newAdzView = new FluctView(activity.getApplicationContext(), adTag);
                    FrameLayout.LayoutParams adParams = new FrameLayout.LayoutParams((int) (width * metrics.density), (int) (height * metrics.density));
                    adParams.gravity = Gravity.CENTER_HORIZONTAL;
                    // Added at the end of the group, not at index 0 like the other banners. It is
                    // tracked in shownBannerAds.fluctView so it can be destroyed later.
                    group.addView(newAdzView, adParams);
                    this.shownBannerAds.fluctView = newAdzView;
                    // No load callback or timeout is registered for this view. Flags are reset
                    // right away.
                    this.resetFlags();
                }
                break;
                // MOPUB
                case 67: {
                    loadMopub(67, activity, group);
                }
                break;
                case 78: {
                    loadMopub(78, activity, group);
                }
                break;
                case 79: {
                    loadMopub(79, activity, group);
                }
                break;
                //AMAZON
                case 58: {
                    loadAmazonBanner(activity, group);
                }
                break;
                case 66: {
                    loadAmazon2(activity, group);
                }
                break;

                // FIVE
                case 68: {
                    loadFive(activity, group);
                }
                break;

                // RUBICON
                case 69: {
                    loadRubiconAd(69, activity, group);
                }
                break;

                case 71: {
                    loadRubiconAd(71, activity, group);
                }
                break;

                case 72: {
                    loadRubiconAd(72, activity, group);
                }
                break;

                // FACEBOOK
                case 73: {
                    loadFacebookAd(73, activity, group);
                }
                break;

                case 74: {
                    loadFacebookAd(74, activity, group);
                }
                break;

                case 75: {
                    loadFacebookAd(75, activity, group);
                }
                break;

                // FACEBOOK Native
                case 80: {
                    loadFacebookNativeAd(80, activity, group);
                }
                break;

                case 81: {
                    loadFacebookNativeAd(81, activity, group);
                }
                break;

                case 82: {
                    loadFacebookNativeAd(82, activity, group);
                }
                break;
                // AdX
                case 83: {
                    loadAdxAd(activity, group);
                }
                break;
            }

            // The activity and group are saved only when adNote is empty. They are held weakly so
            // this object does not keep them alive.
            if (this.adNote.equals("")) {
                if (null == this.adObjectParams) {
                    this.adObjectParams = new AdObjectParams();
                }
                this.adObjectParams.activityRef = new WeakReference<Activity>(activity);
                this.adObjectParams.groupRef = new WeakReference<ViewGroup>(group);
            }

            // The rotation timer is restarted only for a positive rotationSec. A value of 0 or
            // less means a single draw.
            if (rotationSec > 0) {
                startDisplayTimer();
            }
        }
    }

    /**
     * Its own type, so the i-mobile banner container can be recognised and passed to
     * removeImobileBanner.
     */
    public static class MyImobileView extends FrameLayout {
        public MyImobileView(Context context) {
            super(context);
        }
    }

    /**
     * Every reference is weak. A pending timeout does not keep the activity or views alive, and it
     * does nothing once any of them is collected.
     */
    private static class OnTimeoutCallbackImobile implements Runnable {
        WeakReference<Adprofit> adRef;
        WeakReference<Activity> activityRef;
        WeakReference<ViewGroup> groupRef;
        WeakReference<MyImobileView> imobileView;

        public OnTimeoutCallbackImobile(Adprofit adprofit, Activity activity, ViewGroup group, MyImobileView view) {
            this.adRef = new WeakReference<Adprofit>(adprofit);
            this.activityRef = new WeakReference<Activity>(activity);
            this.groupRef = new WeakReference<ViewGroup>(group);
            this.imobileView = new WeakReference<MyImobileView>(view);
        }

        @Override
        public void run() {
            Adprofit adprofit = this.adRef.get();
            Activity activity = this.activityRef.get();
            ViewGroup group = this.groupRef.get();
            MyImobileView imobileView = this.imobileView.get();
            if (adprofit == null || activity == null || group == null || imobileView == null) {
                return;
            }
            // A newer startTimeout replaces the current runnable. A stale timeout from an earlier
            // load returns here without removing the newer ad.
            if (!adprofit.isCurrentRunnable(this)) {
                return;
            }
            // Checks the static active flag, so it skips removal when active is false.
            if (!active) {
                return;
            }
            Adprofit.removeImobileBanner(adprofit, activity, group, imobileView);
        }
    }

    private static class OnTimeoutCallbackAppbank implements Runnable {
        WeakReference<Adprofit> adprofitRef;
        WeakReference<Activity> activityRef;
        WeakReference<ViewGroup> groupRef;
        WeakReference<NendAdView> adView;

        public OnTimeoutCallbackAppbank(Adprofit adprofit, Activity activity, ViewGroup group, NendAdView view) {
            this.adprofitRef = new WeakReference<Adprofit>(adprofit);
            this.activityRef = new WeakReference<Activity>(activity);
            this.groupRef = new WeakReference<ViewGroup>(group);
            this.adView = new WeakReference<NendAdView>(view);
        }

        @Override
        public void run() {
            Adprofit adprofit = this.adprofitRef.get();
            Activity activity = this.activityRef.get();
            ViewGroup group = this.groupRef.get();
            NendAdView view = this.adView.get();

            if (adprofit == null || activity == null || group == null || view == null) {
                return;
            }
            if (!adprofit.isCurrentRunnable(this)) {
                return;
            }
            if (!active) {
                return;
            }
            // A timeout is handled the same way as a load failure.
            Adprofit.removeAppbankBanner(adprofit, activity, group, view);
        }
    }

    private static class OnTimeoutCallbackImobileNative implements Runnable {
        WeakReference<Adprofit> adprofitRef;
        WeakReference<Activity> activityRef;
        WeakReference<ViewGroup> groupRef;
        WeakReference<ViewGroup> nativeGroup;

        public OnTimeoutCallbackImobileNative(Adprofit adprofit, Activity activity, ViewGroup group, ViewGroup nativeGroup) {
            this.adprofitRef = new WeakReference<Adprofit>(adprofit);
            this.activityRef = new WeakReference<Activity>(activity);
            this.groupRef = new WeakReference<ViewGroup>(group);
            this.nativeGroup = new WeakReference<ViewGroup>(nativeGroup);
        }

        @Override
        public void run() {
            Adprofit adprofit = this.adprofitRef.get();
            Activity activity = this.activityRef.get();
            ViewGroup group = this.groupRef.get();
            ViewGroup nativeGroup = this.nativeGroup.get();
            if (adprofit == null || activity == null || group == null || nativeGroup == null) {
                return;
            }
            if (!adprofit.isCurrentRunnable(this)) {
                return;
            }
            if (!active) {
                return;
            }
            // This view is removed through the i-mobile native helper, as a load failure is.
            Adprofit.removeImobileNativeBanner(adprofit, activity, group, nativeGroup);
        }
    }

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

    // Releases every banner held in bannerAds and removes the views from the container,
    // keeping keepView when it is given.
    static void destroyBannerAds(ViewGroup container, BannerAds ads, View keepView) {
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

            if(ads.dfpView != null) {
                ads.dfpView.setAdListener(null);
                ads.dfpView.destroy();
                ads.dfpView = null;
            }

            if(ads.adxView != null) {
                ads.adxView.setAdListener(null);
                ads.adxView.destroy();
                ads.adxView = null;
            }

            if(ads.adManager != null) {
                ads.adManager.destroy();
                ads.adManager = null;
            }

            if(ads.imobileSpotId != null) {
                ads.imobileSpotId = null;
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

    // Schedules the next banner rotation after rotationSec seconds.
    private void startDisplayTimer() {
        rotationPaused = false;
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
                    if(activity != null && group != null) {
                        Adprofit.this.showBanner(activity, group);
                    }
                }
            }
        };
        // rotationSec is in seconds; 30 gives a delay of 30000 ms. Multiplying by a long keeps
        // large values from overflowing int.
        handler.postDelayed(pendingRunnable, this.rotationSec * 1000L);
    }

    // Drops the pending rotation once the ads are no longer active; a stale runnable that is not
    // the pending one just does not rotate.
    private static void stopDisplayTimer() {
        if (!active && handler != null && pendingRunnable != null) {
            handler.removeCallbacks(pendingRunnable);
            pendingRunnable = null;
        }
    }

    /**
     * A timeoutSec of zero or less turns timeouts off, so a stalled load then never falls
     * through to the next network.
     */
    private void startTimeout(Runnable runnable) {
        if(this.timeoutSec > 0) {
            new StringBuilder("start timeout ").append(this.timeoutSec);
            if(this.timeoutHandler == null) {
                this.timeoutHandler = new Handler();
            }

            // Only the latest runnable is kept, so cancelTimeout can remove just that one.
            this.timeoutRunnable = runnable;
            this.timeoutHandler.postDelayed(this.timeoutRunnable, this.timeoutSec * 1000L);
        }
    }

    /**
     * Does nothing if no timeout is pending.
     */
    void cancelTimeout() {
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
            params.gravity = Gravity.CENTER_HORIZONTAL;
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
                    Adprofit.this.skipAdType1 = true;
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
            NendAdInterstitial.setListener(new NendInterstitialCompletionListener(interstitial));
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
                params.gravity = Gravity.CENTER_HORIZONTAL;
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
                    Adprofit.this.skipAdType4 = true;
                    group.removeView(view);
                    Adprofit.this.startAd(activity, group);
                }
            }
        });
    }

    private void resetInterstitial(Activity activity) {
        this.interstitialAds.imobileSpotId = null;
        // Setting this flag keeps type 12 out of the priority list from now on.
        this.skipAdType12 = true;
        activity.runOnUiThread(new InterstitialDisplayTask(this, activity));
    }
    private static final String AD_CLASS_ID_GOOGLE_ADX = "83";

    private static final String AD_CLASS_ID_NORDELIN = "44";
    private static final String AD_CLASS_ID_ADMOB_API = "24";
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
            // The "refresh" value must be present and numeric; a positive inmobiInterval overrides it.
            int refresh = Integer.valueOf(adInfo.getValue("refresh"));
            banner.setRefreshInterval(inmobiInterval > 0 ? inmobiInterval : refresh);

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
                // While skipAdType11 is set the removal is skipped, so the banner stays in place
                // and no further ad is started.
                if (!Adprofit.this.skipAdType11) {
                    Adprofit.this.skipAdType11 = true;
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
            this.bannerAds.dfpView = dfpView;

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
                // skipAdType21 blocks removal in the same way skipAdType11 does for InMobi.
                if (!Adprofit.this.skipAdType21) {
                    Adprofit.this.skipAdType21 = true;
                    group.removeView(dfpView);
                    // destroy is called before the listener is cleared; both happen after the view
                    // has left the group.
                    dfpView.destroy();
                    dfpView.setAdListener(null);
                    bannerAds.dfpView = null;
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
        this.bannerAds.adxView = adxView;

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
                // skipAdType83 blocks removal of the AdX view.
                if (!Adprofit.this.skipAdType83) {
                    Adprofit.this.skipAdType83 = true;
                    group.removeView(adxView);
                    adxView.destroy();
                    adxView.setAdListener(null);
                    bannerAds.adxView = null;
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
                // is treated as failed; the client reports it once.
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

        new StringBuilder("save sPrevAdObject? ").append(this.rotationSec).append(",").append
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

        adprofitInterstitial.showWhenLoaded = interstitialAds.awaitingLoad;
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
                // skipAdType24 blocks removal of the AdMob banner.
                if (!Adprofit.this.skipAdType24) {
                    Adprofit.this.skipAdType24 = true;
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
                // skipAdType44 blocks removal of the NordeLin container.
                if (!Adprofit.this.skipAdType44) {
                    Adprofit.this.skipAdType44 = true;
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

	private static class OnTimeoutCallbackAdgeneration implements Runnable {
		int adId;
		WeakReference<Adprofit> adprofitRef;
		WeakReference<Activity> activityRef;
		WeakReference<ViewGroup> groupRef;
		WeakReference<ADG> adgRef;

		public OnTimeoutCallbackAdgeneration(int adId, Adprofit adprofit, Activity activity, ViewGroup group, ADG adg) {
			this.adId = adId;
			this.adprofitRef = new WeakReference<Adprofit>(adprofit);
			this.activityRef = new WeakReference<Activity>(activity);
			this.groupRef = new WeakReference<ViewGroup>(group);
			this.adgRef = new WeakReference<ADG>(adg);
		}

		public void run() {
			Adprofit adprofit = adprofitRef.get();
			Activity activity = activityRef.get();
			ViewGroup group = groupRef.get();
			ADG adg = adgRef.get();
			// The references are weak, so a pending timeout never keeps the Activity, the
			// container or the view alive. If any of them has been collected, the timeout does
			// nothing.
			if (adprofit == null || activity == null || group == null || adg == null) {
				return;
			}

			// A newer load replaces the pending runnable, so a stale timeout from an earlier
			// attempt must not remove the view that is now current.
			if (adprofit.isCurrentRunnable(this) != true) {
				return;
			}

			// No timeout-driven failover happens while the shared static active flag is false.
			if (Adprofit.active != true) {
				return;
			}
			
			adprofit.removeAdgenerationOnTimeout(adId, activity, group, adg);
		}
	}
	

	private void removeAdgenerationOnTimeout(final int adId, final Activity activity, final ViewGroup group, final ADG adg) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Each failover flag is set before the view is torn down, so a later timeout,
				// listener or start() failure for the same id cannot tear it down or restart the
				// chain twice. Only ids 45, 76 and 77 are handled here. Any other id leaves the
				// view in place.
				if (adId == 45 && skipAdType45 != true) {
					Adprofit.this.skipAdType45 = true;
					group.removeView(adg);
					adg.setAdListener(null);
					adg.destroyAdView();
					bannerAds.adgView1 = null;
					// startAd runs only after the slot field is cleared. The next pass through the
					// chain therefore sees this ADG slot as empty and the flag as set.
					startAd(activity, group);
					return;
				}
				if (adId == 76 && skipAdType76 != true) {
					Adprofit.this.skipAdType76 = true;
					group.removeView(adg);
					adg.setAdListener(null);
					adg.destroyAdView();
					bannerAds.adgView2 = null;
					startAd(activity, group);
					return;
				}
				if (adId == 77 && skipAdType77 != true) {
					Adprofit.this.skipAdType77 = true;
					group.removeView(adg);
					adg.setAdListener(null);
					adg.destroyAdView();
					bannerAds.adgView3 = null;
					startAd(activity, group);
					return;
				}
			}
		});
	}

	private void loadAdgeneration(int adId, Activity activity, ViewGroup group) {
		MyListItem item = adItems.get(String.valueOf(adId));
		// The built string is discarded. This line has no effect on loading.
		new StringBuilder("ad id=").append(item.getValue("locationId"));

		if ("INTERSTITIAL".equals(item.getValue("adDispType"))) {
			ADGInterstitial adgInterstitial = new ADGInterstitial(activity);
			adgInterstitial.setLocationId(item.getValue("locationId"));
			interstitialAds.lastLoadTime = System.currentTimeMillis();
			adgInterstitial.setAdListener(new MyAdGenerationInterstitialListener(adId, this, activity));
			adgInterstitial.preload();
			// The slot is picked by ad id: 76 goes to the secondary slot, 77 to the tertiary, and
			// every other id to the primary. The banner branch below maps ids the same way.
			switch (adId) {
			case 76:
				interstitialAds.adgInterstitialSecondary = adgInterstitial;
				break;
			case 77:
				interstitialAds.adgInterstitialTertiary = adgInterstitial;
				break;
			default:
				interstitialAds.adgInterstitialPrimary = adgInterstitial;
				break;
			}
		} else {
			// All three ADG banners are stopped before a new one is added, so an earlier view does
			// not keep reloading behind the new one.
			if (bannerAds.adgView1 != null) {
				bannerAds.adgView1.stop();
			}
			if (bannerAds.adgView2 != null) {
				bannerAds.adgView2.stop();
			}
			if (bannerAds.adgView3 != null) {
				bannerAds.adgView3.stop();
			}

			DisplayMetrics metrics = new DisplayMetrics();
			activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);

			int bannerWidth = 320;
			int bannerHeight = 50;
			// Both width and height must be present to override the 320x50 default. A value that
			// is not a number throws NumberFormatException here.
			if ((item.getValue("width") != null) && (item.getValue("height") != null)) {
				bannerWidth = Integer.valueOf(item.getValue("width")).intValue();
				bannerHeight = Integer.valueOf(item.getValue("height")).intValue();
			}
			
			ADG adgView = new ADG(activity.getApplicationContext());
			adgView.setLocationId(item.getValue("locationId"));
			adgView.setAdFrameSize(toAdgFrameSize(bannerWidth, bannerHeight));
			adgView.setAdListener(new MyADGListener(adId, this, activity, group, adgView));
            // Reload on visibility change and filler retry are both turned off, so failover stays
            // under this class's control instead of the SDK's.
            adgView.setReloadWithVisibilityChanged(false);
            adgView.setFillerRetry(false);

			// Width and height are in dp and are converted to pixels with the display density. For
			// example, 320x50 at density 2.0 gives 640x100 px.
			FrameLayout.LayoutParams adgenerationParams = new FrameLayout.LayoutParams((int) (bannerWidth * metrics.density), (int) (bannerHeight * metrics.density));
			adgenerationParams.gravity = Gravity.CENTER_HORIZONTAL;
			// Index 0 places the ad beneath any children already in the group.
			group.addView(adgView, 0, adgenerationParams);
			try {
				adgView.start();
			} catch (Exception e) {
				e.printStackTrace();
				// If start() throws, the same failover path as a timeout runs. No timeout is
				// scheduled and the slot field is not assigned.
				removeAdgenerationOnTimeout(adId, activity, group, adgView);
				return;
			}
			switch (adId) {
			case 76:
				bannerAds.adgView2 = adgView;
				break;
			case 77:
				bannerAds.adgView3 = adgView;
				break;
			default:
				bannerAds.adgView1 = adgView;
				break;
			}

			// The timeout is scheduled only after the view is stored in its slot, so the removal
			// path can null the right field.
			startTimeout(new OnTimeoutCallbackAdgeneration(adId, this, activity, group, adgView));
		}
	}
	
	private void loadHtmlBanner(Activity activity, ViewGroup group, int adType) {
		MyListItem item = adItems.get(String.valueOf(adType));
		// shownBannerAds is cleared before the web ad is loaded into the group.
		destroyBannerAds(group, shownBannerAds, null);
		
		DisplayMetrics metrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// Unlike the SDK banners, width and height are required here. If either is missing,
		// Integer.valueOf throws, and there is no 320x50 default.
		int slotWidth = (int) (Integer.valueOf(item.getValue("width")).intValue() * metrics.density);
		int slotHeight = (int) (Integer.valueOf(item.getValue("height")).intValue() * metrics.density);
		String url = item.getValue("url");
		
		loadWebAd(activity, group, adType, url, slotWidth, slotHeight);
	}
	
	private static class OnTimeoutCallbackAmazon implements Runnable {
		WeakReference<Adprofit> adprofitRef;
		WeakReference<Activity> activityRef;
		WeakReference<ViewGroup> groupRef;
		WeakReference<AdLayout> layoutRef;

		public OnTimeoutCallbackAmazon(Adprofit adprofit, Activity activity, ViewGroup group, AdLayout layout) {
			this.adprofitRef = new WeakReference<Adprofit>(adprofit);
			this.activityRef = new WeakReference<Activity>(activity);
			this.groupRef = new WeakReference<ViewGroup>(group);
			this.layoutRef = new WeakReference<AdLayout>(layout);
		}

		public void run() {
			Adprofit adprofit = adprofitRef.get();
			Activity activity = activityRef.get();
			ViewGroup group = groupRef.get();
			AdLayout layout = layoutRef.get();
			if (adprofit == null || activity == null || group == null || layout == null) {
				return;
			}

			if (adprofit.isCurrentRunnable(this) != true) {
				return;
			}

			if (Adprofit.active != true) {
				return;
			}
			
			Adprofit.removeAmazonBanner(adprofit, activity, group, layout);
		}
	}
	
	private void loadAmazonBanner(Activity activity, ViewGroup group) {
		MyListItem item = adItems.get("58");
		new StringBuilder("ad id=").append(item.getValue("appKey"));

		// AdRegistration is process-wide, so the app key and the test flag set here also apply to
		// the other Amazon loader (id 66).
		AdRegistration.setAppKey(item.getValue("appKey"));
		AdRegistration.enableTesting(Boolean.valueOf(item.getValue("testMode")).booleanValue());
		if ("INTERSTITIAL".equals(item.getValue("adDispType"))) {
			interstitialAds.amazonInterstitial = new com.amazon.device.ads.InterstitialAd(activity.getApplicationContext());
			interstitialAds.lastLoadTime = System.currentTimeMillis();
			interstitialAds.amazonInterstitial.setListener(new MyAmazonAdInterstitialListener(this, activity));
			AdTargetingOptions option = new AdTargetingOptions();
			if (item.getValue("floorPrice") != null) {
				try {
					// The configured floor price is multiplied by 10000 before it is passed in.
					// For example, "25" becomes 250000. A non-numeric value is logged, and the ad
					// still loads without a floor.
					option.setFloorPrice(Long.valueOf(item.getValue("floorPrice")) * 10000);
				} catch (NumberFormatException e) {
					e.printStackTrace();
					Log.i("Adprofit", "amazon floor price error");
				}
			}
			interstitialAds.amazonInterstitial.loadAd(option);
		} else {
			DisplayMetrics metrics = new DisplayMetrics();
			activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);

			int bannerWidth = 320;
			int bannerHeight = 50;
			if ((item.getValue("width") != null) && (item.getValue("height") != null)) {
				bannerWidth = Integer.valueOf(item.getValue("width")).intValue();
				bannerHeight = Integer.valueOf(item.getValue("height")).intValue();
			}

			AdLayout amazonView = new AdLayout(activity.getApplicationContext(), toAmazonAdSize(bannerWidth, bannerHeight));
			FrameLayout.LayoutParams blLyParam = new FrameLayout.LayoutParams((int) (bannerWidth * metrics.density), (int) (bannerHeight * metrics.density));
			blLyParam.gravity = Gravity.CENTER_HORIZONTAL;
			group.addView(amazonView, 0, blLyParam);
            // The layout is stored in its slot before the load and the timeout start, so a quick
            // callback or timeout finds it.
            bannerAds.amazonLayout1 = amazonView;
            
            AdTargetingOptions option = new AdTargetingOptions();
            if (item.getValue("floorPrice") != null) {
                try {
                    option.setFloorPrice(Long.valueOf(item.getValue("floorPrice")) * 10000);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    Log.i("Adprofit", "amazon floor price error");
                }
            }
			amazonView.setListener(new MyAmazonAdListener(this, activity, group, amazonView));
			amazonView.loadAd(option);

			// The timeout is armed after loadAd, so it races the listener. Whichever path removes
			// the view first wins, and the other must tolerate a view that is already gone.
			startTimeout(new OnTimeoutCallbackAmazon(this, activity, group, amazonView));
		}
	}
	
	private static class OnTimeoutCallbackAdmob3 implements Runnable {
		WeakReference<Adprofit> adprofitRef;
		WeakReference<Activity> activityRef;
		WeakReference<ViewGroup> groupRef;
		WeakReference<com.google.android.gms.ads.AdView> adViewRef;

		public OnTimeoutCallbackAdmob3(Adprofit adprofit, Activity activity, ViewGroup group, com.google.android.gms.ads.AdView view) {
			this.adprofitRef = new WeakReference<Adprofit>(adprofit);
			this.activityRef = new WeakReference<Activity>(activity);
			this.groupRef = new WeakReference<ViewGroup>(group);
			this.adViewRef = new WeakReference<com.google.android.gms.ads.AdView>(view);
		}

		public void run() {
			Adprofit adprofit = adprofitRef.get();
			Activity activity = activityRef.get();
			ViewGroup group = groupRef.get();
			com.google.android.gms.ads.AdView view = adViewRef.get();
			if (adprofit == null || activity == null || group == null || view == null) {
				return;
			}

			if (adprofit.isCurrentRunnable(this) != true) {
				return;
			}

			if (Adprofit.active != true) {
				return;
			}
			
			adprofit.removeAdmobView(activity, group, view);
		}
	}
	
	private void loadAdmob(Activity activity, ViewGroup group) {
		MyListItem item = adItems.get("65");
		new StringBuilder("ad id=").append(item.getValue("id"));

		if ("INTERSTITIAL".equals(item.getValue("adDispType"))) {
			interstitialAds.admobInterstitialExtra = new InterstitialAd(activity);
			interstitialAds.admobInterstitialExtra.setAdUnitId(item.getValue("id"));
			interstitialAds.lastLoadTime = System.currentTimeMillis();
			int genderTag = AdRequest.GENDER_UNKNOWN;
			// gender must be a number: a missing or non-numeric value throws. Only 1 (male) and 2
			// (female) are mapped. Any other value stays GENDER_UNKNOWN.
			switch (Integer.valueOf(item.getValue("gender")).intValue()) {
			case 1:
				genderTag = AdRequest.GENDER_MALE;
				break;
			case 2:
				genderTag = AdRequest.GENDER_FEMALE;
				break;
			default:
				break;
			}
			AdRequest request = new AdRequest.Builder().setGender(genderTag).build();

			interstitialAds.admobInterstitialExtra.setAdListener(new MyAdMob3InterstitialListener(this, activity));
			interstitialAds.admobInterstitialExtra.loadAd(request);
		} else {
			DisplayMetrics metrics = new DisplayMetrics();
	        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);

			AdSize adSize = AdSize.BANNER;
			if ((item.getValue("width") != null) && (item.getValue("height") != null)) {
				int bannerWidth = Integer.valueOf(item.getValue("width")).intValue();
				int bannerHeight = Integer.valueOf(item.getValue("height")).intValue();
				// AdSize is built in dp. The layout params below scale its getWidth and getHeight
				// by density to get pixels.
				adSize = new AdSize(bannerWidth, bannerHeight);
			}

			com.google.android.gms.ads.AdView adView = new com.google.android.gms.ads.AdView(activity.getApplicationContext());
			adView.setAdUnitId(item.getValue("id"));
			adView.setAdSize(adSize);
			FrameLayout.LayoutParams blLyParam = new FrameLayout.LayoutParams((int) (adSize.getWidth() * metrics.density), (int) (adSize.getHeight() * metrics.density));
			blLyParam.gravity = Gravity.CENTER_HORIZONTAL;
			group.addView(adView, 0, blLyParam);
			bannerAds.admobBanner3 = adView;

			int genderTag = AdRequest.GENDER_UNKNOWN;
			switch (Integer.valueOf(item.getValue("gender")).intValue()) {
			case 1:
				genderTag = AdRequest.GENDER_MALE;
				break;
			case 2:
				genderTag = AdRequest.GENDER_FEMALE;
				break;
			default:
				break;
			}
			AdRequest request = new AdRequest.Builder().setGender(genderTag).build();

			adView.setAdListener(new MyAdMob3Listener(this, activity, group, adView));
			try {
				adView.loadAd(request);
			} catch (Exception e) {
				e.printStackTrace();
				// If loadAd throws, the view is removed at once and the chain moves on. No timeout
				// is scheduled.
				removeAdmobView(activity, group, adView);
				return;
			}
			startTimeout(new OnTimeoutCallbackAdmob3(this, activity, group, adView));
		}
	}

	private void removeAdmobView(final Activity activity, final ViewGroup group, final com.google.android.gms.ads.AdView view) {
		activity.runOnUiThread(new Runnable() {
			public void run() {
				// Guarded by skipAdType65, so only the first failure or timeout of this banner
				// removes it and restarts the chain.
				if (skipAdType65 != true) {
					Adprofit.this.skipAdType65 = true;
					group.removeView(view);
					view.destroy();
					view.setAdListener(null);
					bannerAds.admobBanner3 = null;
					startAd(activity, group);
				}
			}
		});
	}
	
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
		
		public void run() {
			Adprofit adprofit = adprofitRef.get();
			Activity activity = activityRef.get();
			ViewGroup group = groupRef.get();
			AdLayout layout = layoutRef.get();
			if (adprofit == null || activity == null || group == null || layout == null) {
				return;
			}
			
			if (adprofit.isCurrentRunnable(this) != true) {
				return;
			}
			
			if (Adprofit.active != true) {
				return;
			}
			
			Adprofit.removeAmazon2Banner(adprofit, activity, group, layout);
		}
	}
	
	private void loadAmazon2(Activity activity, ViewGroup group) {
		MyListItem item = adItems.get("66");
		new StringBuilder("ad id=").append(item.getValue("appKey"));
		
		AdRegistration.setAppKey(item.getValue("appKey"));
		AdRegistration.enableTesting(Boolean.valueOf(item.getValue("testMode")).booleanValue());
		
		if ("INTERSTITIAL".equals(item.getValue("adDispType"))) {
			// Stored separately from amazonInterstitial, so both Amazon ids can hold interstitials
			// at the same time.
			interstitialAds.amazonInterstitialAlt = new com.amazon.device.ads.InterstitialAd(activity.getApplicationContext());
			interstitialAds.lastLoadTime = System.currentTimeMillis();
			interstitialAds.amazonInterstitialAlt.setListener(new MyAmazon2AdInterstitialListener(this, activity));
			AdTargetingOptions option = new AdTargetingOptions();
			if (item.getValue("floorPrice") != null) {
				try {
					option.setFloorPrice(Long.valueOf(item.getValue("floorPrice")) * 10000);
				} catch (NumberFormatException e) {
					e.printStackTrace();
					Log.i("Adprofit", "amazon2 floor price error");
				}
			}
			interstitialAds.amazonInterstitialAlt.loadAd(option);
		} else {
			DisplayMetrics metrics = new DisplayMetrics();
			activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
			
			int bannerWidth = 320;
			int bannerHeight = 50;
			if ((item.getValue("width") != null) && (item.getValue("height") != null)) {
				bannerWidth = Integer.valueOf(item.getValue("width")).intValue();
				bannerHeight = Integer.valueOf(item.getValue("height")).intValue();
			}
			
			AdLayout amazonView = new AdLayout(activity.getApplicationContext(), toAmazonAdSize(bannerWidth, bannerHeight));
			FrameLayout.LayoutParams blLyParam = new FrameLayout.LayoutParams((int) (bannerWidth * metrics.density), (int) (bannerHeight * metrics.density));
			blLyParam.gravity = Gravity.CENTER_HORIZONTAL;
			group.addView(amazonView, 0, blLyParam);
            bannerAds.amazonLayout2 = amazonView;
            
            AdTargetingOptions option = new AdTargetingOptions();
            if (item.getValue("floorPrice") != null) {
                try {
                    option.setFloorPrice(Long.valueOf(item.getValue("floorPrice")) * 10000);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    Log.i("Adprofit", "amazon2 floor price error");
                }
            }
            amazonView.setListener(new MyAmazon2AdListener(this, activity, group, amazonView));
            amazonView.loadAd(option);
            
            startTimeout(new OnTimeoutCallbackAmazon2(this, activity, group, amazonView));
		}
	}
	
	private void loadMopub(int adId, Activity activity, ViewGroup group) {
		MyListItem item = adItems.get(String.valueOf(adId));
		new StringBuilder("ad id=").append(item.getValue("unitId"));
		
		if ("INTERSTITIAL".equals(item.getValue("adDispType"))) {
			MoPubInterstitial interstitial = new MoPubInterstitial(activity, item.getValue("unitId"));
			// testMode is read with Boolean.valueOf, so a missing or unrecognised value means
			// false.
			interstitial.setTesting(Boolean.valueOf(item.getValue("testMode")));
			interstitialAds.lastLoadTime = System.currentTimeMillis();
			interstitial.setInterstitialAdListener(new MyMoPubAdInterstitialListener(adId, this, activity));
			interstitial.load();
			// Id 78 goes to the Alt slot, 79 to the Extra slot, and any other id to the primary
			// MoPub slot. The banner branch below maps ids the same way.
			switch (adId) {
			case 78:
				interstitialAds.mopubInterstitialAlt = interstitial;
				break;
			case 79:
				interstitialAds.mopubInterstitialExtra = interstitial;
				break;
			default:
				interstitialAds.mopubInterstitial = interstitial;
				break;
			}
		} else {
	        DisplayMetrics metrics = new DisplayMetrics();
	        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);

			int mopubW = 320;
			int mopubH = 50;
			if ((item.getValue("width") != null) && (item.getValue("height") != null)) {
				mopubW = Integer.valueOf(item.getValue("width")).intValue();
				mopubH = Integer.valueOf(item.getValue("height")).intValue();
			}

			MoPubView view = new MoPubView(activity);
			view.setAdUnitId(item.getValue("unitId"));
			view.setTesting(Boolean.valueOf(item.getValue("testMode")));
			view.setBannerAdListener(new MyMoPubAdListener(adId, this, activity, group, view));
			FrameLayout.LayoutParams blLyParam = new FrameLayout.LayoutParams((int) (mopubW * metrics.density), (int) (mopubH * metrics.density));
			blLyParam.gravity = Gravity.CENTER_HORIZONTAL;
			group.addView(view, 0, blLyParam);
			switch (adId) {
			case 78:
				bannerAds.mopubView2 = view;
				break;
			case 79:
				bannerAds.mopubView3 = view;
				break;
			default:
				bannerAds.mopubView1 = view;
				break;
			}

			view.loadAd();

			startTimeout(new OnTimeoutCallbackMopub(adId, this, activity, group, view));  // タイムアウトを設定
		}
	}

	// 今回初期化した場合は true、初期化済みの場合は false を返す
	private static boolean initFive(Context context, String id, boolean test) {
		if (fiveInitialized) {
			return false;
		}
		b fiveConfig = new b(id);
		// All three formats are registered at init, so both the interstitial and banner paths can
		// use the single initialisation.
		EnumSet<c> format = EnumSet.of(c.INTERSTITIAL_LANDSCAPE, c.INTERSTITIAL_PORTRAIT, c.IN_FEED);
		fiveConfig.b = format;
		fiveConfig.c = test;

		com.five_corp.ad.a_2.a(context, fiveConfig);  // Five AdNetworkの初期化を行う
		com.five_corp.ad.a_2.a().b();
		fiveInitialized = true;
		return true;
	}
	
	private void loadFive(Activity activity, ViewGroup group) {
		MyListItem item = adItems.get("68");

		if ("INTERSTITIAL".equals(item.getValue("adDispType"))) {  // adDispTypeによってloadするinterstitial/bannerを判断
			boolean init = initFive(activity.getApplicationContext(), item.getValue("appId"), Boolean.valueOf(item.getValue("testMode")).booleanValue());
			interstitialAds.fiveCorpInterstitial = new com.five_corp.ad.f(activity, item.getValue("slotId"));  // インタースティシャルのスロットIDを指定
			interstitialAds.lastLoadTime = System.currentTimeMillis();
			interstitialAds.fiveCorpInterstitial.a(new MyFiveAdInterstitialListener(this, activity));

			// Ads are loaded only when the SDK was already initialised. On the first call the new
			// interstitial is dropped, skipAdType68 is set, and a reload task is posted to the UI
			// thread to try again.
			if (init != true) {
				if (interstitialAds.fiveCorpInterstitial.a != null) {
					interstitialAds.fiveCorpInterstitial.a.b();
				}
				if (interstitialAds.fiveCorpInterstitial.b != null) {
					interstitialAds.fiveCorpInterstitial.b.b();
				}
				interstitialAds.fiveCorpInterstitial.a(Boolean.valueOf(item.getValue("sound")).booleanValue());
			} else {
				interstitialAds.fiveCorpInterstitial = null;

				skipAdType68 = true;
				activity.runOnUiThread(new AdprofitReloadTask(this, activity));
			}
		} else {
			destroyBannerAds(group, shownBannerAds, null);
			boolean init = initFive(activity.getApplicationContext(), item.getValue("appId"), Boolean.valueOf(item.getValue("testMode")).booleanValue());
			DisplayMetrics metrics = new DisplayMetrics();
	        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
			int adW = 320;
			int adH = 50;
			if ((item.getValue("width") != null) && (item.getValue("height") != null)) {
				adW = Integer.valueOf(item.getValue("width")).intValue();
				adH = Integer.valueOf(item.getValue("height")).intValue();
			}
			d fiveAdView = new d(activity, item.getValue("slotId"), (int) (adW * metrics.density));  // バナーのスロットIDを指定
			fiveAdView.setListener(new MyFiveAdListener(this, activity, group, fiveAdView, Boolean.valueOf(item.getValue("sound"))));
			FrameLayout.LayoutParams blLyParam = new FrameLayout.LayoutParams((int) (adW * metrics.density), (int) (adH * metrics.density));
			blLyParam.gravity = Gravity.CENTER_HORIZONTAL;
			// Unlike the other banners, this view is appended to the end of the group instead of
			// being inserted at index 0.
			group.addView(fiveAdView, blLyParam);
			bannerAds.fiveAd = fiveAdView;

			// Right after the first init the banner is added but not loaded, and no timeout is
			// started. It stays in the group with nothing shown until a later call.
			if (init != true) {
				fiveAdView.a();  // 広告読み込み

				startTimeout(new OnTimeoutCallbackFive(this, activity, group, fiveAdView));  // タイムアウトを設定
			}
		}
	}

    /** Store URL handed to the interstitial activity. */
    private String storeUrl;

    /**
     * Timeout fired after a Facebook banner load starts, handing the slot to removeFanBanner.
     */
    private static class OnTimeoutCallbackFAN implements Runnable {
        int adId;
        WeakReference<Adprofit> adprofitRef;
        WeakReference<Activity> activityRef;
        WeakReference<ViewGroup> containerRef;
        WeakReference<AdView> adViewRef;

        public OnTimeoutCallbackFAN(int idx, Adprofit adprofit, Activity activity, ViewGroup container, AdView adView) {
            adId = idx;
            this.adprofitRef = new WeakReference<>(adprofit);
            this.activityRef = new WeakReference<>(activity);
            this.containerRef = new WeakReference<>(container);
            this.adViewRef = new WeakReference<>(adView);
        }

        @Override
        public void run() {
            Adprofit adprofit = adprofitRef.get();
            Activity activity = activityRef.get();
            ViewGroup container = containerRef.get();
            AdView adView = adViewRef.get();
            // Weak references let the activity and views be collected while the timeout waits; if
            // any is gone the timeout is dropped.
            if (adprofit == null || activity == null || container == null || adView == null) return;

            // Runs only if this is still the pending runnable and ads are active, so a stale or
            // paused timeout does nothing.
            if (adprofit.isCurrentRunnable(this) && active) {
                Adprofit.removeFanBanner(adprofit, adId, activity, container, adView);
            }
        }
    }

    /**
     * Loads a Rubicon ad for the slot. adDispType "INTERSTITIAL" requests an interstitial;
     * otherwise a banner is added to container. The slot must exist in adItems or this throws.
     */
    private void loadRubiconAd(int slotId, Activity activity, ViewGroup container) {
        MyListItem item = adItems.get(String.valueOf(slotId));
        new StringBuilder("ad id=").append(item.getValue("appId"));
        if ("INTERSTITIAL".equals(item.getValue("adDispType"))) {
            RFMInterstitialAd ad = new RFMInterstitialAd(activity.getApplicationContext());
            ad.setRFMInterstitialAdListener(new MyRubiconAdInterstitialListener(slotId, this, activity));
            // lastLoadTime is stamped when the request starts.
            interstitialAds.lastLoadTime = System.currentTimeMillis();
            RFMAdRequest request = new RFMAdRequest();
            request.setRFMParams(item.getValue("server"), item.getValue("pubId"), item.getValue("appId"));
            request.setRFMAdAsInterstitial(true);
            ad.requestRFMAd(request);
            // Slots 71 and 72 keep their own instances; any other slot shares the default field
            // and replaces the previous ad.
            switch (slotId) {
                case 71:
                    interstitialAds.rfmInterstitialExtra = ad;
                    break;
                case 72:
                    interstitialAds.rfmInterstitial = ad;
                    break;
                default:
                    interstitialAds.rfmInterstitialAlt = ad;
                    break;
            }
        } else {
            // Clears banners in shownBannerAds before the new view is added.
            destroyBannerAds(container, shownBannerAds, null);
            DisplayMetrics metrics = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
            int height;
            int width;
            // Configured width and height are in dp and must be integers; missing values give
            // 320x50. For example, 320x50 at density 2.0 becomes 640x100 pixels.
            if (item.getValue("width") != null && item.getValue("height") != null) {
                width = Integer.valueOf(item.getValue("width"));
                height = Integer.valueOf(item.getValue("height"));
            } else {
                height = 50;
                width = 320;
            }
            RFMAdView view = new RFMAdView(activity);
            view.setRFMAdViewListener(new MyRubiconAdListener(slotId, this, activity, container, view));
            RFMAdRequest request = new RFMAdRequest();
            request.setRFMParams(item.getValue("server"), item.getValue("pubId"), item.getValue("appId"));
            request.setAdDimensionParams(width, height);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams((int) (width * metrics.density),
                    (int) (height * metrics.density));
            params.gravity = Gravity.CENTER_HORIZONTAL;
            container.addView(view, params);
            switch (slotId) {
                case 71:
                    bannerAds.rfmBannerAlt = view;
                    break;
                case 72:
                    bannerAds.rfmBannerExtra = view;
                    break;
                default:
                    bannerAds.rfmBanner = view;
                    break;
            }
            view.requestRFMAd(request);
        }
    }

    /**
     * Loads a Facebook interstitial or banner for the slot; banners start a timeout after loadAd.
     */
    private void loadFacebookAd(int slotId, Activity activity, ViewGroup container) {
        MyListItem item = adItems.get(String.valueOf(slotId));
        new StringBuilder("ad id=").append(item.getValue("placementId"));
        if ("INTERSTITIAL".equals(item.getValue("adDispType"))) {
            com.facebook.ads.InterstitialAd ad = new com.facebook.ads.InterstitialAd(activity.getApplicationContext(),
                    item.getValue("placementId"));
            interstitialAds.lastLoadTime = System.currentTimeMillis();
            ad.setAdListener(new MyFbAdInterstitialListener(slotId, this, activity));
            ad.loadAd();
            // Slots 74 and 75 keep their own instances; other slots share the default field.
            switch (slotId) {
                case 74:
                    interstitialAds.facebookInterstitialAlt = ad;
                    break;
                case 75:
                    interstitialAds.facebookInterstitialExtra = ad;
                    break;
                default:
                    interstitialAds.facebookInterstitial = ad;
                    break;
            }
        } else {
            DisplayMetrics metrics = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
            int height;
            int width;
            if (item.getValue("width") != null && item.getValue("height") != null) {
                width = Integer.valueOf(item.getValue("width"));
                height = Integer.valueOf(item.getValue("height"));
            } else {
                height = 50;
                width = 320;
            }
            AdView view = new AdView(activity.getApplicationContext(), item.getValue("placementId"),
                    toFacebookAdSize(width, height));
            view.setAdListener(new MyFbAdListener(slotId, this, activity, container, view));
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams((int) (width * metrics.density),
                    (int) (height * metrics.density));
            params.gravity = Gravity.CENTER_HORIZONTAL;
            // Index 0 puts the new view behind views already in the container.
            container.addView(view, 0, params);
            switch (slotId) {
                case 74:
                    bannerAds.facebookView2 = view;
                    break;
                case 75:
                    bannerAds.facebookView3 = view;
                    break;
                default:
                    bannerAds.facebookView1 = view;
                    break;
            }
            view.loadAd();
            startTimeout(new OnTimeoutCallbackFAN(slotId, this, activity, container, view));
        }
    }

    /**
     * Builds the native layout first, adds it hidden, then loads the ad, with a timeout covering a
     * load that never completes.
     */
    private void loadFacebookNativeAd(int slotId, Activity activity, ViewGroup container) {
        MyListItem item = adItems.get(String.valueOf(slotId));
        new StringBuilder("ad id=").append(item.getValue("placementId"));
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        String placementId = item.getValue("placementId");
        String layout = item.getValue("layout");
        String titleColor = item.getValue("titleColor");
        String descriptionColor = item.getValue("descriptionColor");
        String backgroundFile = item.getValue("backgroundFile");
        String installButtonColor = item.getValue("installButtonColor");
        String installButtonTextColor = item.getValue("installButtonTextColor");
        String socialContextColor = item.getValue("socialContextColor");
        String sponsoredTextColor = item.getValue("sponsoredTextColor");
        int width;
        int height;
        if (item.getValue("width") != null && item.getValue("height") != null) {
            width = Integer.valueOf(item.getValue("width"));
            height = Integer.valueOf(item.getValue("height"));
        } else {
            width = 320;
            height = 50;
        }
        ViewGroup adLayout = AdprofitNativeAd.createNativeAdView(activity, layout, titleColor, descriptionColor, null, null,
                backgroundFile, installButtonColor, installButtonTextColor, socialContextColor, sponsoredTextColor);
        NativeAd ad = new NativeAd(activity.getApplicationContext(), placementId);
        ad.setAdListener(new MyFbNativeAdListener(slotId, this, activity, container, ad, adLayout, width, height));
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams((int) (width * metrics.density),
                (int) (height * metrics.density));
        params.gravity = Gravity.CENTER_HORIZONTAL;
        container.addView(adLayout, 0, params);
        // The ad content stays hidden until the native ad has loaded
        ViewGroup adParent = (ViewGroup) adLayout.findViewById(activity.getResources()
                .getIdentifier("nativeAdParent", "id", activity.getPackageName()));
        // The parent is looked up by resource name; layouts without "nativeAdParent" stay visible.
        if (adParent != null) {
            adParent.setVisibility(View.INVISIBLE);
        }
        // Slots 81 and 82 keep their own native ads; other slots share the default field.
        switch (slotId) {
            case 81:
                bannerAds.facebookNative2 = ad;
                break;
            case 82:
                bannerAds.facebookNative3 = ad;
                break;
            default:
                bannerAds.facebookNative1 = ad;
                break;
        }
        ad.loadAd();
        startTimeout(new OnTimeoutCallbackFanNative(slotId, this, activity, container, ad, adLayout));
    }

    /**
     * Shows the in-house interstitial only when a show is awaited, none is already showing, and slot "999"
     * is configured.
     */
    private void showAdprofitInterstitial(Activity activity, ViewGroup container) {
        if (interstitialAds.awaitingLoad && !interstitialAds.isAdOpen && adItems.get("999") != null) {
            destroyBannerAds(container, shownBannerAds, null);
            // The awaited show is cleared before the activity starts, so a second call cannot show
            // it twice.
            interstitialAds.awaitingLoad = false;
            InterstitialAds.lastShowTime = System.currentTimeMillis();
            // Banners are disabled while the interstitial covers the screen.
            active = false;
            sendEvent("Interstitial", "Imp", "999", adNote, null);
            interstitialAds.lastLoadTime = System.currentTimeMillis();
            AdprofitInterstitial.current = interstitialAds.adprofitInterstitial;
            Intent intent = new Intent(activity, AdprofitInterstitialActivity.class);
            intent.putExtra("storeUrl", storeUrl);
            activity.startActivity(intent);
        }
    }

    /**
     * Stops the pending timeout and pauses every interstitial and banner holder. handler is
     * dereferenced only when a runnable is pending.
     */
    public final void pauseAds() {
        active = false;
        if (pendingRunnable != null) {
            handler.removeCallbacks(pendingRunnable);
            pendingRunnable = null;
            // Records that a timeout was dropped by pause.
            rotationPaused = true;
        }
        if (interstitialAds != null) {
            interstitialAds.releaseImobileAd();
        }
        if (interstitial != null) {
            interstitial.releaseImobileAd();
        }
        // Both banner holders are walked, since views may be registered in either.
        for (BannerAds ads : new BannerAds[]{shownBannerAds, bannerAds}) {
            if (ads.admobBanner1 != null) {
                ads.admobBanner1.pause();
            }
            if (ads.admobBanner2 != null) {
                ads.admobBanner2.pause();
            }
            if (ads.admobBanner3 != null) {
                ads.admobBanner3.pause();
            }
            if (ads.dfpView != null) {
                ads.dfpView.pause();
            }
            if (ads.adxView != null) {
                ads.adxView.pause();
            }
            if (ads.imobileSpotId != null) {
                f.b(ads.imobileSpotId);
            }
            if (ads.adgView1 != null) {
                ads.adgView1.stop();
            }
            if (ads.adgView2 != null) {
                ads.adgView2.stop();
            }
            if (ads.adgView3 != null) {
                ads.adgView3.stop();
            }
        }
    }

    /**
     * Clears all state flags and restarts the ad rotation at index 0.
     */
    public final void resetFlags() {
        skipAdType82 = false;
        skipAdType81 = false;
        skipAdType80 = false;
        skipAdType75 = false;
        skipAdType74 = false;
        skipAdType73 = false;
        skipAdType72 = false;
        skipAdType71 = false;
        skipAdType69 = false;
        skipAdType68 = false;
        skipAdType79 = false;
        skipAdType78 = false;
        skipAdType67 = false;
        skipAdType66 = false;
        skipAdType65 = false;
        skipAdType64 = false;
        skipAdType58 = false;
        skipAdType56 = false;
        skipAdType55 = false;
        skipAdType54 = false;
        skipAdType53 = false;
        skipAdType52 = false;
        skipAdType51 = false;
        skipAdType50 = false;
        skipAdType49 = false;
        skipAdType48 = false;
        skipAdType47 = false;
        skipAdType46 = false;
        skipAdType77 = false;
        skipAdType76 = false;
        skipAdType45 = false;
        skipAdType44 = false;
        skipAdType16 = false;
        skipAdType29 = false;
        skipAdType25 = false;
        skipAdType24 = false;
        skipAdType23 = false;
        skipAdType22 = false;
        skipAdType83 = false;
        skipAdType21 = false;
        skipAdType11 = false;
        skipAdType12 = false;
        skipAdType4 = false;
        skipAdType1 = false;
        adIndex = 0;
    }

    private void handleDirective(Context ctx, String[] lines, int i) {
        String line = lines[i];
        if (line.startsWith("#--notification ") || line.startsWith("#--alert ")) {
            boolean isAlert = line.startsWith("#--alert ");
            SharedPreferences sp = ctx.getSharedPreferences("adprofitc", Context.MODE_PRIVATE);

            int rev = -1;  // The revision ID of the notification
            String url = null;  // The URL the notification or the alert's open button leads to

            String[] parts = line.split(" ");
            if (parts.length >= 2) {
                // part[0] is the directive, followed by "rev.N", "url=..." and "target<op><version>"
                url = isAlert ? null : notificationUrl;
                for (int j = 0; j < parts.length; ++j) {
                    String part = parts[j];
                    if (part.startsWith("rev.")) {
                        int prev = sp.getInt("notification.rev", -1);
                        try {
                            rev = Integer.valueOf(part.substring(4));
                            // A revision equal to the stored "notification.rev" ends processing,
                            // so each revision is shown at most once; an unparsable revision also
                            // ends it.
                            if (prev == rev) return;
                        } catch (Exception e) {
                            return;
                        }
                    } else if (part.startsWith("url=")) {
                        url = part.substring(4);
                    } else if (part.startsWith("target")) {
                        //check version
                        String verStr = part.substring(6);
                        String curVer = MyHelpers.getVersionName(ctx);
                        boolean isUpdate = false;

                        int opLen;
                        if (verStr.length() > 2 && verStr.charAt(1) == '=') opLen = 2; else opLen = 1;
                        String oper = verStr.substring(0, opLen);
                        String targetVer = verStr.substring(opLen);

                        // Compared part by part, as numbers where both parts are digits, so 1.10
                        // is above 1.9; a missing part counts as 0.
                        String[] curParts = curVer.split("\\."), targetParts = targetVer.split("\\.");
                        int cmp = 0;
                        for (int k = 0; cmp == 0 && k < Math.max(curParts.length, targetParts.length); k++) {
                            String c = k < curParts.length ? curParts[k] : "0", t = k < targetParts.length ? targetParts[k] : "0";
                            cmp = c.matches("\\d+") && t.matches("\\d+") ? Long.valueOf(c).compareTo(Long.valueOf(t)) : c.compareTo(t);
                        }

                        if (oper.equals("<")) isUpdate = cmp < 0;
                        else if (oper.equals("<=")) isUpdate = cmp <= 0;
                        else if (oper.equals(">")) isUpdate = cmp > 0;
                        else if (oper.equals(">=")) isUpdate = cmp >= 0;
                        else if (oper.equals("=")) isUpdate = cmp == 0;

                        if (!isUpdate) return;
                    }
                }
            }
            // Nothing is shown unless a "rev." part was parsed; a notification also needs a
            // non-null URL.
            if ((isAlert || url != null) && rev != -1) {
                String cancelLabel = "Cancel";
                String openLabel = null;
                if (isAlert) {
                    if (url != null && url.length() > 0) openLabel = "Open";
                    if (Locale.JAPAN.toString().equals(Locale.getDefault().toString()))
                        if (url != null && url.length() > 0) openLabel = "開く";
                }
                String customURL = "";
                String notificationStr = "";
                StringBuffer sb = new StringBuffer();

                String recentLocale = "#en ";
                if (Locale.JAPAN.equals(Locale.getDefault())) recentLocale = "#ja ";

                String cancel = String.format("#cancel%s", recentLocale);
                String open = String.format("#open%s", recentLocale);
                String openURL = String.format("#url%s", recentLocale);

                // Body lines are read after the directive up to "#-end-", taking only lines for
                // the current locale prefix ("#ja " or "#en "); alert lines are joined with
                // newlines, notification lines are concatenated.
                for (int j = i + 1; j < lines.length; j++) {
                    String s = lines[j];
                    if (s.startsWith("#-end-")) break;
                    if (s.startsWith(recentLocale)) {
                        if (isAlert && sb.length() > 0) sb.append("\n");
                        s = s.substring(recentLocale.length());
                        sb.append(s);
                    } else if (s.startsWith(cancel)) {
                        cancelLabel = s.substring(cancel.length());
                    } else if (s.startsWith(open)) {
                        openLabel = s.substring(open.length());
                    } else if (s.startsWith(openURL)) {
                        customURL = s.substring(openURL.length());
                    }
                }
                notificationStr = sb.toString();

                // Text and custom URL both empty means nothing to show, and the revision is not
                // stored, so a later fetch can still deliver it.
                if (notificationStr.length() <= 0 && customURL.length() <= 0) return;

                // The revision is committed before the alert or notification is shown, so a
                // failure after this point does not retry it.
                SharedPreferences.Editor ed = sp.edit();
                ed.putInt("notification.rev", rev);
                ed.commit();

                if (isAlert) {
                    // Alerts need an Activity context; any other Context here throws
                    // ClassCastException.
                    final Activity act = (Activity) ctx;
                    if (!act.isFinishing()) {
                        final String message = notificationStr;
                        // A "#url" line overrides the URL from the directive line.
                        final String linkUrl = customURL.length() > 0 ? customURL : url;
                        final String openText = openLabel;
                        final String cancelText = cancelLabel;
                        // Text alone makes a plain alert (Open leads to linkUrl); a "#url" line with
                        // no text shows that page in the web alert dialog.
                        act.runOnUiThread(new AlertDialogTask(this, act, message.length() > 0 ? "" : customURL, rev,
                                message, linkUrl, openText, cancelText));
                    }
                    return;
                }

                new StringBuilder("register notification start rev.").append(rev).append(" ").append(notificationStr);

                NotificationManager nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
                if (nm != null) {
                    CharSequence appName = ctx.getPackageManager().getApplicationLabel(ctx.getApplicationInfo());

                    int icon;
                    // notificationIcon, when non-zero, is used as the notification icon resource id.
                    if (notificationIcon != 0) {
                        icon = notificationIcon;
                    } else {
                        icon = android.R.drawable.btn_star;
                    }

                    Notification n = new Notification(icon, notificationStr, System.currentTimeMillis());
                    Intent it = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    PendingIntent pi = PendingIntent.getActivity(ctx, 0, it, 0);

                    n.setLatestEventInfo(ctx, appName, notificationStr, pi);
                    n.flags = Notification.FLAG_AUTO_CANCEL;
                    // The revision doubles as the notification id, so a new revision does not
                    // replace an older one still showing.
                    nm.notify(rev, n);
                }
            }
        } else if (line.startsWith("#--app-params ")) {
            String[] parts = line.split(" ");
            if (parts.length >= 2) {
                // part[0] is "#--app-params"
                // part[1] is the app-params key
                // example:
                // #--app-params level
                // # {"a": 100, "b": 200}
                // #-end-app-params
                String key = parts[1];
                String params = "";
                StringBuffer sb = new StringBuffer();
                // Lines starting with "# " form the value, each followed by a newline; a block
                // with no such lines removes the stored key.
                for (int k = i + 1; k < lines.length; k++) {
                    String s = lines[k];
                    if (s.startsWith("#-end-app-params")) break;
                    if (s.startsWith("# ")) {
                        s = s.substring("# ".length());
                        sb.append(s);
                        sb.append("\n");
                    }
                }
                params = sb.toString();
                if (params.length() > 0) {
                    // set
                    SharedPreferences.Editor sp = ctx.getSharedPreferences("adprofitc" + adNote, Context.MODE_PRIVATE).edit();
                    sp.putString("app-params-" + key, params);
                    sp.commit();
                    String.format("app-params key=%s params=%s", key, params);
                } else {
                    // remove
                    SharedPreferences.Editor sp = ctx.getSharedPreferences("adprofitc" + adNote, Context.MODE_PRIVATE).edit();
                    sp.remove("app-params-" + key);
                    sp.commit();
                }
            }
        } else if (line.startsWith("#--ad-priority")) {
            HashMap<String/*DateStr*/, String[]/*ad ids*/> adPriorities = new HashMap<>();
            // Each line is "<prefix char><date> id1,id2,..."; the first char is dropped from the
            // key. A line with fewer than two space-separated parts ends the block early. The
            // whole map is replaced, so earlier priorities are dropped.
            for (int j = i + 1; j < lines.length; j++) {
                String s = lines[j];
                if (s.startsWith("#-end-ad-priority")) break;
                String[] parts = s.split(" ");
                if (parts.length < 2) break;
                adPriorities.put(parts[0].substring(1), parts[1].split(","));
            }
            this.adPriorities = adPriorities;
        }
    }

    public static void setFirebaseLogger(com.google.firebase.a.a_2 logger) {
        firebaseLogger = logger;
    }

    /**
     * Matches the exact pair; any other size yields BANNER_HEIGHT_50. For example, 300x250 gives
     * RECTANGLE_HEIGHT_250 and 728x90 gives the 50-height banner.
     */
    private static com.facebook.ads.AdSize toFacebookAdSize(int width, int height) {
        HashMap<com.facebook.ads.AdSize, Integer[]> sizes = new HashMap<com.facebook.ads.AdSize, Integer[]>() {{
            put(com.facebook.ads.AdSize.RECTANGLE_HEIGHT_250, new Integer[]{ 300, 250 });
            put(com.facebook.ads.AdSize.BANNER_HEIGHT_50, new Integer[]{ 320, 50 });
        }};

        com.facebook.ads.AdSize result = com.facebook.ads.AdSize.BANNER_HEIGHT_50;

        Iterator it = sizes.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry pair = (Map.Entry)it.next();
            Integer[] size = (Integer[]) pair.getValue();

            // Integer values unbox here, so int equality is compared, not references.
            if (size[0] == width && size[1] == height) {
                result = (com.facebook.ads.AdSize) pair.getKey();
                break;
            }
        }

        return result;
    }

    /**
     * Exact 300x250 or 320x50 maps to the matching Amazon size; anything else gives 320x50.
     */
    private static com.amazon.device.ads.AdSize toAmazonAdSize(int width, int height) {
        HashMap<com.amazon.device.ads.AdSize, Integer[]> sizes = new HashMap<com.amazon.device.ads.AdSize, Integer[]>() {{
            put(com.amazon.device.ads.AdSize.SIZE_300x250, new Integer[]{ 300, 250 });
            put(com.amazon.device.ads.AdSize.SIZE_320x50, new Integer[]{ 320, 50 });
        }};

        com.amazon.device.ads.AdSize result = com.amazon.device.ads.AdSize.SIZE_320x50;

        Iterator it = sizes.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry pair = (Map.Entry)it.next();
            Integer[] size = (Integer[]) pair.getValue();

            if (size[0] == width && size[1] == height) {
                result = (com.amazon.device.ads.AdSize) pair.getKey();
                break;
            }
        }

        return result;
    }

    /**
     * Exact 300x250 gives RECT; every other size gives SP.
     */
    private static ADG.AdFrameSize toAdgFrameSize(int width, int height) {
        HashMap<ADG.AdFrameSize, Integer[]> sizes = new HashMap<ADG.AdFrameSize, Integer[]>() {{
            put(ADG.AdFrameSize.RECT, new Integer[]{ 300, 250 });
            put(ADG.AdFrameSize.SP, new Integer[]{ 320, 50 });
        }};

        ADG.AdFrameSize result = ADG.AdFrameSize.SP;

        Iterator it = sizes.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry pair = (Map.Entry)it.next();
            Integer[] size = (Integer[]) pair.getValue();

            if (size[0] == width && size[1] == height) {
                result = (ADG.AdFrameSize) pair.getKey();
                break;
            }
        }

        return result;
    }

	// 一度表示に使われた全画面広告の種別フラグ。
	private boolean usedAdmobInterstitialAlt;
	private boolean usedNordelinInterstitial;
	private boolean usedAdgInterstitialPrimary;
	private boolean usedAdgInterstitialSecondary;
	private boolean usedAdgInterstitialTertiary;
	private boolean usedFluctInterstitial;
	boolean usedAmazonInterstitial;
	private boolean usedAdmobInterstitialExtra;
	boolean usedAmazonInterstitialAlt;
	private boolean usedAdmobInterstitial;
	boolean usedNendInterstitial;
	boolean usedImobileInterstitial;
	private boolean usedInMobiInterstitial;
	private boolean usedDoubleClickInterstitial;
	boolean usedMopubInterstitial;
	boolean usedMopubInterstitialAlt;
	boolean usedMopubInterstitialExtra;
	boolean usedFiveCorpInterstitial;
	boolean usedRfmInterstitialAlt;
	boolean usedRfmInterstitialExtra;
	boolean usedRfmInterstitial;
	boolean usedFacebookInterstitial;
	boolean usedFacebookInterstitialAlt;
	boolean usedFacebookInterstitialExtra;

	/**
	 * 広告停止などのために利用する。
	 */
	public final void destroy() {
		// The other networks' interstitials, both ad sets and both banner slots are released, and
		// the show and dismiss callbacks are dropped so no later event can run them.
		f.b();
		
		interstitialAds.destroyAll();
		if (interstitial != null) {
			interstitial.destroyAll();
		}
		
		showCallback = null;
		dismissCallback = null;

		destroyBannerAds(null, shownBannerAds, null);
		destroyBannerAds(null, bannerAds, null);

		cancelTimeout();
	}

	/**
	 * 全画面広告の表示を試みる。
	 * 広告が準備されていない場合は再度ロードが行われる。
	 *
	 * @return 広告を表示したらtrue, しなかったらfalse.
	 */
	public final boolean showInterstitial(Activity activity, boolean force) {
		// This check runs before loadSettings, so while isAdOpen is true nothing is reloaded or
		// shown, however many times this is called.
		if (interstitialAds.isAdOpen) {
			// 何重に呼んでも複数表示しないようにする。
			return false;
		}
		loadSettings(activity, null);

		long now = System.currentTimeMillis();
		// Unless force is true, a call within timeoutMillis of the last show returns false without
		// loading anything; for example, with timeoutMillis 60000 and the last show 45000 ms ago,
		// the call is ignored.
		if (!force && (now - InterstitialAds.lastShowTime) < interstitialAds.timeoutMillis) {
			// 前回表示から指定時間待つ。
			new StringBuilder("showInterstitial ignore time ").append(now - InterstitialAds.lastShowTime);
			return false;
		}
		
		boolean exist = false;
		boolean isShow = false;
		
		// Networks are tried in a fixed priority order and only the first ready one is shown.
		// Moving a branch changes which network wins when several are loaded.
		if (interstitialAds.admobInterstitial != null && interstitialAds.admobInterstitial.isLoaded()) {
			exist = true;
			isShow = true;
			
			InterstitialAds.lastShowTime = now;
			interstitialAds.admobInterstitial.show();
			
			updateAdState(false);
		} else if (interstitialAds.admobInterstitialAlt != null && interstitialAds.admobInterstitialAlt.isLoaded()) {
			exist = true;
			isShow = true;
			
			InterstitialAds.lastShowTime = now;
			interstitialAds.admobInterstitialAlt.show();
			
			updateAdState(false);
		} else if (interstitialAds.admobInterstitialExtra != null && interstitialAds.admobInterstitialExtra.isLoaded()) {
			exist = true;
			isShow = true;
			
			InterstitialAds.lastShowTime = now;
			interstitialAds.admobInterstitialExtra.show();
			
			updateAdState(false);
		} else if (interstitialAds.inMobiInterstitial != null && interstitialAds.inMobiInterstitial.isReady()) {
			exist = true;
			isShow = true;
			
			InterstitialAds.lastShowTime = now;
			if (interstitialAds.inMobiInterstitial != null) {
				interstitialAds.inMobiInterstitial.show();
			}
			
			updateAdState(false);
		} else if (interstitialAds.doubleClickInterstitial != null && interstitialAds.doubleClickInterstitial.isLoaded()) {
			exist = true;
			isShow = true;
			
			InterstitialAds.lastShowTime = now;
			interstitialAds.doubleClickInterstitial.show();
			
			updateAdState(false);
		} else if (interstitialAds.nendInterstitial != null && interstitialAds.nendInterstitial.isShown) {
			exist = true;
			isShow = true;
			
			InterstitialAds.lastShowTime = now;
			interstitialAds.nendInterstitial.showNendAd();
			
			updateAdState(false);
		} else if (interstitialAds.imobileSpotId != null) {
			exist = true;

			// 表示する。
			isShow = true;

			new StringBuilder("showInterstitial show imobile spodId=").append(interstitialAds.imobileSpotId);

			// 表示時間を記録。
			InterstitialAds.lastShowTime = now;

			// 広告本体を表示。
			f.a(activity, interstitialAds.imobileSpotId);
			
			updateAdState(false);
		} else if (interstitialAds.adprofitInterstitial != null
				&& AdprofitInterstitial.isReadyAd(interstitialAds.adprofitInterstitial)) {
			exist = true;
			isShow = true;
			
			InterstitialAds.lastShowTime = now;
			
			AdprofitInterstitial.showAd(interstitialAds.adprofitInterstitial);
			
			updateAdState(false);
		} else if (interstitialAds.fluctInterstitial != null) {
			exist = true;
			isShow = true;
			
			InterstitialAds.lastShowTime = now;
			interstitialAds.fluctInterstitial.a();
			
			updateAdState(false);
		} else if (interstitialAds.adgInterstitialPrimary != null) {
			exist = true;
			isShow = true;
			
			InterstitialAds.lastShowTime = now;
			// runShowCallback runs only when show() reports success, yet the show time and state
			// are updated either way.
			if (interstitialAds.adgInterstitialPrimary.show()) {
				runShowCallback();
			}
			
			updateAdState(false);
		} else if (interstitialAds.adgInterstitialSecondary != null) {
			exist = true;
			isShow = true;

			InterstitialAds.lastShowTime = now;
			if (interstitialAds.adgInterstitialSecondary.show()) {
				runShowCallback();
			}
			
			updateAdState(false);
		} else if (interstitialAds.adgInterstitialTertiary != null) {
			exist = true;
			isShow = true;
			InterstitialAds.lastShowTime = now;
			if (interstitialAds.adgInterstitialTertiary.show()) {
				runShowCallback();
			}
			
			updateAdState(false);
		} else if (interstitialAds.amazonInterstitial != null && interstitialAds.amazonInterstitial.isReady()) {
			exist = true;
			isShow = true;
			
			InterstitialAds.lastShowTime = now;
			interstitialAds.amazonInterstitial.showAd();
			
			updateAdState(false);
		} else if (interstitialAds.amazonInterstitialAlt != null && interstitialAds.amazonInterstitialAlt.isReady()) {
			exist = true;
			isShow = true;
			
			InterstitialAds.lastShowTime = now;
			interstitialAds.amazonInterstitialAlt.showAd();
			
			updateAdState(false);
		} else if (interstitialAds.mopubInterstitial != null && interstitialAds.mopubInterstitial.isReady()) {
			exist = true;
			isShow = true;
			
			InterstitialAds.lastShowTime = now;
			interstitialAds.mopubInterstitial.show();
			
			updateAdState(false);
		} else if (interstitialAds.mopubInterstitialAlt != null && interstitialAds.mopubInterstitialAlt.isReady()) {
			exist = true;
			isShow = true;
			
			InterstitialAds.lastShowTime = now;
			interstitialAds.mopubInterstitialAlt.show();
			
			updateAdState(false);
		} else if (interstitialAds.mopubInterstitialExtra != null && interstitialAds.mopubInterstitialExtra.isReady()) {
			exist = true;
			isShow = true;
			
			InterstitialAds.lastShowTime = now;
			interstitialAds.mopubInterstitialExtra.show();
			
			updateAdState(false);
		} else if (interstitialAds.nordelinInterstitial != null && interstitialAds.nordelinInterstitial.isReady()) {
			exist = true;
			isShow = true;
			
			InterstitialAds.lastShowTime = now;
			interstitialAds.nordelinInterstitial.showInterstitial(activity);
			
			updateAdState(false);
		} else if (interstitialAds.fiveCorpInterstitial != null && interstitialAds.fiveCorpInterstitial.a() == h.LOADED) {
			exist = true;
			isShow = true;
			
			InterstitialAds.lastShowTime = now;
			interstitialAds.fiveCorpInterstitial.b();
			
			updateAdState(false);
		} else if (interstitialAds.rfmInterstitialAlt != null) {
			exist = true;
			isShow = true;
			
			InterstitialAds.lastShowTime = now;
			interstitialAds.rfmInterstitialAlt.show();
			
			updateAdState(false);
		} else if (interstitialAds.rfmInterstitialExtra != null) {
			exist = true;
			isShow = true;
			
			InterstitialAds.lastShowTime = now;
			interstitialAds.rfmInterstitialExtra.show();
			
			updateAdState(false);
		} else if (interstitialAds.rfmInterstitial != null) {
			exist = true;
			isShow = true;
			
			InterstitialAds.lastShowTime = now;
			interstitialAds.rfmInterstitial.show();
			
			updateAdState(false);
		} else if (interstitialAds.facebookInterstitial != null && interstitialAds.facebookInterstitial.isAdLoaded()) {
			exist = true;
			isShow = true;
			
			InterstitialAds.lastShowTime = now;
			interstitialAds.facebookInterstitial.show();
			
			updateAdState(false);
		} else if (interstitialAds.facebookInterstitialAlt != null && interstitialAds.facebookInterstitialAlt.isAdLoaded()) {
			exist = true;
			isShow = true;
			
			InterstitialAds.lastShowTime = now;
			interstitialAds.facebookInterstitialAlt.show();
			
			updateAdState(false);
		} else if (interstitialAds.facebookInterstitialExtra != null && interstitialAds.facebookInterstitialExtra.isAdLoaded()) {
			exist = true;
			isShow = true;
			
			InterstitialAds.lastShowTime = now;
			interstitialAds.facebookInterstitialExtra.show();
			
			updateAdState(false);
		} else {
			// Once lastInterstitialShowTime is above zero, the retry path below is skipped and
			// held ads are kept.
			if (lastInterstitialShowTime > 0) {
				return false;
			}

			InterstitialAds ads = interstitialAds;
			// exist is true when any network still holds an object, even one that is not ready;
			// the method still returns false on this path because isShow stays false.
			exist = !(ads.admobInterstitial == null && ads.admobInterstitialAlt == null
					&& ads.admobInterstitialExtra == null && ads.inMobiInterstitial == null
					&& ads.doubleClickInterstitial == null && ads.nendInterstitial == null
					&& ads.adprofitInterstitial == null && ads.imobileSpotId == null
					&& ads.fluctInterstitial == null && ads.adgInterstitialPrimary == null
					&& ads.adgInterstitialSecondary == null && ads.adgInterstitialTertiary == null
					&& ads.amazonInterstitial == null && ads.amazonInterstitialAlt == null
					&& ads.mopubInterstitial == null && ads.mopubInterstitialAlt == null
					&& ads.mopubInterstitialExtra == null && ads.nordelinInterstitial == null
					&& ads.fiveCorpInterstitial == null && ads.rfmInterstitialAlt == null
					&& ads.rfmInterstitialExtra == null && ads.rfmInterstitial == null
					&& ads.facebookInterstitial == null && ads.facebookInterstitialAlt == null
					&& ads.facebookInterstitialExtra == null);
			new StringBuilder("showInterstitial exist=").append(exist ? "yes" : "no")
					.append(" retry start time=").append(System.currentTimeMillis() - interstitialAds.lastLoadTime);

			// 保持中の広告を全て解放する。
			updateAdState(true);
			
			// The held ads are destroyed first, so the next load after showBanner starts from an
			// empty set.
			interstitialAds.awaitingLoad = true;
			
			showBanner(activity, null);
		}

		
		// True only when one of the branches above actually asked a network to show an ad.
		return exist && isShow;
	}
	
	/**
	 * With release false, it copies the current ad references into interstitial and clears the used
	 * flags. With release true, it records which networks were held and destroys them. Both paths end
	 * by resetting interstitialAds.
	 */
	private void updateAdState(boolean release) {
		if (!release) {
			resetFlags();
			
			// interstitial is created lazily, so destroy() must null-check it.
			if (interstitial == null) {
				interstitial = new InterstitialAds();
			}
			
			// 表示中の広告情報をコピーする。
			interstitial.admobInterstitial = interstitialAds.admobInterstitial;
			interstitial.admobInterstitialAlt = interstitialAds.admobInterstitialAlt;
			interstitial.admobInterstitialExtra = interstitialAds.admobInterstitialExtra;
			interstitial.inMobiInterstitial = interstitialAds.inMobiInterstitial;
			interstitial.doubleClickInterstitial = interstitialAds.doubleClickInterstitial;
			interstitial.nendInterstitial = interstitialAds.nendInterstitial;
			interstitial.imobileSpotId = interstitialAds.imobileSpotId;
			interstitial.fluctInterstitial = interstitialAds.fluctInterstitial;
			interstitial.adgInterstitialPrimary = interstitialAds.adgInterstitialPrimary;
			interstitial.adgInterstitialSecondary = interstitialAds.adgInterstitialSecondary;
			interstitial.adgInterstitialTertiary = interstitialAds.adgInterstitialTertiary;
			interstitial.amazonInterstitial = interstitialAds.amazonInterstitial;
			interstitial.amazonInterstitialAlt = interstitialAds.amazonInterstitialAlt;
			interstitial.mopubInterstitial = interstitialAds.mopubInterstitial;
			interstitial.mopubInterstitialAlt = interstitialAds.mopubInterstitialAlt;
			interstitial.mopubInterstitialExtra = interstitialAds.mopubInterstitialExtra;
			interstitial.nordelinInterstitial = interstitialAds.nordelinInterstitial;
			interstitial.fiveCorpInterstitial = interstitialAds.fiveCorpInterstitial;
			interstitial.rfmInterstitialAlt = interstitialAds.rfmInterstitialAlt;
			interstitial.rfmInterstitialExtra = interstitialAds.rfmInterstitialExtra;
			interstitial.rfmInterstitial = interstitialAds.rfmInterstitial;
			interstitial.facebookInterstitial = interstitialAds.facebookInterstitial;
			interstitial.facebookInterstitialAlt = interstitialAds.facebookInterstitialAlt;
			interstitial.facebookInterstitialExtra = interstitialAds.facebookInterstitialExtra;
			interstitial.adprofitInterstitial = interstitialAds.adprofitInterstitial;
		} else {
			// 保持中の広告の種別を記録し、破棄する。

			if (interstitialAds.admobInterstitial != null) {
				usedAdmobInterstitial = true;
			}
			if (interstitialAds.admobInterstitialAlt != null) {
				usedAdmobInterstitialAlt = true;
			}
			if (interstitialAds.admobInterstitialExtra != null) {
				usedAdmobInterstitialExtra = true;
			}
			if (interstitialAds.inMobiInterstitial != null) {
				usedInMobiInterstitial = true;
			}
			if (interstitialAds.doubleClickInterstitial != null) {
				usedDoubleClickInterstitial = true;
			}
			if (interstitialAds.nendInterstitial != null) {
				usedNendInterstitial = true;
			}
			if (interstitialAds.imobileSpotId != null) {
				usedImobileInterstitial = true;
			}
			if (interstitialAds.fluctInterstitial != null) {
				usedFluctInterstitial = true;
			}
			if (interstitialAds.adgInterstitialPrimary != null) {
				usedAdgInterstitialPrimary = true;
			}
			if (interstitialAds.adgInterstitialSecondary != null) {
				usedAdgInterstitialSecondary = true;
			}
			if (interstitialAds.adgInterstitialTertiary != null) {
				usedAdgInterstitialTertiary = true;
			}
			if (interstitialAds.amazonInterstitial != null) {
				usedAmazonInterstitial = true;
			}
			if (interstitialAds.amazonInterstitialAlt != null) {
				usedAmazonInterstitialAlt = true;
			}
			if (interstitialAds.mopubInterstitial != null) {
				usedMopubInterstitial = true;
			}
			if (interstitialAds.mopubInterstitialAlt != null) {
				usedMopubInterstitialAlt = true;
			}
			if (interstitialAds.mopubInterstitialExtra != null) {
				usedMopubInterstitialExtra = true;
			}
			if (interstitialAds.fiveCorpInterstitial != null) {
				usedFiveCorpInterstitial = true;
			}
			if (interstitialAds.rfmInterstitialAlt != null) {
				usedRfmInterstitialAlt = true;
			}
			if (interstitialAds.rfmInterstitialExtra != null) {
				usedRfmInterstitialExtra = true;
			}
			if (interstitialAds.rfmInterstitial != null) {
				usedRfmInterstitial = true;
			}
			if (interstitialAds.nordelinInterstitial != null) {
				usedNordelinInterstitial = true;
			}
			if (interstitialAds.facebookInterstitial != null) {
				usedFacebookInterstitial = true;
			}
			if (interstitialAds.facebookInterstitialAlt != null) {
				usedFacebookInterstitialAlt = true;
			}
			if (interstitialAds.facebookInterstitialExtra != null) {
				usedFacebookInterstitialExtra = true;
			}
			if (interstitialAds != null) {
				interstitialAds.destroyAll();
			}
		}
		// This runs on both paths, so after any call interstitialAds holds no ads.
		interstitialAds.resetAll();		
	}
	
	/**
	 * This does nothing when showCallback is null, for example after destroy().
	 */
	protected final void runShowCallback() {
		new StringBuilder("show callback exist? ").append(showCallback != null ? "yes" : "no");
		if (showCallback != null) {
			showCallback.run();
		}
	}

	/**
	 * This does nothing when dismissCallback is null, for example after destroy().
	 */
	protected final void runDismissCallback() {
		new StringBuilder("dismiss callback exist? ").append(dismissCallback != null ? "yes" : "no");
		if (dismissCallback != null) {
			dismissCallback.run();
		}
	}
	
	/**
	 * レイアウトからネイティブ広告のビューを生成する。
	 */
	private static class AdprofitNativeAd {
		public AdprofitNativeAd() {
		}

		public static ViewGroup createNativeAdView(final Activity activity, String layoutname,
				String titleColor, String descrColor, String prColor, String bgColor) {
			return createNativeAdView(activity, layoutname, titleColor, descrColor, prColor, bgColor,
					null, null, null, null, null);
		}
			
		public static ViewGroup createNativeAdView(final Activity activity, String layoutname,
				String titleColor, String descrColor, String prColor, String bgColor,
				String bgImage, String ctaBgColor, String ctaTextColor, String socialContextTextColor,
				String sponsoredTextColor) {

			final LayoutInflater inflater = (LayoutInflater)activity.getSystemService(
					Context.LAYOUT_INFLATER_SERVICE);
			// getIdentifier returns 0 for an unknown layout name, and inflate then fails, so
			// layoutname must exist in this package.
			int layoutId = activity.getResources().getIdentifier(layoutname, "layout", activity.getPackageName());
			final ViewGroup adView = (ViewGroup)inflater.inflate(layoutId, null);
			
			if (titleColor != null) {
				TextView tv;
				if (	(tv = (TextView)adView.findViewWithTag("adTitle"))				// タイトル色
						!= null)
					tv.setTextColor(Color.parseColor("#" + titleColor));
			}
			
			if (descrColor != null) {
				TextView tv;
				if (	(tv = (TextView)adView.findViewWithTag("adDescription"))		// 説明文色
						!= null)
					tv.setTextColor(Color.parseColor("#" + descrColor));
			}
			 
			if (prColor != null) {
				TextView tv;
				if (	(tv = (TextView)adView.findViewWithTag("prText"))				// PR文字色
						!= null)
					tv.setTextColor(Color.parseColor("#" + prColor));
			}
			 
			if (bgColor != null) {
				int parentId = activity.getResources().getIdentifier("nativeAdParent", "id", activity.getPackageName());		// 親ビュー背景色
				ViewGroup nativeAdParent;
				if (	(nativeAdParent = (ViewGroup)adView.findViewById(parentId))
						!= null)
					nativeAdParent.setBackgroundColor(Color.parseColor("#" + bgColor));
			}

			if (bgImage != null) {
				boolean needsDownload = true;

				// 背景画像のローカル保存先
				final String bgImagePath = activity.getFilesDir().getAbsolutePath() + "/" + bgImage;

				// ローカル内の画像を読み込み表示
				if (MyHelpers.fileExists(bgImagePath)) {

					final Bitmap bitmap = MyHelpers.loadBitmap(activity.getApplicationContext(), bgImagePath);
					if (bitmap != null) {
						needsDownload = false;


						// Posting to the UI thread keeps view changes safe if this method is
						// called off the main thread.
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								ImageView bg;
								if ((bg = (ImageView) adView.findViewWithTag("adBackgroundImage")) != null) {		// 背景画像
									MyHelpers.setImageBitmap(bg, bitmap);
								}
							}
						});
					}
				}
				// ローカルに画像が存在しない場合はネットワーク経由で画像を取得
				if (needsDownload) {

					// 背景画像URLの設定
					String bgImageUrl = "http://cdn.example/native/background/" + bgImage;

					// 背景画像ダウンロード
					AWapiRequestDownloader downloader = new AWapiRequestDownloader();
					// The download is written to bgImagePath, and the bitmap is then read back
					// from that file rather than taken from the response body.
					downloader.requestString(bgImageUrl, new HashMap<String, String>(), bgImagePath,
							new AWapiOnRequestResultListener<String>() {
						@Override
						public void onResponse(final int status, final String content) {
							String.format("native ad background download ok %d,%s", Integer.valueOf(status), content);

							activity.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									// 背景画像を設定
									ImageView bg;
									Bitmap bitmap = MyHelpers.loadBitmap(activity.getApplicationContext(), bgImagePath);
									if ((bg = (ImageView) adView.findViewWithTag("adBackgroundImage")) != null && bitmap != null) {		// 背景画像
										MyHelpers.setImageBitmap(bg, bitmap);
									}
								}
							});
						}

						@Override
						public void onError(final int errorCode, final int status) {
						}

					});
				}
			}

			if (ctaBgColor != null) {
				Button ctaButton;
				if ((ctaButton = (Button) adView.findViewWithTag("ctaButton"))		// CTAボタン背景色
						!= null) {
					// This cast assumes the CTA button background is a GradientDrawable; any other
					// drawable throws ClassCastException.
					GradientDrawable gd = (GradientDrawable) ctaButton.getBackground();
					gd.setColor(Color.parseColor("#" + ctaBgColor));
				}
			}

			if (ctaTextColor != null) {
				Button ctaButton;
				if ((ctaButton = (Button) adView.findViewWithTag("ctaButton"))		// CTAテキスト色
						!= null)
					ctaButton.setTextColor(Color.parseColor("#" + ctaTextColor));
			}

			if (socialContextTextColor != null) {
				TextView tv;
				if ((tv = (TextView)adView.findViewWithTag("socialContext"))		// ソーシャル文脈色
						!= null) {
					tv.setTextColor(Color.parseColor("#" + socialContextTextColor));
				}
			}

			if (sponsoredTextColor != null) {
				TextView tv;
				if ((tv = (TextView)adView.findViewWithTag("sponsoredText"))		// スポンサード色
						!= null)
					tv.setTextColor(Color.parseColor("#" + sponsoredTextColor));
			}

			return adView;
		}
	}

	static class AdprofitWebAlertDialog extends Dialog {

		/**
		 * Only the most recently created dialog is tracked; hideAlert cancels just that one.
		 */
		private static AdprofitWebAlertDialog currentDialog = null;

		/**
		 * 警告ダイアログを表示する。
		 * @param activity コンテキスト。
		 * @param url アラート表示内容のURL。
		 * @param adId アラートを識別するID。
		 */
		public static void showAlert(Activity activity, String url, int adId) {
			int styleId = activity.getResources().getIdentifier("AdprofitWebAlertDialogStyle", "style",
					activity.getPackageName());
			// If the dialog style is missing from the app, no dialog is shown.
			if (styleId != 0) {
				new AdprofitWebAlertDialog(activity, styleId, url, adId).show();
			}
		}

		/**
		 * 警告ダイアログを消す。
		 */
		public static void hideAlert() {
			if (currentDialog != null) {
				AdprofitWebAlertDialog dialog = currentDialog;
				// currentDialog is cleared before cancel() so the cancel listener and any nested
				// hideAlert call see no current dialog.
				currentDialog = null;
				dialog.cancel();
			}
		}

		/**
		 * コンストラクタ。
		 *
		 * @param activity 表示元のアクティビティ。
		 * @param styleId ダイアログのスタイル。
		 * @param url アラート表示内容のURL。
		 * @param adId アラートを識別するID。
		 */
		@SuppressLint("NewApi")
		private AdprofitWebAlertDialog(Activity activity, int styleId, String url, final int adId) {
			super(activity, styleId);

			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(activity.getResources().getIdentifier("adprofit_alert_web", "layout", activity.getPackageName()));

			// It is registered before show() so hideAlert can close it while the page is still
			// loading.
			currentDialog = this;

			// 準備。
			final WebView webView = (WebView)findViewById(activity.getResources().getIdentifier("adpAlertWebView", "id", activity.getPackageName()));
			webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

			final AdprofitAlertWebViewClient webViewClient = new AdprofitAlertWebViewClient(
																new WeakReference<Activity>(activity),
																adId);
			ProgressBar progressBar = (ProgressBar)findViewById(activity.getResources().getIdentifier("adpAlertProgressBar", "id", activity.getPackageName()));
			if (progressBar != null) {
				// プログレスバー処理。
				webViewClient.progressBar = progressBar;
			}

			webView.setWebViewClient(webViewClient);
			webView.getSettings().setJavaScriptEnabled(true);
			MyHelpers.configureWebView(webView);

			// 表示。
			webView.loadUrl(url);

			setCanceledOnTouchOutside(true);
			setOnShowListener(new OnShowListener() {
				@Override
				public void onShow(DialogInterface dialog) {
					// The impression is logged when the dialog appears, not when it is created.
					Adprofit.sendEvent("Alert", "Imp", adId + "", null, null);
				}
			});
			setOnCancelListener(new OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					// Cancelling by touching outside, by the back button or through hideAlert all
					// reach this listener, so the WebView is always released on close.
					currentDialog = null;

					// webViewとwebViewClientの解放。
					if (webView != null) {
						MyHelpers.destroyWebView(webView);
					}

					if (webViewClient != null) {
						webViewClient.progressBar = null;
					}

				}
			});
		}

		private static class AdprofitAlertWebViewClient extends WebViewClient {

			private WeakReference<Activity> activityRef;
			private int adId;
			public ProgressBar progressBar;

			@Override
			public void onPageFinished(WebView view, String url) {
				if (progressBar != null) {
					// The progress bar is hidden on the first finish or error and then dropped, so
					// later page events leave it alone.
					progressBar.setVisibility(View.GONE);
					progressBar = null;
				}
			}
			
			public AdprofitAlertWebViewClient(WeakReference<Activity> activity, int adId) {
				this.activityRef = activity;
				this.adId = adId;
			}

			/**
			 * 「close:」を含むURLへの遷移でこの画面を閉じる。
			 * http/https/marketのURLは外部で開いてから閉じる。
			 */
			@Override
			public boolean shouldOverrideUrlLoading(final WebView view, String url) {
				// Any URL containing "close:" closes the dialog and is logged with "1". Web and
				// market links open outside and are logged with "0". Every other URL just closes
				// the dialog.
				if (url.indexOf("close:") != -1) {
					Adprofit.sendEvent("Alert", "Click", adId + "", "1", url);

					hideAlert();
				}
				else {
					if (url.startsWith("http://") || url.startsWith("https://") || url.startsWith("market://")) {
						Adprofit.sendEvent("Alert", "Click", adId + "", "0", url);

						if (activityRef != null) {
							// The activity is held weakly so the dialog does not keep it alive.
							Activity activity = activityRef.get();
							Uri uri = Uri.parse(url);
							Intent intent = new Intent(Intent.ACTION_VIEW, uri);
							activity.startActivity(intent);
						}
					}
					hideAlert();
				}
				// Returning true stops the WebView from loading any link itself.
				return true;
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				if (progressBar != null) {
					progressBar.setVisibility(View.GONE);
					progressBar = null;
				}
			}
		}

	}

	/**
	 * 自前の全画面広告。
	 * AdprofitInterstitialActivityで表示する。
	 */
	protected static class AdprofitInterstitial {
		/**
		 * The ad handed to AdprofitInterstitialActivity. It is set just before the activity starts
		 * and cleared on close or release.
		 */
		protected static AdprofitInterstitial current;
		private static int defaultBackgroundColor = Color.GRAY;
		protected View adView;
		protected View fallbackView;
		protected int adType;
		private boolean showWhenLoaded;
		private WeakReference<Adprofit> adprofitRef;
		private WeakReference<Activity> activityRef;

		/**
		 * This clears the static current even when it points to a different ad.
		 */
		static void release(AdprofitInterstitial interstitial) {
			new StringBuilder("release xxx adType=").append(interstitial.adType).append(",").append(interstitial.adView);
			interstitial.adView = null;
			interstitial.fallbackView = null;
			current = null;
		}

		/**
		 * Nothing happens if the activity or the Adprofit instance has been collected; isAdOpen is
		 * set before the activity starts to block repeat shows.
		 */
		static void showAd(AdprofitInterstitial interstitial) {
			Activity activity = interstitial.activityRef.get();
			if (activity != null) {
				Intent intent = new Intent(activity, AdprofitInterstitialActivity.class);
				Adprofit adprofit = interstitial.adprofitRef.get();
				if (adprofit != null) {
					adprofit.interstitialAds.isAdOpen = true;
					current = interstitial;
					activity.startActivity(intent);
				}
			}
		}

		/**
		 * Both owners are held weakly so a pending ad does not keep them alive.
		 */
		private AdprofitInterstitial(Adprofit adprofit, Activity activity) {
			adprofitRef = new WeakReference<Adprofit>(adprofit);
			activityRef = new WeakReference<Activity>(activity);
		}

		/**
		 * 表示中かどうかを設定し、表示時間を記録する。
		 */
		protected final void setAdOpen(boolean open) {
			Adprofit adprofit = adprofitRef.get();
			if (adprofit != null) {
				adprofit.interstitialAds.isAdOpen = open;
				// The show time is refreshed on both open and close, so the wait in
				// showInterstitial counts from the close.
				InterstitialAds.lastShowTime = System.currentTimeMillis();
				if (!open) {
					current = null;
				}
			}
		}

		static boolean isReadyAd(AdprofitInterstitial interstitial) {
			new StringBuilder("isReadyAd ").append(interstitial.adView != null);
			// The ad counts as ready when it has either a main or a fallback view.
			return interstitial.adView != null || interstitial.fallbackView != null;
		}

		private static class LoadedCallback {
			/**
			 * The ad is held weakly so a late load result for a collected ad is ignored.
			 */
			private WeakReference<AdprofitInterstitial> interstitialRef;

			public LoadedCallback(AdprofitInterstitial interstitial) {
				interstitialRef = new WeakReference<AdprofitInterstitial>(interstitial);
			}

			protected final void onLoaded(View view) {
				AdprofitInterstitial interstitial = interstitialRef.get();
				if (interstitial != null) {
					new StringBuilder("loaded interstitial adView ").append(interstitial.adView);
					interstitial.adView = view;
					interstitial.adType = 23;
					// When showWhenLoaded is set, the ad is shown right after loading and the show
					// time is stamped before showing.
					if (interstitial.showWhenLoaded) {
						// ロード完了後すぐに表示する。
						InterstitialAds.lastShowTime = System.currentTimeMillis();
						AdprofitInterstitial.showAd(interstitial);
						Adprofit adprofit = interstitial.adprofitRef.get();
						Activity activity = interstitial.activityRef.get();
						if (adprofit != null && activity != null) {
							adprofit.runShowCallback();
							adprofit.showBanner(activity, null);
						}
					}
				}
			}

			protected final void onFailed() {
				AdprofitInterstitial interstitial = interstitialRef.get();
				if (interstitial != null) {
					Adprofit adprofit = interstitial.adprofitRef.get();
					Activity activity = interstitial.activityRef.get();
					if (adprofit != null && activity != null) {
						adprofit.interstitialAds.adprofitInterstitial = null;
						// On failure the next ad is loaded only if both owners are still alive.
						adprofit.startAd(activity, null);
					}
				}
			}
		}
	}

    private static class AdprofitNormalWebViewClient extends WebViewClient {
        public AdprofitInterstitial.LoadedCallback loadedCallback;

        private WeakReference<Activity> activityRef;
        private WeakReference<Adprofit> adprofitRef;
        private WeakReference<View> viewRef;
        private WeakReference<ViewGroup> containerRef;
        private int slotType;
        private boolean pageFinished;
        // Set by the first error or timeout; the progress check and the fallback timer can both
        // report the same load, and only the first report removes the view and draws again.
        private boolean failed;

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
                this.loadedCallback.onLoaded(view);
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
            if (this.failed) {
                return;
            }
            this.failed = true;
            String format = String.format("%d %s %s", errorCode, description, failingUrl);
            new StringBuilder("AdprofitNormalWebViewClient onReceivedError ").append(format);
            if (this.loadedCallback != null) {
                // Slots -1 and 999 never report a load failure through the callback; for them a
                // WebView error is ignored here and only onPageFinished signals.
                if (this.slotType != -1 && this.slotType != 999) {
                    // The failed slot is marked, as a failed web banner is, so the next draw passes it by.
                    Adprofit adprofit = this.adprofitRef.get();
                    if (adprofit != null) {
                        switch (this.slotType) {
                            case 22:
                                adprofit.skipAdType22 = true;
                                break;
                            case 23:
                                adprofit.skipAdType23 = true;
                                break;
                            case 25:
                                adprofit.skipAdType25 = true;
                                break;
                            case 29:
                                adprofit.skipAdType29 = true;
                                break;
                        }
                    }
                    this.loadedCallback.onFailed();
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
                                    // Each listed slot sets its own skip flag before the
                                    // shared restart, so a new slot number needs its own case here
                                    // or it restarts with no per-slot step.
                                    case 22:
                                        adprofit.skipAdType22 = true;
                                        break;
                                    case 23:
                                        adprofit.skipAdType23 = true;
                                        break;
                                    case 25:
                                        adprofit.skipAdType25 = true;
                                        break;
                                    case 29:
                                        adprofit.skipAdType29 = true;
                                        break;
                                    case 46:
                                        adprofit.skipAdType46 = true;
                                        break;
                                    case 47:
                                        adprofit.skipAdType47 = true;
                                        break;
                                    case 48:
                                        adprofit.skipAdType48 = true;
                                        break;
                                    case 49:
                                        adprofit.skipAdType49 = true;
                                        break;
                                    case 50:
                                        adprofit.skipAdType50 = true;
                                        break;
                                    case 51:
                                        adprofit.skipAdType51 = true;
                                        break;
                                    case 52:
                                        adprofit.skipAdType52 = true;
                                        break;
                                    case 53:
                                        adprofit.skipAdType53 = true;
                                        break;
                                    case 54:
                                        adprofit.skipAdType54 = true;
                                        break;
                                    case 55:
                                        adprofit.skipAdType55 = true;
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
                Adprofit.removeFanBanner(adprofit, this.slotId, activity, container, adView);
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
                Adprofit.swapBannerViews(adprofit, container, adView, activity);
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
                Adprofit.removeRfmBanner(adprofit, this.slotId, activity, container, rfmAdView);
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
                if (this.slotId == 69 && !adprofit.skipAdType69) {
                    // The failed interstitial is cleared before the restart, so startAd does not
                    // see a stale instance for this slot.
                    adprofit.interstitialAds.rfmInterstitialAlt = null;
                    adprofit.skipAdType69 = true;
                    // startAd is posted to the UI thread because the SDK may report failure on
                    // another thread; container is null because interstitials have no host view.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            adprofit.startAd(activity, null);
                        }
                    });
                }
                if (this.slotId == 71 && !adprofit.skipAdType71) {
                    adprofit.interstitialAds.rfmInterstitialExtra = null;
                    adprofit.skipAdType71 = true;
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            adprofit.startAd(activity, null);
                        }
                    });
                }
                if (this.slotId == 72 && !adprofit.skipAdType72) {
                    adprofit.interstitialAds.rfmInterstitial = null;
                    adprofit.skipAdType72 = true;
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
                adprofit.resetFlags();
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
        int slotId, width, height;
        WeakReference<NativeAd> nativeAdRef;
        WeakReference<ViewGroup> nativeContainerRef;
        WeakReference<Activity> activityRef;
        WeakReference<Adprofit> adprofitRef;
        WeakReference<ViewGroup> containerRef;

        public MyFbNativeAdListener(int slotId, Adprofit adprofit, Activity activity, ViewGroup container, NativeAd nativeAd, ViewGroup nativeContainer, int width, int height) {
            this.slotId = slotId;
            this.adprofitRef = new WeakReference<>(adprofit);
            this.activityRef = new WeakReference<>(activity);
            this.containerRef = new WeakReference<>(container);
            this.nativeAdRef = new WeakReference<>(nativeAd);
            this.nativeContainerRef = new WeakReference<>(nativeContainer);
            this.width = width;
            this.height = height;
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
                Adprofit.removeFanNative(adprofit, this.slotId, activity, container, nativeAd, nativeContainer);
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
                Adprofit.swapBannerViews(adprofit, container, nativeContainer, activity);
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
                        Adprofit.removeFanNative(adprofit, this.slotId, activity, container, nativeAd, nativeContainer);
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
                if (this.slotId == 73 && !adprofit.skipAdType73) {
                    adprofit.interstitialAds.facebookInterstitial = null;
                    adprofit.skipAdType73 = true;
                    // Restart goes through the UI thread, as in the banner and RFM paths, since
                    // SDK error callbacks may come from another thread.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            adprofit.startAd(activity, null);
                        }
                    });
                }
                if (this.slotId == 74 && !adprofit.skipAdType74) {
                    adprofit.interstitialAds.facebookInterstitialAlt = null;
                    adprofit.skipAdType74 = true;
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            adprofit.startAd(activity, null);
                        }
                    });
                }
                if (this.slotId == 75 && !adprofit.skipAdType75) {
                    adprofit.interstitialAds.facebookInterstitialExtra = null;
                    adprofit.skipAdType75 = true;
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
                    adprofit.resetFlags();
                    // Dismissing restarts the ad cycle right away, as in the RFM path, but without
                    // running the dismiss callback.
                    adprofit.startAd(activity, null);
                }
            }
        }
    }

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
                    Adprofit.removeFiveAd(adprofit, activity, group, fiveAd);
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
            Adprofit.removeFiveAd(adprofit, activity, group, fiveAd2);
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
                    Adprofit.removeMoPubBanner(adprofit, adType, activity, group, mopubView);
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
            Adprofit.swapBannerViews(adprofit, group, mopubView, activity);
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
            Adprofit.removeMoPubBanner(adprofit, adType, activity, group, mopubView);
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
            Adprofit.swapBannerViews(adprofit, group, layout, activity);
        }
    }

    @Override
    public void onAdFailedToLoad(com.amazon.device.ads.Ad ad, com.amazon.device.ads.AdError error) {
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
            Adprofit.removeAmazon2Banner(adprofit, activity, group, layout);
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
            Adprofit.swapBannerViews(adprofit, group, adView, activity);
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
            adprofit.resetFlags();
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
            adprofit.skipAdType65 = true;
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
    public void onAdFailedToLoad(com.amazon.device.ads.Ad ad, com.amazon.device.ads.AdError error) {
        new StringBuilder("MyAmazon2AdInterstitialListener onAdFailedToLoad error=").append(error.getCode())
                .append(" message=").append(error.getMessage());

        Adprofit adprofit = adprofitRef.get();
        Activity activity = activityRef.get();
        if (adprofit != null &&
                activity != null) {
            // The reference is cleared and the flag is set before the posted startAd runs, so that
            // pass sees this source as already tried.
            adprofit.interstitialAds.amazonInterstitialAlt = null;
            adprofit.skipAdType66 = true;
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
            adprofit.resetFlags();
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
            // The load event of any of the three held MoPub instances passes this check.
            if (((interstitial == adprofit.interstitialAds.mopubInterstitial || interstitial == adprofit.interstitialAds.mopubInterstitialAlt || interstitial == adprofit.interstitialAds.mopubInterstitialExtra) && adprofit.interstitialAds.awaitingLoad && !adprofit.interstitialAds.isAdOpen)) {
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
            if (adType == 67 && !adprofit.skipAdType67) {
                // Only the slot matching adType is cleared and marked. The other two MoPub slots
                // keep their state.
                adprofit.interstitialAds.mopubInterstitial = null;
                adprofit.skipAdType67 = true;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        adprofit.startAd(activity, null);
                    }
                });
            }
            // 78 maps to mopubInterstitialAlt and skipAdType78.
            if (adType == 78 && !adprofit.skipAdType78) {
                adprofit.interstitialAds.mopubInterstitialAlt = null;
                adprofit.skipAdType78 = true;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        adprofit.startAd(activity, null);
                    }
                });
            }
            // 79 maps to mopubInterstitialExtra and skipAdType79.
            if (adType == 79 && !adprofit.skipAdType79) {
                adprofit.interstitialAds.mopubInterstitialExtra = null;
                adprofit.skipAdType79 = true;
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
            adprofit.resetFlags();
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
            // The held instance is cleared and skipAdType68 is set before the posted startAd, so the
            // next pass skips Five.
            adprofit.interstitialAds.fiveCorpInterstitial = null;
            adprofit.skipAdType68 = true;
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
            adprofit.resetFlags();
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

    /**
     * Listener for one interstitial slot (45, 76 or 77). It holds the Adprofit and the Activity
     * only weakly, so a pending ad callback never keeps either alive. Every callback returns early
     * once either reference has been cleared.
     */
    private static class MyAdGenerationInterstitialListener extends com.socdm.d.adgeneration.interstitial.a_2 {
        int adgenerationSlot;
        WeakReference<Adprofit> adprofitRef;
        WeakReference<Activity> activityRef;


        public MyAdGenerationInterstitialListener(int adgenerationSlot, Adprofit adprofit, Activity activity) {
            this.adgenerationSlot = adgenerationSlot;
            this.adprofitRef = new WeakReference<>(adprofit);
            this.activityRef = new WeakReference<>(activity);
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

            // While skipAdType45 is set, a failure on slot 45 is ignored and leaves the slot's
            // object in place. Otherwise the slot is dropped and startAd runs again on the UI
            // thread to try what is left.
            if (adgenerationSlot == 45 && !adprofit.skipAdType45) {
                adprofit.interstitialAds.adgInterstitialPrimary = null;
                adprofit.skipAdType45 = true;
                // The restart is posted with runOnUiThread because this failure callback may
                // arrive on another thread, and startAd touches views.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        adprofit.startAd(activity, null);
                    }
                });
            }
            // Slot 76 follows the same rule, gated by skipAdType76.
            if (adgenerationSlot == 76 && !adprofit.skipAdType76) {
                adprofit.interstitialAds.adgInterstitialSecondary = null;
                adprofit.skipAdType76 = true;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        adprofit.startAd(activity, null);
                    }
                });
            }
            // Slot 77 follows the same rule, gated by skipAdType77.
            if (adgenerationSlot == 77 && !adprofit.skipAdType77) {
                adprofit.interstitialAds.adgInterstitialTertiary = null;
                adprofit.skipAdType77 = true;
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
            adprofit.resetFlags();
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

            // A second failure comes after nordelinInterstitial was nulled.
            if (adprofit.interstitialAds.nordelinInterstitial != null)
                adprofit.interstitialAds.nordelinInterstitial.destroy();
            adprofit.interstitialAds.nordelinInterstitial = null;
            adprofit.skipAdType44 = true;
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
            adprofit.resetFlags();
            adprofit.startAd(activity, null);
        }

        @Override
        public void onReplayAd() {
        }
    }

    /**
     * NordeLin banner listener. It needs both containers: the ad is drawn into secondGroup, which
     * swapBannerViews then places in group.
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
            if (adprofit.bannerAds.adManager != null) {
                adprofit.bannerAds.adManager.showAd(secondGroup);
                Adprofit.swapBannerViews(adprofit, group, secondGroup, activity);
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
                    adprofit.resetFlags();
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
                    adprofit.skipAdType56 = true;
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
            Adprofit.swapBannerViews(adprofit, group, adg, activity);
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
            Adprofit.removeAmazonBanner(adprofit, activity, group, layout);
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
            // not call swapBannerViews again.
            layout.setListener(null);
            Adprofit.swapBannerViews(adprofit, group, layout, activity);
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
            adprofit.resetFlags();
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
            adprofit.skipAdType58 = true;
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
            Adprofit.removeImobileNativeBanner(adprofit, activity, group, secondGroup);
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
            Adprofit.swapBannerViews(adprofit, group, secondGroup, activity);
        }
    }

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
            Adprofit.removeAppbankBanner(adprofit, activity, viewGroup, nendView);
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
            Adprofit.swapBannerViews(adprofit, viewGroup, nendView, activity);
        }

        @Override
        public void onClick(NendAdView adView) {
        }

        @Override
        public void onDismissScreen(NendAdView adView) {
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
        public void onAdFailedToLoad(int errorCode) {
            final Adprofit adprofit = adprofitRef.get();
            final Activity activity = activityRef.get();
            if (adprofit == null || activity == null) {
                return;
            }

            // The failed interstitial is dropped so it is not shown or reused on the next pass.
            adprofit.interstitialAds.admobInterstitialAlt = null;
            adprofit.skipAdType24 = true;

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
            Adprofit.swapBannerViews(adprofit, group, adView, activity);
        }

        @Override
        public void onAdFailedToLoad(int errorCode) {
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
            Adprofit.swapBannerViews(adprofit, group, dfpView, activity);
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
        public void onAdFailedToLoad(int errorCode) {
            final Adprofit adprofit = adprofitRef.get();
            final Activity activity = activityRef.get();
            if (adprofit == null || activity == null) {
                return;
            }

            // The failed interstitial is cleared before the failure handler runs and before the
            // next ad is started.
            adprofit.interstitialAds.doubleClickInterstitial = null;
            adprofit.skipAdType21 = true;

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
            Adprofit.swapBannerViews(adprofit, group, dfpView, activity);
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
            adprofit.skipAdType11 = true;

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
            Adprofit.swapBannerViews(adprofit, group, banner, activity);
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
            imobileInterstitialClosed = false;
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
            imobileInterstitialClosed = true;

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

	public static class InterstitialAds {
		public boolean isAdOpen;
		public boolean awaitingLoad;

		com.facebook.ads.InterstitialAd facebookInterstitial;
		com.facebook.ads.InterstitialAd facebookInterstitialAlt;
		com.facebook.ads.InterstitialAd facebookInterstitialExtra;

		public InterstitialAd admobInterstitial;
		public InterstitialAd admobInterstitialAlt;
		public InterstitialAd admobInterstitialExtra;

		public PublisherInterstitialAd doubleClickInterstitial;

		public MyNendInterstitial nendInterstitial;

		public AdprofitInterstitial adprofitInterstitial;
		public String imobileSpotId;

		public jp.co.voyagegroup.android.fluct.jar.a_2 fluctInterstitial;

		public ADGInterstitial adgInterstitialPrimary;
		public ADGInterstitial adgInterstitialSecondary;
		public ADGInterstitial adgInterstitialTertiary;

		public com.amazon.device.ads.InterstitialAd amazonInterstitial;
		public com.amazon.device.ads.InterstitialAd amazonInterstitialAlt;

		public MoPubInterstitial mopubInterstitial;
		public MoPubInterstitial mopubInterstitialAlt;
		public MoPubInterstitial mopubInterstitialExtra;

		public AdManager nordelinInterstitial;

		public com.five_corp.ad.f fiveCorpInterstitial;

		RFMInterstitialAd rfmInterstitialAlt;
		RFMInterstitialAd rfmInterstitialExtra;
		RFMInterstitialAd rfmInterstitial;

		public InMobiInterstitial inMobiInterstitial;

		public long lastLoadTime;
		/**
		 * Default of 60000 ms, that is one minute.
		 */
		public long timeoutMillis = 60000;

		public static long lastShowTime = 0;

		InterstitialAds() { }

		public final void releaseImobileAd() {
			if (imobileSpotId != null)
				jp.co.imobile.sdkads.android.f.b(imobileSpotId);
		}

		/**
		 * Detaches listeners and dismisses or destroys every interstitial that is present, then
		 * clears all fields through resetAll. Listeners are removed before dismissal so teardown
		 * does not fire callbacks back into Adprofit.
		 */
		public final void destroyAll() {
			if (admobInterstitial != null)
				admobInterstitial.setAdListener(null);
			if (admobInterstitialAlt != null)
				admobInterstitialAlt.setAdListener(null);
			if (admobInterstitialExtra != null)
				admobInterstitialExtra.setAdListener(null);
			if (doubleClickInterstitial != null)
				doubleClickInterstitial.setAdListener(null);
			if (nendInterstitial != null)
				NendAdInterstitial.setListener(null);
			if (adprofitInterstitial != null)
				AdprofitInterstitial.release(adprofitInterstitial);
			if (fluctInterstitial != null)
				jp.co.voyagegroup.android.fluct.jar.a_2.a(null);
			if (adgInterstitialPrimary != null) {
				adgInterstitialPrimary.setAdListener(null);
				adgInterstitialPrimary.dismiss();
			}
			if (adgInterstitialSecondary != null) {
				adgInterstitialSecondary.setAdListener(null);
				adgInterstitialSecondary.dismiss();
			}
			if (adgInterstitialTertiary != null) {
				adgInterstitialTertiary.setAdListener(null);
				adgInterstitialTertiary.dismiss();
			}
			if (amazonInterstitial != null)
				amazonInterstitial.setListener(null);
			if (amazonInterstitialAlt != null)
				amazonInterstitialAlt.setListener(null);
			if (mopubInterstitial != null)
				mopubInterstitial.setInterstitialAdListener(null);
			if (mopubInterstitialAlt != null)
				mopubInterstitialAlt.setInterstitialAdListener(null);
			if (mopubInterstitialExtra != null)
				mopubInterstitialExtra.setInterstitialAdListener(null);
			if (nordelinInterstitial != null) {
				nordelinInterstitial.setAdListener(null);
				nordelinInterstitial.destroy();
			}
			if (fiveCorpInterstitial != null)
				fiveCorpInterstitial.a(null);
			if (rfmInterstitialAlt != null) {
				rfmInterstitialAlt.setRFMInterstitialAdListener(null);
				rfmInterstitialAlt.reset();
			}
			if (rfmInterstitialExtra != null) {
				rfmInterstitialExtra.setRFMInterstitialAdListener(null);
				rfmInterstitialExtra.reset();
			}
			if (rfmInterstitial != null) {
				rfmInterstitial.setRFMInterstitialAdListener(null);
				rfmInterstitial.reset();
			}
			if (facebookInterstitial != null)
				facebookInterstitial.destroy();
			if (facebookInterstitialAlt != null)
				facebookInterstitialAlt.destroy();
			if (facebookInterstitialExtra != null)
				facebookInterstitialExtra.destroy();
			resetAll();
		}

		/**
		 * Drops references without releasing SDK objects; call destroyAll instead when the
		 * instances may still hold listeners.
		 */
		public final void resetAll() {
			admobInterstitial = null;
			admobInterstitialAlt = null;
			admobInterstitialExtra = null;
			inMobiInterstitial = null;
			doubleClickInterstitial = null;
			nendInterstitial = null;
			adprofitInterstitial = null;
			// Clearing imobileSpotId means releaseImobileAd becomes a no-op afterwards, so release
			// before reset if the i-mobile unit must be freed.
			imobileSpotId = null;
			fluctInterstitial = null;
			adgInterstitialPrimary = null;
			adgInterstitialSecondary = null;
			adgInterstitialTertiary = null;
			amazonInterstitial = null;
			amazonInterstitialAlt = null;
			mopubInterstitial = null;
			mopubInterstitialAlt = null;
			mopubInterstitialExtra = null;
			nordelinInterstitial = null;
			fiveCorpInterstitial = null;
			rfmInterstitialAlt = null;
			rfmInterstitialExtra = null;
			rfmInterstitial = null;
			facebookInterstitial = null;
			facebookInterstitialAlt = null;
			facebookInterstitialExtra = null;
		}
	}

	/**
	 * Keeps only weak references to its owner and activity so a pending delayed show cannot keep
	 * either alive.
	 */
	protected static class MyNendInterstitial {
		boolean isPending;
		public boolean isShown;
		WeakReference<Adprofit> adRef;
		WeakReference<Activity> activityRef;

		private MyNendInterstitial(Adprofit adprofit, Activity activity) {
			adRef = new WeakReference<Adprofit>(adprofit);
			activityRef = new WeakReference<Activity>(activity);
		}

		public final void showNendAd() {
			Runnable r = new Runnable() {
				@Override
				public void run() {
					// Every reference is weak, so a destroyed activity or released Adprofit makes
					// the delayed show a silent no-op rather than a leak or a crash.
					final Activity hostActivity = activityRef.get();
					if (hostActivity != null) {
						NendAdInterstitial.NendAdInterstitialShowResult result = NendAdInterstitial.showAd(hostActivity, new NendAdInterstitial.OnClickListener() {
							@Override
							public void onClick(NendAdInterstitial.NendAdInterstitialClickType clickType) {
								StringBuilder sb = new StringBuilder();
								sb.append("NendAdInterstitial OnClickListener onClick clickType=");
								sb.append(clickType);

								final Adprofit adprofit = adRef.get();
								final Activity activity = activityRef.get();
								if (adprofit != null && activity != null) {
									// A click is treated like a close: the ad is marked not open,
									// the close time is stamped and the banner is brought back.
									adprofit.interstitialAds.isAdOpen = false;

									InterstitialAds.lastShowTime = System.currentTimeMillis();
									adprofit.runDismissCallback();
									adprofit.resetFlags();

									adprofit.showBanner(activity, null);
								}
							}
						});

						StringBuilder sb = new StringBuilder();
						sb.append("NendAdInterstitial showAd result=");
						sb.append(result);

						// Only an explicit success marks the ad open; every other result is
						// treated as a failure and falls through to the next network.
						if (result == NendAdInterstitial.NendAdInterstitialShowResult.AD_SHOW_SUCCESS) {
							InterstitialAds.lastShowTime = System.currentTimeMillis();

							Adprofit adprofit = adRef.get();
							if (adprofit != null) {
								adprofit.interstitialAds.isAdOpen = true;
								adprofit.runShowCallback();
							}
						} else {
							final Adprofit adprofit = adRef.get();
							if (adprofit != null) {
								// The failed instance is cleared before startAd so the retry
								// cannot pick the same Nend interstitial again.
								adprofit.interstitialAds.nendInterstitial = null;
								adprofit.skipAdType4 = true;
								// startAd is posted to the UI thread because it builds views.
								hostActivity.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										adprofit.startAd(hostActivity, null);
									}
								});
							}
						}
					}
				}
			};
			Handler h = new Handler();
			// The show attempt runs one second after showNendAd is called, on a Handler bound to
			// the calling thread's Looper; calling from a thread without a Looper throws.
			h.postDelayed(r, 1000);
		}
	}

	/**
	 * Banner listener holding weak references so the SDK does not keep the activity or view group
	 * alive through it.
	 */
	private static class MyAdMobListener extends com.google.android.gms.ads.AdListener {
		WeakReference<Adprofit> adRef;
		WeakReference<Activity> activityRef;
		WeakReference<ViewGroup> groupRef;
		WeakReference<com.google.android.gms.ads.AdView> viewRef;

		public MyAdMobListener(Adprofit adprofit, Activity activity, ViewGroup group, com.google.android.gms.ads.AdView view) {
			adRef = new WeakReference<Adprofit>(adprofit);
			activityRef = new WeakReference<Activity>(activity);
			groupRef = new WeakReference<ViewGroup>(group);
			viewRef = new WeakReference<com.google.android.gms.ads.AdView>(view);
		}

		@Override
		public void onAdLoaded() {
			final Adprofit adprofit = adRef.get();
			final Activity activity = activityRef.get();
			final ViewGroup adGroup = groupRef.get();
			final com.google.android.gms.ads.AdView adView = viewRef.get();
			// If any of the four references has been collected the callback is dropped, and the
			// pending timeout is left to expire on its own.
			if (adprofit == null || activity == null || adGroup == null || adView == null)
				return;

			// The timeout is cancelled before the view is shown so a late timeout cannot also
			// report this load as failed.
			adprofit.cancelTimeout();

			// The listener is detached after the first successful load so later refreshes of the
			// same view do not re-enter swapBannerViews.
			adView.setAdListener(null);

			Adprofit.swapBannerViews(adprofit, adGroup, adView, activity);
		}

		@Override
		public void onAdFailedToLoad(int error) {
			Adprofit adprofit = adRef.get();
			Activity activity = activityRef.get();
			ViewGroup group = groupRef.get();
			com.google.android.gms.ads.AdView view = viewRef.get();
			if (adprofit == null || activity == null || group == null || view == null)
				return;

			adprofit.cancelTimeout();
			adprofit.onAdMobLoadFailed(activity, group, view);
		}

		@Override
		public void onAdOpened() {
			// do nothing
		}

		@Override
		public void onAdClosed() {
			// do nothing
		}

		@Override
		public void onAdLeftApplication() {
			// do nothing
		}
	}

	/**
	 * Interstitial listener; the open and close callbacks keep isAdOpen and the shared
	 * lastShowTime in step with what is on screen.
	 */
	private static class MyAdMobInterstitialListener extends com.google.android.gms.ads.AdListener {
		WeakReference<Adprofit> adRef;
		WeakReference<Activity> activityRef;

		public MyAdMobInterstitialListener(Adprofit adprofit, Activity activity) {
			adRef = new WeakReference<Adprofit>(adprofit);
			activityRef = new WeakReference<Activity>(activity);
		}

		@Override
		public void onAdLoaded() {
			Adprofit adprofit = adRef.get();
			if (adprofit == null)
				return;

			// Shows only if a show was requested before loading finished and no interstitial is
			// already on screen; awaitingLoad is cleared first so a second load callback cannot
			// show twice.
			if (adprofit.interstitialAds.awaitingLoad && !adprofit.interstitialAds.isAdOpen) {
				adprofit.interstitialAds.awaitingLoad = false;
				long nowTime = System.currentTimeMillis();
				if (adprofit.interstitialAds.admobInterstitial != null) {
					// lastShowTime is static, so this stamp is shared by every Adprofit instance
					// and every interstitial network.
					InterstitialAds.lastShowTime = nowTime;
					adprofit.interstitialAds.admobInterstitial.show();
				}
			}
		}

		@Override
		public void onAdFailedToLoad(int error) {
			final Adprofit adprofit = adRef.get();
			final Activity activity = activityRef.get();
			if (adprofit == null || activity == null)
				return;

			// Cleared before falling back so the next startAd does not reuse the failed AdMob
			// interstitial.
			adprofit.interstitialAds.admobInterstitial = null;
			adprofit.skipAdType1 = true;

			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					adprofit.startAd(activity, null);
				}
			});
		}

		@Override
		public void onAdOpened() {
			Adprofit adprofit = adRef.get();
			if (adprofit != null) {
				adprofit.interstitialAds.isAdOpen = true;
				InterstitialAds.lastShowTime = System.currentTimeMillis();
			}
		}

		@Override
		public void onAdClosed() {
			Adprofit adprofit = adRef.get();
			Activity activity = activityRef.get();
			if (adprofit != null && activity != null) {
				adprofit.interstitialAds.isAdOpen = false;

				InterstitialAds.lastShowTime = System.currentTimeMillis();
				adprofit.resetFlags();

				// After a close the ad cycle restarts at once in the same activity.
				adprofit.startAd(activity, null);
			}
		}

		@Override
		public void onAdLeftApplication() {
			// do nothing
		}
	}

	/**
	 * Success and failure both cancel the pending timeout first, so exactly one of load, failure
	 * or timeout takes effect.
	 */
	private static class MyNendListener implements NendAdListener {
		WeakReference<Adprofit> adRef;
		WeakReference<Activity> activityRef;
		WeakReference<ViewGroup> groupRef;
		WeakReference<NendAdView> viewRef;

		public MyNendListener(Adprofit adprofit, Activity activity, ViewGroup group, NendAdView view) {
			adRef = new WeakReference<Adprofit>(adprofit);
			activityRef = new WeakReference<Activity>(activity);
			groupRef = new WeakReference<ViewGroup>(group);
			viewRef = new WeakReference<NendAdView>(view);
		}

		@Override
		public void onFailedToReceiveAd(NendAdView view) {
			Adprofit adprofit = adRef.get();
			Activity activity = activityRef.get();
			ViewGroup group = groupRef.get();
			NendAdView adView = viewRef.get();
			if (adprofit == null || activity == null || group == null || adView == null)
				return;

			adprofit.cancelTimeout();
			adprofit.onNendLoadFailed(activity, group, adView);
		}

		@Override
		public void onReceiveAd(NendAdView view) {
			Adprofit adprofit = adRef.get();
			Activity activity = activityRef.get();
			ViewGroup group = groupRef.get();
			NendAdView adView = viewRef.get();
			if (adprofit == null || activity == null || group == null || adView == null)
				return;

			adprofit.cancelTimeout();
			Adprofit.swapBannerViews(adprofit, group, adView, activity);
		}

		@Override
		public void onClick(NendAdView view) {
			// do nothing
		}

		@Override
		public void onDismissScreen(NendAdView view) {
			// do nothing
		}
	}

	private static class MyImobileListener extends jp.co.imobile.sdkads.android.h {
		WeakReference<Adprofit> adprofitRef;
		WeakReference<Activity> activityRef;
		WeakReference<ViewGroup> groupRef;
		WeakReference<MyImobileView> viewRef;

		public MyImobileListener(Adprofit adprofit, Activity activity, ViewGroup group, MyImobileView view) {
			adprofitRef = new WeakReference<Adprofit>(adprofit);
			activityRef = new WeakReference<Activity>(activity);
			groupRef = new WeakReference<ViewGroup>(group);
			viewRef = new WeakReference<MyImobileView>(view);
		}
		
		@Override
		public void onAdReadyCompleted() {
			// do nothing
		}

		@Override
		public void onAdShowCompleted() {
			Adprofit adprofit = adprofitRef.get();
			Activity activity = activityRef.get();
			ViewGroup group = groupRef.get();
			MyImobileView view = viewRef.get();
			if (adprofit == null || activity == null || group == null || view == null)
				return;

			adprofit.cancelTimeout();
			Adprofit.swapBannerViews(adprofit, group, view, activity);
		}

		@Override
		public void onAdCliclkCompleted() {
			// do nothing
		}

		@Override
		public void onAdCloseCompleted() {
			// do nothing
		}

		@Override
		public void onFailed(jp.co.imobile.sdkads.android.b error) {
			StringBuilder sb = new StringBuilder();
			sb.append("createImobile onFailed error=");
			sb.append(error);

			Adprofit adprofit = adprofitRef.get();
			Activity activity = activityRef.get();
			ViewGroup group = groupRef.get();
			MyImobileView view = viewRef.get();
			if (adprofit == null || activity == null || group == null || view == null)
				return;

			// Failure is acted on only while this profile's last requested ad type is 12; an i-mobile
			// failure that arrives after another network has taken over is ignored.
			if (adprofit.lastAdType == 12) {
				adprofit.cancelTimeout();
				Adprofit.removeImobileBanner(adprofit, activity, group, view);
			}
		}
	}
}
