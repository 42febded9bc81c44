package jp.co.ixvomex.ad.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Parcel;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Helpers of the ad and analysis packages. Each takes the Context it works in, so they run before
 * any activity is shown (jp.co.ixvomex.util.MyHelpers works on its current activity).
 */
public abstract class MyHelpers {

    public enum NetworkStatus {
        NO_CONNECTION,
        CARRIER,
        WIFI
    }

    /** A method of target's class or a superclass, accessible, or null when there is none. */
    public static Method findMethod(Object target, String name, Class[] parameterTypes) {
        for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Method m = c.getDeclaredMethod(name, parameterTypes);
                m.setAccessible(true);
                return m;
            } catch (NoSuchMethodException e) {
                // 親クラスを探す
            }
        }
        return null;
    }

    /** The locale of the SIM's country (such as "ja_JP"), or null without a SIM country. */
    public static String getCarrierLocale(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String country = tm == null ? null : tm.getSimCountryIso();
        if (country == null || country.length() == 0) return null;
        country = country.toUpperCase(Locale.US);
        for (Locale l : Locale.getAvailableLocales()) {
            if (country.equals(l.getCountry()) && l.getVariant().length() == 0 && l.getScript().length() == 0) {
                return l.toString();
            }
        }
        return null;
    }

    public static NetworkStatus getNetworkStatus(Activity activity) {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) return NetworkStatus.NO_CONNECTION;
        return info.getType() == ConnectivityManager.TYPE_WIFI ? NetworkStatus.WIFI : NetworkStatus.CARRIER;
    }

    /** Destroys the WebViews and drops the images in view and below it. */
    public static void releaseView(View view) {
        if (view instanceof WebView) {
            destroyWebView((WebView) view);
        } else if (view instanceof ImageView) {
            ((ImageView) view).setImageDrawable(null);
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                releaseView(group.getChildAt(i));
            }
        }
    }

    public static void cleanupView(View view) {
        releaseView(view);
    }

    /** JavaScript and DOM storage on, as the ads' pages need. */
    public static void initWebView(WebView view) {
        view.getSettings().setJavaScriptEnabled(true);
        view.getSettings().setDomStorageEnabled(true);
    }

    public static void setupWebView(WebView view) {
        initWebView(view);
    }

    public static void configureWebView(WebView view) {
        initWebView(view);
    }

    public static void destroyWebView(WebView view) {
        view.stopLoading();
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        view.destroy();
    }

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "1.0.0";
        }
    }

    public static String getAppVersion(Context context) {
        return getVersionName(context);
    }

    public static boolean fileExists(String path) {
        return new File(path).exists();
    }

    /** An asset of that name, else the file at that path; null when neither decodes. */
    public static Bitmap loadBitmap(Context context, String path) {
        InputStream in = null;
        try {
            try {
                in = context.getAssets().open(path);
            } catch (IOException e) {
                in = new FileInputStream(path);
            }
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            return null;
        } finally {
            if (in != null) try { in.close(); } catch (IOException e) { e.printStackTrace(); }
        }
    }

    public static void setImageBitmap(ImageView view, Bitmap bitmap) {
        view.setImageBitmap(bitmap);
    }

    public static void loadBitmapToView(ImageView view, Bitmap bitmap) {
        setImageBitmap(view, bitmap);
    }

    /** The screen's diagonal in inches. */
    public static float getScreenInches(Context context) {
        DisplayMetrics dm = new DisplayMetrics();
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(dm);
        float x = dm.widthPixels / dm.xdpi;
        float y = dm.heightPixels / dm.ydpi;
        return (float) Math.sqrt(x * x + y * y);
    }

    public static String formatDate(Date date, String format) {
        return new SimpleDateFormat(format, Locale.JAPAN).format(date);
    }

    /** The date, or null when text does not match format. */
    public static Date parseDate(String text, String format) {
        try {
            return new SimpleDateFormat(format, Locale.JAPAN).parse(text);
        } catch (ParseException e) {
            return null;
        }
    }

    /** Writes bundle to the app's private file name; loadBundle reads it back. */
    public static boolean saveBundle(Context context, String name, Bundle bundle) {
        Parcel pc = Parcel.obtain();
        bundle.writeToParcel(pc, 0);
        byte[] ba = pc.marshall();
        pc.recycle();
        FileOutputStream out = null;
        try {
            out = context.openFileOutput(name, Context.MODE_PRIVATE);
            out.write(ba);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            if (out != null) try { out.close(); } catch (IOException e) { e.printStackTrace(); }
        }
    }

    /** The bundle saveBundle wrote, or null when there is none or it can't be read. */
    public static Bundle loadBundle(Context context, String name) {
        FileInputStream in = null;
        try {
            in = context.openFileInput(name);
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] b = new byte[8192];
            int n;
            while ((n = in.read(b)) > 0) {
                buf.write(b, 0, n);
            }
            byte[] ba = buf.toByteArray();
            Parcel pc = Parcel.obtain();
            pc.unmarshall(ba, 0, ba.length);
            pc.setDataPosition(0);
            Bundle bundle = pc.readBundle(MyHelpers.class.getClassLoader());
            pc.recycle();
            return bundle;
        } catch (IOException e) {
            return null;
        } catch (RuntimeException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (in != null) try { in.close(); } catch (IOException e) { e.printStackTrace(); }
        }
    }
}
