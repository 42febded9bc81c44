/*
 * Builds ad-rotation profiles (Adprofit) for a banner slot and an interstitial slot, and keeps one
 * ready-made banner container in a static field. Each factory method sets fixed ratios and locale
 * filters on a new profile. It then calls a callback that reads a "key = value" id list from
 * SharedPreferences and registers every network whose id is present. initAdContainer inflates the
 * container and attaches a fresh banner profile, recording it in profileQueue. takeAdContainer
 * hands that container out and immediately builds the next one, and pollProfile lets callers take
 * profiles off the queue. MyHelpers.currentActivity must be set before createBannerProfile or
 * addAdLayout runs.
 */
package jp.co.ixvomex.solitaire.ad;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.nordelin.ads.AdManager;
import com.five_corp.ad.d;
import com.five_corp.ad.h;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.google.android.gms.internal.zzatp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import jp.co.imobile.sdkads.android.f;
import jp.co.ixvomex.ad.adprofit.Adprofit;
import jp.co.ixvomex.ad.util.MyListItem;
import jp.co.ixvomex.pyramid1000.R;
import jp.co.ixvomex.util.MyHelpers;


/**
 * The class is abstract and holds only static members and nested callback classes, so all its
 * state is shared process-wide rather than per instance.
 */
public abstract class Ad {

    /**
     * Passed as the first Adprofit constructor argument: this one by createBannerProfile, the next
     * one by createInterstitialProfile.
     */
    private static final String BANNER_ADPROFIT_APP_ID = "YOUR_ADPROFIT_BANNER_APP_ID";
    private static final String INTERSTITIAL_ADPROFIT_APP_ID = "YOUR_ADPROFIT_INTERSTITIAL_APP_ID";

    /**
     * Banner profiles created by initAdContainer, oldest first. initAdContainer destroys entries
     * from the front until one is left and then appends the new profile, so after any init the
     * list holds at most two entries. pollProfile removes from the front.
     */
    private static ArrayList<Adprofit> profileQueue = new ArrayList<Adprofit>();

    /**
     * Builds a banner profile whose percentAd1 is 100 and all other ratios 0. The per-network ids
     * are added by the callback from stored preferences.
     */
    public static Adprofit createBannerProfile() {
        Adprofit p = new Adprofit( BANNER_ADPROFIT_APP_ID );
        p.keepStoredPrefs = true;
        // Only ratio slot 1 gets 100 and every ratio assigned below gets 0. Ratio fields not
        // assigned here, such as percentAd83 and percentAd16, keep whatever Adprofit gives them,
        // even though their locale fields are set further down.
        p.percentAd1 = 100.0f;
        p.percentAd24 = 0.0f;
        p.percentAd65 = 0.0f;
        p.percentAd45 = 0.0f;
        p.percentAd76 = 0.0f;
        p.percentAd77 = 0.0f;
        p.percentAd58 = 0.0f;
        p.percentAd66 = 0.0f;
        p.percentAd73 = 0.0f;
        p.percentAd74 = 0.0f;
        p.percentAd75 = 0.0f;
        p.percentAd80 = 0.0f;
        p.percentAd81 = 0.0f;
        p.percentAd82 = 0.0f;
        p.percentAd67 = 0.0f;
        p.percentAd78 = 0.0f;
        p.percentAd79 = 0.0f;

        p.percentAd69 = 0.0f;
        p.percentAd71 = 0.0f;
        p.percentAd72 = 0.0f;

        p.percentAd12 = 0.0f;
        p.percentAd11 = 0.0f;
        p.percentAd64 = 0.0f;
        p.percentAd4 = 0.0f;
        p.percentAd21 = 0.0f;
        p.percentAd56 = 0.0f;
        p.percentAd22 = 0.0f;

        p.percentAd23 = 0.0f;
        p.percentAd25 = 0.0f;
        p.percentAd29 = 0.0f;
        p.percentAd46 = 0.0f;
        p.percentAd47 = 0.0f;
        p.percentAd48 = 0.0f;
        p.percentAd49 = 0.0f;
        p.percentAd50 = 0.0f;

        p.percentAd51 = 0.0f;
        p.percentAd52 = 0.0f;
        p.percentAd53 = 0.0f;
        p.percentAd54 = 0.0f;
        p.percentAd55 = 0.0f;

        // Each locale value is either "*" or "ja_JP". "ja_JP" is the text Locale.JAPAN.toString()
        // produces, the same text the callbacks compare against the default locale to choose _ja
        // or _en ids.
        p.localeAd4 = "*";
        p.localeAd25 = "*";
        p.localeAd65 = "*";
        p.localeAd45 = "*";
        p.localeAd76 = "*";
        p.localeAd77 = "*";
        p.localeAd58 = "*";
        p.localeAd66 = "*";
        p.localeAd73 = "*";
        p.localeAd74 = "*";
        p.localeAd75 = "*";
        p.localeAd80 = "*";
        p.localeAd81 = "*";
        p.localeAd82 = "*";
        p.localeAd67 = "*";
        p.localeAd78 = "*";
        p.localeAd79 = "*";
        p.localeAd69 = "*";
        p.localeAd71 = "*";
        p.localeAd72 = "*";
        p.localeAd83 = "*";
        p.localeAd12 = "ja_JP";
        p.localeAd64 = "ja_JP";
        p.localeAd11 = "ja_JP";
        p.localeAd22 = "*";
        p.localeAd56 = "ja_JP";
        p.localeAd23 = "ja_JP";
        p.localeAd24 = "ja_JP";
        p.localeAd29 = "ja_JP";
        p.localeAd16 = "ja_JP";
        p.localeAd46 = "ja_JP";
        p.localeAd47 = "ja_JP";
        p.localeAd48 = "ja_JP";
        p.localeAd49 = "ja_JP";
        p.localeAd50 = "ja_JP";
        p.localeAd51 = "ja_JP";
        p.localeAd52 = "ja_JP";
        p.localeAd53 = "ja_JP";
        p.localeAd54 = "ja_JP";
        p.localeAd55 = "ja_JP";
        
        // The banner profile sets 60 here, while the interstitial profile sets -1.
        p.rotationSec = 60;
        
        p.callback = new AdprofitBannerEventCallbackImpl();
        // This runs synchronously during construction. It reads the stored id list for p.adNote,
        // so the profile must already carry its prefs key, and the callback must be assigned
        // first.
        p.callback.onStartCalcPercentage(p);

        // These two fields are assigned after onStartCalcPercentage has returned, so the callback
        // cannot read them while it registers networks.
        p.notificationUrl = "market://details?id=com.example.cardgame";
        p.notificationIcon = R.mipmap.icon;

        String appKey = zzatp.zzbu(MyHelpers.currentActivity.getApplicationContext()).zzLx();
        Adprofit.normalizeKey(appKey);

        return p;
    }
    
    /**
     * Builds an interstitial profile. isOrigin becomes interstitialAds.awaitingLoad: the first loaded interstitial is shown.
     */
    public static Adprofit createInterstitialProfile(boolean isOrigin){
        
        Adprofit p = new Adprofit( INTERSTITIAL_ADPROFIT_APP_ID, "interstitial" );
        // Only the interstitial builder assigns adDispType; the banner builder leaves whatever the
        // constructor sets.
        p.adDispType = "INTERSTITIAL";
        p.keepStoredPrefs = true;
        // This ratio set differs from the banner one. It has no slots 80 to 82 and none of the web
        // slots (22 to 29, 46 to 55), but it adds 68 and 44, which match the "68" and "44" items
        // only the interstitial callback can register.
        p.percentAd1 = 100.0f;
        p.percentAd24 = 0.0f;
        p.percentAd65 = 0.0f;
        p.percentAd45 = 0.0f;
        p.percentAd76 = 0.0f;
        p.percentAd77 = 0.0f;
        p.percentAd58 = 0.0f;
        p.percentAd66 = 0.0f;
        p.percentAd73 = 0.0f;
        p.percentAd74 = 0.0f;
        p.percentAd75 = 0.0f;
        p.percentAd67 = 0.0f;
        p.percentAd78 = 0.0f;
        p.percentAd79 = 0.0f;
        
        p.percentAd69 = 0.0f;
        p.percentAd71 = 0.0f;
        p.percentAd72 = 0.0f;

        p.percentAd12 = 0.0f;
        p.percentAd68 = 0.0f;
        p.percentAd44 = 0.0f;
        p.percentAd11 = 0.0f;
        p.percentAd4 = 0.0f;
        p.percentAd21 = 0.0f;
        p.percentAd56 = 0.0f;

        p.localeAd4 = "*";
        p.localeAd25 = "*";
        p.localeAd65 = "*";
        p.localeAd45 = "*";
        p.localeAd76 = "*";
        p.localeAd77 = "*";
        p.localeAd58 = "*";
        p.localeAd66 = "*";
        p.localeAd73 = "*";
        p.localeAd74 = "*";
        p.localeAd75 = "*";
        p.localeAd67 = "*";
        p.localeAd78 = "*";
        p.localeAd79 = "*";
        p.localeAd69 = "*";
        p.localeAd71 = "*";
        p.localeAd72 = "*";
        p.localeAd83 = "*";
        p.localeAd68 = "ja_JP";
        p.localeAd44 = "ja_JP";
        p.localeAd12 = "ja_JP";
        p.localeAd11 = "ja_JP";
        p.localeAd22 = "*";
        p.localeAd56 = "ja_JP";

        // Banner profiles use 60 here; the interstitial profile is the one that sets -1.
        p.rotationSec = -1;
        
        p.interstitialAds.awaitingLoad = isOrigin;
        // 60000 milliseconds, that is 60 seconds.
        p.interstitialAds.timeoutMillis = 60000L;

        // Unlike the banner builder, nothing is assigned to the profile after this callback runs,
        // so every field it might read is already set.
        p.callback = new AdprofitInterstitialEventCallbackImpl();
        p.callback.onStartCalcPercentage( p );

        return p;
    }
    
    /**
     * The prepared banner container; null means none is ready. initAdContainer fills it, and
     * takeAdContainer clears it before building the next one.
     */
    private static ViewGroup adContainer = null;
    /**
     * Does nothing while a container is already prepared. Otherwise it inflates R.layout.ad_alert
     * with a null root, so the layout's root params are not applied. It places the banner in the
     * view with id adparent, or in the root itself when that id is absent.
     */
    public static void initAdContainer( Activity miniGame ){
        if( adContainer == null ){
            adContainer = (ViewGroup)((LayoutInflater) miniGame.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.ad_alert, null);
            ViewGroup parentAd = (ViewGroup)adContainer.findViewById( R.id.adparent );
            if( parentAd == null ){
                parentAd = adContainer;
            }
            
            // Trims the queue to its newest entry, destroying the older ones. For example,
            // starting from [P1], a take builds P2, giving [P1, P2]. A second take without any
            // pollProfile destroys P1 and then adds P3, giving [P2, P3]. So only the profile of
            // the most recently handed-out container and the newly built one survive.
            while( 1 < profileQueue.size() ){
                Adprofit adp = profileQueue.get(0);
                adp.destroy();
                profileQueue.remove(0);
            }
            
            // Clears whatever views the inflated layout placed in the parent before the banner is
            // attached to it.
            parentAd.removeAllViews();
            Adprofit profile = createBannerProfile();
            profile.showBanner( miniGame, parentAd );
            profileQueue.add(profile);
        }
    }
    
    /**
     * Returns the prepared container and builds a replacement right away, so the next caller gets
     * one whose banner has already been started. If nothing is prepared, the first call builds two
     * containers in a row: one to return and one for next time.
     */
    public static View takeAdContainer( Activity miniGame ){
        if( adContainer == null ){
            initAdContainer( miniGame );
        }

        // Looks only at the container's first direct child. The d-specific handling below runs
        // only when that child is itself a d.
        View v = adContainer.getChildAt(0);

        if( v != null ){
            if( v instanceof d ){

                d fiveView = (d)v;
                // When the d's getState() is anything other than h.LOADED, its a() is called
                // before the container is handed over.
                if( fiveView.getState() != h.LOADED ){
                    fiveView.a();
                }
            }
        }
        
        ViewGroup result = adContainer;
        // The field must be cleared first, because initAdContainer returns without doing anything
        // while adContainer is non-null. Without this, no replacement would be built and the same
        // container would be returned again.
        adContainer   = null;

        initAdContainer( miniGame );
        
        return result;
    }

    /**
     * Removes and returns the oldest queued profile, or null when the queue is empty. A polled
     * profile is no longer in the queue, so initAdContainer's trimming will never destroy it; from
     * then on it is the caller's to manage.
     */
    public static Adprofit pollProfile(){
        if( 0 < profileQueue.size() ){
            return profileQueue.remove(0);
        }
        else{
            return null;
        }
    }

    /**
     * The parameter shadows the static adContainer field, so this adds to the caller's view group,
     * not the prepared container. The new layout fills its parent, is centred and has a
     * transparent background. It is built with the application context of
     * MyHelpers.currentActivity.
     */
    public static FrameLayout addAdLayout(ViewGroup adContainer ){
        FrameLayout adLayout = new FrameLayout( MyHelpers.currentActivity.getApplicationContext() );
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER );
        adLayout.setBackgroundColor( Color.TRANSPARENT );
        adContainer.addView( adLayout, lp );

        return adLayout;
    }
    
    /**
     * Registers banner networks on a profile from the "app-params-ad-id-banner" preference string.
     * AdMob is always registered. Every other network is added only when its id key is present,
     * and most keys end in _ja or _en depending on the device locale.
     */
    private static class AdprofitBannerEventCallbackImpl implements Adprofit.AdprofitCallback{

        private AdprofitBannerEventCallbackImpl(){
        }

        @Override
        public void onStartCalcPercentage( Adprofit iAdprofit ) {
            
            // Compares the full locale string. Only "ja_JP" counts as Japan; a plain "ja" locale
            // or any variant suffix selects the _en ids.
            boolean isJapan = Locale.JAPAN.toString().equals( Locale.getDefault().toString() );
            Map<String,String> idList = new HashMap<String,String>();
            
            // The preference file name is "adprofitc" plus the profile's adNote. Banner and
            // interstitial read different keys from it.
            SharedPreferences prefMng = MyHelpers.getSharedContext().getSharedPreferences("adprofitc" + iAdprofit.adNote, Context.MODE_PRIVATE );
            // With a null default, a missing entry leaves idList empty. In that case only AdMob is
            // registered, using the built-in fallback id.
            String apdIds = prefMng.getString( "app-params-ad-id-banner", null );
            
            // stored ids are "key = value" lines
            if (apdIds != null) {
              // Each line is split on the exact text " = " with its spaces. For example,
              // "fan_id_en = 123_456" gives key "fan_id_en" and value "123_456", while
              // "fan_id_en=123" has no match and is skipped. Trimming also removes a trailing \r
              // from CRLF text. A repeated key keeps its last value, and a value containing " = "
              // keeps only its first segment.
              String[] lines = apdIds.split("\n");
              for (String line : lines) {
                String[] idSet = line.split(" = ");
                if (idSet.length > 1) {
                  idList.put(idSet[0].trim(), idSet[1].trim());
                }
              }
            }

            String admobId = null;
            // AdMob is the one network registered unconditionally; a missing key falls back to the
            // constant for the current locale.
            if (isJapan) {
                admobId = idList.get("admob_id_ja");
                if (admobId == null) {
                    admobId = "YOUR_ADMOB_BANNER_UNIT_ID_JA";
                }
            }
            else {
                admobId = idList.get("admob_id_en");
                if (admobId == null) {
                    admobId = "YOUR_ADMOB_BANNER_UNIT_ID_EN";
                }
            }
            
            iAdprofit.addAdMob(admobId, "BANNER");


            // Each optional network follows the same pattern: pick the _ja or _en key by locale,
            // and register only when a value exists. For example, on a non-Japanese device only
            // "admob2_id_en" is consulted.
            String admobId2 = idList.get(isJapan ? "admob2_id_ja" : "admob2_id_en");
            if (admobId2 != null) {
              iAdprofit.addAdMob2(admobId2, "BANNER");
            }

            String admobId3 = idList.get(isJapan ? "admob3_id_ja" : "admob3_id_en");
            if (admobId3 != null) {
              iAdprofit.addAdMob3(admobId3, "BANNER");
            }

            String adgeneId = idList.get(isJapan ? "adgene_id_ja" : "adgene_id_en");
            if (adgeneId != null) {
              // The number passed matches the suffix of the percentAd and localeAd fields that the
              // profile builders set, so 45, 76 and 77 line up with percentAd45, percentAd76 and
              // percentAd77.
              iAdprofit.addAdGeneration(45, adgeneId, "BANNER");
            }

            String adgene2Id = idList.get(isJapan ? "adgene2_id_ja" : "adgene2_id_en");
            if (adgene2Id != null) {
              iAdprofit.addAdGeneration(76, adgene2Id, "BANNER");
            }

            String adgene3Id = idList.get(isJapan ? "adgene3_id_ja" : "adgene3_id_en");
            if (adgene3Id != null) {
              iAdprofit.addAdGeneration(77, adgene3Id, "BANNER");
            }

            String amazonAppKey = idList.get(isJapan ? "amazon_id_ja" : "amazon_id_en");
            if (amazonAppKey != null) {
              // The test flag and the fp value are not split by locale. Boolean.valueOf returns
              // false for null or any text other than "true" (ignoring case), so a missing
              // "amazon_test" means false.
              iAdprofit.addAmazon(amazonAppKey, Boolean.valueOf(idList.get("amazon_test")).booleanValue(), idList.get("amazon_fp"), "BANNER");
            }

            String amazonAppKey2 = idList.get(isJapan ? "amazon2_id_ja" : "amazon2_id_en");
            if (amazonAppKey2 != null) {
              iAdprofit.addAmazon2(amazonAppKey2, Boolean.valueOf(idList.get("amazon2_test")).booleanValue(), idList.get("amazon2_fp"), "BANNER");
            }
            // Facebook Audience Network slots are registered only on API level 15 and above; each
            // of the following blocks repeats this check on its own.
            if (Build.VERSION.SDK_INT > 14) {
              String fanId = idList.get(isJapan ? "fan_id_ja" : "fan_id_en");
              if (fanId != null) {
                iAdprofit.addFan(73, fanId, "BANNER");
              }
            }
            if (Build.VERSION.SDK_INT > 14) {
              String fanId = idList.get(isJapan ? "fan2_id_ja" : "fan2_id_en");
              if (fanId != null) {
                iAdprofit.addFan(74, fanId, "BANNER");
              }
            }
            if (Build.VERSION.SDK_INT > 14) {
              String fanId = idList.get(isJapan ? "fan3_id_ja" : "fan3_id_en");
              if (fanId != null) {
                iAdprofit.addFan(75, fanId, "BANNER");
              }
            }
            if (Build.VERSION.SDK_INT > 14) {
              String fanNativeId = idList.get(isJapan ? "fan_n_id_ja" : "fan_n_id_en");
              if (fanNativeId != null) {
                // The layout and colour values are read without null checks, so any of them may be
                // passed as null when their keys are absent.
                iAdprofit.addFanNative(80, fanNativeId, idList.get("fan_n_layout"), idList.get("fan_n_title_color"), idList.get("fan_n_button_color"), idList.get("fan_n_button_text_color"), idList.get("fan_n_background_file"));
              }
            }
            if (Build.VERSION.SDK_INT > 14) {
              String fanNativeId = idList.get(isJapan ? "fan_n2_id_ja" : "fan_n2_id_en");
              if (fanNativeId != null) {
                iAdprofit.addFanNative(81, fanNativeId, idList.get("fan_n2_layout"), idList.get("fan_n2_title_color"), idList.get("fan_n2_button_color"), idList.get("fan_n2_button_text_color"), idList.get("fan_n2_background_file"));
              }
            }
            if (Build.VERSION.SDK_INT > 14) {
              String fanNativeId = idList.get(isJapan ? "fan_n3_id_ja" : "fan_n3_id_en");
              if (fanNativeId != null) {
                iAdprofit.addFanNative(82, fanNativeId, idList.get("fan_n3_layout"), idList.get("fan_n3_title_color"), idList.get("fan_n3_button_color"), idList.get("fan_n3_button_text_color"), idList.get("fan_n3_background_file"));
              }
            }

            String mopubId = idList.get(isJapan ? "mopub_id_ja" : "mopub_id_en");
            if (mopubId != null) {
              // A missing or non-"true" "mopub_test" value passes false.
              iAdprofit.addMoPub(67, mopubId, Boolean.valueOf(idList.get("mopub_test")).booleanValue(), "BANNER");
            }

            String mopubId2 = idList.get(isJapan ? "mopub2_id_ja" : "mopub2_id_en");
            if (mopubId2 != null) {
              iAdprofit.addMoPub(78, mopubId2, Boolean.valueOf(idList.get("mopub2_test")).booleanValue(), "BANNER");
            }

            String mopubId3 = idList.get(isJapan ? "mopub3_id_ja" : "mopub3_id_en");
            if (mopubId3 != null) {
              iAdprofit.addMoPub(79, mopubId3, Boolean.valueOf(idList.get("mopub3_test")).booleanValue(), "BANNER");
            }

            String rubiconAppId = idList.get(isJapan ? "rubicon_app_id_ja" : "rubicon_app_id_en");
            if (rubiconAppId != null) {
              // The server and publisher ids are shared across locales and may be null even when
              // the locale-specific app id is present.
              iAdprofit.addRubicon(69, idList.get("rubicon_server_id"), idList.get("rubicon_pub_id"), rubiconAppId, "BANNER");
            }

            String rubiconAppId2 = idList.get(isJapan ? "rubicon2_app_id_ja" : "rubicon2_app_id_en");
            if (rubiconAppId2 != null) {
              iAdprofit.addRubicon(71, idList.get("rubicon2_server_id"), idList.get("rubicon2_pub_id"), rubiconAppId2, "BANNER");
            }

            String rubiconAppId3 = idList.get(isJapan ? "rubicon3_app_id_ja" : "rubicon3_app_id_en");
            if (rubiconAppId3 != null) {
              iAdprofit.addRubicon(72, idList.get("rubicon3_server_id"), idList.get("rubicon3_pub_id"), rubiconAppId3, "BANNER");
            }

            String inmobiidStr = idList.get(isJapan ? "inmobi_id_ja" : "inmobi_id_en");
            if (inmobiidStr != null) {
              try {
                // A value that is not a valid long throws NumberFormatException. It is logged and
                // InMobi is skipped, while the networks after it are still registered. The banner
                // passes -1 as the last argument; the interstitial passes 0.
                iAdprofit.addInMobi(Long.valueOf(inmobiidStr).longValue(), "BANNER", -1);
              } catch (NumberFormatException nfe) {
                nfe.printStackTrace();
                Log.i("adprofit", "adprofit ad ids error value=" + inmobiidStr);
              }
            }

            // The i-mobile keys have no locale suffix. The interstitial callback reads the same
            // key names, but from its own preference string.
            String imobile_pid = idList.get("imobile_pid");
            if (imobile_pid != null) {
              iAdprofit.addIMobile(imobile_pid, idList.get("imobile_mid"), idList.get("imobile_sid"), "BANNER");
            }

            // Native i-mobile has no add method here: a MyListItem is stored directly in adItems
            // under "64", matching the percentAd64 and localeAd64 slots.
            String imobile_native_pid = idList.get("imobile_native_pid");
            if (imobile_native_pid != null) {
              String mid = idList.get("imobile_native_mid");
              String sid = idList.get("imobile_native_sid");
              String titleColor = idList.get("imobile_native_title_color");
              String descriptionColor = idList.get("imobile_native_description_color");
              String prTextColor = idList.get("imobile_native_prtext_color");
              String backgroundColor = idList.get("imobile_native_background_color");

              // Referencing f.class here requires that class to be present at runtime before the
              // item is registered.
              Log.i("Adprofit", String.format("i-mobile native library load OK %s", f.class.toString()));

              MyListItem item = new MyListItem();
              iAdprofit.adItems.put("64", item);
              item.put("publiserId", imobile_native_pid);
              item.put("mediaId", mid);
              item.put("spotId", sid);
              item.put("layout", "adprofit_native_ad_imobile_320x50");
              // Colour keys are put only when present, so a missing colour leaves its key out of
              // the item instead of storing null.
              if (titleColor != null) {
                item.put("titleColor", titleColor);
              }
              if (descriptionColor != null) {
                item.put("descriptionColor", descriptionColor);
              }
              if (prTextColor != null) {
                item.put("prTextColor", prTextColor);
              }
              if (backgroundColor != null) {
                item.put("backgroundColor", backgroundColor);
              }

              item.put("adDispType", "BANNER");
            }

            String nendApiKey = idList.get("nend_key");
            if (nendApiKey != null) {
              try {
                // Integer.valueOf throws NumberFormatException both for non-numeric text and for a
                // missing "nend_spot", and in either case nend is not registered. The banner
                // passes width and height 0; the interstitial passes 300 and 250.
                int spotId = Integer.valueOf(idList.get("nend_spot"));
                iAdprofit.addNend(spotId, nendApiKey, 0, 0, "BANNER");
              } catch (NumberFormatException nfe) {
                new StringBuilder("NumberFormatException int型IDの変換に失敗 spotId=").append(idList.get("nend_spot"));
              }
            }

            String adGoogleDFPId = idList.get("dfp_id");
            if(adGoogleDFPId != null) {
              Log.i("Adprofit", String.format("DFP library load OK %s", PublisherAdView.class.toString()));

              MyListItem item = new MyListItem();
              // Stored under "21", matching percentAd21. Unlike the interstitial version, this
              // item has no width or height.
              iAdprofit.adItems.put("21", item);
              item.put("id", adGoogleDFPId);
              item.put("adDispType", "BANNER");
            }

            String zucksAdId = idList.get("zucks_id");
            if (zucksAdId != null) {
              iAdprofit.addZucks(zucksAdId, "BANNER");
            }

            String imobilewebUrl = idList.get("imobileweb_url");
            if (imobilewebUrl != null) {
              Log.i("Adprofit", String.format("ImobileWeb load OK"));
              MyListItem item = new MyListItem();

              // Each web slot gets a fixed 320 by 50 size. The keys are "22", "23", "25" and "29"
              // for the named services, and "46" through "55" for webview1 to webview10 in order,
              // so webview10 goes to "55".
              iAdprofit.adItems.put("22", item);
              item.put("url", imobilewebUrl);
              item.put("width", "320");
              item.put("height", "50");
              item.put("adDispType", "BANNER");
            }

            String nendwebUrl = idList.get("nendweb_url");
            if (nendwebUrl != null) {
              Log.i("Adprofit", String.format("nend web load OK"));
              MyListItem item = new MyListItem();

              iAdprofit.adItems.put("23", item);
              item.put("url", nendwebUrl);
              item.put("width", "320");
              item.put("height", "50");
              item.put("adDispType", "BANNER");
            }

            String amoadwebUrl = idList.get("amoadweb_url");
            if (amoadwebUrl != null) {
              Log.i("Adprofit", String.format("amoad web load OK"));
              MyListItem item = new MyListItem();

              iAdprofit.adItems.put("25", item);
              item.put("url", amoadwebUrl);
              item.put("width", "320");
              item.put("height", "50");
              item.put("adDispType", "BANNER");
            }

            String medibawebUrl = idList.get("medibaweb_url");
            if (medibawebUrl != null) {
              Log.i("Adprofit", String.format("mediba web load OK"));
              MyListItem item = new MyListItem();

              iAdprofit.adItems.put("29", item);
              item.put("url", medibawebUrl);
              item.put("width", "320");
              item.put("height", "50");
              item.put("adDispType", "BANNER");
            }

            String webview1_url = idList.get("webview1_url");
            if (webview1_url != null) {
              Log.i("Adprofit", String.format("WebView 1 ok"));
              MyListItem item = new MyListItem();

              iAdprofit.adItems.put("46", item);
              item.put("url", webview1_url);
              item.put("width", "320");
              item.put("height", "50");
              item.put("adDispType", "BANNER");
            }

            String webview2_url = idList.get("webview2_url");
            if (webview2_url != null) {
              Log.i("Adprofit", String.format("WebView 2 ok"));
              MyListItem item = new MyListItem();

              iAdprofit.adItems.put("47", item);
              item.put("url", webview2_url);
              item.put("width", "320");
              item.put("height", "50");
              item.put("adDispType", "BANNER");
            }

            String webview3_url = idList.get("webview3_url");
            if (webview3_url != null) {
              Log.i("Adprofit", String.format("WebView 3 ok"));
              MyListItem item = new MyListItem();

              iAdprofit.adItems.put("48", item);
              item.put("url", webview3_url);
              item.put("width", "320");
              item.put("height", "50");
              item.put("adDispType", "BANNER");
            }

            String webview4_url = idList.get("webview4_url");
            if (webview4_url != null) {
              Log.i("Adprofit", String.format("WebView 4 ok"));
              MyListItem item = new MyListItem();

              iAdprofit.adItems.put("49", item);
              item.put("url", webview4_url);
              item.put("width", "320");
              item.put("height", "50");
              item.put("adDispType", "BANNER");
            }

            String webview5_url = idList.get("webview5_url");
            if (webview5_url != null) {
              Log.i("Adprofit", String.format("WebView 5 ok"));
              MyListItem item = new MyListItem();

              iAdprofit.adItems.put("50", item);
              item.put("url", webview5_url);
              item.put("width", "320");
              item.put("height", "50");
              item.put("adDispType", "BANNER");
            }

            String webview6_url = idList.get("webview6_url");
            if (webview6_url != null) {
              Log.i("Adprofit", String.format("WebView 6 ok"));
              MyListItem item = new MyListItem();

              iAdprofit.adItems.put("51", item);
              item.put("url", webview6_url);
              item.put("width", "320");
              item.put("height", "50");
              item.put("adDispType", "BANNER");
            }

            String webview7_url = idList.get("webview7_url");
            if (webview7_url != null) {
              Log.i("Adprofit", String.format("WebView 7 ok"));
              MyListItem item = new MyListItem();

              iAdprofit.adItems.put("52", item);
              item.put("url", webview7_url);
              item.put("width", "320");
              item.put("height", "50");
              item.put("adDispType", "BANNER");
            }

            String webview8_url = idList.get("webview8_url");
            if (webview8_url != null) {
              Log.i("Adprofit", String.format("WebView 8 ok"));
              MyListItem item = new MyListItem();

              iAdprofit.adItems.put("53", item);
              item.put("url", webview8_url);
              item.put("width", "320");
              item.put("height", "50");
              item.put("adDispType", "BANNER");
            }

            String webview9_url = idList.get("webview9_url");
            if (webview9_url != null) {
              Log.i("Adprofit", String.format("WebView 9 ok"));
              MyListItem item = new MyListItem();

              iAdprofit.adItems.put("54", item);
              item.put("url", webview9_url);
              item.put("width", "320");
              item.put("height", "50");
              item.put("adDispType", "BANNER");
            }

            String webview10_url = idList.get("webview10_url");
            if (webview10_url != null) {
              Log.i("Adprofit", String.format("WebView 10 ok"));
              MyListItem item = new MyListItem();

              iAdprofit.adItems.put("55", item);
              item.put("url", webview10_url);
              item.put("width", "320");
              item.put("height", "50");
              item.put("adDispType", "BANNER");
            }


        }
        
    }


    /**
     * Interstitial version of the banner callback, reading "app-params-ad-id-interstitial" with
     * the same line format. It has no FAN native or web slots. It adds FIVE under "68" and
     * NordeLin under "44", and it always ends with a bundled backup page under "999".
     */
    private static class AdprofitInterstitialEventCallbackImpl implements Adprofit.AdprofitCallback{

        private AdprofitInterstitialEventCallbackImpl(){
        }

        @Override
        public void onStartCalcPercentage( Adprofit iAdprofit ) {
            // Same rule as the banner: only an exact "ja_JP" default locale selects the _ja ids.
            boolean isJapan = Locale.JAPAN.toString().equals( Locale.getDefault().toString() );
            Map<String,String> idList = new HashMap<String,String>();
            
            SharedPreferences prefMng = MyHelpers.getSharedContext().getSharedPreferences("adprofitc" + iAdprofit.adNote, Context.MODE_PRIVATE );
            String apdIds = prefMng.getString( "app-params-ad-id-interstitial", null );

            // stored ids are "key = value" lines
            if (apdIds != null) {
              String[] lines = apdIds.split("\n");
              for (String line : lines) {
                String[] idSet = line.split(" = ");
                if (idSet.length > 1) {
                  idList.put(idSet[0].trim(), idSet[1].trim());
                }
              }
            }

            // As in the banner callback, AdMob is always registered, falling back to the
            // interstitial constant for the current locale.
            String admobId = null;
            if (isJapan) {
              admobId = idList.get("admob_id_ja");
              if (admobId == null)
                admobId = "YOUR_ADMOB_INTERSTITIAL_UNIT_ID_JA";
            }
            else {
              admobId = idList.get("admob_id_en");
              if (admobId == null) {
                admobId = "YOUR_ADMOB_INTERSTITIAL_UNIT_ID_EN";
              }
            }

            iAdprofit.addAdMob(admobId, "INTERSTITIAL");

            String admobId2 = idList.get(isJapan ? "admob2_id_ja" : "admob2_id_en");
            if (admobId2 != null) {
              iAdprofit.addAdMob2(admobId2, "INTERSTITIAL");
            }

            String admobId3 = idList.get(isJapan ? "admob3_id_ja" : "admob3_id_en");
            if (admobId3 != null) {
              iAdprofit.addAdMob3(admobId3, "INTERSTITIAL");
            }

            String adgeneId = idList.get(isJapan ? "adgene_id_ja" : "adgene_id_en");
            if (adgeneId != null) {
              iAdprofit.addAdGeneration(45, adgeneId, "INTERSTITIAL");
            }

            String adgene2Id = idList.get(isJapan ? "adgene2_id_ja" : "adgene2_id_en");
            if (adgene2Id != null) {
              iAdprofit.addAdGeneration(76, adgene2Id, "INTERSTITIAL");
            }

            String adgene3Id = idList.get(isJapan ? "adgene3_id_ja" : "adgene3_id_en");
            if (adgene3Id != null) {
              iAdprofit.addAdGeneration(77, adgene3Id, "INTERSTITIAL");
            }

            String amazonAppKey = idList.get(isJapan ? "amazon_id_ja" : "amazon_id_en");
            if (amazonAppKey != null) {
              iAdprofit.addAmazon(amazonAppKey, Boolean.valueOf(idList.get("amazon_test")).booleanValue(), idList.get("amazon_fp"), "INTERSTITIAL");
            }

            String amazonAppKey2 = idList.get(isJapan ? "amazon2_id_ja" : "amazon2_id_en");
            if (amazonAppKey2 != null) {
              iAdprofit.addAmazon2(amazonAppKey2, Boolean.valueOf(idList.get("amazon2_test")).booleanValue(), idList.get("amazon2_fp"), "INTERSTITIAL");
            }

            if (Build.VERSION.SDK_INT > 14) {
              String fanId = idList.get(isJapan ? "fan_id_ja" : "fan_id_en");
              if (fanId != null) {
                iAdprofit.addFan(73, fanId, "INTERSTITIAL");
              }
            }
            if (Build.VERSION.SDK_INT > 14) {
              String fanId = idList.get(isJapan ? "fan2_id_ja" : "fan2_id_en");
              if (fanId != null) {
                iAdprofit.addFan(74, fanId, "INTERSTITIAL");
              }
            }
            if (Build.VERSION.SDK_INT > 14) {
              String fanId = idList.get(isJapan ? "fan3_id_ja" : "fan3_id_en");
              if (fanId != null) {
                iAdprofit.addFan(75, fanId, "INTERSTITIAL");
              }
            }

            String mopubId = idList.get(isJapan ? "mopub_id_ja" : "mopub_id_en");
            if (mopubId != null) {
              iAdprofit.addMoPub(67, mopubId, Boolean.valueOf(idList.get("mopub_test")).booleanValue(), "INTERSTITIAL");
            }

            String mopubId2 = idList.get(isJapan ? "mopub2_id_ja" : "mopub2_id_en");
            if (mopubId2 != null) {
              iAdprofit.addMoPub(78, mopubId2, Boolean.valueOf(idList.get("mopub2_test")).booleanValue(), "INTERSTITIAL");
            }

            String mopubId3 = idList.get(isJapan ? "mopub3_id_ja" : "mopub3_id_en");
            if (mopubId3 != null) {
              iAdprofit.addMoPub(79, mopubId3, Boolean.valueOf(idList.get("mopub3_test")).booleanValue(), "INTERSTITIAL");
            }

            String rubiconAppId = idList.get(isJapan ? "rubicon_app_id_ja" : "rubicon_app_id_en");
            if (rubiconAppId != null) {
              iAdprofit.addRubicon(69, idList.get("rubicon_server_id"), idList.get("rubicon_pub_id"), rubiconAppId, "INTERSTITIAL");
            }

            String rubiconAppId2 = idList.get(isJapan ? "rubicon2_app_id_ja" : "rubicon2_app_id_en");
            if (rubiconAppId2 != null) {
              iAdprofit.addRubicon(71, idList.get("rubicon2_server_id"), idList.get("rubicon2_pub_id"), rubiconAppId2, "INTERSTITIAL");
            }

            String rubiconAppId3 = idList.get(isJapan ? "rubicon3_app_id_ja" : "rubicon3_app_id_en");
            if (rubiconAppId3 != null) {
              iAdprofit.addRubicon(72, idList.get("rubicon3_server_id"), idList.get("rubicon3_pub_id"), rubiconAppId3, "INTERSTITIAL");
            }

            String inmobiidStr = idList.get(isJapan ? "inmobi_id_ja" : "inmobi_id_en");
            if (inmobiidStr != null) {
              try {
                // The last argument is 0 here, where the banner passes -1. A non-numeric id is
                // logged and InMobi is skipped.
                iAdprofit.addInMobi(Long.valueOf(inmobiidStr).longValue(), "INTERSTITIAL", 0);
              } catch (NumberFormatException nfe) {
                nfe.printStackTrace();
                Log.i("adprofit", "adprofit ad ids error value=" + inmobiidStr);
              }
            }

            // FIVE is registered only when "five_app_id" exists, and "five_slot_id" may still be
            // null. The test and sound flags are stored as the strings "true" or "false", and a
            // missing key yields "false".
            String fiveApId = idList.get("five_app_id");
            if (fiveApId != null) {
              String fiveSoltId = idList.get("five_slot_id");
              boolean fiveTestMode = Boolean.valueOf(idList.get("five_test")).booleanValue();
              boolean fivePlaySound = Boolean.valueOf(idList.get("five_sound")).booleanValue();

              Log.i("Adprofit", String.format("FIVE library load OK %s", d.class.toString()));

              MyListItem item = new MyListItem();
              iAdprofit.adItems.put("68", item);
              item.put("appId", fiveApId);
              item.put("slotId", fiveSoltId);
              item.put("testMode", Boolean.toString(fiveTestMode));
              item.put("sound", Boolean.toString(fivePlaySound));
              item.put("adDispType", "INTERSTITIAL");
            }

            String nordelinId = idList.get("nordelin_id");
            if (nordelinId != null) {
              Log.i("Adprofit", String.format("NordeLin library load OK %s", AdManager.class.toString()));
              MyListItem item = new MyListItem();

              // Stored under "44", which lines up with the percentAd44 and localeAd44 slots set
              // only in the interstitial builder.
              iAdprofit.adItems.put("44", item);
              item.put("appId", nordelinId);
              item.put("adDispType", "INTERSTITIAL");
            }

            if (idList.get("imobile_pid") != null) {
              iAdprofit.addIMobile(idList.get("imobile_pid"), idList.get("imobile_mid"), idList.get("imobile_sid"), "INTERSTITIAL");
            }

            String nendApiKey = idList.get("nend_key");
            // This if has no braces, so the try statement alone is its body. The DFP lookup below
            // runs whether or not "nend_key" exists.
            if (nendApiKey != null)
              try {
                int spotId = Integer.valueOf(idList.get("nend_spot")).intValue();
                iAdprofit.addNend(spotId, nendApiKey, 300, 250, "INTERSTITIAL");
              } catch (NumberFormatException nfe) {
                new StringBuilder("NumberFormatException int型IDの変換に失敗 spotId=").append(idList.get("nend_spot"));
              }
            String adGoogleDFPId = idList.get("dfp_id");
            if (adGoogleDFPId != null) {
              Log.i("Adprofit", String.format("DFP library load OK %s", PublisherAdView.class.toString()));

              MyListItem item = new MyListItem();
              // Same "21" slot as the banner, but with width and height given as "0".
              iAdprofit.adItems.put("21", item);
              item.put("id", adGoogleDFPId);
              item.put("width", "0");
              item.put("height", "0");
              item.put("adDispType", "INTERSTITIAL");
            }

            String zucksAdId = idList.get("zucks_id");
            if (zucksAdId != null) {
              iAdprofit.addZucks(zucksAdId, "INTERSTITIAL");
            }

            // Points to interstitial_backup_ja.html or interstitial_backup_en.html in the ad
            // folder of the app's bundled assets, chosen by isJapan.
            String urlStr = "file:///android_asset/ad/interstitial_backup_" + (isJapan ? "ja" : "en") + ".html";

            MyListItem item = new MyListItem();
            // Added unconditionally and last, so every interstitial profile gets a "999" item even
            // when the preference string is missing. No ratio or locale field for 999 is set in
            // this file.
            iAdprofit.adItems.put("999", item);
            item.put("adDispType", "INTERSTITIAL");
            item.put("url", urlStr);
        }

    }

}
