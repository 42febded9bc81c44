/*
 * Static helpers for an Android app, built around one shared current Activity that callers assign
 * before most calls, since dialogs, toasts, screen metrics and window flags read it, and
 * getSharedContext derives the application context from it. Most dialog, progress and toast
 * helpers post their work to uiHandler, and the later alert helpers use the activity's
 * runOnUiThread instead; most of them drop the dialog when the activity is already finishing.
 * Other groups cover network and device queries, preferences and private-file storage (including a
 * Bundle written through a Parcel), date arithmetic, key and cipher creation, and bitmap loading,
 * downsampling, cropping and release. Some results go back out through OSServiceHelpers callbacks,
 * a rating event or analytics hits rather than return values.
 */
package jp.co.ixvomex.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcel;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.Toast;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.RatingEvent;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.doubleclick.PublisherAdView;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.nio.channels.FileChannel;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;

import jp.co.ixvomex.ad.adprofit.Adprofit;
import jp.co.ixvomex.pyramid1000.R;

public abstract class MyHelpers {
	public static final String PREF_KEY = "pref";
	/**
	 * Assigned from outside this class; most methods here dereference it without a null check, so
	 * it must be set before they run, and only setStatusbarVisible, getStatusbarHeight,
	 * openSupportMail and the three show*Alert methods test it for null.
	 */
	public static Activity currentActivity;
	/**
	 * Cached by getScaledDensity; 0 means the display metrics have not been read yet.
	 */
	private static float scaledDensity;
	/**
	 * Last toast text actually shown and when, so toast can drop a repeat of the same text within
	 * 2000 ms.
	 */
	private static String mPrevToastMsg;
	private static long mPrevToastTime;
	/**
	 * Created during static initialization, so it binds to the Looper of whichever thread first
	 * loads this class; posted dialog code reaches the main thread only if that thread is the main
	 * one.
	 */
	public static Handler uiHandler = new Handler();
	/**
	 * Throws NullPointerException while currentActivity is unset; the application context returned
	 * outlives the activity it came from.
	 */
	public static Context getSharedContext() {
		return currentActivity.getApplicationContext();
	}
	
	public static void alertTest() {
		alert("from Native", "In JAVA");
	}
	
	/**
	 * Posted, so it returns before the dialog exists; the OK button has no listener and only
	 * dismisses.
	 */
	public static void alert(final String title, final String message) {
		uiHandler.post(new Runnable() {
			
			@Override
			public void run() {
				// The post can run after the activity started finishing, in which case nothing is
				// shown.
				if(currentActivity.isFinishing()) return;
				AlertDialog.Builder b = new AlertDialog.Builder(currentActivity);
				b.setTitle(title);
				b.setMessage(message);
				b.setPositiveButton("OK", null);
				b.create().show();
			}
		});
	}
	
	/*
	 * if(result) 実行
	 */
	public static void confirm(final String title, final String message, final Object mTarget,
			final Method mAction, final Method mCancelAction, final Object mParam) {
		
		// Filled once before the post; the same listener serves both buttons and branches on which
		// one was pressed.
		final ConfirmListener listener = new ConfirmListener();
		listener.mTarget = mTarget;
		listener.mAction = mAction;
		listener.mCancelAction = mCancelAction;
		listener.mParam = mParam;

		uiHandler.post(new Runnable() {

			@Override
			public void run() {
				if(currentActivity.isFinishing()) return;
				AlertDialog.Builder b = new AlertDialog.Builder(currentActivity);
				b.setTitle(title);
				b.setMessage(message);
				// Positive and negative share the listener, so the reflective action or cancel
				// action is chosen by the button id inside ConfirmListener.onClick.
				b.setPositiveButton(currentActivity.getString(android.R.string.yes), listener);
				b.setNegativeButton(currentActivity.getString(android.R.string.no), listener);
				b.create().show();
			}
		});				
	}
	
	/*
	 * btn: 1個　ボタンを押したらexec
	 */
	public static void alert(final String title, final String message, final String btn, final Runnable exec) {
		
		// exec runs only when the single button is pressed; dismissing the dialog any other way
		// skips it.
		uiHandler.post(new Runnable() {
			
			@Override
			public void run() {
				if(currentActivity.isFinishing()) return;
				AlertDialog.Builder b = new AlertDialog.Builder(currentActivity);
				b.setTitle(title);
				b.setMessage(message);
				b.setPositiveButton(btn, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						exec.run();
					}
				});
				b.create().show();
			}
		});				
	}
	
	/*
	 * if(result) 実行
	 */
	public static void confirm(final String title, final String message, final Runnable exec) {
		
		uiHandler.post(new Runnable() {
			
			@Override
			public void run() {
				if(currentActivity.isFinishing()) return;
				AlertDialog.Builder b = new AlertDialog.Builder(currentActivity);
				b.setTitle(title);
				b.setMessage(message);
				b.setPositiveButton(currentActivity.getString(android.R.string.yes), new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						exec.run();
					}
				});
				// A null listener makes "no" just dismiss, so exec does not run.
				b.setNegativeButton(currentActivity.getString(android.R.string.no), null);
				b.create().show();				
			}
		});				
	}
	
	public static void confirmWithContentView(final View contentView, final String message, final Runnable exec) {
		// Null labels make the overload below fall back to the platform yes/no strings.
		confirmWithContentView(contentView, message, null, null, exec);
	}
	
	/*
	 * contentViewをタイトル部分に表示して確認
	 * yes/no: nullの場合は標準の文字列
	 */
	public static void confirmWithContentView(final View contentView, final String message, final String yes,
			final String no, final Runnable exec) {
		// With no custom view the plain confirm is used, with a null title.
		if(contentView == null) {
			confirm(null, message, exec);
			return;
		}
		// Labels are resolved on the calling thread from the activity current at call time, before
		// the post runs.
		final String yesLabel = yes != null ? yes : currentActivity.getString(android.R.string.yes);
		final String noLabel = no != null ? no : currentActivity.getString(android.R.string.no);
		
		uiHandler.post(new Runnable() {
			
			@Override
			public void run() {
				if(currentActivity.isFinishing()) return;
				// setCustomTitle puts contentView in the title area, so no text title is set.
				new AlertDialog.Builder(currentActivity)
					.setPositiveButton(yesLabel, new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							exec.run();
						}
					})
					.setNegativeButton(noLabel, null)
					.setMessage(message)
					.setCustomTitle(contentView)
					.show();
			}
		});
	}
	
	/*
	 * if(result) exec
	 * else execCancel
	 */
	public static void confirm(final String title, final String message, final Runnable exec, final Runnable execCancel) {
		
		// exec runs for "yes" and execCancel for "no"; closing the dialog by other means runs
		// neither.
		uiHandler.post(new Runnable() {
			
			@Override
			public void run() {
				if(currentActivity.isFinishing()) return;
				AlertDialog.Builder b = new AlertDialog.Builder(currentActivity);
				b.setTitle(title);
				b.setMessage(message);
				b.setPositiveButton(currentActivity.getString(android.R.string.yes), new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						exec.run();
					}
				});
				b.setNegativeButton(currentActivity.getString(android.R.string.no), new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						execCancel.run();
					}
				});
				b.create().show();				
			}
		});				
	}
	
	/**
	 * Bridges dialog buttons to reflection: positive calls mAction on mTarget with mParam as its
	 * one argument, negative calls mCancelAction only when it is set, and any other button does
	 * nothing.
	 */
	private static class ConfirmListener implements DialogInterface.OnClickListener {
		
		public Object mTarget;
		public Method mAction;
		public Method mCancelAction;
		public Object mParam;
		
		@Override
		public void onClick(DialogInterface dialog, int which) {
			if(which == DialogInterface.BUTTON_POSITIVE) {
				invoke(mTarget, mAction, mParam);
			}
			else if(which==DialogInterface.BUTTON_NEGATIVE) { 
				if(mCancelAction != null)
					invoke(mTarget, mCancelAction, mParam);
			} else {
				// neutral
			}
		}
		
	}
	
	//progresssDialog
	public static ProgressDialog progressDialog;

	/**
	 * Posted like the dialogs, so a later dismissProgressDialog from the same thread runs after it
	 * in queue order and sees the new dialog.
	 */
	public static void showProgressDialog(final String message, final boolean cancelable) {

		MyHelpers.uiHandler.post(new Runnable() {							
			
			@Override
			public void run() {
				if(currentActivity.isFinishing()) return;
				// Spinner style shows no progress value; cancelable decides whether the back key
				// can close it.
				final ProgressDialog pd = new ProgressDialog(currentActivity);
				pd.setMessage(message);
				pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				pd.setCancelable(cancelable);
				pd.show();
				// Only the most recent dialog is kept; one still open is dismissed first, so none
				// is left on screen without a reference.
				if(progressDialog != null) progressDialog.dismiss();
				progressDialog = pd;
			}
		});

	}
	
	public static void dismissProgressDialog() {

		MyHelpers.uiHandler.post(new Runnable() {
			
			@Override
			public void run() {
				// Clearing the field lets a later call tell that no dialog is open.
				if(progressDialog != null) {
					progressDialog.dismiss();
					progressDialog = null;
				}

			}
		});

	}
	
	/**
	 * Values returned by getConnectionStatus.
	 */
	public enum NetworkStatus {
		NO_CONNECTION,
		CARRIER,
		WIFI		
	}
	
	public static NetworkStatus getConnectionStatus() {
		final ConnectivityManager cm =(ConnectivityManager)getSharedContext()
		.getSystemService(Context.CONNECTIVITY_SERVICE);
		final NetworkInfo info = cm.getActiveNetworkInfo();
		// A null NetworkInfo means no active network; a Wi-Fi network gives WIFI and any other
		// connected type, not only mobile data, gives CARRIER.
		if (info != null  && info.isConnected() ) {
			if(info.getType() == ConnectivityManager.TYPE_WIFI)
				return NetworkStatus.WIFI;
			else {
				return NetworkStatus.CARRIER;
			}
		} else {
			return NetworkStatus.NO_CONNECTION;
		}
		
	}
	
	/**
	 * Toggles the device Wi-Fi radio through the system WifiManager.
	 */
	public static void setWifiEnabled(boolean enabled) {
		WifiManager manager = (WifiManager)MyHelpers.getSharedContext().getSystemService(Context.WIFI_SERVICE);
		manager.setWifiEnabled(enabled);
	}
	
	/*
	 * 遅延してObjectのメソッドを呼び出す
	 * sec:秒
	 */
	public static void invokeDelay(final Object target, final Method method, final double sec) {
		// Seconds become milliseconds by truncation: 1.5 gives 1500 ms, 0.0004 gives 0 and runs on
		// the next handler turn.
		final InvokeDelayRun runnable = new InvokeDelayRun(target, method);
		uiHandler.postDelayed(runnable, (long)(sec*1000));
	}
	
	/**
	 * Runs the stored Method with no arguments on target; reflection failures are printed and not
	 * rethrown.
	 */
	private static class InvokeDelayRun implements Runnable {
		Object target;
		Method method;
		
		public InvokeDelayRun(Object target, Method method) {
			this.target = target;
			this.method = method;
		}
		
		@Override
		public void run() {
			try {
				method.invoke(target);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			}
		}		
	}

	/**
	 * Calls method with exactly one argument; returns true only when the call completes, and false
	 * if it throws, is inaccessible or does not accept param. A static method may be given a null
	 * target.
	 */
	public static boolean invoke(final Object target, final Method method, Object param) {

		try {
			method.invoke(target, param);
			return true;
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
		return false;
	}


	/**
	 * openFileOutput writes into the app's private files directory and replaces any file of that
	 * name; the name must not contain path separators.
	 */
	public static boolean saveFilePrivate(String fileName, byte[] data) {
		try {
			FileOutputStream fos = getSharedContext().openFileOutput(fileName, Context.MODE_PRIVATE);
			
			fos.write(data);
			return true;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * Drops the last four characters, such as a space and a three-letter zone name, then parses
	 * the rest in the US locale and the default time zone; a parse failure returns the current
	 * time, and a string shorter than four characters throws.
	 */
	public static Date dateWithDateHeader(String str) {
		SimpleDateFormat dateFormat = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss",
				Locale.US);
		Date d;
		try {
			d = dateFormat.parse(str.substring(0, str.length()-4));
			String.format("%s,,,%s", str, d);
			return d;
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return new Date();		
	}

	/**
	 * Keeps the date and milliseconds and replaces hour, minute and second; the calendar is
	 * lenient, so h = 25 rolls to 01:00 of the next day.
	 */
	public static Date dateSetWithDate(Date currentDate, int h, int m, int s) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(currentDate);
		cal.set(Calendar.HOUR_OF_DAY, h);
		cal.set(Calendar.MINUTE, m);
		cal.set(Calendar.SECOND, s);
		return cal.getTime();
	}
	
	/**
	 * True when the app is installed on external storage, read from the application flags.
	 */
	public static boolean isInstalledExternalStorage() {
		ApplicationInfo info = getSharedContext().getApplicationInfo(); // null pointer exceptionの可能性あり
		return (info.flags & ApplicationInfo.FLAG_EXTERNAL_STORAGE) != 0;
	}
	
	public static boolean isExternalStorageMounted() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * Tries sources in order and tags the result with its source: the telephony id as "TEL_", then
	 * the secure ANDROID_ID as "AID_" unless it is null or matches the fixed value below ignoring
	 * case, then the Wi-Fi MAC as "MAC_"; null when none is available.
	 */
	public static String getDeviceId() {
		TelephonyManager telManager = (TelephonyManager)getSharedContext().getSystemService(Context.TELEPHONY_SERVICE);
		if(telManager != null) {
			String deviceId = telManager.getDeviceId();
			String.format("getDeviceId=%s", deviceId);
			if(deviceId != null) return "TEL_" + deviceId;
		}
		
		String androidId = Settings.Secure.getString(getSharedContext().getContentResolver(), Settings.Secure.ANDROID_ID ); // nullの場合もある
		String.format("aid=%s", androidId);
		if(androidId != null && !androidId.equalsIgnoreCase("9774d56d682e549c")) {
			return "AID_" + androidId;
		}
		
		WifiManager wifiManager = (WifiManager) getSharedContext().getSystemService(Context.WIFI_SERVICE);
		if(wifiManager != null)  {
			String mac = wifiManager.getConnectionInfo().getMacAddress();
			String.format("getMacAddress=%s", mac);
			if(mac != null) {
				return "MAC_" + mac;
			}
		}
		return null;
	}
	
	/**
	 * Form encoding in UTF-8, so a space becomes '+' and "a b&c" becomes "a+b%26c"; an empty
	 * string is returned if encoding fails.
	 */
	public static String urlEncode(String txt) {
		try {
			return URLEncoder.encode(txt, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return "";
	}	
	
	/**
	 * Every savePreference overload writes to the same private file named by PREF_KEY.
	 */
	public static SharedPreferences getSharedPreferencesPrivate() {
		return getSharedContext().getSharedPreferences(PREF_KEY, Context.MODE_PRIVATE);
	}
	public static void savePreference(String key, int value) {
		SharedPreferences pref = getSharedPreferencesPrivate();
		SharedPreferences.Editor editor = pref.edit();
		editor.putInt(key, value);
		// commit writes synchronously before returning, so a read right after sees the value.
		editor.commit();
	}
	public static void savePreference(String key, boolean value) {
		SharedPreferences pref = getSharedPreferencesPrivate();
		SharedPreferences.Editor editor = pref.edit();
		editor.putBoolean(key, value);
		editor.commit();
	}
	public static void savePreference(String key, String value) {
		SharedPreferences pref = getSharedPreferencesPrivate();
		SharedPreferences.Editor editor = pref.edit();
		editor.putString(key, value);
		editor.commit();
	}
	
	/**
	 * format is a SimpleDateFormat pattern applied with the Japanese locale and the default time
	 * zone.
	 */
	public static String stringWithDate(Date d, String format) {
		SimpleDateFormat df = new SimpleDateFormat(format, Locale.JAPAN);
		String ret = df.format(d);
		String.format("stringWithDate %s->%s", d.toString(), ret);
		return ret;
	}	

	/**
	 * DAY_OF_YEAR addition carries across month and year ends, and negative days go backwards.
	 */
	public static Date dateAddDays(Date currentDate, int days) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(currentDate);
		cal.add(Calendar.DAY_OF_YEAR, days);
		return cal.getTime();
	}

	/**
	 * m is zero-based as in Calendar, so 0 is January; milliseconds are not cleared and keep the
	 * value from the moment of the call.
	 */
	public static Date dateWithYear(int y, int m, int d, int h, int mi, int s) {
		Calendar cal = Calendar.getInstance();
		cal.set(y, m , d, h, mi, s);
		return cal.getTime();
	}

	/**
	 * keyName is the KeyGenerator algorithm; the key is 128 bits from a SHA1PRNG instance that is
	 * not explicitly seeded. Returns null when the algorithm is unavailable.
	 */
	public static SecretKey createCryptKeyNoSeed(String keyName) {
		SecretKey sk = null;
		try {
			KeyGenerator kgen = KeyGenerator.getInstance(keyName);
			SecureRandom sr = SecureRandom.getInstance("SHA1PRNG");
			kgen.init(128, sr);
			sk = kgen.generateKey();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return sk;
	}
	
	/**
	 * cryptoInfo is the Cipher transformation and mode a Cipher mode constant; null is returned if
	 * the transformation or key is rejected.
	 */
	public static Cipher createCipher(String cryptoInfo, SecretKey sk, int mode) {
		try {
			Cipher enc = Cipher.getInstance(cryptoInfo);
			enc.init(mode, sk);
			return enc;
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (NoSuchPaddingException e) {
			e.printStackTrace();
		} catch (InvalidKeyException e) {
			e.printStackTrace();
		}
		
		return null;
	}
	
	/**
	 * Copies the whole source in one transferTo call from offset 0 and replaces dst; false if
	 * either file cannot be opened or an I/O error occurs.
	 */
	public static boolean copyFile(String src, String dst) {
		FileChannel srcChannel;
		try {
			srcChannel = new FileInputStream(src).getChannel();
			FileChannel dstChannel = new FileOutputStream(dst).getChannel();
			srcChannel.transferTo(0, srcChannel.size(), dstChannel);
			srcChannel.close();
			dstChannel.close();
			return true;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * versionName from the installed package info; "1.0.0" if the package lookup fails.
	 */
	public static String getAppVersion() {
		try {
			return getSharedContext().getPackageManager().getPackageInfo(
					getSharedContext().getPackageName(),
					PackageManager.GET_ACTIVITIES).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "1.0.0";
		}
	}

	/**
	 * Sends the version through OSServiceHelpers.stringCallback(true, ...) instead of returning
	 * it; on a lookup failure no callback is made.
	 */
	public static void getAppVersionVoid() {
		try {
			final String version = getSharedContext().getPackageManager().getPackageInfo(
					getSharedContext().getPackageName(),
					PackageManager.GET_ACTIVITIES).versionName;

			OSServiceHelpers.stringCallback(true, version);
		} catch(PackageManager.NameNotFoundException e) {

		}
	}

	/**
	 * Returns the text from the last dot on, dot included: "a.tar.gz" gives ".gz", "README" gives
	 * null, and ".png" gives ".png".
	 */
	public static String getExtension(final String filename) {
		String ret = null;
		if(filename != null) {
			int pos = filename.lastIndexOf(".");
			if(pos >= 0) {
				ret = filename.substring(pos);
			}
		}
		return ret;
	}
	
	/**
	 * Entries must carry the leading dot and match ignoring case, so {".png", ".JPG"} accepts
	 * "photo.jpg"; a name without an extension never matches.
	 */
	public static boolean checkExt(final String filename,
			final String[] arExt) {
		final String srcExt = getExtension(filename);
		boolean bRet = false;
		for (String e: arExt) {
			int t = (srcExt == null) ? -1 : e.compareToIgnoreCase(srcExt);
			if(t == 0) {
				bRet = true;
				break;
			}
		}
		return bRet;
	}
	
	/**
	 * Looks in the APK assets first and then treats fname as a file path; RGB_565 uses two bytes a
	 * pixel and has no alpha. Returns null for an empty name, a missing file or data that does not
	 * decode.
	 */
	public static Bitmap loadImage(String fname) {
		Bitmap retBitmap = null;
		if(fname == null || fname.equals("")) return null;
		Context context = getSharedContext();
		
		BitmapFactory.Options options  = new BitmapFactory.Options();
		// inPreferredConfig
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		options.inPurgeable = true;


		InputStream in = null;
		try {
			// A FileNotFoundException from the asset lookup is what triggers the file fallback; if
			// that file is missing too, the outer catch returns null.
			try {
				in = context.getResources().getAssets().open(fname);
			} catch (FileNotFoundException e) {
				// 外部ファイル読み込み
				File file = new File(fname);
				in = new BufferedInputStream(new FileInputStream(file));
			}
			retBitmap = BitmapFactory.decodeStream(in, null, options);
			if(retBitmap == null) {
				return null;
			}
			return retBitmap;
		} catch(FileNotFoundException e) {
			e.printStackTrace();
			return null;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			if(in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Decodes the bounds first, then decodes again with a sample size so the bitmap is near w x h
	 * rather than full size; the result can be smaller than w x h and is not cropped.
	 */
	public static Bitmap loadImageWithResize(final int w, final int h, final String fileName) {
		System.gc();

		BitmapFactory.Options options = new BitmapFactory.Options();
	    options.inJustDecodeBounds = true;
	    BitmapFactory.decodeFile(fileName, options);
	    final float widthRatio = (float)options.outWidth/w;
	    final float heightRatio = (float)options.outHeight/h;
	    options.inPreferredConfig = Bitmap.Config.RGB_565;
	    System.gc();
	    // Ceiling of the larger ratio: 2000x1500 into 640x480 gives 3.125 both ways, so 4. The
	    // decoder rounds inSampleSize down to a power of two, so 1000x1000 into 400x400 gives 3
	    // but decodes at 2.
	    final int scale = (int)Math.ceil(Math.max(widthRatio, heightRatio));
	    // Only reached when the bounds decode failed and outWidth or outHeight is -1, or when w or
	    // h is negative; decoding then runs without options.
	    if(scale <= 0 ) {
		    options.inJustDecodeBounds = false;
		    return BitmapFactory.decodeFile(fileName);
	    }
	    else {
	    	options.inJustDecodeBounds = false;
	    	options.inSampleSize = scale;
	    	options.inPurgeable = true;
	    	options.inScaled = true;
	    	return BitmapFactory.decodeFile(fileName, options);
	    }
		
	}
	
	public static Bitmap resizeImage(final int dstWidth, final int dstHeight, final String fileName) {
		return resizeImage(dstWidth, dstHeight, fileName, ImageTrimPosition.CENTER);
	}	
	
	/**
	 * Chooses which part of a resized image is kept when the aspect ratios differ.
	 */
	public enum ImageTrimPosition {
		CENTER, BOTTOM_LEFT
	}
	
	/**
	 * Cover-style fit: the image is scaled so one side matches the target and the other side is
	 * cropped. A source taller than the target shape is scaled to dstWidth and cropped vertically,
	 * the middle for CENTER and the bottom for BOTTOM_LEFT; a wider or equal one is scaled to
	 * dstHeight, centred for CENTER and kept from the left edge otherwise.
	 */
	public static Bitmap resizeImage(final int dstWidth, final int dstHeight, final String fileName,
			ImageTrimPosition imageTrimPosition) {
		System.gc();
		final Bitmap b = MyHelpers.loadImageWithResize(dstWidth, dstHeight, fileName);
		if(b == null) return null;
		final float inpHWRatio = (float)b.getHeight()/b.getWidth();
		final float dstHWRatio = (float)dstHeight/dstWidth;
		float scale; // 小さくする係数
		int offX = 0;
		int offY = 0;
		
		if(inpHWRatio > dstHWRatio) {
			// 縦長のソース
			float scaleX = (float)dstWidth / b.getWidth();
			if(ImageTrimPosition.CENTER == imageTrimPosition) {
				scale = scaleX;
				// Example: decoded 600x1200 into 300x400 gives height/width ratios 2.0 over 1.33,
				// scale 0.5, a 300x600 image, and offY = 300 - 200 = 100 for rows 100 to 499.
				offY = (int) (b.getHeight()*scale/2.0f - dstHeight/2);
			} else if(ImageTrimPosition.BOTTOM_LEFT == imageTrimPosition) { 
				// 下側をとる
				scale = scaleX;
				// With the same example the bottom rows are kept: offY = 600 - 400 = 200.
				offY = (int) (b.getHeight()*scale-dstHeight);
			} else {
				scale = scaleX;
			}
		} else {
			// 横長のソース
			float scaleY = (float)dstHeight/b.getHeight();
			if(ImageTrimPosition.CENTER == imageTrimPosition) {
				scale = scaleY;
				offX = (int) (b.getWidth()*scale/2.0f - dstWidth/2);
			} else { 
				scale = scaleY;
			}
		}
		// One-element arrays and a single loop pass: ba holds the current image and bb the scaled
		// one before cropping.
		Bitmap ba[] = new Bitmap[1];
		Bitmap bb[] = new Bitmap[1];
		ba[0] = b;
		bb[0] = b;
		for(int i=0; i<1; i++) {
			Matrix m = new Matrix();
			m.postScale(scale, scale);
			bb[i] = Bitmap.createBitmap(ba[i], 0, 0, ba[i].getWidth(), ba[i].getHeight(), m, true);
			ba[i] = Bitmap.createBitmap(bb[i], offX, offY, dstWidth, dstHeight);
			// The loaded bitmap is recycled unless the crop handed back that same object.
			if(ba[i] != b)
				b.recycle();
		}
		return ba[0];
	}
	
	/**
	 * Stretches to exactly dstWidth x dstHeight without keeping the aspect ratio; the caller must
	 * not use b afterwards, since it is recycled unless it is the returned object.
	 */
	public static Bitmap resizeImageAndRecycle(final int dstWidth, final int dstHeight, Bitmap b) {
		int offX = 0, offY = 0;
		Matrix m = new Matrix();
		m.postScale((float)dstWidth/b.getWidth(), (float)dstHeight/b.getHeight());
		Bitmap bb = Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(), m, true);
		Bitmap ba = Bitmap.createBitmap(bb, offX, offY, dstWidth, dstHeight);
		if(ba != b)
			b.recycle();
		return ba;
	}
	
	/**
	 * Targets the screen size plus a margin of 75 scaled pixels, landscape when bZoom and portrait
	 * otherwise, with 50 scaled pixels taken off the portrait height.
	 */
	public static Bitmap resizeBackImage(final String fileName, final boolean bZoom, ImageTrimPosition imageTrimPosition) {
		int dstWidth, dstHeight;
		final Display disp = currentActivity.getWindowManager().getDefaultDisplay();
		final int margin = (int) (75*getScaledDensity()); // いったん大きくして、すってスケールする
		if(bZoom) {
			// 横長
			dstWidth = Math.max(disp.getWidth(), disp.getHeight()) + margin;
			// Example: a 1080x1920 display at scaledDensity 3 gives margin 225, so landscape is
			// 2145x1305 and portrait is 1305 wide by 1920 + 225 - 150 = 1995 high.
			dstHeight = Math.min(disp.getWidth(), disp.getHeight()) + margin;
		} else {
			//縦長
			dstHeight =(int)(Math.max(disp.getWidth(), disp.getHeight()) + margin
					- 50*getScaledDensity());
			dstWidth = Math.min(disp.getWidth(), disp.getHeight()) + margin;
		}
		return MyHelpers.resizeImage(dstWidth, dstHeight, fileName, imageTrimPosition);
	}
	
	/**
	 * Reads FLAG_DEBUGGABLE from the installed application info; false if the package lookup
	 * fails.
	 */
	public static boolean isDebuggable() {
        try {
            PackageManager packageManager = currentActivity.getPackageManager();
            ApplicationInfo appInfo;
            appInfo = packageManager.getApplicationInfo(currentActivity.getPackageName(), 0);
            return (appInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE) == ApplicationInfo.FLAG_DEBUGGABLE;
        } catch (PackageManager.NameNotFoundException e) {
        	e.printStackTrace();
        }
        return false;
	}
	
	/**
	 * Only the last component of fileName is used, written into the app's private files directory;
	 * PNG is lossless, so the 80 has no effect. true means the stream opened and compress ran.
	 */
	public static boolean saveImage(Bitmap b, String fileName) {
		boolean bRet = false;
		final File file = new File(fileName);
		BufferedOutputStream fout = null;
		try {
            fout = new BufferedOutputStream(getSharedContext().openFileOutput(file.getName(), Context.MODE_PRIVATE));
            b.compress(Bitmap.CompressFormat.PNG, 80, fout);
            bRet = true;
		} catch (FileNotFoundException e) {
		        e.printStackTrace();
		} finally {
		        if(fout != null) {
		        	try {
						fout.close();
					} catch (IOException e) {
					}
		        }
		}
		
		return bRet;
	}
	
	/**
	 * Writes a PNG to the full path given, replacing any file there; false if the file cannot be
	 * opened.
	 */
	public static boolean savePngFile(final Bitmap bitmap,
			final String strTargetPath) {
		final File fileTarget = new File(strTargetPath);
		FileOutputStream fos = null;
		boolean bRet = false;
		try {
			fos = new FileOutputStream(fileTarget);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
			bRet = true;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
				}
			}
		}
		return bRet;
	}
	
	/**
	 * mask must be at least as large as src; a pixel is replaced by drawColor only where the
	 * mask's ARGB value equals maskColor exactly, alpha included, and other pixels come from src.
	 * Neither input is changed.
	 */
	public static Bitmap createMaskedImage(final Bitmap src, final Bitmap mask,
			final int maskColor, final int drawColor) {
		final int w = src.getWidth();
		final int h = src.getHeight();
		final int totalPix = w * h;
		int[] pixSrc = new int[totalPix];
		int[] pixMask = new int[totalPix];
		int[] pix = new int[totalPix];
		src.getPixels(pixSrc, 0, w, 0, 0, w, h);
		mask.getPixels(pixMask, 0, w, 0, 0, w, h);
		for (int i = 0; i < totalPix; i++) {
			if (pixMask[i] == maskColor) {
				pix[i] = drawColor;
			} else {
				pix[i] = pixSrc[i];
			}
		}

		return Bitmap.createBitmap(pix, w, h, Bitmap.Config.ARGB_8888);
	}
	
	/**
	 * Shows a short toast, dropping the same text when repeated within 2000 ms of the last shown
	 * toast; a different text is always shown. The shared fields are read and written only inside
	 * the posted runnable.
	 */
	public static void toast(final String msg) {

		uiHandler.post(new Runnable() {
			
			@Override
			public void run() {

				boolean display = false;
				if(mPrevToastMsg == null) display = true;
				else if(!mPrevToastMsg.equals(msg)) {
					display = true;
				} else {
					// 文字列が同じ
					if(System.currentTimeMillis()-mPrevToastTime >= 2000) 
						display = true;
					else
						display = false;
				}
				if(display) {
					Toast.makeText(currentActivity.getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
				    	mPrevToastTime = System.currentTimeMillis();
					mPrevToastMsg = msg;
				}

			}
		});
	}

	/**
	 * The string is resolved on the calling thread before toast posts.
	 */
	public static void toast(int resId) {
		toast(currentActivity.getString(resId));
	}	
	
	/**
	 * Read once and cached; scaledDensity is the display density multiplied by the user's font
	 * scale.
	 */
	public static float getScaledDensity() {
		if(scaledDensity == 0.0f) {
			DisplayMetrics metrics = new DisplayMetrics();
			currentActivity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
			scaledDensity = metrics.scaledDensity;
		}
		return scaledDensity;
	}
	
	public static int getDPI() {
		DisplayMetrics metrics = new DisplayMetrics();
		currentActivity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// densityDpi is the density bucket, such as 160 or 480, not the measured physical dpi.
		return metrics.densityDpi;
	}
	
	/**
	 * Diagonal in inches from the pixel size over the measured dpi: 1080x1920 at 432 dpi gives 2.5
	 * and 4.44, a diagonal of about 5.1.
	 */
	public static float getScreenInchSize() {
		DisplayMetrics dm = new DisplayMetrics();
		WindowManager wm = (WindowManager) currentActivity.getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(dm);

		float x = dm.widthPixels/dm.xdpi;
		float y = dm.heightPixels/dm.ydpi;
		return (float) Math.sqrt(x*x + y*y);
	}  
	
	/**
	 * Uses the densityDpi bucket for both axes, so 1080x1920 at 480 gives 2.25 x 4.0 inches.
	 */
	public static float[] getScreenInchWH() {
		int dpi = getDPI();
		int[] wh = getScreenSize();
		return new float[]{(float)wh[0]/dpi, (float)wh[1]/dpi};
	}
	
	/**
	 * Width and height in pixels in the current orientation.
	 */
	public static int[] getScreenSize() {
		WindowManager wm = (WindowManager)currentActivity.getSystemService(Context.WINDOW_SERVICE);
		Display disp = wm.getDefaultDisplay();
		
		int wW = disp.getWidth();
		int wH = disp.getHeight();
		return new int[]{wW, wH};
	}
	
	public static boolean isTablet() {
		WindowManager wm = (WindowManager)currentActivity.getSystemService(Context.WINDOW_SERVICE);
		Display disp = wm.getDefaultDisplay();
		
		int wW = disp.getWidth();
		int wH = disp.getHeight();
		String.format("wWH=%d,%d,sca=%f", wW, wH, getScaledDensity());
		// The long side in pixels over scaledDensity must reach 800: 1920 / 3 = 640 is not a
		// tablet, 2560 / 2 = 1280 is. A larger font scale lowers this figure.
		int w = (int) (Math.max(disp.getWidth(), disp.getHeight()) / getScaledDensity());
		return (w >= 800);
	}	
	
	/**
	 * FLAG_FULLSCREEN hides the status bar; clearing it shows the bar again.
	 */
	public static void setStatusbarVisible(boolean visible) {
		if(currentActivity != null) {
			if(visible) {
				currentActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			} else {
				currentActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			}
		}
	}
	
	/*
	 * ウィンドウの可視領域の上端をステータスバーの高さとする
	 */
	public static int getStatusbarHeight() {
		// -1 when no activity is set; the top of the visible frame can be 0 when full screen or
		// before layout.
		if(currentActivity == null) return -1;
		Rect rect = new Rect();
		Window window = currentActivity.getWindow();
		window.getDecorView().getWindowVisibleDisplayFrame(rect);
		return rect.top;
	}
	
	/**
	 * Smallest rectangle covering both; if one is null the other is returned as the same object,
	 * and two nulls give null.
	 */
	public static Rect addRect(final Rect r1, final Rect r2) {
		Rect ret = null;
		if(r1 == null) ret = r2;
		else if(r2 == null) ret = r1;
		else {
			ret = new Rect(
					Math.min(r1.left, r2.left),
					Math.min(r1.top, r2.top),
					Math.max(r1.right, r2.right),
					Math.max(r1.bottom, r2.bottom));
		}
		return ret;
	}
	
	/**
	 * Serializes the Bundle through a Parcel into bytes and writes them to a private file whose
	 * name must have no path separators; false if the file cannot be opened or the write fails.
	 */
	public static boolean saveToFile(String path, Bundle bsav) {

		// Parcelを作成
		Parcel pc = Parcel.obtain();
		bsav.writeToParcel(pc, 0);

		// バイト配列にする
		byte[] ba = pc.marshall();
		// The byte array is already copied out, so the Parcel can go back to the pool before the
		// write.
		pc.recycle();

		FileOutputStream out = null;
		try {
			// 書き込み挙動を指定してファイルを開く
			out = currentActivity.openFileOutput(path, Activity.MODE_PRIVATE);
			// バイナリを書き込む
			out.write(ba);
			String.format("write  siz %d", ba.length);
		} catch (FileNotFoundException e) {
			return false;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			if(out != null) try {out.close();} catch (IOException e) {e.printStackTrace();}
		}
		return true;

	}

	/**
	 * Reverses saveToFile; a missing file, an empty file, an I/O error or a runtime error while
	 * unmarshalling each yield null.
	 */
	public static Bundle loadBundleFromFile(String path) {

		// ファイルからバイト配列にする
		FileInputStream in = null;
		byte[] ba = null;
		try {

			try {
				in = currentActivity.openFileInput(path);
			} catch (FileNotFoundException e1) {
				// ファイルがなかった
				return null; 
			} catch (RuntimeException e1) {
				e1.printStackTrace();
				return null;
			}

			try {
				// available() on a local file is its remaining length, and the whole content is
				// read with a single read call.
				int siz = in.available();
				if(siz <= 0) return null;
				ba = new byte[siz];
				in.read(ba);
				// Parcelに変換して読み込む
				final Parcel pc = Parcel.obtain();
		
				// アンマーシャル
				pc.unmarshall(ba, 0, ba.length);
				// unmarshall leaves the position at the end of the data, so it is reset to 0 or
				// readBundle would find nothing.
				pc.setDataPosition(0);
		
				Bundle b = pc.readBundle();
				String.format("bundle siz %d", b.size());
				pc.recycle();
				return b;
			} catch (FileNotFoundException e) {
				return null;
			} catch (IOException e) {
				e.printStackTrace();
				return null;
			} catch(RuntimeException e) {
				e.printStackTrace();
				return null;
			}

		} finally {
			if(in != null) {
				try {in.close();} catch (IOException e) {e.printStackTrace();}
			}
		}
	}

	/**
	 * Checks a file in the app's private files directory by trying to open it.
	 */
	public static boolean existsFile(final String path) {
		FileInputStream fis = null;
		try {
			fis = currentActivity.openFileInput(path);
		} catch (FileNotFoundException e) {
			return false;
		} finally {
			if(fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return true;
	}
	
	/**
	 * Same check on an absolute path; a directory also gives false, since opening it throws
	 * FileNotFoundException.
	 */
	public static boolean existsFileFullPath(final String path) {
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(path);
		} catch (FileNotFoundException e) {
			return false;
		} finally {
			if(fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return true;
	}

	/**
	 * Name of the registered network operator; may be empty when there is no service.
	 */
	public static String getPhoneCarrier() {
		final TelephonyManager manager =(TelephonyManager)getSharedContext().getSystemService( Context.TELEPHONY_SERVICE);
		if(manager != null)
			return manager.getNetworkOperatorName();
		return null;
	}
	
	/**
	 * Silent and vibrate ringer modes both count as true; normal gives false.
	 */
	public static boolean isManorMode() {
		final AudioManager am = (AudioManager)getSharedContext().getSystemService( Context.AUDIO_SERVICE );
		boolean bManor = false;
		switch(am.getRingerMode()){
		case AudioManager.RINGER_MODE_SILENT:
			// マナーモード 
			bManor = true;
			break;
		case AudioManager.RINGER_MODE_VIBRATE:
			// バイブレーション 
			bManor = true;
			break;
		case AudioManager.RINGER_MODE_NORMAL:
			break;
		}
		return bManor;
	}
	
	/*
	 * AudioManager.STREAM_RING の音量を最大音量に対する割合で返す
	 */
	public static float getVolumeRate() {
		final AudioManager am = (AudioManager)getSharedContext().getSystemService( Context.AUDIO_SERVICE );
		
        float streamMaxVolume = am.getStreamMaxVolume(AudioManager.STREAM_RING);
        float streamVolume = am.getStreamVolume(AudioManager.STREAM_RING);        
        return streamVolume/streamMaxVolume;
	}
	
	/**
	 * Devices below API 11 are taken to have a hardware menu key.
	 */
	public static boolean isExistHardMenuButton() {
		return Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB;
	}

	@SuppressLint("NewApi")
	public static void setTransparent(View view) {
		view.setBackgroundColor(Color.TRANSPARENT);
	}
	
	/**
	 * Recycles the bitmap of a BitmapDrawable, or of each BitmapDrawable frame of an
	 * AnimationDrawable; other drawable types are left alone. Nothing may draw these bitmaps
	 * afterwards.
	 */
	public static void releaseDrawable(Drawable d) {
		if(d instanceof BitmapDrawable) {
			// 個別解放
			Bitmap b = ((BitmapDrawable)d).getBitmap();
			if(b!=null && !b.isRecycled()) {
				b.recycle();				
			}
		} else if(d instanceof AnimationDrawable) {
			// アニメーション解放
			AnimationDrawable animation = (AnimationDrawable)d;
			int nFrames = animation.getNumberOfFrames();
			for(int iFrame = 0; iFrame<nFrames; iFrame++) {
				Drawable frame = animation.getFrame(iFrame);
				if(frame instanceof BitmapDrawable) {
					// 個別解放
					Bitmap b = ((BitmapDrawable)frame).getBitmap();
					if(b!=null && !b.isRecycled()) {
						b.recycle();				
					}
				}				
			}
		}
	}
	
	/*
	 * ImageViewのBitmap/Drawableを解放する
	 */
	public static void releaseImageViewDrawable(final ImageView imageView) {
		// The drawable is detached before its bitmap is recycled so the view cannot draw a
		// recycled bitmap; the background is cleared without being recycled, and nothing is done
		// when there is no foreground drawable.
		final Drawable d = imageView.getDrawable();
		if(d != null) {
			imageView.setImageDrawable(null);
			imageView.setBackgroundDrawable(null);
			releaseDrawable(d);
		}
	}
	
	/*
	 * 再帰検索 viewgroupのWebViewを破棄し、IMAGEVIEWのIMAGEを解放する
	 */
	public static void releaseChildWebImageView(View viewgroup) {
		// Ad views are returned untouched together with all their children.
		if((viewgroup instanceof AdView) || (viewgroup instanceof PublisherAdView) || (viewgroup instanceof Adprofit.MyImobileView)) return;
		
		// WEBAREA解放
		if(viewgroup != null && viewgroup instanceof WebView) {
			// Stops loading, drops both clients, removes the view from its parent and destroys it;
			// runtime exceptions during teardown are swallowed. The view then falls through to the
			// child walk below with no children left.
			final WebView wv = (WebView)viewgroup;
			try {
				wv.stopLoading();
				wv.setWebChromeClient(null);
				wv.setWebViewClient(null);
				wv.removeAllViews();
				ViewParent vp = wv.getParent();
				if(vp!=null)
					((ViewGroup)vp).removeView(wv);
				wv.destroy();
			} catch (NullPointerException e) {
			} catch (RuntimeException e) {
			}
		}
		
		if(viewgroup != null && viewgroup instanceof ImageView) {
			final ImageView imageView = (ImageView)viewgroup;
			releaseImageViewDrawable(imageView);
		} else {
			// Every non-ImageView is cast to ViewGroup here. Children that are ViewGroups (WebViews
			// among them) or ImageViews are visited, so both are reached at any depth; the walk
			// runs from the last child, so a WebView removing itself shifts none still to visit.
			final int childCount = ((ViewGroup)viewgroup).getChildCount();
			for(int i=childCount-1; i>=0; i--) {
				View v = ((ViewGroup)viewgroup).getChildAt(i);
				if (v instanceof ViewGroup || v instanceof ImageView) {
					// ViewGroupクラスの場合は再起的にリリース
					releaseChildWebImageView(v);
				}
			}
		}
	}
	
	/**
	 * Opens a mail composer via ACTION_SENDTO with a subject and body filled from string resources
	 * with the app name, version, device name and OS release; if no app can handle it, the
	 * exception is printed.
	 */
	public static void openSupportMail() {
		try {
			Activity act = MyHelpers.currentActivity;
			if (act == null) {
				return;
			}
			Intent i = new Intent();
			i.setAction(Intent.ACTION_SENDTO);
			i.setData(Uri.parse("mailto:support@mail.example"));

			String app = act.getString(R.string.pro_support_mail_app_name); // アプリ名
			i.putExtra(Intent.EXTRA_SUBJECT, act.getString(R.string.pro_support_mail_subject, app));
			i.putExtra(Intent.EXTRA_TEXT, act.getString(R.string.pro_support_mail_text, app, getAppVersion(), Build.DEVICE, Build.VERSION.RELEASE));

			act.startActivity(i);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Shows a four-item list: item 0 is an information line that only closes the list, 1 opens
	 * storeUrl, 2 opens the support mail, and 3 closes it.
	 */
	private static void showSupportReviewAlertImpl(final Activity act, final String storeUrl) {

		AlertDialog.Builder builder = new AlertDialog.Builder(act);
		builder.setTitle(R.string.info_alert_title);

		String[] items = new String[]{
			act.getString(R.string.info_alert_detail),
			act.getString(R.string.info_alert_review_button),
			act.getString(R.string.info_alert_support_button),
			act.getString(R.string.info_alert_cancel_button)
		};

		builder.setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
					case 0:
						// DO NOTHING
						return;
					case 1:
						try {
							Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(storeUrl));
							act.startActivity(intent);
						} catch (Exception e) {
							e.printStackTrace();
						}
						// Reached even when opening the store failed, so the review callback and
						// rating event fire on every tap of this item.
						OSServiceHelpers.showReviewCallback(true);
						Answers.getInstance().logRating(new RatingEvent());
						return;
					case 2:
						try {
							MyHelpers.openSupportMail();
						} catch (Exception e) {
							e.printStackTrace();
						}
						return;
					default:
						// DO NOTHING
				}
			}
		});
		builder.show();
	}

	/**
	 * runOnUiThread runs at once when already on the UI thread and posts otherwise; the activity
	 * is captured at call time.
	 */
	public static void showSupportReviewAlert(final String storeUrl) {
		final Activity act = currentActivity;

		if (act == null) {
			return;
		}

		act.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				showSupportReviewAlertImpl(act, storeUrl);
			}
		});
	}

	/**
	 * Delegates to ReviewAlert.show on the UI thread, using the activity captured at call time.
	 */
	public static void showReviewAlert(final String storeUrl) {
		final Activity act = currentActivity;

		if (act == null) {
			return;
		}

		act.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				ReviewAlert.show(act, storeUrl);
			}
		});
	}

	/**
	 * Reports the choice through OSServiceHelpers.showAlertCallback: true for yes and false for
	 * no. The yes button appears only when yes is non-empty, the no button always; closing the
	 * dialog with the back key calls neither.
	 */
	public static void showAlert(final String title, final String message, final String yes, final String no) {
		final Activity act = currentActivity;

		if (act == null) {
			return;
		}

		act.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (act.isFinishing()) {
					return;
				}
				AlertDialog.Builder builder = new AlertDialog.Builder(act);
				builder.setTitle(title);
				builder.setMessage(message);
				if (yes != null && yes.length() > 0) {
					builder.setPositiveButton(yes, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							OSServiceHelpers.showAlertCallback(true);
						}
					});
				}
				builder.setNegativeButton(no, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						OSServiceHelpers.showAlertCallback(false);
					}
				});
				builder.create().show();
			}
		});
	}

	/**
	 * Gets a new tracker on each call, sets the screen name on it, then sends one screen-view hit.
	 */
	public static void sendGAScreenName(final String screenName) {
		com.google.android.gms.analytics.Tracker tracker = com.google.android.gms.analytics.GoogleAnalytics
				.getInstance(getSharedContext()).newTracker("YOUR_GA_TRACKING_ID");
		tracker.setScreenName(screenName);
		tracker.send(new com.google.android.gms.analytics.HitBuilders.ScreenViewBuilder().build());
	}
	
	/**
	 * Sends one event hit with the given category, action and label through a newly created
	 * tracker.
	 */
	public static void sendGAEventName(final String category, final String action, final String label) {
		com.google.android.gms.analytics.GoogleAnalytics.getInstance(getSharedContext()).newTracker("YOUR_GA_TRACKING_ID")
				.send(new com.google.android.gms.analytics.HitBuilders.EventBuilder()
						.setCategory(category).setAction(action).setLabel(label).build());
	}
}
