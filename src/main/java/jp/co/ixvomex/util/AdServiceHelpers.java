/*
 * Creates, positions and removes ad views for the game engine, which refers to each ad by an
 * integer handle from OSServiceHelpers. Each create method reserves the handle on the calling
 * thread and returns it at once, then builds the views on the UI thread and attaches an AdObject
 * to that handle. Moving, showing and removing go through the same handle. showInterstitial caches
 * one interstitial profile in a static field and reuses it, and Constant.enabled, set by
 * setBannerAdUse, decides whether banners are actually requested.
 */
package jp.co.ixvomex.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.RectF;
import android.net.Uri;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import jp.co.ixvomex.ad.adprofit.Adprofit;
import jp.co.ixvomex.ad.adprofit.AdprofitMyCorpAd;
import jp.co.ixvomex.adprofit.AdprofitWallButton;
import jp.co.ixvomex.common.Constant;
import jp.co.ixvomex.pyramid1000.R;
import jp.co.ixvomex.solitaire.ad.Ad;

public abstract class AdServiceHelpers {
	/**
	 * Per-handle record of what an ad created: the Adprofit source, the frames added to the window
	 * and the house-ad buttons. release() stops the ad, detaches and frees these frames, and frees
	 * the buttons' bitmaps.
	 */
	public static class AdObject {
		static final String AD_BANNER = "";
		static final String AD_ICON = "icon";
		static final String AD_RECTANGLE= "rectangle";
		Adprofit adprofit;
		String adType;
		ViewGroup adParent;
		ArrayList<ViewGroup> adParents;
		AdprofitMyCorpAd myCorpAd;
		AdprofitWallButton wallButton, proappButton;
		public void release() {
			if (adprofit != null) {
				// Only banners made by createAd with the empty AD_BANNER type are paused before
				// being destroyed.
				if (AD_BANNER.equals(adType)) {
					adprofit.pauseAds();
				}
				adprofit.destroy();
			}
			if (adParent != null) {
				if (adParent.getParent() != null) {
					((ViewGroup)adParent.getParent()).removeView(adParent);
				}
				MyHelpers.releaseChildWebImageView(adParent);
			}
			if (adParents != null) {
				for (ViewGroup parent : adParents) {
					if (parent.getParent() != null) {
						((ViewGroup)parent.getParent()).removeView(parent);
					}
					MyHelpers.releaseChildWebImageView(parent);
				}
			}
			adprofit = null;
			myCorpAd = null;
			adParent = null;
			adParents = null;
			if (wallButton != null) {
				wallButton.releaseBitmaps();
			}
			if (proappButton != null) {
				proappButton.releaseBitmaps();
			}
		}
	}
	/**
	 * Returns the handle before the banner exists; if building it throws, the exception is only
	 * printed and the handle gets no AdObject.
	 */
	public static int createAd(final String adType, int x, int y, int width, int height) {
		String text = String.format("start ad view %d,%d,%d,%d", x, y, width, height);
		final Context context = MyHelpers.currentActivity;
		final Adprofit adprofit = Ad.createBannerProfile();
		final int handle = OSServiceHelpers.reserveHandle();
		MyHelpers.currentActivity.runOnUiThread(new Runnable() {
			public void run() {
				try {
					FrameLayout.LayoutParams rlp;
					ViewGroup decorView = (ViewGroup)MyHelpers.currentActivity.getWindow().getDecorView();
					decorView = (ViewGroup) decorView.findViewById(android.R.id.content);
					FrameLayout bannerFrame = new FrameLayout(context);
					rlp = new FrameLayout.LayoutParams(width, height);
					rlp.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
					rlp.leftMargin = x;
					rlp.topMargin = y;
					// y is in window coordinates, so the status-bar height is subtracted; for
					// example, y 100 with a 48 px status bar gives a top margin of 52.
					rlp.topMargin -= MyHelpers.getStatusbarHeight();
					bannerFrame.setBackgroundColor(Color.TRANSPARENT);
					decorView.addView(bannerFrame, rlp);
					// The empty frame is added even when banners are disabled, so the handle still
					// owns a view that release() can remove.
					if (Constant.enabled) adprofit.showBanner((Activity)context, bannerFrame);
					AdObject adObject = new AdObject();
					adObject.adType = adType;
					adObject.adParent = bannerFrame;
					adObject.adprofit = adprofit;
					OSServiceHelpers.replaceHandleObject(handle, adObject);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		return handle;
	}
	public static void removeAd(int handle) {
		OSServiceHelpers.removeFromSuperview(handle);
	}
	public static void moveAd(int handle, int x, int y, int width, int height) {
		// Applies the same status-bar offset as createAd, so moved banners line up with newly
		// created ones.
		OSServiceHelpers.move(handle, x, y - MyHelpers.getStatusbarHeight(), width, height);
	}
	public static void showAd(int handle, boolean show) {
		OSServiceHelpers.show(handle, show);
	}
	//----------------------------------------------------------------------------
	public static int createIconAdWall(String arg1, int arg2, int arg3, int arg4, int arg5) {
		return 0;
	}
	private static final int AST_ICON_START = 1;
	private static final int AST_ICON_END = 4;
	public static int createMyCorpAd(final String mediaCode, final int x, final int y, final int width, final int height, final int minWidth) {
		// Widths over 300 select the top layout with the more-apps button: minWidth 320 inflates
		// icon_ad_top, while 300 or less inflates icon_ad_pause.
		final Boolean houseAdView = minWidth > 300;
		Log.i("test", "WIDTH:"+ minWidth);
		final int handle = OSServiceHelpers.reserveHandle();
		MyHelpers.currentActivity.runOnUiThread(new Runnable() {
			public void run() {
				Activity activity = MyHelpers.currentActivity;
				ViewGroup decorView = (ViewGroup)activity.getWindow().getDecorView();
				FrameLayout.LayoutParams rlp;
				FrameLayout bannerFrame = new FrameLayout(activity);
				// アイコン広告
				rlp = new FrameLayout.LayoutParams(width, height);
				rlp.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
				rlp.leftMargin = x;
				rlp.topMargin = y;
				// Unlike createAd, the frame goes straight onto the decor view, and y is not
				// shifted by the status-bar height.
				decorView.addView(bannerFrame, rlp);
				int layoutId = activity.getResources().getIdentifier(houseAdView ? "icon_ad_top" : "icon_ad_pause", "layout", activity.getPackageName());
				bannerFrame.addView((ViewGroup)((LayoutInflater)activity.getSystemService
						(Context.LAYOUT_INFLATER_SERVICE)).inflate(layoutId, null));
				AdObject adObject = new AdObject();
				adObject.adParent = bannerFrame;
				OSServiceHelpers.replaceHandleObject(handle, adObject);
				WebView webview = (WebView) activity.findViewById(R.id.iconAdWebView);
				// If the activity has no such web view, the corp ad and both buttons are skipped.
				if (webview != null) {
					adObject.myCorpAd = new AdprofitMyCorpAd(mediaCode);
					MyHelpers.setTransparent(webview);
					AdprofitMyCorpAd ad = adObject.myCorpAd;
					long currentTime = System.currentTimeMillis();
					// Reloads when the ad has no activity yet, when the last load is more than 24
					// hours old, or when the view is hidden and the last load is more than a
					// minute old. For example, a hidden view loaded 90 s ago reloads, while a
					// visible one loaded 2 hours ago does not.
					if (ad.activityRef == null || currentTime - ad.loadTimestamp > 24 * 60 * 60 * 1000 || //24時間
						(webview.getVisibility() != View.VISIBLE && currentTime - ad.loadTimestamp > 60 * 1000)) {//1分    
						jp.co.ixvomex.ad.util.MyHelpers.initWebView(webview);
						webview.setVisibility(View.INVISIBLE);
						webview.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
						webview.setWebViewClient(ad.new MyWebViewClient(null));
						webview.getSettings().setJavaScriptEnabled(true);
						ad.loadTimestamp = System.currentTimeMillis();
						webview.loadUrl(ad.url);
					}
					ad.activityRef = new WeakReference<Activity>(activity);
					if (houseAdView) {
						ImageButton button = (ImageButton) MyHelpers.currentActivity.findViewById(R.id.moreAppsButton);
						button.setOnClickListener(new View.OnClickListener() {
							private long mLastClickedButtonMS;
							// Accepts a click only if at least 5000 ms have passed since the last
							// accepted one, and ignored clicks do not move the timestamp: accepted
							// at 0, ignored at 3000, accepted at 6000. The first click always
							// passes because the timestamp starts at 0.
							private boolean ignoreClick(){
								synchronized (this) {
									long now = System.currentTimeMillis();
									long diff = now - mLastClickedButtonMS;
									if(diff < 5000) {
										String message = String.format("ignore click %d ms", diff);
										return true;
									} else {
										String message = String.format("OK click %d ms", diff);
									}
									mLastClickedButtonMS = now;
								}
								return false;
							}
							@Override
							public void onClick(View v) {
			                	if (ignoreClick()) {
			                		return;
			                	}
								// Music is stopped in native code before the interstitial is
								// requested.
								AdServiceHelpers.stopBGM();
								showInterstitial(true);
							}
						});
						adObject.wallButton = new AdprofitWallButton(button, "icon_%s.png", "wall_icon_%s_%s.png");
						adObject.wallButton.loadButtonImages();
					}
					// Used without a null check, so both layouts must contain this button.
					ImageButton button = (ImageButton) MyHelpers.currentActivity.findViewById(R.id.proappButton);
					button.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:\"Example Publisher\""));
							MyHelpers.currentActivity.startActivity(intent);
						}
					});
					adObject.proappButton = new AdprofitWallButton(button, "pro_%s.png", "pro_icon_%s_%s.png");
					adObject.proappButton.loadButtonImages();
				}
			}
		});
		return handle;
	}
	public static int startWall() {
		return 0;
	}
	public static void showInterstitial(boolean animated) {
		final Activity act = MyHelpers.currentActivity;
		// Once an interstitial is cached, a non-animated call does nothing; the first call,
		// animated or not, creates one and shows it.
		if (act != null && (sInterstitialAd == null || animated)) {
			act.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (sInterstitialAd != null) {
						sInterstitialAd.showInterstitial(act, animated);
					} else {
						// The first profile gets callbacks that report its showing and dismissal
						// to OSServiceHelpers, and it is cached for later calls.
						sInterstitialAd = Ad.createInterstitialProfile(animated);
						sInterstitialAd.showCallback = new Runnable() {
							@Override
							public void run() {
								Log.i("adprofit","interstitial show");
								OSServiceHelpers.afterInterstitialPresent();
							}
						};
						sInterstitialAd.dismissCallback = new Runnable() {
							@Override
							public void run() {
								Log.i("adprofit","interstitial dismiss");
								OSServiceHelpers.afterInterstitialDismiss();
							}
						};
						sInterstitialAd.showBanner(act, null);
					}
				}
			});
		}
	}
	public static native void stopBGM();
	/**
	 * Builds a separate non-animated interstitial profile only to load its settings; it is not
	 * stored in sInterstitialAd.
	 */
	public static void startInterstitial() {
		Activity activity = MyHelpers.currentActivity;
		if (activity != null) {
			Adprofit profile = Ad.createInterstitialProfile(false);
			profile.loadSettings(activity, null);
		}
	}
	private static Adprofit sInterstitialAd;

	static ArrayList<RectF> sIconAdRects = null;


	/**
	 * Prepares the shared ad container and attaches the next polled profile to the handle;
	 * showRectangleAd later puts the container on screen.
	 */
	public static int createRectangleAd() {

		String text = String.format("start ad rectangle view ");

		final Activity activity = MyHelpers.currentActivity;
		final int handle = OSServiceHelpers.reserveHandle();

		MyHelpers.currentActivity.runOnUiThread(new Runnable() {
			public void run() {

				try {
					// The activity may be gone by the time the UI thread runs this; in that case
					// the handle gets no AdObject.
					if (MyHelpers.currentActivity != null) {
						Ad.initAdContainer(MyHelpers.currentActivity);

						AdObject adObject = new AdObject();
						adObject.adprofit = Ad.pollProfile();
						OSServiceHelpers.replaceHandleObject(handle, adObject);
					}
				} catch (Exception e) {
					e.printStackTrace();					
				}

			}
		});
		return handle;
	}

	public static void showRectangleAd(final int adhandle, int x, int y, int width, int height) {
		
		String text = String.format("show ad rectangle view %d,%d,%d,%d", x, y, width, height);

		final Activity activity = MyHelpers.currentActivity;

		if (activity != null) {

			MyHelpers.currentActivity.runOnUiThread(new Runnable() {
				public void run() {

					try {
						AdObject adObject = (AdObject) OSServiceHelpers.getHandleObject(adhandle);
						// If the handle has no AdObject yet, nothing is shown.
						if (adObject != null) {

							ViewGroup decorView = (ViewGroup) MyHelpers.currentActivity.getWindow().getDecorView();
							decorView = (ViewGroup) decorView.findViewById(android.R.id.content);
							FrameLayout advertisementFrame = new FrameLayout(activity);
							FrameLayout.LayoutParams rlp;

							// The size is fixed at 300x250 scaled by density, e.g. 600x500 px at
							// density 2.0. Only y positions it, and it is centered horizontally.
							rlp = new FrameLayout.LayoutParams((int) (300 * MyHelpers.getScaledDensity()), (int) (250 * MyHelpers.getScaledDensity()));
							rlp.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;


							rlp.topMargin = y;


							advertisementFrame.setBackgroundColor(0x3300FF00);
							decorView.addView(advertisementFrame, rlp);
							advertisementFrame.addView(Ad.takeAdContainer(activity));
							adObject.adParent = advertisementFrame;
						}
					} catch (Exception e) {
						e.printStackTrace();	
					}
				}
			});
		}
	}



	/**
	 * Affects only banners built after this call, because createAd reads the flag when it builds
	 * one.
	 */
	public static void setBannerAdUse(boolean enable) {
		Constant.enabled = enable;


	}

	/**
	 * Icon counts derived from the icon range 1 to 4: common Japanese 2, Japanese house ad 3,
	 * English house ad 5, and the English wall takes the start value 1.
	 */
	private static abstract class MyCorpAdInfo {
		// アイコンの数
		private static final int ICON_NUM_WALL_JA = 1;
		private static final int ICON_NUM_COMMON_JA = AST_ICON_END - 2;
		private static final int ICON_NUM_HOUSEAD_JA = AST_ICON_END - 1;
		private static final int ICON_NUM_HOUSEAD_EN = AST_ICON_END + 1;
		private static final int ICON_NUM_WALL_EN = AST_ICON_START;
	}
}
