/*
 * Sends one HTTP request on a new thread and hands the outcome to whichever of the three listener
 * fields is set, on the main thread. request opens the connection and adds Basic auth when
 * authUser is set. It writes any parameters through writeParams and reads the body with readAll.
 * deliver then parses the body according to the listener type, and error reports failures. The
 * caller sets the listener, resultKey, auth and tag fields before calling request, and setting
 * stopped later drops any result not yet handed over.
 */
package jp.co.ixvomex.awapi;

import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * 1回の通信を行うクラス. 別スレッドで送信し、結果をメインスレッドでリスナに渡す.
 */
public class AWapiRequestDownloaderImpl {
    /** 接続できなかった. */
    public static final int ERROR_NETWORK = 1;
    /** HTTPステータスが成功でなかった (認証拒否を含む). */
    public static final int ERROR_HTTP = 2;
    /** レスポンスが読めなかった. */
    public static final int ERROR_PARSE = 3;

    /** HashMapで結果を受け取るリスナ. */
    public AWapiOnRequestResultListener<HashMap<String, String>> mapListener;
    /** Booleanで結果を受け取るリスナ. */
    public AWapiOnRequestResultListener<Boolean> booleanListener;
    /** Stringで結果を受け取るリスナ. */
    public AWapiOnRequestResultListener<String> stringListener;
    /** 結果キー. */
    public String resultKey;
    /** 認証ユーザ名. */
    public String authUser;
    /** 認証パスワード. */
    public String authPassword;
    /** 本文の保存先 (requestString). */
    public String tag;
    /** 中止されたら結果を渡さない. */
    public boolean stopped;
    /** 真偽値による処理分岐格納変数. */
    public boolean flag;

    /**
     * Bound to the main looper, so the listener callbacks from deliver and error run on the main
     * thread whichever thread posts them.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Sends the request on its own thread: GET without parameters, else a POST, as a multipart
     * form when a value is a "file://" path (that file is uploaded), as a plain form otherwise.
     * @param url 送信先URL
     * @param origUrl 呼び出し側が渡したURL
     * @param params パラメーター
     */
    public void request(final String url, final String origUrl, final HashMap<String, String> params) {
        // Each call runs on a thread of its own; the only way back is through handler.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Stays 0 until a response code is read, so a failure while connecting or writing
                // parameters reports responseCode 0.
                int status = 0;
                try {
                    HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
                    if (authUser != null) {
                        // The credentials are joined as user:password, encoded as UTF-8 bytes and
                        // then as Base64 without line breaks.
                        String token = Base64.encodeToString((authUser + ":" + authPassword).getBytes("UTF-8"), Base64.NO_WRAP);
                        con.setRequestProperty("Authorization", "Basic " + token);
                    }
                    // A null or empty map leaves the connection on its default method, GET, and
                    // nothing is written.
                    if (params != null && !params.isEmpty()) {
                        con.setDoOutput(true);
                        con.setRequestMethod("POST");
                        writeParams(con, params);
                    }
                    // getResponseCode sends the request and waits for the reply, so for a POST it
                    // comes after writeParams has written and closed the body.
                    status = con.getResponseCode();
                    // Any code outside 200 to 299 ends here without reading the body, e.g. 401
                    // gives ERROR_HTTP with responseCode 401.
                    if (status < 200 || status >= 300) {
                        con.disconnect();
                        error(ERROR_HTTP, status);
                        return;
                    }
                    byte[] body = readAll(con.getInputStream());
                    con.disconnect();
                    // The raw bytes go to the file at tag only when a string listener is set;
                    // FileOutputStream replaces any earlier content.
                    if (stringListener != null && tag != null) {
                        FileOutputStream out = new FileOutputStream(tag);
                        try {
                            out.write(body);
                        } finally {
                            out.close();
                        }
                    }
                    // The body is decoded as UTF-8 regardless of the charset the server declares.
                    deliver(status, new String(body, "UTF-8"));
                } catch (IOException e) {
                    // An IOException from connecting, writing parameters, reading the body or
                    // writing the tag file is reported as ERROR_NETWORK with the status seen so
                    // far.
                    error(ERROR_NETWORK, status);
                }
            }
        }).start();
    }

    /**
     * Runs on the request thread, so parsing happens off the main thread and only the callback is
     * posted. The order map, boolean, string here must match the order in the posted Runnable so
     * each cast fits its listener.
     */
    private void deliver(final int status, final String body) {
        final Object result;
        try {
            if (mapListener != null) {
                result = AWapiResponseParser.parseEntryMap(body, resultKey);
            } else if (booleanListener != null) {
                result = AWapiResponseParser.parseSuccess(body, resultKey);
            } else {
                result = body;
            }
        } catch (RuntimeException e) {
            error(ERROR_PARSE, status);
            return;
        }
        handler.post(new Runnable() {
            @SuppressWarnings("unchecked")
            @Override
            public void run() {
                // stopped is read when the Runnable runs, not when it is posted, so stopping after
                // the response arrived still suppresses the callback; with no listener set the
                // result is dropped.
                if (stopped) return;
                if (mapListener != null) {
                    mapListener.onResponse(status, (HashMap<String, String>) result);
                } else if (booleanListener != null) {
                    booleanListener.onResponse(status, (Boolean) result);
                } else if (stringListener != null) {
                    stringListener.onResponse(status, (String) result);
                }
            }
        });
    }

    /**
     * Posts the failure with the same listener order and stopped check as deliver.
     */
    private void error(final int errCode, final int status) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (stopped) return;
                if (mapListener != null) {
                    mapListener.onError(errCode, status);
                } else if (booleanListener != null) {
                    booleanListener.onError(errCode, status);
                } else if (stringListener != null) {
                    stringListener.onError(errCode, status);
                }
            }
        });
    }

    private static void writeParams(HttpURLConnection con, HashMap<String, String> params) throws IOException {
        boolean multipart = false;
        for (String v : params.values()) {
            if (v != null && v.startsWith("file://")) multipart = true;
        }
        if (!multipart) {
            StringBuilder sb = new StringBuilder();
            for (Map.Entry<String, String> e : params.entrySet()) {
                // Null values are skipped in both encodings, so that key is not sent at all.
                if (e.getValue() == null) continue;
                if (sb.length() > 0) sb.append('&');
                // Keys and values are percent-encoded, e.g. {"a": "x y"} becomes a=x+y.
                sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(e.getValue(), "UTF-8"));
            }
            con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            OutputStream out = con.getOutputStream();
            out.write(sb.toString().getBytes("UTF-8"));
            out.close();
            return;
        }
        String boundary = "AWapi" + System.currentTimeMillis();
        con.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        DataOutputStream out = new DataOutputStream(con.getOutputStream());
        for (Map.Entry<String, String> e : params.entrySet()) {
            String v = e.getValue();
            if (v == null) continue;
            // Each part opens with two hyphens, the boundary and CRLF; its headers end with a
            // blank line and the part with CRLF.
            out.write(("--" + boundary + "\r\n").getBytes("UTF-8"));
            if (v.startsWith("file://")) {
                File file = new File(v.substring("file://".length()));
                out.write(("Content-Disposition: form-data; name=\"" + e.getKey() + "\"; filename=\"" + file.getName() + "\"\r\n"
                        + "Content-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
                // readAll reads the whole file into memory and closes this stream.
                FileInputStream in = new FileInputStream(file);
                out.write(readAll(in));
            } else {
                out.write(("Content-Disposition: form-data; name=\"" + e.getKey() + "\"\r\n\r\n").getBytes("UTF-8"));
                out.write(v.getBytes("UTF-8"));
            }
            out.write("\r\n".getBytes("UTF-8"));
        }
        // Two hyphens after the boundary mark the end of the body.
        out.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
        out.close();
    }

    /**
     * Reads the stream to its end into one array and closes the stream even when reading throws.
     */
    private static byte[] readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] b = new byte[8192];
            int n;
            // read returns -1 at the end of the stream, which stops the loop; with an 8192-byte
            // buffer it does not return 0.
            while ((n = in.read(b)) > 0) {
                buf.write(b, 0, n);
            }
            return buf.toByteArray();
        } finally {
            in.close();
        }
    }
}
