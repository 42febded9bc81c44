package jp.co.ixvomex.ad.adprofit;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.amazon.device.ads.AdLayout;
import com.nordelin.ads.AdManager;
import com.facebook.ads.AdView;
import com.facebook.ads.NativeAd;
import com.five_corp.ad.d;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.inmobi.ads.InMobiBanner;
import com.mopub.mobileads.MoPubView;
import com.syrodex.sdk.RFMAdRequest;
import com.syrodex.sdk.RFMAdView;
import com.syrodex.sdk.RFMInterstitialAd;
import com.socdm.d.adgeneration.ADG;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import jp.co.imobile.sdkads.android.f;
import jp.co.ixvomex.ad.util.MyHelpers;
import jp.co.ixvomex.ad.util.MyListItem;
import jp.co.voyagegroup.android.fluct.jar.FluctView;

public class Adprofit {

    public String adUnitId;
    public HashMap<String, MyListItem> adItems = new HashMap<>();

    public int displayType;
    public int adCount;
    private int adIndex = 0;

    public String adNote = "";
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

    // Set when a pending runnable had to be cancelled on pause
    private static boolean globalFlag;
    public InterstitialAds interstitialAds = new InterstitialAds();
    protected InterstitialAds interstitial;

    BannerAds bannerSlotOne = new BannerAds();
    BannerAds bannerAds = new BannerAds();

    private static Handler handler;
    private static Runnable pendingRunnable;
    private static boolean active;

    /** Store URL handed to the interstitial activity. */
    private String storeUrl;

    public float defaultAdRate = -1.0F;
    public float amazonFillRate = -1.0F;

    public String adFilter = "*";

    private HashMap<String, String[]> adPriorities;

    public AdprofitCallback callback;

    static com.google.firebase.a.a_2 firebaseLogger;

    /**
     * Timeout fired after a Facebook banner load starts, handing the slot to handleFanTimeout.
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
                adprofit.handleFanTimeout(adId, activity, container, adView);
            }
        }
    }

    static class BannerAds {
        NativeAd fbNativeAd82;
        private InMobiBanner inMobiBanner;
        private com.google.android.gms.ads.AdView admobView;
        private com.google.android.gms.ads.AdView secondAdmobView;
        private com.google.android.gms.ads.AdView thirdAdmobView;
        private PublisherAdView publisherAdView;
        private PublisherAdView secondPublisherAdView;
        private AdManager nordeLinManager;
        String imobileSpotId;
        private FluctView fluctView;
        private ADG adgView;
        private ADG secondAdgView;
        private ADG thirdAdgView;
        AdLayout amazonAdLayout;
        AdLayout secondAmazonAdLayout;
        MoPubView moPubView;
        MoPubView secondMoPubView;
        MoPubView thirdMoPubView;
        d fiveAdView;
        RFMAdView rubiconView;
        RFMAdView rubiconView71;
        RFMAdView rubiconView72;
        AdView fbAdView;
        AdView fbAdView74;
        AdView fbAdView75;
        NativeAd fbNativeAd;
        NativeAd fbNativeAd81;

        private BannerAds() {}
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
            // requestTime is stamped when the request starts.
            interstitialAds.requestTime = System.currentTimeMillis();
            RFMAdRequest request = new RFMAdRequest();
            request.setRFMParams(item.getValue("server"), item.getValue("pubId"), item.getValue("appId"));
            request.setRFMAdAsInterstitial(true);
            ad.requestRFMAd(request);
            // Slots 71 and 72 keep their own instances; any other slot shares the default field
            // and replaces the previous ad.
            switch (slotId) {
                case 71:
                    interstitialAds.rubiconInterstitial71 = ad;
                    break;
                case 72:
                    interstitialAds.rubiconInterstitial72 = ad;
                    break;
                default:
                    interstitialAds.rubiconInterstitial = ad;
                    break;
            }
        } else {
            // Clears banners in bannerSlotOne before the new view is added.
            destroyBannerAds(container, bannerSlotOne, null);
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
                    bannerAds.rubiconView71 = view;
                    break;
                case 72:
                    bannerAds.rubiconView72 = view;
                    break;
                default:
                    bannerAds.rubiconView = view;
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
            interstitialAds.requestTime = System.currentTimeMillis();
            ad.setAdListener(new MyFbAdInterstitialListener(slotId, this, activity));
            ad.loadAd();
            // Slots 74 and 75 keep their own instances; other slots share the default field.
            switch (slotId) {
                case 74:
                    interstitialAds.fbInterstitial74 = ad;
                    break;
                case 75:
                    interstitialAds.fbInterstitial75 = ad;
                    break;
                default:
                    interstitialAds.fbInterstitial = ad;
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
                    bannerAds.fbAdView74 = view;
                    break;
                case 75:
                    bannerAds.fbAdView75 = view;
                    break;
                default:
                    bannerAds.fbAdView = view;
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
        new AdprofitNativeAd();
        ViewGroup adLayout = AdprofitNativeAd.createLayout(activity, layout, titleColor, descriptionColor, null, null,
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
                bannerAds.fbNativeAd81 = ad;
                break;
            case 82:
                bannerAds.fbNativeAd82 = ad;
                break;
            default:
                bannerAds.fbNativeAd = ad;
                break;
        }
        ad.loadAd();
        startTimeout(new OnTimeoutCallbackFanNative(slotId, this, activity, container, ad, adLayout));
    }

    /**
     * Shows the in-house interstitial only when it is ready, not already showing, and slot "999"
     * is configured.
     */
    private void showAdprofitInterstitial(Activity activity, ViewGroup container) {
        if (interstitialAds.ready && !interstitialAds.showing && adItems.get("999") != null) {
            destroyBannerAds(container, bannerSlotOne, null);
            // ready is cleared before the activity starts, so a second call cannot show it twice.
            interstitialAds.ready = false;
            InterstitialAds.lastShowTime = System.currentTimeMillis();
            // Banners are disabled while the interstitial covers the screen.
            setBannerEnabled(false);
            logImpression(activity, 999);
            interstitialAds.requestTime = System.currentTimeMillis();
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
    public final void pause() {
        active = false;
        if (pendingRunnable != null) {
            handler.removeCallbacks(pendingRunnable);
            pendingRunnable = null;
            // Records that a timeout was dropped by pause.
            globalFlag = true;
        }
        if (interstitialAds != null) {
            interstitialAds.pause();
        }
        if (interstitial != null) {
            interstitial.pause();
        }
        // Both banner holders are walked, since views may be registered in either.
        for (BannerAds ads : new BannerAds[]{bannerSlotOne, bannerAds}) {
            if (ads.admobView != null) {
                ads.admobView.pause();
            }
            if (ads.secondAdmobView != null) {
                ads.secondAdmobView.pause();
            }
            if (ads.thirdAdmobView != null) {
                ads.thirdAdmobView.pause();
            }
            if (ads.publisherAdView != null) {
                ads.publisherAdView.pause();
            }
            if (ads.secondPublisherAdView != null) {
                ads.secondPublisherAdView.pause();
            }
            if (ads.imobileSpotId != null) {
                f.b(ads.imobileSpotId);
            }
            if (ads.adgView != null) {
                ads.adgView.stop();
            }
            if (ads.secondAdgView != null) {
                ads.secondAdgView.stop();
            }
            if (ads.thirdAdgView != null) {
                ads.thirdAdgView.stop();
            }
        }
    }

    /**
     * Clears all state flags and restarts the ad rotation at index 0.
     */
    public final void resetFlags() {
        adStateFlag44 = false;
        adStateFlag43 = false;
        adStateFlag42 = false;
        adStateFlag41 = false;
        adStateFlag40 = false;
        adStateFlag39 = false;
        adStateFlag38 = false;
        adStateFlag37 = false;
        adStateFlag36 = false;
        adStateFlag35 = false;
        adStateFlag34 = false;
        adStateFlag33 = false;
        adStateFlag32 = false;
        adStateFlag26 = false;
        adStateFlag25 = false;
        adStateFlag24 = false;
        adStateFlag23 = false;
        adStateFlag22 = false;
        adStateFlag21 = false;
        adStateFlag20 = false;
        adStateFlag19 = false;
        adStateFlag18 = false;
        adStateFlag17 = false;
        adStateFlag16 = false;
        adStateFlag15 = false;
        adStateFlag14 = false;
        adStateFlag13 = false;
        adStateFlag12 = false;
        adStateFlag11 = false;
        adStateFlag10 = false;
        adStateFlag09 = false;
        adStateFlag08 = false;
        adStateFlag07 = false;
        adStateFlag06 = false;
        adStateFlag05 = false;
        adStateFlag04 = false;
        adStateFlag03 = false;
        adStateFlag02 = false;
        adStateFlag01 = false;
        adStateFlag31 = false;
        adStateFlag30 = false;
        adStateFlag29 = false;
        adStateFlag28 = false;
        adStateFlag27 = false;
        adIndex = 0;
    }

    private void handleDirective(Context ctx, String[] lines, int i) {
        String line = lines[i];
        if (line.startsWith("#--notification ") || line.startsWith("#--alert ")) {
            boolean isAlert = line.startsWith("#--alert ");
            SharedPreferences sp = ctx.getSharedPreferences("adprofitc", 0);

            int rev = -1;  // The revision ID of the notification
            String url = null;  // The URL the notification or the alert's open button leads to

            String[] parts = line.split(" ");
            if (parts.length >= 2) {
                // part[0] is the directive, followed by "rev.N", "url=..." and "target<op><version>"
                url = isAlert ? null : adUnitId;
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

                        if (oper.equals("<")) isUpdate = curVer.compareTo(targetVer) < 0;
                        else if (oper.equals("<=")) isUpdate = curVer.compareTo(targetVer) <= 0;
                        else if (oper.equals(">")) isUpdate = curVer.compareTo(targetVer) > 0;
                        else if (oper.equals(">=")) isUpdate = curVer.compareTo(targetVer) >= 0;
                        else if (oper.equals("=")) isUpdate = curVer.compareTo(targetVer) == 0;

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
                        act.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                AlertDialog.Builder alertDialog = new AlertDialog.Builder(act);
                                alertDialog.setMessage(message);
                                alertDialog.setNegativeButton(cancelText, null);
                                // The Open button is added only when there is both a label and a
                                // non-empty link.
                                if (openText != null && linkUrl != null && linkUrl.length() > 0) {
                                    alertDialog.setPositiveButton(openText,
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int which) {
                                                    act.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(linkUrl)));
                                                }
                                            });
                                }
                                alertDialog.show();
                            }
                        });
                    }
                    return;
                }

                new StringBuilder("register notification start rev.").append(rev).append(" ").append(notificationStr);

                NotificationManager nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
                if (nm != null) {
                    Context appContext = ctx;
                    CharSequence appName = ctx.getPackageManager().getApplicationLabel(ctx.getApplicationInfo());

                    int icon;
                    // adCount, when non-zero, is used as the notification icon resource id.
                    if (adCount != 0) {
                        icon = adCount;
                    } else {
                        icon = android.R.drawable.btn_star;
                    }

                    Notification n = new Notification(icon, notificationStr, System.currentTimeMillis());
                    Intent it = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    PendingIntent pi = PendingIntent.getActivity(ctx, 0, it, 0);

                    n.setLatestEventInfo(appContext, appName, notificationStr, pi);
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
                    SharedPreferences.Editor sp = ctx.getSharedPreferences("adprofitc" + adNote, 0).edit();
                    sp.putString("app-params-" + key, params);
                    sp.commit();
                    String.format("app-params key=%s params=%s", key, params);
                } else {
                    // remove
                    SharedPreferences.Editor sp = ctx.getSharedPreferences("adprofitc" + adNote, 0).edit();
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

    public static void setFirebaseLogger(com.google.firebase.a.a_2 __firebaseLogger) {
        firebaseLogger = __firebaseLogger;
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
}
