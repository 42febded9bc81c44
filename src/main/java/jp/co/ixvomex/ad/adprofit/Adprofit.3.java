package jp.co.ixvomex.ad.adprofit;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Random;
import jp.co.imobile.sdkads.android.f;
import jp.co.ixvomex.ad.util.MyHelpers;
import jp.co.ixvomex.ad.util.MyListItem;
import jp.co.voyagegroup.android.fluct.jar.FluctView;
import jp.co.voyagegroup.android.fluct.jar.a_2;
import net.nend.android.NendAdView;

/**
 * Chooses one ad network per call to startAd by weighted random draw over the entries in adItems,
 * then loads that network's banner, native or interstitial into the given group. The static fields
 * are shared by every instance, so one instance's state can affect another's.
 */
public class Adprofit {
    private static final String TAG = "Adprofit";
    /**
     * Static and set true at the start of every startAd. The timeout runnables check it before
     * removing any view.
     */
    private static boolean active;
    /**
     * Holds the adType picked by the last startAd, or -1 when nothing was picked or an
     * interstitial was requested while offline.
     */
    private static int lastAdType = -1;
    /**
     * Static, so the one-time i-mobile interstitial setup runs once per process, not once per
     * instance.
     */
    private static boolean imobileInterstitialInitialized = false;
    public int displayType;
    public int adCount;
    public String adDispType; //バナー広告、インタースティシャル広告を出し分けるために利用
    protected InterstitialAds interstitial;
    public HashMap<String, MyListItem> adItems = new HashMap<String, MyListItem>();
    public String adNote = "";
    public AdprofitCallback callback;
    public InterstitialAds interstitialAds = new InterstitialAds();
    long lastInterstitialShowTime;
    BannerAds bannerSlotOne = new BannerAds();
    BannerAds bannerAds = new BannerAds();
    public Runnable timeoutCallback;
    public Runnable appbankTimeoutCallback;
    /**
     * The value -1 means not set.
     */
    public float fillRatio = -1, fillRatioMin = -1, defaultAdRate = -1;
    private AdObjectParams adObjectParams;

    /**
     * Two paths. If displayType is positive and the screen is locked, it only resumes or restarts
     * views that already exist and restarts the display timer. Otherwise it clears the previous
     * banner, draws a network and loads it.
     */
    protected final void startAd(final Activity activity, final ViewGroup group) {
        active = true;
        new StringBuilder("startAd ").append(displayType);

        loadSettings((Context) activity);

        KeyguardManager mKeyguardManager = (KeyguardManager) activity.getSystemService(Context.KEYGUARD_SERVICE);
        // When locked, no new ad is drawn and group is left as it is. Only the views held in
        // bannerSlotOne are resumed.
        if (displayType > 0 && mKeyguardManager != null && mKeyguardManager.inKeyguardRestrictedInputMode()) {
            String.format("ignore locked*****************");
            if (this.bannerSlotOne.admobBanner1 != null) {
                this.bannerSlotOne.admobBanner1.resume();
            }
            if (this.bannerSlotOne.admobBanner2 != null) {
                this.bannerSlotOne.admobBanner2.resume();
            }
            if (this.bannerSlotOne.admobBanner3 != null) {
                this.bannerSlotOne.admobBanner3.resume();
            }

            if (this.bannerSlotOne.dfpViewOne != null) {
                this.bannerSlotOne.dfpViewOne.resume();
            }

            if (this.bannerSlotOne.dfpViewTwo != null) {
                this.bannerSlotOne.dfpViewTwo.resume();
            }

            if (this.bannerSlotOne.adTag != null) {
                f.a(this.bannerSlotOne.adTag);
            }

            if (this.interstitialAds != null && this.interstitialAds.adUnitId != null) {
                f.a(this.interstitialAds.adUnitId);
            }

            if (this.bannerSlotOne.adgView1 != null) {
                this.bannerSlotOne.adgView1.start();
            }
            if (this.bannerSlotOne.adgView2 != null) {
                this.bannerSlotOne.adgView2.start();
            }
            if (this.bannerSlotOne.adgView3 != null) {
                this.bannerSlotOne.adgView3.start();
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
            Adprofit.lastAdType = adType;

            // An interstitial request with no connection is turned into the -1 path. The chosen
            // network is not loaded, and lastAdType is cleared.
            if ("INTERSTITIAL".equals(this.adDispType)) {
                if (MyHelpers.getNetworkStatus(activity) == MyHelpers.NetworkStatus.NO_CONNECTION) {
                    adType = -1;
                    Adprofit.lastAdType = -1;
                }
            }

            String.format("random AD %d*********************", adType);

            // Each case builds and loads the ad for the type drawn above. The adItems key is the
            // same number written as a string.
            switch (adType) {
                case -1: {
                    // The -1 case covers no ads configured, no draw hit, and offline interstitial
                    // requests. All of them go to showInterstitial.
                    showInterstitial(activity, group);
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

                        this.interstitialAds.adUnitId = spotId;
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

                    this.bannerAds.adTag = spotId;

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
                    AdprofitNativeAd nativeAd = new AdprofitNativeAd();
                    final ViewGroup nativeGroup = nativeAd.createNativeAdView(activity, layout, titleColor, descriptionColor, prTextColor, backgroundColor);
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
                    // The native timeout reuses removeNordeLinView to take the view out.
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

                    // Web ads replace whatever is held in bannerSlotOne before loading.
                    destroyBannerAds(group, this.bannerSlotOne, null);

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

                    destroyBannerAds(group, this.bannerSlotOne, null);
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

                    destroyBannerAds(group, this.bannerSlotOne, null);
                    DisplayMetrics metrics = new DisplayMetrics();
                    activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);

                    int width = (int) (Integer.valueOf(ali.getValue("width")) * metrics.density);
                    int height = (int) (Integer.valueOf(ali.getValue("height")) * metrics.density);
                    loadWebAd(activity, group, 25, ali.getValue("url"), width, height);
                }
                break;

                case 29: {
                    MyListItem ali = this.adItems.get("29");

                    destroyBannerAds(group, this.bannerSlotOne, null);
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
                    loadAdMob3Ad(activity, group);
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


                    destroyBannerAds(group, this.bannerSlotOne, null);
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
                    // tracked in bannerSlotOne.fluctView so it can be destroyed later.
                    group.addView(newAdzView, adParams);
                    this.bannerSlotOne.fluctView = newAdzView;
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
                    loadNativeAd(80, activity, group);
                }
                break;

                case 81: {
                    loadNativeAd(81, activity, group);
                }
                break;

                case 82: {
                    loadNativeAd(82, activity, group);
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

            // The rotation timer is restarted only for a positive displayType. A value of 0 or
            // less means a single draw.
            if (displayType > 0) {
                startDisplayTimer();
            }
        }
    }

    /**
     * Its own type, so the i-mobile banner container can be recognised and passed to
     * removeImobileView.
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
            Adprofit.removeImobileView(adprofit, activity, group, imobileView);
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
            Adprofit.onNendLoadFailed(adprofit, activity, group, view);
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
            // This view is removed through the same helper used for NordeLin views.
            Adprofit.removeNordeLinView(adprofit, activity, group, nativeGroup);
        }
    }

    /**
     * Weak holders for the last activity and group passed to startAd. Either reference may return
     * null once collected.
     */
    private static class AdObjectParams {
        public WeakReference<Activity> activityRef;
        public WeakReference<ViewGroup> groupRef;

        private AdObjectParams() {
        }
    }

}
