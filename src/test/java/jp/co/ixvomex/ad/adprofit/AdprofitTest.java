package jp.co.ixvomex.ad.adprofit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import net.nend.android.NendAdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.concurrent.TimeUnit;

import jp.co.ixvomex.ad.util.MyListItem;
import standin.AdNetworks;
import standin.AdprofitFilesSite;
import standin.StandInServer;

/**
 * The jobs of Adprofit through the calls its callers make (Ad, AdServiceHelpers), on the SDK and
 * server stand-ins, then the rules they rest on: the draws, failover, the settings TSV and the
 * interstitial's minimum interval.
 */
@RunWith(RobolectricTestRunner.class)
public class AdprofitTest {
    private Activity activity;
    private FrameLayout container;
    private AdprofitFilesSite settings;

    @Before
    public void setUp() {
        // Clears load counts and answers, so each test starts with every network filling.
        AdNetworks.reset();
        settings = AdprofitFilesSite.settings();
        // lastShowTime is static and shared by all profiles; zeroing it stops an interstitial
        // shown by an earlier test from holding off this one.
        Adprofit.InterstitialAds.lastShowTime = 0;
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // the app's helpers act on the current activity, as the game's activities set it
        jp.co.ixvomex.util.MyHelpers.currentActivity = activity;
        container = new FrameLayout(activity);
        activity.setContentView(container);
    }

    /** A banner profile as Ad builds one, with AdMob (type 1) and nend (type 4) registered. */
    private Adprofit bannerProfile(String appId, float admobWeight, float nendWeight) {
        // percentAd1 and percentAd4 are the draw weights of types 1 and 4; a type is drawn only if
        // it is also added below.
        Adprofit p = new Adprofit(appId);
        p.percentAd1 = admobWeight;
        p.percentAd4 = nendWeight;
        p.addAdMob("admob-unit", "BANNER");
        p.addNend(101, "nend-key", 320, 50, "BANNER");
        return p;
    }

    /**
     * Ten passes over the main looper, so callbacks that post further work get several turns to
     * settle.
     */
    private static void idle() {
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** A slot's settings, as the settings TSV gives them: key, value, key, value... */
    private static MyListItem item(String... keysAndValues) {
        MyListItem item = new MyListItem();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            item.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        return item;
    }

    /**
     * Fails unless the group holds exactly one view.
     */
    private static View onlyChild(FrameLayout group) {
        assertEquals(1, group.getChildCount());
        return group.getChildAt(0);
    }

    @Test
    public void bannerShowsTheLoadedAdAndRotates() {
        // A weight of 0 for nend means only "admob" can be drawn.
        Adprofit p = bannerProfile("BANNER1", 100, 0);
        p.rotationSec = 30;
        p.showBanner(activity, container);
        idle();
        assertTrue(onlyChild(container) instanceof AdView);
        assertEquals(1, AdNetworks.loads("admob"));

        // 31 s passes the 30 s rotation once, so a second load replaces the banner: still one
        // child.
        shadowOf(Looper.getMainLooper()).idleFor(31, TimeUnit.SECONDS);
        idle();
        assertEquals(2, AdNetworks.loads("admob"));
        assertTrue(onlyChild(container) instanceof AdView);
    }

    @Test
    public void failedNetworkIsMarkedAndTheNextOneDrawnUntilTheRoundEnds() {
        AdNetworks.set("admob", AdNetworks.Answer.NO_FILL);
        // nend's tiny but nonzero weight keeps it drawable, so it takes over once "admob" is
        // marked failed.
        Adprofit p = bannerProfile("BANNER2", 100, 0.001f);
        p.showBanner(activity, container);
        idle();
        // a failed network is marked and not drawn again in the round: at most one AdMob try
        assertEquals(1, AdNetworks.loads("admob"));
        assertEquals(1, AdNetworks.loads("nend"));
        assertTrue(onlyChild(container) instanceof NendAdView);
        // the shown banner clears the flags: both networks are drawn again next time
        assertFalse(p.skipAdType4);

        AdNetworks.set("nend", AdNetworks.Answer.NO_FILL);
        p.showBanner(activity, container);
        idle();
        // each network tried once; the round ends with nothing drawable, which clears the flags,
        // and the banner shown before stays
        assertEquals(2, AdNetworks.loads("admob"));
        assertEquals(2, AdNetworks.loads("nend"));
        assertFalse(p.skipAdType4);
        assertTrue(onlyChild(container) instanceof NendAdView);

        // resetFlags is checked directly, with the flag set by hand.
        p.skipAdType4 = true;
        p.resetFlags();
        assertFalse(p.skipAdType4);
    }

    @Test
    public void anImobileFailureGivesWayEvenAfterAnotherProfileDrew() {
        AdNetworks.set("imobile", AdNetworks.Answer.NO_FILL);
        Adprofit p = bannerProfile("IMOB1", 0, 0.001f);
        // Type 12 takes the whole draw; nend stays as the fallback.
        p.percentAd12 = 100;
        p.addIMobile("pub", "media", "spot", "BANNER");
        p.showBanner(activity, container);
        // the game's other profile draws AdMob before i-mobile's answer comes
        bannerProfile("IMOB2", 100, 0).showBanner(activity, new FrameLayout(activity));
        // The i-mobile no-fill is delivered only while idling, after the other profile has drawn;
        // this profile must still move on to nend.
        idle();
        assertEquals(1, AdNetworks.loads("nend"));
    }

    @Test
    public void timedOutNetworkGivesWayToTheNextOne() {
        // A 3 s timeout read from the same preferences that the settings TSV fills.
        activity.getSharedPreferences("adprofit", Context.MODE_PRIVATE).edit().putInt("adprofitTimeoutSec", 3).commit();
        // NO_ANSWER means the load never completes, so only the timeout ends it.
        AdNetworks.set("admob", AdNetworks.Answer.NO_ANSWER);
        Adprofit p = bannerProfile("BANNER3", 100, 0.001f);
        p.showBanner(activity, container);
        idle();
        assertEquals(1, AdNetworks.loads("admob"));
        shadowOf(Looper.getMainLooper()).idleFor(4, TimeUnit.SECONDS);
        idle();
        assertEquals(1, AdNetworks.loads("nend"));
        // The unanswered AdMob view may still be there, so only the last child is checked.
        assertTrue(container.getChildAt(container.getChildCount() - 1) instanceof NendAdView);
    }

    @Test
    public void weightedDrawFollowsTheWeights() {
        // With neither network answering, each showBanner is exactly one draw and no failover
        // follows.
        AdNetworks.set("admob", AdNetworks.Answer.NO_ANSWER);
        AdNetworks.set("nend", AdNetworks.Answer.NO_ANSWER);
        Adprofit p = bannerProfile("DRAW1", 75, 25);
        for (int i = 0; i < 200; i++) {
            p.showBanner(activity, container);
        }
        int admob = AdNetworks.loads("admob");
        assertEquals(200, admob + AdNetworks.loads("nend"));
        // 75 against 25 expects about 150 of 200 AdMob draws; the bounds 121 to 179 allow for
        // chance.
        assertTrue("admob drawn " + admob + " of 200", admob > 120 && admob < 180);

        AdNetworks.reset();
        AdNetworks.set("admob", AdNetworks.Answer.NO_ANSWER);
        AdNetworks.set("nend", AdNetworks.Answer.NO_ANSWER);
        // A weight of 0 is never drawn, however many draws are made.
        Adprofit q = bannerProfile("DRAW2", 0, 30);
        for (int i = 0; i < 20; i++) {
            q.showBanner(activity, container);
        }
        assertEquals(0, AdNetworks.loads("admob"));
        assertEquals(20, AdNetworks.loads("nend"));
    }

    @Test
    public void priorityListIsTriedInOrderBeforeTheWeights() {
        AdNetworks.set("nend", AdNetworks.Answer.NO_FILL);
        Adprofit p = bannerProfile("PRIO1", 0, 100);
        // The priority block puts nend first and "admob" second; nend's no-fill leads to "admob"
        // even though its weight is 0.
        p.onFinishDownload("#--ad-priority\n#* nend,admob\n#-end-ad-priority\n", activity);
        p.showBanner(activity, container);
        idle();
        assertEquals(1, AdNetworks.loads("nend"));
        assertEquals(1, AdNetworks.loads("admob"));
        assertTrue(onlyChild(container) instanceof AdView);
    }

    @Test
    public void settingsTsvIsParsedWithItsDirectivesAndErrorRows() {
        Adprofit p = new Adprofit("TSV1");
        // Rows are name, type, ratios and locales; lines starting with "#" are comments or
        // directives, and "short" has too few columns.
        String tsv = "adprofitRotation\t30\n"
                + "adprofitTimeoutSec\t7\n"
                + "inmobiInterval\t40\n"
                + "#admob\tadmob\t99\t*\n"
                + "short\t4\n"
                + "admob\tadmob\t10,20\tja_JP,*\n"
                + "nend\t4\t30\tzz_ZZ,*\n"
                + "#--app-params ad-id-banner\n"
                + "# {\"admob_id\":\"X\"}\n"
                + "#-end-app-params\n"
                + "#--alert rev.3\n"
                + "#en Please update\n"
                + "#-end-\n";
        p.onFinishDownload(tsv, activity);
        idle();

        SharedPreferences prefs = activity.getSharedPreferences("adprofit", Context.MODE_PRIVATE);
        // prevDate is set when a download is parsed; the download test below polls it.
        assertTrue(prefs.getLong("prevDate", 0) > 0);
        assertEquals(30, prefs.getInt("adprofitRotation", 0));
        assertEquals(7, prefs.getInt("adprofitTimeoutSec", 0));
        assertEquals(40, prefs.getInt("inmobiInterval", 0));
        // Ratios pair with locales by position, so 20 goes with "*", the entry stored for type 1;
        // the commented row's 99 is ignored.
        assertEquals(20f, prefs.getFloat("1", -1), 0f);
        assertEquals("*", prefs.getString("Locale_1", null));
        // the nend row's ratio list is shorter than its locales: "*" has no ratio
        assertFalse(prefs.contains("4"));
        assertTrue(activity.getSharedPreferences("adprofitc", Context.MODE_PRIVATE)
                .getString("app-params-ad-id-banner", "").contains("admob_id"));

        // The alert block shows its "#en" line as the dialog text and logs an "Alert_Imp" event.
        AlertDialog alert = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertNotNull(alert);
        assertEquals("Please update", shadowOf(alert).getMessage().toString());
        boolean impression = false;
        for (AdNetworks.Logged l : AdNetworks.logged()) {
            impression |= "Alert_Imp".equals(l.name);
        }
        assertTrue(impression);
    }

    @Test
    public void settingsAreDownloadedFromTheSettingsHost() throws Exception {
        // Served as the file named after the app id under /ad/.
        settings.put("/ad/DL1.tsv", "adprofitRotation\t45\nadmob\t1\t100\t*\n");
        Adprofit p = new Adprofit("DL1");
        p.loadSettings(activity, null);
        SharedPreferences prefs = activity.getSharedPreferences("adprofit", Context.MODE_PRIVATE);
        // loadSettings works off the test thread; this waits up to 100 × 50 ms for prevDate to be
        // written.
        for (int i = 0; i < 100 && prefs.getLong("prevDate", 0) == 0; i++) {
            Thread.sleep(50);
        }
        assertEquals(45, prefs.getInt("adprofitRotation", 0));
        assertEquals(100f, prefs.getFloat("1", -1), 0f);
        // The settings are fetched exactly once.
        assertEquals(1, StandInServer.get().count("https://adconfig.example/ad/DL1.tsv"));
    }

    @Test
    public void aDirectiveTargetComparesTheVersionPartByPart() {
        // Compared part by part, 10 ≥ 9 makes "1.10" satisfy target>=1.9, though as plain text
        // "1.10" sorts before "1.9".
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).versionName = "1.10";
        new Adprofit("VER1").onFinishDownload("#--alert rev.4 target>=1.9\n#en Please update\n#-end-\n", activity);
        idle();
        assertNotNull(ShadowAlertDialog.getLatestDialog());
    }

    @Test
    public void interstitialShowsOnLoadAndReportsShownAndDismissed() {
        // calls[0] counts the show callback, calls[1] the dismiss callback.
        final int[] calls = new int[2];
        Adprofit p = new Adprofit("INT1", "interstitial");
        p.adDispType = "INTERSTITIAL";
        p.percentAd11 = 100;
        p.addInMobi(1234L, "INTERSTITIAL", 0);
        // awaitingLoad makes the interstitial show as soon as its load completes.
        p.interstitialAds.awaitingLoad = true;
        p.showCallback = new Runnable() {
            @Override
            public void run() {
                calls[0]++;
            }
        };
        p.dismissCallback = new Runnable() {
            @Override
            public void run() {
                calls[1]++;
            }
        };
        // An interstitial needs no container, hence null.
        p.showBanner(activity, null);
        idle();
        assertEquals(1, AdNetworks.loads("inmobi"));
        assertEquals(1, calls[0]);
        assertTrue(p.interstitialAds.isAdOpen);

        AdNetworks.closeInterstitial();
        idle();
        assertEquals(1, calls[1]);
        assertFalse(p.interstitialAds.isAdOpen);
    }

    @Test
    public void interstitialKeepsItsMinimumInterval() {
        AdNetworks.set("admob", AdNetworks.Answer.NO_ANSWER);
        Adprofit p = new Adprofit("INT2", "interstitial");
        p.adDispType = "INTERSTITIAL";
        p.percentAd1 = 100;
        p.addAdMob("admob-int", "INTERSTITIAL");

        // 30 s ago is inside the minimum interval: not shown, nothing loaded.
        Adprofit.InterstitialAds.lastShowTime = System.currentTimeMillis() - 30000;
        assertFalse(p.showInterstitial(activity, false));
        assertEquals(0, AdNetworks.loads("admob"));

        // true lets the call go ahead despite the interval; a load is made, but since "admob"
        // never answers, nothing is shown.
        assertFalse(p.showInterstitial(activity, true));
        assertEquals(1, AdNetworks.loads("admob"));

        // 61 s ago is past the interval, so a plain call loads again.
        Adprofit.InterstitialAds.lastShowTime = System.currentTimeMillis() - 61000;
        p.showInterstitial(activity, false);
        assertEquals(2, AdNetworks.loads("admob"));
    }

    @Test
    public void aRetryKeepsTheShownInterstitialForDestroy() {
        Adprofit p = new Adprofit("INT3", "interstitial");
        p.adDispType = "INTERSTITIAL";
        p.percentAd1 = 100;
        p.addAdMob("admob-int", "INTERSTITIAL");
        p.showBanner(activity, null);
        idle();
        // Kept to check that the retry below leaves this instance in place.
        Object shown = p.interstitialAds.admobInterstitial;
        assertTrue(p.showInterstitial(activity, false));
        // the next load gets no answer, so the next show finds nothing ready and retries
        AdNetworks.set("admob", AdNetworks.Answer.NO_ANSWER);
        AdNetworks.closeInterstitial();
        idle();
        assertFalse(p.showInterstitial(activity, true));
        // The retry keeps the first interstitial reachable, so destroy can still release it.
        assertSame(shown, p.interstitial.admobInterstitial);
    }

    @Test
    public void aShowAskedWhileDfpLoadsShowsTheNextLoadedAd() {
        Adprofit p = new Adprofit("INT4", "interstitial");
        p.adDispType = "INTERSTITIAL";
        p.percentAd21 = 100;
        // Type 21's settings come from its item: an ad id and the interstitial display type.
        p.adItems.put("21", item("id", "dfp-int", "adDispType", "INTERSTITIAL"));
        p.showBanner(activity, null);
        // asked for before the first load answers: that request is dropped and a new one drawn
        assertFalse(p.showInterstitial(activity, false));
        idle();
        // The dropped request and the new draw make two loads.
        assertEquals(2, AdNetworks.loads("admob"));
        // The loaded interstitial shows by starting an activity.
        assertNotNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void aFailedWebInterstitialGivesWayToTheBackup() {
        Adprofit p = new Adprofit("INT5", "interstitial");
        p.adDispType = "INTERSTITIAL";
        p.percentAd23 = 100;
        p.adItems.put("23", item("adDispType", "INTERSTITIAL", "url", "https://ads.example/housead/int23.html",
                "width", "320", "height", "480"));
        // Slot 999 holds the backup page.
        p.adItems.put("999", item("adDispType", "INTERSTITIAL", "url", "https://ads.example/housead/backup.html"));
        p.showBanner(activity, null);
        idle();
        // The first page never finishes loading, so no interstitial is held yet.
        assertNull(p.interstitialAds.adprofitInterstitial);
        // the page never finishes: after 10 seconds it fails, and the backup is loaded next
        shadowOf(Looper.getMainLooper()).idleFor(11, TimeUnit.SECONDS);
        assertNotNull(p.interstitialAds.adprofitInterstitial);
    }

    @Test
    public void offlineInterstitialShowsTheOwnBackupScreen() {
        // No active network: the device is offline.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // the interstitial profile as the game builds it: its backup (999) is always registered
        Adprofit p = jp.co.ixvomex.solitaire.ad.Ad.createInterstitialProfile(false);

        p.showInterstitial(activity, false);
        idle();
        // Even offline the backup opens its own screen.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(AdprofitInterstitialActivity.class.getName(), started.getComponent().getClassName());

        AdprofitInterstitialActivity screen = Robolectric.buildActivity(AdprofitInterstitialActivity.class, started).setup().get();
        // offline there is no loaded page: the screen shows its own offline text
        View text = screen.findViewById(screen.getResources().getIdentifier("contents_p_en", "id", screen.getPackageName()));
        assertEquals(View.VISIBLE, text.getVisibility());
    }

    @Test
    public void pauseAdsStopsTheRotation() {
        // Without the pause, 61 s at a 30 s rotation would add two loads.
        Adprofit p = bannerProfile("PAUSE1", 100, 0);
        p.rotationSec = 30;
        p.showBanner(activity, container);
        idle();
        assertEquals(1, AdNetworks.loads("admob"));
        p.pauseAds();
        shadowOf(Looper.getMainLooper()).idleFor(61, TimeUnit.SECONDS);
        idle();
        assertEquals(1, AdNetworks.loads("admob"));
        // Releases the profile's timers and views at the end.
        p.destroy();
    }

    @Test
    public void webSlotLoadsItsPageAndAFailedPageDrawsAgain() {
        // Both registered networks weigh 0, so only type 46 is drawn.
        Adprofit p = bannerProfile("WEB1", 0, 0);
        p.percentAd46 = 100;
        MyListItem item = new MyListItem();
        // The item is put first and filled afterwards; the profile reads the same object, so the
        // later values count.
        p.adItems.put("46", item);
        item.put("url", "https://ads.example/housead/web46.html");
        item.put("width", "320");
        item.put("height", "50");
        p.showBanner(activity, container);
        idle();
        WebView web = (WebView) onlyChild(container);
        assertEquals("https://ads.example/housead/web46.html", shadowOf(web).getLastLoadedUrl());

        // A load error on the page's own URL fails the slot.
        shadowOf(web).getWebViewClient().onReceivedError(web, -2, "failed", "https://ads.example/housead/web46.html");
        idle();
        // the failed slot is removed and, marked failed, not drawn again
        assertEquals(0, container.getChildCount());
    }

    @Test
    public void houseAdClientOpensLinksOutside() {
        // The ad's URL is built from the name given.
        AdprofitMyCorpAd ad = new AdprofitMyCorpAd("media_game_banner_2");
        assertEquals("http://ads.example/housead/common_game_banner.2.html?media", ad.url);
        ad.activityRef = new java.lang.ref.WeakReference<Activity>(activity);
        WebView web = new WebView(activity);
        // The client is built with a null argument; the link test doesn't need it.
        AdprofitMyCorpAd.MyWebViewClient client = ad.new MyWebViewClient(null);
        // An outside link is handled here (true) and opened with ACTION_VIEW instead of inside the
        // WebView.
        assertTrue(client.shouldOverrideUrlLoading(web, "https://shop.example/app"));
        assertEquals(Intent.ACTION_VIEW, shadowOf(activity).getNextStartedActivity().getAction());
        // A null URL is left to the WebView (false).
        assertFalse(client.shouldOverrideUrlLoading(web, (String) null));
    }

    @Test
    public void nativeAdFillsTheNamedLayoutByTag() {
        Adprofit p = bannerProfile("NATIVE1", 0, 0);
        p.percentAd80 = 100;
        // Type 80 loads a native ad into the named layout, whose views carry tags such as
        // "adTitle".
        p.addFanNative(80, "fan-native", "adprofit_native_ad_imobile_320x50", "FF0000", null, null, null);
        p.showBanner(activity, container);
        idle();
        View title = container.findViewWithTag("adTitle");
        assertNotNull(title);
        assertTrue(((TextView) title).getText().length() > 0);
        // Tags the layout lacks are simply absent.
        assertNull(container.findViewWithTag("noSuchTag"));
    }
}
