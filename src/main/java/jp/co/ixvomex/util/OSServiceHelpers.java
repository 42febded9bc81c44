/*
 * Connects the native game library to Android services: leaderboards through an in-app activity or
 * Google Play Games, achievements, WebViews overlaid on the screen, local notifications, image
 * picking, cloud backup and restore, and export of saved preferences. Most entry points read the
 * shared MyHelpers.currentActivity and post their work to the UI thread with runOnUiThread. The
 * native side sees overlays only through integer handles that index sViewList: createWebView
 * reserves a handle, the UI thread later stores the view in it, and move, show and
 * removeFromSuperview look it up there. Results go back to native code through the native methods
 * declared at the end, such as shouldOverrideUrlLoadingNative, webViewLoadEndNative and
 * stringCallback.
 */
package jp.co.ixvomex.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

import com.google.android.gms.games.Games;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import jp.co.ixvomex.activities.BackupGameRunnable;
import jp.co.ixvomex.activities.MyCocos2dActivity;
import jp.co.ixvomex.activities.RestoreGameRunnable;
import jp.co.ixvomex.awapi.AWapiOnRequestResultListener;
import jp.co.ixvomex.awapi.AWapiRequestDownloader;
import jp.co.ixvomex.ranking.LeaderBoardActivity;
import jp.co.ixvomex.solitaire.manager.MyBackupAgent;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * OS固有のサービスやUIを提供するヘルパー
 */
public abstract class OSServiceHelpers {
	
    static {
        // Loads the "MyGame" library once, when the class is initialized, so every native method
        // declared below is linked before any of them can be called.
        System.loadLibrary("MyGame");
    }
	/**
	 * 指定されたIDのリーダーボードを表示する
	 */
    public static void startLeaderBoardActivity(String id, String score) {
    	// Simply forwards, so the score extra is still added only when score is non-null.
    	OSServiceHelpers.startLeaderBoardActivityAndRegisterScore(id, score);
    }
    
	/**
	 * 指定されたIDのリーダーボードを表示し、同時にスコアを登録する
	 */
    public static void startLeaderBoardActivityAndRegisterScore(String id, String score) {
		new StringBuilder("startLeaderBoardActivityAndRegisterScore id=").append(id).append(",score=").append(score);
    	// The activity must be non-null because startActivity is called on it.
    	Activity activity = MyHelpers.currentActivity;
    	Intent intent = new Intent(activity, LeaderBoardActivity.class);
    	intent.putExtra("leaderBoardId", id);
        // A null score leaves the extra out, so the leaderboard opens without a score to register.
        if (score != null) {
        	intent.putExtra("score", score);
        }
		activity.startActivity(intent);
    }
    
    /**
     * 指定されたIDのリーダーボードを表示する
     */
    public static void startLeaderBoardActivityKey(String id, String key) {
        new StringBuilder("startLeaderBoardActivityAndRegisterScore id=").append(id).append(",key=").append(key);
        Activity activity = MyHelpers.currentActivity;
        Intent intent = new Intent(activity, LeaderBoardActivity.class);
        intent.putExtra("leaderBoardId", id);
        // The key extra is added only for a non-empty key; both null and "" leave it out.
        if (key != null && key.length() > 0) {
            intent.putExtra("key", key);
        }
        activity.startActivity(intent);
    }

    /**
     * WebViewをつくる
     * @param url URL または ファイル"assets/"で始まるパス
     * @param posx 左上の座標(画面座標)
     * @param width 幅
     * @param height 高さ
     */
    public static int createWebView(String url, int posx, int posy, int width, int height) {
        // Uses an opaque background and no URL callback, so no custom WebViewClient is installed.
        return createWebView(url, posx, posy, width, height, false, false);
    }
    

    /**
     * A suffix added after a space to the WebView's default user agent. It applies only to
     * WebViews created after it is set, and null or empty keeps the default string.
     */
    static String mUserAgent;
    public static void setWebViewUserAgent(String ua) {
    	mUserAgent = ua;
    }

    /**
     * WebViewをつくる
     * @param url URL または ファイル"assets/"で始まるパス
     * @param posx 左上の座標(画面座標)
     * @param width 幅
     * @param height 高さ
     * @param transparent 背景を透明にするかどうか
     * @param urlcallback URLロード時にコールバック呼び出しを行うかどうか
     * コールバックされる関数は以下の通り
     * boolean shouldOverrideUrlLoadingNative(int viewHandle, String url)
     * @return ハンドル
     */
	public static int createWebView(String url, final int posx, final int posy, final int width, final int height, final boolean transparent, final boolean urlcallback) {
		String.format("start web view %s,%d,%d,%d,%d", url, posx, posy, width, height);

		final Context context = MyHelpers.currentActivity;
		// The handle is reserved on the calling thread so it can be returned at once. Until the UI
		// runnable stores the container, the slot holds Boolean true, and getHandleObject returns
		// that instead of a view.
		final int handle = reserveHandle();

		final String resolvedUrl = url.startsWith("assets/") ?
				"file:///android_asset" + url.substring(6) :
				url;

        // Clears the load-end callback of any earlier view. To get loadEnd for this view, the
        // caller must call setWebViewLoadEnd after this method.
        sWebViewLoadEndCallback = null;
		MyHelpers.currentActivity.runOnUiThread(
				new Runnable() {
					@Override
					public void run() {
				        try {
					        // Attaching to the decor view places the WebView above the activity
					        // content, at screen coordinates.
					        ViewGroup parentView = (ViewGroup)MyHelpers.currentActivity.getWindow().getDecorView();
					        WebView webView = new WebView(context);
					        webView.getSettings().setJavaScriptEnabled(true);
                            if (mUserAgent != null && mUserAgent.length() > 0) {
                                String userAgent = webView.getSettings().getUserAgentString() + " " + mUserAgent;
                                webView.getSettings().setUserAgentString(userAgent);
                            }
							// Both transparency and load-end notification work only through
							// MyWebViewClient, so they take effect only when urlcallback is true.
							if (urlcallback) {
					        	MyWebViewClient client = new MyWebViewClient();
					        	client.backgroundTrasparent = transparent;
					        	client.callback = new WebViewCallback(){
					            	@Override
					            	public boolean shouldOverrideUrlLoading(WebView view, String url) {
					            		// The native side decides. A true result stops the WebView
					            		// from loading the URL itself.
					            		return shouldOverrideUrlLoadingNative(handle, url);
					            	}
					            };
					            webView.setWebViewClient(client);
					        }
					        // The WebView is wrapped in a FrameLayout positioned by top-left
					        // gravity plus margins. For example, posx 20, posy 100, width 300 and
					        // height 200 give a 300x200 box whose corner is at (20,100).
					        FrameLayout absLayout = new FrameLayout(context);
					        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(width, height);
					        lp.gravity = Gravity.TOP | Gravity.LEFT;
					        lp.leftMargin = posx;
					        lp.topMargin = posy;
					        absLayout.addView(webView);
					        parentView.addView(absLayout, lp);
					        webView.loadUrl(resolvedUrl);
					        // The slot now holds the FrameLayout, which removeFromSuperview
					        // handles as a ViewGroup.
					        replaceHandleObject(handle, absLayout);
					        new StringBuilder("start web view load start ").append(handle);
				        } catch (Exception e) {
				        	e.printStackTrace();
				        }
					}
				}
	        );

		return handle;
	}
	
	/**
	 * Adds per-view URL interception, optional transparency and an optional JavaScript call after
	 * load, and reports load completion through the shared sWebViewLoadEndCallback.
	 */
	private static class MyWebViewClient extends WebViewClient {
		public WebViewCallback callback;
		/**
		 * Passed to show() once a page finishes. createWebView never sets it, so for views made
		 * there it stays null.
		 */
		public String jsParam;
		public boolean backgroundTrasparent;
        @Override
        @SuppressLint("NewApi")
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Transparency is applied when each page starts. Above API 10 the view also switches
            // to a software layer.
            if (backgroundTrasparent) {
                view.setBackgroundColor(Color.TRANSPARENT);
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
                    view.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);
                }
            }
        }
        
        @Override 
        public void onPageFinished(WebView view, String url){
        	if (jsParam != null) {
        		view.loadUrl(String.format("javascript:show('%s');", jsParam));
        	}
            // The static callback is read when the page finishes, so it reports for the handle
            // most recently registered, whichever view it was.
            if (sWebViewLoadEndCallback != null) {
                sWebViewLoadEndCallback.loadEnd(view, true);
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
        	if (callback != null) {
	        	// Only a true result from the callback stops the load. False falls through to the
	        	// default handling.
	        	if (callback.shouldOverrideUrlLoading(view, url)) {
	        		return true;
	        	}
        	}
        	return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            // A load error reports loadEnd with success false.
            if (sWebViewLoadEndCallback != null) {
                sWebViewLoadEndCallback.loadEnd(view, false);
            }
        }
    }

	/**
	 * WebViewのコールバックインターフェース
	 */
    public interface WebViewCallback {
    	public boolean shouldOverrideUrlLoading(WebView view, String url);
    }

    /**
     * WebViewLoadEndのコールバックインターフェース
     */
    public interface WebViewLoadEndCallback {
        public void loadEnd(WebView view, boolean success);
    }

    /**
     * Only one load-end listener exists at a time. setWebViewLoadEnd replaces it and createWebView
     * clears it.
     */
    protected static WebViewLoadEndCallback sWebViewLoadEndCallback;

    /**
     * 指定したWebViewが読み込み完了時のコールバックを設定する
     */
    public static void setWebViewLoadEnd(final int handle) {
        // Captures the handle so that the native callback can tell which view finished.
        sWebViewLoadEndCallback = new WebViewLoadEndCallback(){
            @Override
            public void loadEnd(WebView webview, boolean success) {
                webViewLoadEndNative(handle, success);
            }
        };
    }
    
    /**
     * Handle n maps to index n-1. Each slot holds Boolean true (reserved, no object yet), Boolean
     * false (freed and reusable) or the stored view or ad object.
     */
    private static ArrayList<Object> sViewList = new ArrayList<Object>();
    /**
     * 次に利用できるハンドルを返す。
     * 空いているハンドルがあれば再利用し、なければ末尾に追加する
     * @return ハンドル
     */
    protected static int reserveHandle() {
    	// Finds the first Boolean false slot. For example, [FrameLayout, false, true] reuses index
    	// 1 and returns handle 2. Slots holding true or an object are skipped.
    	int index = -1;
    	boolean found = false;
    	for (Object obj : sViewList){
    		++index;
    		if (obj instanceof Boolean) {
    			if (!(Boolean)obj) {
    				sViewList.set(index, true);
    				found = true;
    				break;
    			}
    		}
    	}
    	// With no free slot, a new one is appended. A list of size 3 gives index 3, which is
    	// handle 4.
    	if (!found) {
    		index = sViewList.size();
    		sViewList.add(true);
    	}
    	new StringBuilder("reservehandle ").append(index + 1);
    	return index + 1;
    }
    
    /**
     * ハンドルからオブジェクトを取得する
     * @return オブジェクト. 未指定の場合はnull
     */
    public static Object getHandleObject(int handle) {
    	int index = handle - 1;
    	// Handles outside 1..size, including 0 and negatives, return null.
    	if (index < 0 || sViewList.size() <= index) {
    		return null;
    	}
    	
    	return sViewList.get(index);
    }

    /**
     * ハンドルにオブジェクトを設定する
     */
    public static void replaceHandleObject(int handle, Object object) {
    	int index = handle - 1;
    	// Handles out of range are ignored without error, so storing into a handle that was
    	// already trimmed does nothing.
    	if (index < 0 || sViewList.size() <= index) {
    		return;
    	}
    	sViewList.set(index, object);
    }
    
    // 指定した個所のハンドルを再利用可能と設定する
    public static void removeHandle(int handle) {
    	int index = handle - 1;
    	// The last slot is removed so the list shrinks, and any other slot is marked false for
    	// reuse. For size 3, removing handle 3 leaves size 2, while removing handle 1 sets index 0
    	// to false. The handle must be live, because there is no range check before set.
    	if (index == sViewList.size() - 1) {
    		sViewList.remove(sViewList.size() - 1);    		
    	} else {
    		sViewList.set(index, false);
    	}
    }
    
    /**
     * 指定したOSオブジェクトを移動する
     * @param handle ハンドル
     * @param x X
     * @param y Y
     * @param w 幅(未使用)
     * @param h 高さ(未使用)
     */
	public static void move(final int handle, final int x, final int y, final int w, final int h) {
		// The lookup runs on the UI thread, where the view operations also happen.
		MyHelpers.currentActivity.runOnUiThread(
    				new Runnable() {
    					@Override
    					public void run() {
    						Object item = getHandleObject(handle);
    				        if (null != item) {
    				        	new StringBuilder("item=").append(item.toString()).append(",xy=").append(x).append(",").append(y);
    				        	// Only ad objects that have an adParent are moved. Other handle
    				        	// objects, such as WebView containers, are left where they are.
    				        	if (item instanceof AdServiceHelpers.AdObject)
							{
								AdServiceHelpers.AdObject ad = (AdServiceHelpers.AdObject)item;
								if (null != ad.adParent)
								{
									// Assumes adParent sits in a FrameLayout. setLayoutParams
									// applies the new margins so the view is laid out again.
									FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)ad.adParent.getLayoutParams();
									params.leftMargin = x;
									params.topMargin = y;
									ad.adParent.setLayoutParams(params);
								}
							}
    				        }
    					}
    				});
	}

    /**
     * 指定したOSオブジェクトを表示/非表示にする
     * @param handle ハンドル
     * @param visible 表示するならtrue
     */
	public static void show(final int handle, final boolean visible) {
		MyHelpers.currentActivity.runOnUiThread(
    				new Runnable() {
    					@Override
    					public void run() {
    						Object item = getHandleObject(handle);
    						// Again, only ad objects are affected. INVISIBLE hides the ad but
    						// keeps its layout space.
    						if (null != item && item instanceof AdServiceHelpers.AdObject)
    				        if (((AdServiceHelpers.AdObject)item).adParent != null)
							{
    				        	((AdServiceHelpers.AdObject)item).adParent.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    				        }
    					}
    				});
	}
	
    /**
     * 指定したOSオブジェクトを破棄する
     * @param handle ハンドル
     */
	public static void removeFromSuperview(final int handle) {
		MyHelpers.currentActivity.runOnUiThread(
    				new Runnable() {
    					@Override
    					public void run() {
    						Object item = getHandleObject(handle);
    				        if (null != item) {
    				        	new StringBuilder("item=").append(item.toString());
    				        	// A PopupWindow is dismissed and its content views are released. A
    				        	// ViewGroup, such as a createWebView container, is released and
    				        	// detached. An AdObject releases itself. The handle is freed for
    				        	// any non-null entry, including a reservation that was never
    				        	// filled.
    				        	if (item instanceof PopupWindow) {
    				        		new StringBuilder("dismiss popup ").append(handle);
    				        		PopupWindow pop = (PopupWindow)item;
    				        		pop.dismiss();
    				        		MyHelpers.releaseChildWebImageView((ViewGroup)pop.getContentView());
    				        	} else if (item instanceof ViewGroup) {
    				        		MyHelpers.releaseChildWebImageView((ViewGroup)item);
    				        		if (((ViewGroup) item).getParent() != null) {
    				        			((ViewGroup)((ViewGroup)item).getParent()).removeView((ViewGroup) item);
    				        		}
    				        	} else if (item instanceof AdServiceHelpers.AdObject) {
    				        		((AdServiceHelpers.AdObject)item).release();
    				        	}
    				        	removeHandle(handle);
    				        }
    					}
    				});
	}
    
    /**
     * ローカライズコードから判定
     */
    public static boolean isLocaleJa() {
    	// Locale.JAPAN prints as "ja_JP", so only that exact locale returns true. "ja" alone or
    	// another region returns false.
    	return Locale.JAPAN.toString().equals(Locale.getDefault().toString());
    }

    /**
     * URLを開く
     * @return 開始に成功すれば true
     */
    public static boolean openURL(String url) {
    	boolean r;
    	try {
    		// Any exception, such as no app handling the URI, makes this return false.
    		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
    		MyHelpers.currentActivity.startActivity(intent);
    		r = true;
    	} catch (Exception e) {
    		r = false;
    	}
    	return r;
    }
    
    static public void showGoogleLeaderBoard(final String leaderBoardId) {
    	// Does nothing unless the current activity is a MyCocos2dActivity with a non-null
    	// googleApiClient.
    	if (MyHelpers.currentActivity instanceof MyCocos2dActivity) {
	    	final MyCocos2dActivity act = (MyCocos2dActivity)MyHelpers.currentActivity;
	    	act.runOnUiThread(
					new Runnable() {
						@Override
						public void run() {
	                        if(act.googleApiClient!=null){
	                            Log.i("google+","showGoogleRanking "+leaderBoardId);
	                            try {
	                                if (act.isSignedIn()) {
	                                    act.checkLeaderboardsOnResume =true;
	                                    act.leaderboardId = leaderBoardId;
	                                    // A null or empty id opens the list of all leaderboards,
	                                    // and any other id opens that single board. Both use
	                                    // request code 5001.
	                                    if(act.leaderboardId==null || act.leaderboardId.length()<1) {
	                                        act.startActivityForResult(Games.Leaderboards.getAllLeaderboardsIntent(act.googleApiClient), 5001);
	                                    } else {
	                                        act.startActivityForResult(Games.Leaderboards.getLeaderboardIntent(act.googleApiClient, act.leaderboardId), 5001);
	                                    }
	                                } else {
	                                	// When not signed in, the id and pendingLeaderboard flag
	                                	// are stored on the activity before sign-in starts. A
	                                	// SecurityException follows the same path.
	                                	act.leaderboardId = leaderBoardId;
	                                	act.pendingLeaderboard=true;
	                                    act.startSignIn();
	                                }
	                            } catch (SecurityException e) {
		                            act.leaderboardId = leaderBoardId;
		                            act.pendingLeaderboard=true;
		                            act.startSignIn();
	                            }
	                        }
						}
					});
    	}
    }

    static public void showGoogleAchivement() {
    	if (MyHelpers.currentActivity instanceof MyCocos2dActivity) {
	    	final MyCocos2dActivity act = (MyCocos2dActivity)MyHelpers.currentActivity;
	    	act.runOnUiThread(
					new Runnable() {
						@Override
						public void run() {
	                        if(act.googleApiClient!=null){
	                            try {
	                                if (act.isSignedIn()) {
	                                    act.checkLeaderboardsOnResume =true;
										act.startActivityForResult(Games.Achievements.getAchievementsIntent(act.googleApiClient), 5001);
	                                } else {
	                                	// Same pattern as leaderboards: when not signed in,
	                                	// pendingAchievements is set and sign-in is started.
	                                	act.pendingAchievements=true;
	                                    act.startSignIn();
	                                }
	                            } catch (SecurityException e) {
		                            act.pendingAchievements=true;
		                            act.startSignIn();
	                            }
	                        }
						}
					});
    	}
    }
    static public void postToGoogleLeaderBoard(final String leaderBoardId, final int score) {
        if (MyHelpers.currentActivity instanceof MyCocos2dActivity) {
        	final MyCocos2dActivity act = (MyCocos2dActivity)MyHelpers.currentActivity;
	    	act.runOnUiThread(
					new Runnable() {
						@Override
						public void run() {
	                        if(act.googleApiClient!=null){
	                            // A score is submitted only while signed in. Otherwise it is
	                            // dropped, with no queueing or retry.
	                            if (act.isSignedIn()) {
									Games.Leaderboards.submitScore(act.googleApiClient, leaderBoardId, score);
	                            }
	                        }
						}
					});
        }
    }

    /**
     * Only forwards to the activity's onStartedApp on the UI thread.
     */
    static void onStartedApp(){
        Log.i("google+", "onStartedApp");
        if (MyHelpers.currentActivity instanceof MyCocos2dActivity) {
        	final MyCocos2dActivity act = (MyCocos2dActivity)MyHelpers.currentActivity;
        	act.runOnUiThread(
        			new Runnable() {
        				@Override
        				public void run() {
        					Log.i("google+", "createGameHelper");
        					act.onStartedApp();
        				}
        			});
        }
    }
    
    static public void unlockAchievementItem(final String aId){
        if (MyHelpers.currentActivity instanceof MyCocos2dActivity) {
        	final MyCocos2dActivity act = (MyCocos2dActivity)MyHelpers.currentActivity;
            // Sign-in is checked on the calling thread before the UI work is posted.
            if (act.isSignedIn()) {
            	act.runOnUiThread(
            			new Runnable() {
            				@Override
            				public void run() {
            					Log.i("google+", "createGameHelper");
            					Games.Achievements.unlock(act.googleApiClient, aId);
            				}
            			});
            }
        }
    }

    static public void incrementAchievementItem(final String aId, final int value){
        if (MyHelpers.currentActivity instanceof MyCocos2dActivity) {
        	final MyCocos2dActivity act = (MyCocos2dActivity)MyHelpers.currentActivity;
            if (act.isSignedIn()) {
            	act.runOnUiThread(
            			new Runnable() {
            				@Override
            				public void run() {
            					Log.i("google+", "createGameHelper");
                                // value goes to setSteps, which sets the achievement's step total
                                // rather than adding value to it.
                                Games.Achievements.setSteps(act.googleApiClient, aId, value);
            				}
            			});
            }
        }
    }
    
    /**
     * ローカル通知
     * @params seconds 表示秒数(指定数以上)
     * @params id ID
     * @params text テキスト
     */
    static public void sendLocalNotification(float seconds, int id, String text) {
    	if (MyHelpers.currentActivity != null) {
			// The PendingIntent uses request code id with FLAG_UPDATE_CURRENT, so scheduling the
			// same id again replaces the earlier alarm and its text.
			PendingIntent pi = getPendingIntent(text, id);
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(System.currentTimeMillis());
            // The seconds value is truncated to an int, so 59.9 fires after 59 seconds. RTC_WAKEUP
            // fires at that wall-clock time even if the device is asleep.
            calendar.add(Calendar.SECOND, (int)seconds);

			AlarmManager alarm = (AlarmManager)MyHelpers.currentActivity.getSystemService(Context.ALARM_SERVICE);
			alarm.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pi);
			String.format("sendLocalNotification %f,%s", seconds, text);
    	}
    }

    /**
     * 指定範囲のIDのローカル通知をキャンセルする
     */
    static public void cancelAllLocalNotification(int sIdx, int eIdx) {
    	if (MyHelpers.currentActivity != null) {
			AlarmManager alarm = (AlarmManager) MyHelpers.currentActivity.getSystemService(Context.ALARM_SERVICE);
			// The range is inclusive: sIdx 1 and eIdx 3 cancel ids 1, 2 and 3. The message is null
			// here, but extras don't affect PendingIntent matching, so the request code id alone
			// picks the alarm.
			for (int i = sIdx; i <= eIdx; ++i) {
				PendingIntent pi = getPendingIntent(null, i);
                if(null != pi) {
                    alarm.cancel(pi);
                }
			}
    	}
    }

    private static PendingIntent getPendingIntent(String text, int id) {
    	PendingIntent pi = null;
		Intent intent = new Intent(MyHelpers.currentActivity.getApplicationContext(), LocalNotificationReceiver.class);
		// リクエストコードをIDに入れ替えないと上書きに対応できず最後しかでない
		intent.putExtra("notification_id", id);
		intent.putExtra("message", text);
		// FLAG_UPDATE_CURRENT replaces the extras of a matching PendingIntent that already exists,
		// so the message it carries is always the latest text for that id.
		pi = PendingIntent.getBroadcast(MyHelpers.currentActivity, id,
				intent, PendingIntent.FLAG_UPDATE_CURRENT);
		String.format("i,%s", text);

        return pi;
    }

    static public void log(String str) {
    	Log.i("OSServiceHelpers", str);
    }
    
    static public int getAndroidOSVersion() {
    	// Returns the API level, for example 23 on Android 6.0.
    	return Build.VERSION.SDK_INT;
    }
    
    /**
     * Builds a new map on each call, with the base URL and Basic-auth fields handed to
     * AWapiRequestDownloader.
     */
    private static HashMap<String, String> getConfig() {
        HashMap<String, String> config = new HashMap<String, String>();
        config.put("BASE_URL", "http://api.example/rest/wapi/");
        config.put("BASIC_AUTH_USER", "YOUR_BASIC_AUTH_USER"); // Basic認証のユーザ名を記述
        config.put("BASIC_AUTH_PASSWD", "YOUR_BASIC_AUTH_PASSWD"); // Basic認証のパスワード
        return config;
    }
    
	public static void uploadRankingImageFile(String userId, String fileUrl) {
		AWapiRequestDownloader manager = new AWapiRequestDownloader(getConfig());
		HashMap<String, String> params = new HashMap<String, String> ();
		params.put("user_id", userId);
		params.put("image_file", "file://" + fileUrl);
		manager.requestBoolean(OSServiceHelpers.WAPI_REG_IMAGE_URL, params, "",
				new AWapiOnRequestResultListener<Boolean>() {

					@Override
					public void onResponse(int status, Boolean result) {
					}

					@Override
					public void onError(int errCode, int responseCode) {
					}
				});

	}
	private static final String WAPI_REG_IMAGE_URL = "ranking/@regist_image/";

    /**
     * Set by imagePicker and kept after it returns, so the requested size stays available to
     * whatever handles the picked image later.
     */
    static public int sPickerSizeWidth = 0;
    static public int sPickerSizeHeight = 0;
    
    static public native void imagePickerCallback(boolean ok, String filename);
    
    @SuppressLint("NewApi")
    static public void imagePicker(int sizeWidth, int sizeHeigth) {
    	// The cast runs before the null check. A null activity is skipped, but an activity of
    	// another type would throw ClassCastException.
    	MyCocos2dActivity activity = (MyCocos2dActivity)MyHelpers.currentActivity;
    	if (activity != null) {

    	    // Requests a garbage collection before the picker opens.
    	    System.gc();
    	    
            sPickerSizeWidth = sizeWidth;
            sPickerSizeHeight = sizeHeigth;

            // 画像選択画面を開くインテント
            Intent intent = new Intent();
            intent.setType("image/*");
            // Below API 19 the picker uses ACTION_GET_CONTENT. From API 23 it first checks
            // READ_EXTERNAL_STORAGE and, if the permission is missing, only requests it with code
            // 901 and opens nothing in this call. API 19 to 22 use ACTION_OPEN_DOCUMENT directly.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT){
                // Android 4.4 より前
                intent.setAction(Intent.ACTION_GET_CONTENT);
                activity.startActivityForResult(intent, MyCocos2dActivity.REQUEST_PICK_IMAGE);
            } else  if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            	// Android 6.0 以降
            	if (activity.checkSelfPermission("android.permission.READ_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
            	    // 失敗時の処理はいれていない
            	    activity.requestPermissions(new String[]{"android.permission.READ_EXTERNAL_STORAGE"}, 901);
            	} else {
                    // 権限許可済み
                    intent.setAction(Intent.ACTION_OPEN_DOCUMENT);
                    // With the permission granted, the document picker opens using the same
                    // REQUEST_PICK_IMAGE code as the other branches.
                    activity.startActivityForResult(intent, MyCocos2dActivity.REQUEST_PICK_IMAGE);
            	}
            } else {
                // Android 4.4 ～ 5.1 (ここから下の記述は4.4以上で利用可能)
                intent.setAction(Intent.ACTION_OPEN_DOCUMENT);
                activity.startActivityForResult(intent, MyCocos2dActivity.REQUEST_PICK_IMAGE);
            }
    	}
    }

    /**
     * Sign-in runs on the UI thread, and only for a MyCocos2dActivity. Otherwise this does
     * nothing.
     */
    static public void signInGoogle() {
        if (MyHelpers.currentActivity != null) {
	        if (MyHelpers.currentActivity instanceof MyCocos2dActivity) {
	        	final MyCocos2dActivity act = (MyCocos2dActivity)MyHelpers.currentActivity;
	        	act.runOnUiThread(
	        			new Runnable() {
	        				@Override
	        				public void run() {
	        					// サインインする
	        					act.startSignIn();
	        				}
	        			});
	        }
        }
    }

    /**
     * Mirrors signInGoogle, calling signOut on the UI thread.
     */
    static public void signOutGoogle() {
        if (MyHelpers.currentActivity != null) {
	        if (MyHelpers.currentActivity instanceof MyCocos2dActivity) {
	        	final MyCocos2dActivity act = (MyCocos2dActivity)MyHelpers.currentActivity;
	        	act.runOnUiThread(
	        			new Runnable() {
	        				@Override
	        				public void run() {
	        					// サインアウトする
	        					act.signOut();
	        				}
	        			});
	        }
        }
    }
    
    static public void backupGoogle(String fileName, String str) {
        if (MyHelpers.currentActivity != null) {
	        if (MyHelpers.currentActivity instanceof MyCocos2dActivity) {
	        	final MyCocos2dActivity act = (MyCocos2dActivity)MyHelpers.currentActivity;
	        	// バックアップデータをセットする
	        	Runnable doneToAfterBackup = new Runnable() {
					@Override
					public void run() {
						// backupDone is read when this runnable runs, not when it is created, so
						// it reports whatever result the backup left in that field.
						OSServiceHelpers.afterBackup(act.backupDone);
					}
	        	};
	        	// The backup runs on a new background thread and receives the completion runnable
	        	// to call when it finishes.
	        	new Thread(new BackupGameRunnable(act, str, doneToAfterBackup, fileName)).start();
	        }
        }
    }
    
    static public void restoreGoogle() {
        if (MyHelpers.currentActivity != null) {
	        if (MyHelpers.currentActivity instanceof MyCocos2dActivity) {
	        	final MyCocos2dActivity act = (MyCocos2dActivity)MyHelpers.currentActivity;
	        	// 復元データをセットする
	        	Runnable doneToAfterRestore = new Runnable() {
					@Override
					public void run() {
						// Reads restoreDone and restoredText when it runs, so the restore must
						// fill both before calling it.
						OSServiceHelpers.afterRestore(act.restoreDone, act.restoredText);
					}
	        	};
	        	new Thread(new RestoreGameRunnable(act, doneToAfterRestore)).start();
	        }
        }
    }

    // callback
    public static native void afterBackup(boolean done);
    /**
     * Native callbacks that report restore and sign-in results back to the game.
     */
    public static native void afterRestore(boolean done, String str);
    public static native void afterSignIn(boolean done, String str);

    public static native void openedURL(String uriString);
    
    //マイユーザーデフォルトをシェアしてjsonにして返す
    static public void myUserDefault2json(String prefixStringsParam) {
        // The prefixes are split on commas without trimming, so "a_, b_" gives "a_" and " b_". An
        // empty parameter gives [""], and every key starts with "", so all entries are exported.
        String[] prefixStrings = prefixStringsParam.split(",");
        SharedPreferences pref = MyHelpers.getSharedContext().getSharedPreferences(MyBackupAgent.prefsFileName, Context.MODE_PRIVATE);
        Map<String, ?> allEntries = pref.getAll();
        JSONObject jsonAll = new JSONObject();
        Iterator it = allEntries.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry pair = (Map.Entry)it.next();
            String key = (String)pair.getKey();
            boolean isExist = false;
            for (String p : prefixStrings) {
                if (key.startsWith(p)) {
                    isExist = true;
                    break;
                }
            }
            if (isExist) {
                try {
                    // putOpt skips null values. A JSONException is swallowed, which only leaves
                    // that key out.
                    jsonAll.putOpt(key, pair.getValue());
                } catch (JSONException ex) {
                }
            }
        }
        String str = jsonAll.toString();
        Log.i("Google+" + "myUserDefault2json", "json=" + str);
        // The JSON is always delivered with done true through the native stringCallback, even when
        // no key matched and the result is "{}".
        stringCallback(true, str);
    }
    
    //マイユーザーデフォルトにキーが存在するかを返す
    static public boolean isExistKeyMyUserDefault(String key) {
        // Checks only that the key is present in the same preferences file the export reads,
        // whatever the stored type.
        return MyHelpers.getSharedContext().getSharedPreferences(MyBackupAgent.prefsFileName, Context.MODE_PRIVATE).contains(key);
    }
    
    // 文字列格納コールバック
    static public native void stringCallback(boolean done, String str);

    // callback_Cocos2dx
    // return true or false
    public static native boolean sendActiveController();
    public static native boolean sendDeactiveController();
    
    public static native void showAlertCallback(boolean ok);
    public static native void showReviewCallback(boolean ok);
    	public static native boolean onBackKeyDown();
    	
    public static native boolean isExistScene();
    public static native boolean afterInterstitialDismiss();
    public static native boolean afterInterstitialPresent();
    public static native String getAppliIdNative();

    /**
     * Called from the WebView client with the createWebView handle. A true result cancels the
     * WebView's own load.
     */
    public static native boolean shouldOverrideUrlLoadingNative(int arg1, String url);

    /**
     * Receives the handle registered through setWebViewLoadEnd, with false when the load reported
     * an error.
     */
    public static native void webViewLoadEndNative(int arg1, boolean success);

    public static native void setUrlPlayStart(boolean start);
}
