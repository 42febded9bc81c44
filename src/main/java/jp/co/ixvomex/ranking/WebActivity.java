package jp.co.ixvomex.ranking;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import java.lang.ref.WeakReference;

import jp.co.ixvomex.activities.GameBaseActivity;
import jp.co.ixvomex.pyramid1000.R;
import jp.co.ixvomex.util.MyHelpers;

public class WebActivity extends GameBaseActivity {
	/**
	 * Must name a layout that contains R.id.webview before onCreate runs; R.id.progressbar is
	 * optional because the client checks it for null.
	 */
	public int layoutResId;
	public static class DefaultWebViewClient extends WebViewClient {
		public ProgressBar progressBar;
		public WeakReference<WebActivity> activityRef;
		@Override
		public void onPageFinished(WebView view, String url) {
			if (progressBar != null) {
				progressBar.setVisibility(View.GONE);
			}
		}
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			if (url.startsWith("http://") || url.startsWith("market://")) {
				WebActivity activity = activityRef != null ? activityRef.get() : null;
				// With no live activity, returning false lets the WebView load the link itself.
				if(activity == null) {
					return false;
				}
				Uri uri = Uri.parse(url);
				activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
			} else {
				// Https and other schemes stay in this view; returning true below stops the
				// WebView from loading the URL a second time.
				view.loadUrl(url);
			}
			return true;
		}
		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			String text = String.format("%d %s %s", errorCode, description, failingUrl);
			MyHelpers.alert(null, "ページを開けません。");
			if (progressBar != null) {
				progressBar.setVisibility(View.GONE);
			}
		}
	}
	public DefaultWebViewClient webViewClient;

	@Override
	public void onCreate(Bundle savedState) {
		super.onCreate(savedState);
		{// レイアウト・スタイル
		setContentView(layoutResId);
		}
		WebView webView = (WebView)findViewById(R.id.webview);
		webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		// A client assigned before onCreate is kept as it is, so its activityRef is whatever the
		// assigner set.
		if (webViewClient == null) {
			webViewClient = new DefaultWebViewClient();
			webViewClient.activityRef = new WeakReference<WebActivity>(this);
		}
		webViewClient.progressBar = (ProgressBar)findViewById(R.id.progressbar);
		webView.setWebViewClient(webViewClient);
		webView.getSettings().setJavaScriptEnabled(true);
	}

	@Override
	public void onDestroy() {
		if (webViewClient != null) {
			webViewClient.progressBar = null;
		}
		webViewClient = null;
		super.onDestroy();
	}
}
