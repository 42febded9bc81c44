/*
 * Sends one HTTP request per call and returns the response body. openStream does the work: it
 * encodes the parameters once, then either appends them to the URL or writes them as the body.
 * sendRequest and fetch both go through openStream and read the whole body as UTF-8 text. The
 * connection that openStream opens is stored in urlConnection, so a later call replaces it, and
 * close() disconnects whichever connection was opened last. isNetworkAvailable stands apart and
 * only asks the platform whether an active network is connected.
 */
package com.syrodex.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Pair;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * The SDK's HTTP connection over HttpURLConnection, sent with the given user agent. GET puts the
 * parameter pairs in the query string, POST sends them form-encoded. A status of 400 or more is an
 * IOException.
 */
public class DefaultHttpConnection implements HttpConnection {
    /**
     * Used for both the connect and the read timeout, so a stalled server fails the call with an
     * IOException after 15000 ms at either step.
     */
    private static final int TIMEOUT_MILLIS = 15000;

    /**
     * When this is null, no User-Agent header is set by this class.
     */
    private final String userAgent;
    /** The open connection, for its headers. */
    public HttpURLConnection urlConnection;

    public DefaultHttpConnection(String userAgent) {
        this.userAgent = userAgent;
    }

    @Override
    public String sendRequest(String url, HttpMethod method, List params) throws IOException {
        InputStream in = openStream(url, method, params);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // Reads in 4 KB chunks until read returns -1. The whole body is held before decoding,
            // so a multi-byte UTF-8 character split across two chunks still decodes correctly.
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) out.write(buffer, 0, n);
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } finally {
            // Closes the body stream even when reading throws. The connection object stays in
            // urlConnection, for its headers, until close().
            in.close();
        }
    }

    /** The same request as sendRequest; a tracking fetch. */
    public String fetch(String url, HttpMethod method, List params) throws IOException {
        return sendRequest(url, method, params);
    }

    /** Opens the request and returns the body as a stream; close() ends it. */
    public InputStream openStream(String url, HttpMethod method, List params) throws IOException {
        String query = encode(params);
        boolean post = method == HttpMethod.POST;
        if (!post && query.length() > 0) url = url + (url.indexOf('?') < 0 ? "?" : "&") + query;
        urlConnection = (HttpURLConnection) new URL(url).openConnection();
        urlConnection.setConnectTimeout(TIMEOUT_MILLIS);
        urlConnection.setReadTimeout(TIMEOUT_MILLIS);
        if (userAgent != null) urlConnection.setRequestProperty("User-Agent", userAgent);
        urlConnection.setRequestMethod(post ? "POST" : "GET");
        if (post) {
            byte[] body = query.getBytes(StandardCharsets.UTF_8);
            urlConnection.setDoOutput(true);
            urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            // Fixed-length streaming sends this exact byte count, so the length must come from the
            // UTF-8 bytes and not from the string's character count.
            urlConnection.setFixedLengthStreamingMode(body.length);
            OutputStream out = urlConnection.getOutputStream();
            try {
                out.write(body);
            } finally {
                out.close();
            }
        }
        // getResponseCode waits for the status line, so it must come after the POST body has been
        // written.
        int status = urlConnection.getResponseCode();
        // An error status never reaches the caller as a body; a 404, for example, becomes an
        // IOException naming the status and the final URL, query included.
        if (status >= 400) throw new IOException("HTTP " + status + " from " + url);
        return urlConnection.getInputStream();
    }

    /**
     * Builds "k1=v1&k2=v2" from Pair items, URL-encoding each side as UTF-8. A null list gives "",
     * a pair with a null key is skipped, and a null value becomes empty, so (a,null) gives "a=".
     * An item that is not a Pair throws ClassCastException.
     */
    private static String encode(List params) throws IOException {
        StringBuilder sb = new StringBuilder();
        if (params == null) return "";
        for (Object o : params) {
            Pair<?, ?> p = (Pair<?, ?>) o;
            if (p.first == null) continue;
            // The separator goes in only before the second and later kept pairs, so skipped pairs
            // leave no stray '&'.
            if (sb.length() > 0) sb.append('&');
            sb.append(URLEncoder.encode(String.valueOf(p.first), "UTF-8")).append('=')
                    .append(URLEncoder.encode(p.second == null ? "" : String.valueOf(p.second), "UTF-8"));
        }
        return sb.toString();
    }

    @Override
    public void close() {
        if (urlConnection != null) {
            urlConnection.disconnect();
            // Clearing the field makes a second close() do nothing.
            urlConnection = null;
        }
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service counts as offline instead of throwing.
        if (cm == null) return false;
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
