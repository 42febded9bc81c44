package com.syrodex.cache;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;

import java.util.Random;
import java.util.concurrent.atomic.AtomicInteger;

/** URL escaping, ids and device facts that the SDK's requests use. */
public final class NetUtils {
    /**
     * Ids start at a random point from 1 to 1,048,576 (1 << 20), so they never start at 0 and
     * differ between runs.
     */
    private static final AtomicInteger nextId = new AtomicInteger(new Random().nextInt(1 << 20) + 1);
    private static final Random random = new Random();
    private static volatile boolean hardwareAccelerationEnabled = true;

    private NetUtils() {
    }

    /** The device's Android id (hardware ids are not readable any more). */
    public static String getDeviceId(Context context) {
        if (context == null) return null;
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /** Escapes the characters that may not stand in a URL as they are (spaces and the like). */
    public static String encodeUrl(String url) {
        if (url == null) return null;
        StringBuilder sb = new StringBuilder(url.length());
        // The URL is trimmed before escaping. '%' is not escaped, so existing escapes pass
        // through: "a b%20c" becomes "a%20b%20c".
        for (char c : url.trim().toCharArray()) {
            switch (c) {
                case ' ': sb.append("%20"); break;
                case '"': sb.append("%22"); break;
                case '<': sb.append("%3C"); break;
                case '>': sb.append("%3E"); break;
                case '|': sb.append("%7C"); break;
                case '^': sb.append("%5E"); break;
                case '`': sb.append("%60"); break;
                case '{': sb.append("%7B"); break;
                case '}': sb.append("%7D"); break;
                case '\\': sb.append("%5C"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    /** Undoes the escapes of a URL that came inside a document (VAST, HTML). */
    public static String decodeUrl(String url) {
        if (url == null) return null;
        // Only &amp; and %20 are undone; other entities and escapes stay as they are.
        return url.trim().replace("&amp;", "&").replace("%20", " ");
    }

    /** The ad request URL as it is sent. */
    public static String prepareRequestUrl(String url) {
        return encodeUrl(url);
    }

    public static String prepareUrl(String url) {
        // Decoding runs before encoding; for example, " a&amp;b c " becomes "a&b%20c".
        return encodeUrl(decodeUrl(url));
    }

    public static int generateId() {
        // Each call returns a distinct value across threads until the int wraps past
        // Integer.MAX_VALUE.
        return nextId.getAndIncrement();
    }

    public static long generateUniqueId() {
        // A time of t ms gives a value from t×1000 to t×1000+999, so two calls in the same
        // millisecond share that range.
        return System.currentTimeMillis() * 1000 + random.nextInt(1000);
    }

    public static void setHardwareAccelerationEnabled(boolean enabled) {
        hardwareAccelerationEnabled = enabled;
    }

    public static boolean isHardwareAccelerationEnabled() {
        return hardwareAccelerationEnabled;
    }

    /** The highest video bitrate (kbit/s) worth fetching on the current connection. */
    public static int getMaxBitrate(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
            // The cap is 2000 kbit/s on Wi-Fi and 800 on any other or unknown connection.
            if (info != null && info.getType() == ConnectivityManager.TYPE_WIFI) return 2000;
        } catch (RuntimeException e) {
            if (Logger.isDebugEnabled()) Logger.debug("NetUtils", "network", e.toString());
        }
        return 800;
    }
}
