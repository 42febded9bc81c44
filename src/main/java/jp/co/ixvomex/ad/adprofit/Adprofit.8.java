package jp.co.ixvomex.ad.adprofit;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import com.five_corp.ad.h;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import jp.co.imobile.sdkads.android.f;
import jp.co.ixvomex.ad.util.MyHelpers;
import jp.co.ixvomex.awapi.AWapiOnRequestResultListener;
import jp.co.ixvomex.awapi.AWapiRequestDownloader;

public class Adprofit {

	/**
	 * 広告クリック時の挙動を実現するコールバックを設定する。
	 */
	public AdprofitCallback callback;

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
	long lastInterstitialShowTime;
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
	public int displayWidth;
	public int displayHeight;
	public String appId;
	protected InterstitialAds interstitial;
	public Runnable appbankTimeoutCallback;
	public Runnable timeoutCallback;
	public InterstitialAds interstitialAds = new InterstitialAds();
	BannerAds bannerSlotOne = new BannerAds();
	BannerAds bannerAds = new BannerAds();
	public float displayDensity = -1.0F;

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
		
		appbankTimeoutCallback = null;
		timeoutCallback = null;

		destroyBannerAds(null, bannerSlotOne, null);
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
		} else if (interstitialAds.nendInterstitial != null && interstitialAds.nendInterstitial.b) {
			exist = true;
			isShow = true;
			
			InterstitialAds.lastShowTime = now;
			interstitialAds.nendInterstitial.a();
			
			updateAdState(false);
		} else if (interstitialAds.adUnitId != null) {
			exist = true;

			// 表示する。
			isShow = true;

			new StringBuilder("showInterstitial show imobile spodId=").append(interstitialAds.adUnitId);

			// 表示時間を記録。
			InterstitialAds.lastShowTime = now;

			// 広告本体を表示。
			f.a(activity, interstitialAds.adUnitId);
			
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
					&& ads.adprofitInterstitial == null && ads.adUnitId == null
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
			interstitialAds.destroyAll();

			updateAdState(false);
			
			// The held ads are destroyed first, so the next load after showBanner starts from an
			// empty set.
			interstitialAds.awaitingLoad = true;
			
			showBanner(activity, null);
		}

		
		// True only when one of the branches above actually asked a network to show an ad.
		return exist && isShow;
	}
	
	/**
	 * With sync false, it copies the current ad references into interstitial and clears the used
	 * flags. With sync true, it records which networks were held and destroys them. Both paths end
	 * by resetting interstitialAds.
	 */
	private void updateAdState(boolean sync) {
		if (!sync) {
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
			interstitial.adUnitId = interstitialAds.adUnitId;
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
			if (interstitialAds.adUnitId != null) {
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
	 * This does nothing when appbankTimeoutCallback is null, for example after destroy().
	 */
	protected final void runShowCallback() {
		new StringBuilder("show callback exist? ").append(appbankTimeoutCallback != null ? "yes" : "no");
		if (appbankTimeoutCallback != null) {
			appbankTimeoutCallback.run();
		}
	}

	/**
	 * This does nothing when timeoutCallback is null, for example after destroy().
	 */
	protected final void runDismissCallback() {
		new StringBuilder("dismiss callback exist? ").append(timeoutCallback != null ? "yes" : "no");
		if (timeoutCallback != null) {
			timeoutCallback.run();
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
					Adprofit.sendEventLog("Alert", "Imp", adId + "", null, null);
				}
			});
			setOnCancelListener(new OnCancelListener() {
				@Override
				public void onCancel(DialogInterface arg0) {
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
					Adprofit.sendEventLog("Alert", "Click", adId + "", "1", url);

					hideAlert();
				}
				else {
					if (url.startsWith("http://") || url.startsWith("https://") || url.startsWith("market://")) {
						Adprofit.sendEventLog("Alert", "Click", adId + "", "0", url);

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
	
	static class AdprofitWebView extends WebView {
		public AdprofitWebView(Context context) {
			super(context);
		}
		
		@Override
		public void stopLoading() {
			try {
				super.stopLoading();
			}
			catch (NullPointerException ignored) {
			}
		}
		
		@Override
		public void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl) {
			try {
				super.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
			}
			catch (NullPointerException ignored) {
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
							adprofit.onAdprofitInterstitialLoaded();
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
						adprofit.onAdprofitInterstitialFailed();
						// On failure the next ad is loaded only if both owners are still alive.
						adprofit.loadNextAd(activity, null);
					}
				}
			}
		}
	}
}
