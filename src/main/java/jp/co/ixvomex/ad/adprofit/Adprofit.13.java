package jp.co.ixvomex.ad.adprofit;
import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.amazon.device.ads.AdLayout;
import com.nordelin.ads.AdManager;
import com.facebook.ads.AdView;
import com.facebook.ads.NativeAd;
import com.five_corp.ad.d;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.google.android.gms.ads.doubleclick.PublisherInterstitialAd;
import com.inmobi.ads.InMobiBanner;
import com.inmobi.ads.InMobiInterstitial;
import com.mopub.mobileads.MoPubInterstitial;
import com.mopub.mobileads.MoPubView;
import com.syrodex.sdk.RFMAdView;
import com.syrodex.sdk.RFMInterstitialAd;
import com.socdm.d.adgeneration.ADG;
import com.socdm.d.adgeneration.interstitial.ADGInterstitial;

import java.lang.ref.WeakReference;
import jp.co.voyagegroup.android.fluct.jar.FluctView;

import net.nend.android.NendAdInterstitial;
import net.nend.android.NendAdListener;
import net.nend.android.NendAdView;

public class Adprofit {
	/**
	 * Starts at -1 so no ad type matches before the first request; shared across all instances.
	 */
	private static int lastAdType = -1;
	/**
	 * Static flag read by every timeout runnable; while false, timeouts never trigger a fallback.
	 */
	private static boolean active = false;

	public Runnable timeoutCallback;
	public int adCount;
	public int adIndex;
	public String adKey;
	public AdprofitCallback callback;
	/**
	 * A negative value marks the scale as not yet set.
	 */
	public float scale = -1.0F;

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
		public String adUnitId;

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

		private InterstitialAds() { }

		public final void releaseImobileAd() {
			if (adUnitId != null)
				jp.co.imobile.sdkads.android.f.b(adUnitId);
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
			if (nendInterstitial != null)
				NendAdInterstitial.setListener(null);
			if (adprofitInterstitial != null)
				adprofitInterstitial.runDestroyCallback();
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
			// Clearing adUnitId means releaseImobileAd becomes a no-op afterwards, so release
			// before reset if the i-mobile unit must be freed.
			adUnitId = null;
			fluctInterstitial = null;
			adgInterstitialPrimary = null;
			adgInterstitialSecondary = null;
			adgInterstitialTertiary = null;
			amazonInterstitial = null;
			amazonInterstitialAlt = null;
			mopubInterstitial = null;
			mopubInterstitialAlt = null;
			mopubInterstitialExtra = null;
			fiveCorpInterstitial = null;
			rfmInterstitialAlt = null;
			rfmInterstitialExtra = null;
			rfmInterstitial = null;
			facebookInterstitial = null;
			facebookInterstitialAlt = null;
			facebookInterstitialExtra = null;
		}
	}
	public InterstitialAds interstitialAds = new InterstitialAds();

	static class BannerAds {
		private PublisherAdView dfpViewOne;
		private PublisherAdView dfpViewTwo;

		private AdManager adManager;

		String adTag;
		
		private com.google.android.gms.ads.AdView admobBanner1;
		private com.google.android.gms.ads.AdView admobBanner2;
		private com.google.android.gms.ads.AdView admobBanner3;

		RFMAdView rfmBanner;
		RFMAdView rfmBannerAlt;
		RFMAdView rfmBannerExtra;

		AdView facebookView1;
		AdView facebookView2;
		AdView facebookView3;
		NativeAd facebookNative1;
		NativeAd facebookNative2;
		NativeAd facebookNative3;

		private InMobiBanner inMobiBanner;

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

		private BannerAds() { }
	}

	private static class AdObjectParams {
		public WeakReference<Activity> activityRef;
		public WeakReference<ViewGroup> groupRef;

		private AdObjectParams() { }
	}

	public interface AdprofitCallback {
		void onStartCalcPercentage(Adprofit adprofit);
	}

	public static class MyImobileView extends FrameLayout {
		public MyImobileView(Context context) {
			super(context);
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
									adprofit.onInterstitialClosed();

									adprofit.showBanner(activity, (ViewGroup) null);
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
								adprofit.onNendInterstitialFailed();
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
			// same view do not re-enter showLoadedAd.
			adView.setAdListener(null);

			adprofit.showLoadedAd(adGroup, adView, activity);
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
			adprofit.onAdMobInterstitialFailed();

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
				adprofit.onInterstitialClosed();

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
			adprofit.showLoadedAd(group, adView, activity);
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
			adprofit.showLoadedAd(group, view, activity);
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

			// Failure is acted on only while the last requested ad type is 12; an i-mobile failure
			// that arrives after another network has taken over is ignored.
			if (lastAdType == 12) {
				adprofit.cancelTimeout();
				adprofit.onImobileLoadFailed(activity, group, view);
			}
		}
	}

	private static class OnTimeoutCallbackAdmob implements Runnable {
		WeakReference<Adprofit> adRef;
		WeakReference<Activity> activityRef;
		WeakReference<ViewGroup> groupRef;
		WeakReference<com.google.android.gms.ads.AdView> viewRef;

		public OnTimeoutCallbackAdmob(Adprofit adprofit, Activity activity, ViewGroup group, com.google.android.gms.ads.AdView view) {
			adRef = new WeakReference<Adprofit>(adprofit);
			activityRef = new WeakReference<Activity>(activity);
			groupRef = new WeakReference<ViewGroup>(group);
			viewRef = new WeakReference<com.google.android.gms.ads.AdView>(view);
		}

		@Override
		public void run() {
			Adprofit adprofit = adRef.get();
			Activity activity = activityRef.get();
			ViewGroup group = groupRef.get();
			com.google.android.gms.ads.AdView view = viewRef.get();
			if (adprofit == null || activity == null || group == null || view == null)
				return;

			// only act if this is still the pending timeout
			if (adprofit.isCurrentRunnable(this)) {
				if (active)
					adprofit.onAdMobLoadFailed(activity, group, view);
			}
		}
	}

	private static class OnTimeoutCallbackImobile implements Runnable {
		WeakReference<Adprofit> adprofitRef;
		WeakReference<Activity> activityRef;
		WeakReference<ViewGroup> groupRef;
		WeakReference<MyImobileView> imobileView;

		public OnTimeoutCallbackImobile(Adprofit adprofit, Activity activity, ViewGroup group, MyImobileView view) {
			adprofitRef = new WeakReference<Adprofit>(adprofit);
			activityRef = new WeakReference<Activity>(activity);
			groupRef = new WeakReference<ViewGroup>(group);
			imobileView = new WeakReference<MyImobileView>(view);
		}

		@Override
		public void run() {
			Adprofit adprofit = adprofitRef.get();
			Activity activity = activityRef.get();
			ViewGroup group = groupRef.get();
			MyImobileView view = imobileView.get();
			if (adprofit == null || activity == null || group == null || view == null)
				return;

			if (adprofit.isCurrentRunnable(this)) {
				if (active)
					adprofit.onImobileLoadFailed(activity, group, view);
			}
		}
	}

	private static class OnTimeoutCallbackNend implements Runnable {
		WeakReference<Adprofit> adRef;
		WeakReference<Activity> activityRef;
		WeakReference<ViewGroup> groupRef;
		WeakReference<NendAdView> viewRef;

		public OnTimeoutCallbackNend(Adprofit adprofit, Activity activity, ViewGroup group, NendAdView view) {
			adRef = new WeakReference<Adprofit>(adprofit);
			activityRef = new WeakReference<Activity>(activity);
			groupRef = new WeakReference<ViewGroup>(group);
			viewRef = new WeakReference<NendAdView>(view);
		}

		@Override
		public void run() {
			Adprofit adprofit = adRef.get();
			Activity activity = activityRef.get();
			ViewGroup group = groupRef.get();
			NendAdView view = viewRef.get();
			if (adprofit == null || activity == null || group == null || view == null)
				return;

			if (adprofit.isCurrentRunnable(this)) {
				if (active)
					adprofit.onNendLoadFailed(activity, group, view);
			}
		}
	}

}
