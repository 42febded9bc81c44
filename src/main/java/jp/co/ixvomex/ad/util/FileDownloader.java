/*
 * A Runnable that downloads url with HttpURLConnection on the calling thread, reads the whole body
 * into memory as UTF-8 text, then calls callback reflectively on target with the body and context.
 * The public fields must be set before run. A non-200 status or an IOException ends the run
 * without a callback, and an exception thrown by the callback is printed, not rethrown.
 */
package jp.co.ixvomex.ad.util;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches url on the thread it runs on and hands the body to callback as
 * callback.invoke(target, body, context). A failed download calls nothing.
 */
public class FileDownloader implements Runnable {
    /** 実行中のダウンロード数. */
    public static int taskCount;

    public Object target;
    public Method callback;
    public int taskId;
    public Object taskKey;
    public String url;
    public Context context;
    public boolean cacheEnabled;

    @Override
    public void run() {
        String body;
        try {
            HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
            // cacheEnabled decides whether the connection may use the HTTP cache.
            con.setUseCaches(cacheEnabled);
            if (con.getResponseCode() != HttpURLConnection.HTTP_OK) {
                con.disconnect();
                return;
            }
            InputStream in = con.getInputStream();
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] b = new byte[8192];
            int n;
            // Copies the body in 8 KB chunks until read reports the end of the stream.
            while ((n = in.read(b)) > 0) {
                buf.write(b, 0, n);
            }
            in.close();
            con.disconnect();
            body = buf.toString("UTF-8");
        } catch (java.io.IOException e) {
            e.printStackTrace();
            return;
        }
        try {
            // callback must take parameters that accept a String and a Context, in that order.
            callback.invoke(target, body, context);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
