/*
 * Builds the address of a house-ad HTML page from a short descriptor and provides a WebView client
 * for showing it. The client reveals the page only if no load error was reported, and it sends web
 * and market links to the system through the activity held in the outer instance's activityRef.
 */
package jp.co.ixvomex.ad.adprofit;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.lang.ref.WeakReference;

public class AdprofitMyCorpAd {
	  
	public long loadTimestamp;
	public WeakReference<Activity> activityRef;
	public String url;
	
	/**
	 * A full http: or https: address is kept as is; otherwise the value is split on underscores,
	 * e.g. "p_a_b_png" becomes common_a_b.png.html?p, three parts use 4 as the third field, and
	 * any other count gives <value>.html.
	 */
	public AdprofitMyCorpAd(String imageInfo) {
		if (imageInfo.startsWith("http:") || imageInfo.startsWith("https:")) {
			this.url = imageInfo;
		} else {
			String[] imageInfoParts = imageInfo.split("_");
			if (imageInfoParts.length == 4) {
				this.url = String.format("http://ads.example/housead/common_%s_%s.%s.html?%s",
						imageInfoParts[1], imageInfoParts[2], imageInfoParts[3], imageInfoParts[0]);
			} else if (imageInfoParts.length == 3) {
				this.url = String.format("http://ads.example/housead/common_%s_%s.%s.html?%s",
						imageInfoParts[1], imageInfoParts[2], 4, imageInfoParts[0]);
			} else {
				this.url = String.format("http://ads.example/housead/%s.html", imageInfo);
			}
		}
	}
	
	public class MyWebViewClient extends WebViewClient {
		
		/**
		 * Set by any reported load error and never cleared, so it also hides later pages this
		 * client finishes.
		 */
		private boolean hasError; 
		
		// Its one caller passes null; the activity is read from the outer activityRef.
		public MyWebViewClient(Void unused) {
		}
		
		@Override
		public void onPageFinished(WebView view, String url) {
			view.setVisibility(hasError ? View.INVISIBLE : View.VISIBLE);
		}
		
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			boolean ret = false;
			if ((view != null) && (url != null)) {
				// These links open outside through ACTION_VIEW and are dropped if the activity has
				// been collected; other schemes load in this WebView, and returning true stops the
				// WebView's own handling.
				if (url.startsWith("http://") || url.startsWith("https://") ||
					url.startsWith("market://")) {
					Activity activity = activityRef.get();
					if (activity != null) {
						Uri uri = Uri.parse(url);
						activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
					}
				} else {
					view.loadUrl(url);
				}
				ret = true;
			}
			return ret;
		}
		
		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			String.format("%d %s %s", errorCode, description, failingUrl);
			hasError = true; 
		}

	}
}
