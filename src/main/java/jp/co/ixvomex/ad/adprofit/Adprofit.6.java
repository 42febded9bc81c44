package jp.co.ixvomex.ad.adprofit;
import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.amazon.device.ads.AdLayout;
import com.amazon.device.ads.AdRegistration;
import com.amazon.device.ads.AdTargetingOptions;
import com.five_corp.ad.b;
import com.five_corp.ad.c;
import com.five_corp.ad.d;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.InterstitialAd;
import com.mopub.mobileads.MoPubInterstitial;
import com.mopub.mobileads.MoPubView;
import com.socdm.d.adgeneration.ADG;
import com.socdm.d.adgeneration.interstitial.ADGInterstitial;

import java.lang.ref.WeakReference;
import java.util.EnumSet;
import java.util.HashMap;
import jp.co.ixvomex.ad.util.MyListItem;

/**
 * Holds every ad network's loader and its failover state. adItems is keyed by the ad id as a
 * decimal string, e.g. "45" or "58". A missing key makes the loaders throw a NullPointerException,
 * because they read the item without a null check.
 */
public class Adprofit {
	public AdprofitCallback callback;
	public HashMap<String, MyListItem> adItems = new HashMap<String, MyListItem>();
	public InterstitialAds interstitialAds = new InterstitialAds();
	BannerAds bannerSlotOne = new BannerAds();
	BannerAds bannerAds = new BannerAds();

	public int displayType;

	private boolean adStateFlag09;
	private boolean adStateFlag10;
	private boolean adStateFlag11;
	private boolean adStateFlag25;

	boolean adStateFlag35;

	public float fillRatio = -1.0f;
	public float fillRatioMin = -1.0f;
	public float fillRatioMax = -1.0f;

	public Runnable timeoutCallback;
	public Runnable appbankTimeoutCallback;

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
				if (adId == 45 && adStateFlag09 != true) {
					Adprofit.setAdStateFlag09(Adprofit.this);
					group.removeView(adg);
					adg.setAdListener(null);
					adg.destroyAdView();
					bannerAds.adgView1 = null;
					// startAd runs only after the slot field is cleared. The next pass through the
					// chain therefore sees this ADG slot as empty and the flag as set.
					startAd(activity, group);
					return;
				}
				if (adId == 76 && adStateFlag10 != true) {
					Adprofit.setAdStateFlag10(Adprofit.this);
					group.removeView(adg);
					adg.setAdListener(null);
					adg.destroyAdView();
					bannerAds.adgView2 = null;
					startAd(activity, group);
					return;
				}
				if (adId == 77 && adStateFlag11 != true) {
					Adprofit.setAdStateFlag11(Adprofit.this);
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
	
	private void loadHtmlBanner(Activity activity, ViewGroup group, int iconId) {
		MyListItem item = adItems.get(String.valueOf(iconId));
		// bannerSlotOne is cleared before the web ad is loaded into the group.
		destroyBannerAds(group, bannerSlotOne, null);
		
		DisplayMetrics metrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// Unlike the SDK banners, width and height are required here. If either is missing,
		// Integer.valueOf throws, and there is no 320x50 default.
		int slotWidth = (int) (Integer.valueOf(item.getValue("width")).intValue() * metrics.density);
		int slotHeight = (int) (Integer.valueOf(item.getValue("height")).intValue() * metrics.density);
		String url = item.getValue("url");
		
		loadWebAd(activity, group, iconId, url, slotWidth, slotHeight);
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
			
			Adprofit.removeAmazonViewOnTimeout(adprofit, activity, group, layout);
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
				// Guarded by adStateFlag25, so only the first failure or timeout of this banner
				// removes it and restarts the chain.
				if (adStateFlag25 != true) {
					Adprofit.setAdStateFlag25(Adprofit.this);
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
			
			Adprofit.removeAmazonView2OnTimeout(adprofit, activity, group, layout);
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
	
	/**
	 * Static, so the Five SDK is set up at most once per process, whatever Adprofit instance asks.
	 * The app id and test flag from the first call stay in effect.
	 */
	private static boolean fiveInitialized = false;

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
			// interstitial is dropped, adStateFlag35 is set, and a reload task is posted to the UI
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

				adStateFlag35 = true;
				activity.runOnUiThread(new AdprofitReloadTask(this, activity));
			}
		} else {
			destroyBannerAds(group, bannerSlotOne, null);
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
}
