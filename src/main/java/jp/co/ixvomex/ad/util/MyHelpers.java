package jp.co.ixvomex.ad.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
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
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Helpers of the ad and analysis packages. Where jp.co.ixvomex.util.MyHelpers does the same job,
 * they hand on to it (its NetworkStatus is this class's too); it works on its current activity, so
 * the helpers that the analyzer calls before any activity is shown (AppBean.onCreate) keep taking
 * the Context they work in.
 */
public abstract class MyHelpers extends jp.co.ixvomex.util.MyHelpers {

    /** A method of target's class or a superclass, accessible, or null when there is none. */
    public static Method findMethod(Object target, String name, Class[] parameterTypes) {
        // Walks up from the runtime class, so the most derived declaration wins. Parameter types
        // must match exactly.
        for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Method m = c.getDeclaredMethod(name, parameterTypes);
                // setAccessible lets private and protected methods be invoked as well.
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
        // Uppercased to compare with Locale.getCountry, which uses uppercase codes.
        country = country.toUpperCase(Locale.US);
        // The first available locale for that country with no variant or script wins, e.g. "JP"
        // gives "ja_JP". Which one comes first follows the platform's list.
        for (Locale l : Locale.getAvailableLocales()) {
            if (country.equals(l.getCountry()) && l.getVariant().length() == 0 && l.getScript().length() == 0) {
                return l.toString();
            }
        }
        return null;
    }

    public static NetworkStatus getNetworkStatus(Activity activity) {
        return getConnectionStatus();
    }

    /**
     * Destroys the WebViews and drops the images in view and below it, ad views included
     * (releaseChildWebImageView skips them).
     */
    public static void releaseView(View view) {
        if (view instanceof WebView) {
            destroyWebView((WebView) view);
        } else if (view instanceof ImageView) {
            ((ImageView) view).setImageDrawable(null);
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // Iterates backwards because destroyWebView removes the WebView from its parent, which
            // shifts the later indices.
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
        // Taken out of its parent before destroy, so the hierarchy never holds a destroyed
        // WebView.
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        view.destroy();
    }

    public static String getVersionName(Context context) {
        return getAppVersion();
    }

    /** The app's version name, read through context (the analyzer's device details, sent at start). */
    public static String getAppVersion(Context context) {
        try {
            // A NameNotFoundException gives "1.0.0".
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "1.0.0";
        }
    }

    public static boolean fileExists(String path) {
        return existsFileFullPath(path);
    }

    /** An asset of that name, else the file at that path; null when neither decodes. */
    public static Bitmap loadBitmap(Context context, String path) {
        return loadImage(path);
    }

    public static void setImageBitmap(ImageView view, Bitmap bitmap) {
        view.setImageBitmap(bitmap);
    }

    public static void loadBitmapToView(ImageView view, Bitmap bitmap) {
        setImageBitmap(view, bitmap);
    }

    /** The screen's diagonal in inches. */
    public static float getScreenInches(Context context) {
        // Pixels divided by physical dpi give inches per axis. For example, 1080×1920 at 440 dpi
        // gives 2.45 × 4.36 in, about 5.0 in across.
        DisplayMetrics dm = new DisplayMetrics();
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(dm);
        float x = dm.widthPixels / dm.xdpi;
        float y = dm.heightPixels / dm.ydpi;
        return (float) Math.sqrt(x * x + y * y);
    }

    public static String formatDate(Date date, String format) {
        return stringWithDate(date, format);
    }

    /** The date, or null when text does not match format. */
    public static Date parseDate(String text, String format) {
        try {
            // Parsed with the Japanese locale, so month and weekday names must be Japanese. Text
            // after a leading match is ignored.
            return new SimpleDateFormat(format, Locale.JAPAN).parse(text);
        } catch (ParseException e) {
            return null;
        }
    }

    /** Writes bundle to the app's private file name; loadBundle reads it back. */
    public static boolean saveBundle(Context context, String name, Bundle bundle) {
        return saveToFile(name, bundle);
    }

    /**
     * The bundle saveBundle wrote, or null when there is none or it can't be read. Read through
     * context, as the analyzer takes up its data when the app starts.
     */
    public static Bundle loadBundle(Context context, String name) {
        // A missing file or a read error gives null without a trace. Corrupt parcel data, which
        // throws at runtime, also gives null. The stream is closed on every path.
        FileInputStream in = null;
        try {
            in = context.openFileInput(name);
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] b = new byte[8192];
            int n;
            // The whole file is read into memory before it is unmarshalled.
            while ((n = in.read(b)) > 0) {
                buf.write(b, 0, n);
            }
            byte[] ba = buf.toByteArray();
            Parcel pc = Parcel.obtain();
            pc.unmarshall(ba, 0, ba.length);
            // unmarshall leaves the position at the end of the data, so it is reset to 0 before
            // reading.
            pc.setDataPosition(0);
            // This class's loader is used to resolve any custom Parcelables inside the bundle.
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
