/*
 * Hosts the online ranking site in a WebView and moves between its pages with native tabs.
 * onCreate reads board ids and scores from the Intent, then takes one of three paths: it registers
 * a new ranking user first and holds the requested board in pendingParams, it opens the requested
 * page once the terms are accepted, or it opens the first page. buildUrl turns a board id and
 * score into a page address, and loadPage loads that address and marks the matching tab.
 * MyWebViewClient acts on finished pages and on tapped links: it records acceptance, replays
 * pendingParams, stores the submitted uuid and starts the image pick that onActivityResult shrinks
 * and uploads.
 */
package jp.co.ixvomex.ranking;

import android.Manifest;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.HttpAuthHandler;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Locale;

import jp.co.ixvomex.ad.adprofit.Adprofit;
import jp.co.ixvomex.awapi.AWapiOnRequestResultListener;
import jp.co.ixvomex.awapi.AWapiRequestDownloader;
import jp.co.ixvomex.common.GameOptions;
import jp.co.ixvomex.pyramid1000.R;
import jp.co.ixvomex.solitaire.ad.Ad;
import jp.co.ixvomex.solitaire.manager.MyBackupAgent;
import jp.co.ixvomex.util.MyHelpers;
import jp.co.ixvomex.util.OSServiceHelpers;

public class LeaderBoardActivity extends WebActivity {

	String userId;
	/**
	 * Starts as "en" and becomes "ja" only when the default locale is exactly Japanese for Japan.
	 * It is the first path segment of every ranking page and picks the local error page.
	 */
	String language = "en";
	/**
	 * Board id from the Intent, or the game's default board from GameOptions when the Intent has
	 * none. The first page and the Ranking tab use it.
	 */
	private String boardId = null;
	FrameLayout adContainer;
	Adprofit adprofit;

	/**
	 * Static, so it stays true for the rest of the process once the welcome page has loaded. It
	 * sits next to the stored rankingAgreement preference.
	 */
	static private boolean rankingAgreed;
	/**
	 * This boxed value is compared with the int request code by unboxing in onActivityResult.
	 */
	private static final Integer imagePickRequestCode = 1;
	/**
	 * Holds board ids and scores while a new user registers and accepts the terms.
	 * reloadPendingParams sets it back to null, so they are replayed only once.
	 */
	private HashMap<String, String> pendingParams;
	/**
	 * Identifies one score submission. It is dropped when it matches the last stored rankingUUID,
	 * and it is saved and cleared after a page carrying the access key finishes loading.
	 */
	private String uuid;
	/**
	 * When present, buildUrl appends it to every address it builds as a key query parameter.
	 */
	private String extraKey;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		if (Locale.JAPAN.equals(Locale.getDefault())) {
			language = "ja";
		}
		new StringBuilder("locale=").append(language);

		layoutResId = R.layout.leader_board;
		MyWebViewClient client = new MyWebViewClient();
		// The client holds the activity only through a WeakReference, so it does not keep a
		// finished activity alive.
		client.activityRef = new WeakReference<>(this);
		webViewClient = client;
		super.onCreate(savedInstanceState);

		final Intent arguments = getIntent();

		final String leaderBoardId  = arguments.getStringExtra("leaderBoardId");
		final String leaderBoardId2 = arguments.getStringExtra("leaderBoardId2");
		String score = arguments.getStringExtra("score");
		final String score2 = arguments.getStringExtra("score2");

		// The local leaderBoardId stays null when the Intent lacks it. In that case buildUrl
		// further down still builds the board list page, and only boardId takes the GameOptions
		// value.
		this.boardId = leaderBoardId;
		if (this.boardId != null) {
			String.format("leader gameId=none,leaderId=%s", this.boardId);
		}
		else {
			GameOptions go = GameOptions.getInstance();
			String gId = go.gameId;
			if (gId == null) gId = "1";
			this.boardId = GameOptions.getLeaderBoardId();
			String.format("leader gameId=%s,leaderId=%s", gId, this.boardId);
		}

		extraKey = arguments.getStringExtra("key");

		final TextView title = (TextView)findViewById(R.id.naviTitle);
		title.setText("");

		final View ad = findViewById(R.id.adparent);
		if (ad != null) {
			final ViewGroup parent = (ViewGroup)ad.getParent();
			parent.removeView(ad);
		}

		// Shows the tab bar that fits the starting orientation.
		updateTabLayouts(getResources().getConfiguration());

		SharedPreferences prefs = MyHelpers.getSharedPreferencesPrivate();
		userId = prefs.getString("rankingUserId", null);
		boolean agreed = prefs.getBoolean("rankingAgreement", false);
		uuid = arguments.getStringExtra("uuid");
		new StringBuilder("uuid ").append(uuid);
		// For example, if the Intent carries uuid "a" and preferences already hold rankingUUID
		// "a", that score was already sent. Both uuid and score are then dropped, and the board
		// opens without registering the score again.
		if (uuid != null) {
			String lastuuid = prefs.getString("rankingUUID", null);
			if (lastuuid != null && lastuuid.equals(uuid)) {
				new StringBuilder("same uuid ignore ").append(uuid);
				uuid = null;
				score = null;
			}
		}

		// There are three cases. With no stored user id, register one first; once the terms are
		// accepted, open the requested page; otherwise show the first page.
		if (userId == null) {
			webViewClient.progressBar.setVisibility(View.VISIBLE);

			// Keeps the request so it can be replayed after registration and the terms flow.
			pendingParams = new HashMap<String,String>();
			pendingParams.put("leaderBoardId", leaderBoardId);
			pendingParams.put("score", score);
			pendingParams.put("leaderBoardId2", leaderBoardId2);
			pendingParams.put("score2", score2);

			AWapiRequestDownloader downloader = new AWapiRequestDownloader(getDownloaderConfig());
			final HashMap<String,String> rparams = new HashMap<String,String>();
			rparams.put("app_id", OSServiceHelpers.getAppliIdNative());
			downloader.requestMap("ranking/@regist_user/", rparams, "", new AWapiOnRequestResultListener<HashMap<String,String>>() {
				@Override
				public final void onResponse(int st, HashMap<String, String> res) {
					String.format("st=%d,res=%s", st, res.toString());

					String ret = res.get("ret");

					// Registration counts only when ret parses to 0 and userId is non-empty. Any
					// other answer, including a missing ret, ends in the error page.
					if (ret != null && new Integer(ret) == 0) {
						userId = res.get("userId");
						if (userId != null && userId.length() > 0) {
							// Stores the new id and asks for a backup so the stored value can be
							// restored with the app data.
							SharedPreferences.Editor prefs = MyHelpers.getSharedPreferencesPrivate().edit();
							prefs.putString("rankingUserId", userId);
							prefs.commit();
							MyBackupAgent.requestBackup();

							// A new user always starts on the first page. The held parameters are
							// replayed later from the web client.
							loadFirstPage();

							return;
						}
					}

					showError();
				}
				@Override
				public final void onError(int errCode, int responseCode) {
					showError();
				}

				private void showError() {
					// Passes through the client's error handler with code 400, which swaps in the
					// local error page for the current language.
					webViewClient.onReceivedError((WebView)findViewById(R.id.webview), 400, null, null);
				}
			});
		}
		else if (agreed || rankingAgreed) {
			String url = buildUrl(leaderBoardId, score, leaderBoardId2, score2);
			// Profile and agreement pages hide the tab bar.
			if (isProfileUrl(url)) {
				setTabBarVisibility(View.GONE);
			}
			loadPage(url);
		}
		else {
			loadFirstPage();
		}
	}

	/**
	 * Goes through the UI handler because the registration response callback calls it as well as
	 * onCreate. It hides the tabs and opens the first page for userId and boardId.
	 */
	private void loadFirstPage() {
		MyHelpers.uiHandler.post(new Runnable() {
			@Override
			public void run() {
				setTabBarVisibility(View.GONE);
				String url = String.format("http://ranking.example/ranking/%s/%s/%s/%s/first/",
						language, userId, OSServiceHelpers.getAppliIdNative(), boardId);
				loadPage(url);
			}
		});
	}

	/**
	 * Request settings shared by user registration and image upload.
	 */
	static private HashMap<String, String> getDownloaderConfig() {
		HashMap<String,String> config = new HashMap<String,String>();
		config.put("BASE_URL", "http://ranking.example/rest/wapi/");
		config.put("BASIC_AUTH_USER", "YOUR_BASIC_AUTH_USER");
		config.put("BASIC_AUTH_PASSWD", "YOUR_BASIC_AUTH_PASSWORD");
		return config;
	}

    /**
     * Reads the held parameters and clears them inside the posted runnable, then loads the page
     * buildUrl builds from them. It does nothing when no parameters are held.
     */
    private void reloadPendingParams() {
        if (pendingParams != null) {
            MyHelpers.uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    String leaderBoardId = pendingParams.get("leaderBoardId");
                    String score         = pendingParams.get("score");
                    String leaderBoardId2= pendingParams.get("leaderBoardId2");
                    String score2        = pendingParams.get("score2");

                    pendingParams = null;

                    String url = buildUrl(leaderBoardId, score, leaderBoardId2, score2);
                    loadPage(url);
                }
            });
        }
	}

	/* Phones in landscape use the tab bar on the left side, otherwise the bottom one. */
	private View getTabBarLayout() {
        // Only phones in landscape use the left bar. Tablets always use the bottom bar.
        boolean useSideBar = getResources().getConfiguration().orientation == android.content.res.Configuration.ORIENTATION_LANDSCAPE && !MyHelpers.isTablet();
	    return useSideBar ? findViewById(R.id.tabBarLayout_left) : findViewById(R.id.tabBarLayout);
	}

	private void setTabBarVisibility(int visibility) {
        View bar = getTabBarLayout();
		if (bar.getVisibility() != visibility) {
			bar.setVisibility(visibility);
		}
	}

    private String buildBoardUrl(String boardId) {
        return buildUrl(boardId, null, null, null);
    }

	/**
	 * Picks the page by its inputs. A null board id gives the board list, and "-1" gives profile
	 * edit. A score gives a leader board that registers the score, adding the second board only
	 * when both its id and score are set. Anything else gives a plain leader board. The fourth
	 * path segment is always "5".
	 */
	private String buildUrl(final String leaderBoardId, String score, final String leaderBoardId2, final String score2) {
		String url;

		if (leaderBoardId == null) {
			url = String.format("http://ranking.example/ranking/%s/%s/%s/board_list/",
					language, userId, OSServiceHelpers.getAppliIdNative());
		}
		else if (leaderBoardId.equals("-1")) {
			// The current millisecond timestamp gives each profile address a distinct query value.
			url = String.format("http://ranking.example/ranking/%s/%s/profile_edit/?dummy=%s",
					language, userId, currentTimestamp());
		}
		else if (score != null) {
			url = String.format("http://ranking.example/ranking/%s/%s/%s/%s/leader_board/?reg=1" +
					"&access_key=ACCESS_KEY_PLACEHOLDER&score=%s",
					language, userId, leaderBoardId, "5", score);

			if (leaderBoardId2 != null && score2 != null) {
				url += String.format("&leaderboardid2=%s&score2=%s", leaderBoardId2, score2);
			}
		}
		else {
			url = String.format("http://ranking.example/ranking/%s/%s/%s/%s/leader_board/",
					language, userId, leaderBoardId, "5");
		}

		// Picks the separator from what is already there. For board "12" with no score the result
		// ends in "leader_board/?key=..."; with a score the query already has a '?', so "&key=..."
		// is added instead.
		if (extraKey != null) {
			int pos = url.indexOf('?');
			url += pos < 0 ? "?" : "&";
			url += "key=" + extraKey;
		}

		return url;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		updateTabLayouts(newConfig);
	}

	/**
	 * Tablets keep one layout. Phones hide the status bar in landscape, show it in portrait, and
	 * swap the left and bottom tab bars.
	 */
	private void updateTabLayouts(Configuration newConfig) {
		if (MyHelpers.isTablet()) {
		    return;
		}

		View newBar, oldBar;
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			MyHelpers.setStatusbarVisible(false);
			newBar = findViewById(R.id.tabBarLayout_left);
			oldBar = findViewById(R.id.tabBarLayout);
		} else {
			MyHelpers.setStatusbarVisible(true);
			newBar = findViewById(R.id.tabBarLayout);
			oldBar = findViewById(R.id.tabBarLayout_left);
		}

		// When tabs are hidden, as on the first and profile pages, neither bar is shown, so they
		// stay hidden after rotation. The status bar change above has already been applied by
		// then.
		if (newBar.getVisibility() != View.VISIBLE && oldBar.getVisibility() != View.VISIBLE) {
			return;
		}

		// carry the tab selection over to the bar that is shown now
		ImageButton[] newButtons = getImageButtonList(newBar);
		ImageButton[] oldButtons = getImageButtonList(oldBar);
		// Both lists come from getImageButtonList, so they have four entries in the same order.
		for (int i = 0; i < newButtons.length; ++i) {
			newButtons[i].setSelected(oldButtons[i].isSelected());
		}

		oldBar.setVisibility(View.GONE);
        newBar.setVisibility(View.VISIBLE);
	}

	private ImageButton[] getImageButtonList(View parent) {
		// The order is Apps, Games, Ranking, Profile. updateTabSelection relies on these indexes.
		ImageButton[] list = {null, null, null, null};
		list[0] = (ImageButton)parent.findViewById(R.id.tabApps);
		list[1] = (ImageButton)parent.findViewById(R.id.tabGames);
		list[2] = (ImageButton)parent.findViewById(R.id.tabRanking);
		list[3] = (ImageButton)parent.findViewById(R.id.tabProfile);

		return list;
	}

	public void onStartAd() {
		// A new banner profile is created on each call, but the ad container is made only once and
		// reused.
		adprofit = Ad.createBannerProfile();
		if (adContainer == null) {
			adContainer = Ad.addAdLayout((ViewGroup)findViewById(R.id.adparent));
		}
		adprofit.showBanner(LeaderBoardActivity.this, adContainer);
	}

	@Override
	public void onResume() {
		super.onResume();
		
		MyHelpers.sendGAScreenName("WorldRanking");
	}

	@Override
	public void onPause() {
		// Ads are paused before the superclass pause.
		if (adprofit != null) {
			adprofit.pauseAds();
		}
		super.onPause();
	}

	/**
	 * Does nothing with no page or on the game list. From the board list it goes up to the game
	 * list, and from any other page it goes to the board list.
	 */
	public void onClickUp(View v) {
		String url = ((WebView)findViewById(R.id.webview)).getUrl();
		if (url == null || isGameListUrl(url)) {
		    return;
        }

		if (url.indexOf("/board_list/") >= 0) {
			String newUrl = String.format("http://ranking.example/ranking/%s/%s/1/game_list/", language, userId);
			loadPage(newUrl);
		}
		else {
			loadPage(buildBoardUrl(null));
		}
	}

	private static boolean isGameListUrl(String url) {
	    return url.indexOf("/game_list/") >= 0;
    }

    private static boolean isProfileUrl(String url) {
        return url.indexOf("/profile_edit/") >= 0 || url.indexOf("/agreement/") >= 0;
    }

    public void onClickToApps(View v) {
		String newUrl = String.format("http://ranking.example/ranking/%s/%s/1/game_list/", language, userId);
		loadPage(newUrl);
	}
	public void onClickToGames(View v) {
	    loadPage(buildBoardUrl(null));
	}
	public void onClickToRanking(View v) {
		// Replays the held registration request if there is one. Otherwise it opens this
		// activity's board.
		if (pendingParams != null) {
            reloadPendingParams();
        }
        else {
            loadPage(buildBoardUrl(boardId));
        }
	}
	public void onClickToProfile(View v) {
		String newUrl = String.format("http://ranking.example/ranking/%s/%s/profile_edit/?dummy=%s", language, userId, currentTimestamp());
		loadPage(newUrl);
	}

	/**
	 * Shows progress, which onPageFinished hides again. The page is loaded and the tabs are
	 * updated only when the WebView exists and the address is non-null.
	 */
	final void loadPage(String url) {
		WebView wv = null;

		webViewClient.progressBar.setVisibility(View.VISIBLE);
		if ((wv = (WebView)findViewById(R.id.webview)) != null && url != null) {
			wv.loadUrl(url);
			updateTabSelection(url);
		}
	}

	private void updateTabSelection(String url) {
        // Clears all four tabs, then selects one from the address. For example, a leader_board
        // address matches none of the first three tests and selects Ranking, index 2.
        ImageButton[] tabs = getImageButtonList(getTabBarLayout());
		for (int i = 0; i < tabs.length; ++i) {
			tabs[i].setSelected(false);
		}

		if (isGameListUrl(url)) {
			tabs[0].setSelected(true);
		}
		else if (url.indexOf("/board_list/") >= 0) {
			tabs[1].setSelected(true);
		}
		else if (isProfileUrl(url)) {
			tabs[3].setSelected(true);
		}
		else {
			tabs[2].setSelected(true);
		}
	}

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// First turns the picked item into a file path, then shrinks, saves and uploads that file.
		// Cancelled picks and other request codes are ignored.
		if (resultCode == RESULT_OK) {

			/**
			 * 選択したイメージデータのフルパス
			 */
			String path = null;
			final ContentResolver resolver = getContentResolver();

			/**
			 * imagePickRequestCode が一致し、OKボタンが押されている場合に処理を進める
			 */
			if (imagePickRequestCode == requestCode && resolver != null && data != null) {
				// Before KitKat the path comes from the DATA column, and falls back to the URI
				// path when the query gives no cursor or no row.
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
					Uri mediaData = data.getData();

					// mediaData で指定された情報をカーソルに変換
					Cursor cursor = resolver.query(mediaData, new String[]{MediaStore.Images.Media.DATA}, null, null, null);

					if (cursor != null) {
						// カーソルの先頭へ移動
						if (cursor.moveToFirst()) {
							path = cursor.getString(0);
							cursor.close();
						}
						else {
							cursor.close();
							path = data.getData().getPath();
						}
					}
					else {
						path = data.getData().getPath();
					}
				} else {
					// Document ids come in two forms. A downloads id without ':' is a number
					// looked up under the public downloads URI; any other id is split at ':' and
					// its second part is matched against the image _ID. For example, "image:42"
					// looks up id "42". An id without a second part leaves path null.
					String wholeID = DocumentsContract.getDocumentId(data.getData());
					if ("com.android.providers.downloads.documents".equals(data.getData().getAuthority()) && !wholeID.contains(":")) {
						Uri contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.valueOf(wholeID));
						Cursor cursor = getContentResolver().query(contentUri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
						if (cursor != null && cursor.moveToFirst()) {
							path = cursor.getString(0);
							cursor.close();
						}
						else if (cursor != null) {
							cursor.close();
						}
					}
					else {
						String[] idParts = wholeID.split(":");
						if (idParts.length > 1) {
							String id = idParts[1];
							String sel = MediaStore.Images.Media._ID + "=?";
							Cursor cursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Images.Media.DATA}, sel, new String[]{id}, null);
							if (cursor != null && cursor.moveToFirst()) {
								path = cursor.getString(0);
								cursor.close();
							}
							else if (cursor != null) {
								cursor.close();
							}
						}
					}
				}
			}

			/**
			 * 選択した画像を縮小して保存し、アップロードする
			 */
			if (path != null && path.length() != 0 && MyHelpers.checkExt(path, new String[]{".jpg", ".jpeg", ".png"})) {
				// The path must be non-empty and end in .jpg, .jpeg or .png before the file is
				// opened.
				File file = new File(path);

                if (file.exists()) {
					System.gc();
	                webViewClient.progressBar.setVisibility(View.VISIBLE);

					// Scales the image to 100 by 100 and saves it as upimage.png in the app files
					// directory, replacing any earlier copy. The bitmap is recycled whether the
					// save works or not. Nothing is uploaded when resizing or saving fails.
					Bitmap bmp = MyHelpers.resizeImage(100, 100, path);
					String filepath;
					if (bmp == null) {
						filepath = null;
					}
					else {
						filepath = MyHelpers.getSharedContext().getFilesDir().getAbsolutePath() + "/upimage.png";
						if (!MyHelpers.saveImage(bmp, filepath)) {
							bmp.recycle();
							filepath = null;
						}
						else {
							bmp.recycle();
						}
					}

				    if (filepath != null) {
						AWapiRequestDownloader downloader = new AWapiRequestDownloader(getDownloaderConfig());
						HashMap<String,String> rParams = new HashMap<String, String>();
						rParams.put("user_id", userId);
						rParams.put("image_file", "file://" + filepath);
						// The upload result is read from the "ret" field. ImageUploadListener
						// reloads the profile page on success.
						downloader.requestBoolean("ranking/@regist_image/", rParams, "ret", new ImageUploadListener(this));
					}
				}
			}
		}
	}

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // 901 is the code used when an image upload link asks for storage permission. A grant goes
        // straight to the document picker, and a denial or an empty result does nothing.
        if (requestCode == 901) { // check permission
            // If request is cancelled, the result arrays are empty.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // permission was granted
                Intent intent = new Intent();
                intent.setType("image/*");
                intent.setAction(Intent.ACTION_OPEN_DOCUMENT);
                startActivityForResult(intent, imagePickRequestCode);
            }
        }
        else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }



    /**
     * Static nested class that reaches the activity only through activityRef. Each callback checks
     * for null and skips its work once the activity is gone.
     */
    private static class MyWebViewClient extends DefaultWebViewClient {
		@Override
		public void onPageFinished(final WebView view, String url) {
			if (progressBar != null) {
				progressBar.setVisibility(View.GONE);
			}
			LeaderBoardActivity activity = (LeaderBoardActivity) activityRef.get();
			if (activity != null) {
				String title = ((WebView)activity.findViewById(R.id.webview)).getTitle();
				((TextView)activity.findViewById(R.id.naviTitle)).setText(title);

				if (url.indexOf("/welcome/") >= 0) { // reaching the welcome page means the ranking terms were accepted
					activity.setTabBarVisibility(View.VISIBLE);

					// Saves acceptance both in the static flag and in preferences, then asks for a
					// backup.
					rankingAgreed = true;
					SharedPreferences.Editor prefs = MyHelpers.getSharedPreferencesPrivate().edit();
					prefs.putBoolean("rankingAgreement", true);
					prefs.commit();
					MyBackupAgent.requestBackup();
				} else if (activity.pendingParams != null && url.indexOf("/profile_edit/?update=1") >= 0) {
					activity.reloadPendingParams();
					return;
				}

				// The up button shows only on remote leader board pages, not on local asset pages
				// such as the error page.
				activity.findViewById(R.id.naviUpButton).setVisibility(url.indexOf("/leader_board/") >= 0 && url.indexOf("/android_asset/") < 0 ? View.VISIBLE : View.GONE);
				activity.updateTabSelection(url);

				// A page carrying the access key means the score request was sent. Storing uuid as
				// rankingUUID makes onCreate ignore the same uuid next time.
				if (activity.uuid != null && url.indexOf("access_key=ACCESS_KEY_PLACEHOLDER") >= 0) {
					SharedPreferences.Editor prefs = MyHelpers.getSharedPreferencesPrivate().edit();
					prefs.putString("rankingUUID", activity.uuid);
					prefs.commit();
					activity.uuid = null;
					MyBackupAgent.requestBackup();
				}
			}
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap p) {
			if (progressBar != null) {
				progressBar.setVisibility(View.VISIBLE);
			}
			super.onPageStarted(view, url, p);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			LeaderBoardActivity activity = (LeaderBoardActivity) activityRef.get();
			if (activity == null) {
				return false;
			}

			// Store links open in an outside activity instead of the WebView.
			if (url.startsWith("market://")) {
				Uri storeURI = Uri.parse(url);
				Intent intent = new Intent(Intent.ACTION_VIEW, storeURI);
				activity.startActivity(intent);
			} else if (url.startsWith("app://")) {
				// upload を含む場合は intent で　ContentProvider を起動する
				if (url.startsWith("app://image/upload/")) {
					System.gc();

					Intent intent = new Intent();
					intent.setType("image/*");
					// Before KitKat the picker uses GET_CONTENT. From Android M on, storage read
					// permission must be granted at runtime first; without it the flow goes on in
					// onRequestPermissionsResult.
					if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
						intent.setAction(Intent.ACTION_GET_CONTENT);
						activity.startActivityForResult(intent, imagePickRequestCode);
					}
					else {
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) { // Permission Request
							int permissionCheck = activity.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE);
							if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
								activity.requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 901);
							}
							else {
								intent.setAction(Intent.ACTION_OPEN_DOCUMENT);
								activity.startActivityForResult(intent, imagePickRequestCode);
							}
						}
						else {
							intent.setAction(Intent.ACTION_OPEN_DOCUMENT);
							activity.startActivityForResult(intent, imagePickRequestCode);
						}
					}
				} else if (url.equals("app://close")) {
					activity.onClickBack(null);
				}
			}
			else if (activity.pendingParams != null && url.indexOf("/leader_board/") >= 0 && url.indexOf("/android_asset/") < 0) {
				activity.reloadPendingParams();
			} else if (url.indexOf("/leader_board/") >= 0 && url.indexOf("/android_asset/") < 0 && url.indexOf("/1/leader_board/") >= 0) {
				activity.loadPage(url.replaceFirst("/1/leader_board/","/5/leader_board/"));
				return true;
			} else {
				// Every other link loads in this WebView. The method returns true in all cases
				// except a missing activity.
				view.loadUrl(url);
			}

			return true;
		}

		@Override
		public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
			// Credentials are given only to the ranking host. Requests from any other host are
			// cancelled.
			if ("ranking.example".equalsIgnoreCase(host)) {
				handler.proceed("YOUR_BASIC_AUTH_USER", "YOUR_BASIC_AUTH_PASSWORD");
			} else {
				handler.cancel();
			}
		}

		@Override
		public void onReceivedError(final WebView webView, int errorCode, String description, String failingUrl) {
			// The registration callback also calls this with a WebView and null description and
			// address. The error page is loaded on the UI thread.
			if (webView == null) return;
			LeaderBoardActivity activity = (LeaderBoardActivity) activityRef.get();
			if (activity == null) {
				return;
			}

			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
				    // The activity is looked up again because it may be gone by the time the
				    // runnable runs.
				    LeaderBoardActivity current = (LeaderBoardActivity) activityRef.get();
				    if (current != null)
					webView.loadUrl(String.format("file:///android_asset/leader_board/html/error_%s.html", current.language));
				}
			});
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = false;

		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				// Back first walks the WebView history. Only when there is none does it fall
				// through to the default key handling.
				WebView wv = (WebView)findViewById(R.id.webview);
				if (wv.canGoBack()) {
					wv.goBack();
					ret = true;
					break;
				}
				// no page history: fall through to the default handling
			default:
				ret = super.onKeyDown(keyCode, event);
				break;
		}
		return ret;
	}

	/**
	 * Current time in milliseconds as a string, used to make profile addresses distinct.
	 */
	static Object currentTimestamp() {
		return "" + System.currentTimeMillis();
	}

	@Override
	public void finalize() throws Throwable {
		super.finalize();
	}

	@Override
	public void onDestroy() {
		// Destroys the banner and drops the container so onStartAd builds a new one next time.
		if (adprofit != null) {
			adprofit.destroy();
			adprofit = null;
			adContainer = null;
		}
		super.onDestroy();
	}
}
