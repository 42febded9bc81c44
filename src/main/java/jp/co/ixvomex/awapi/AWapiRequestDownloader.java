package jp.co.ixvomex.awapi;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 通信リクエストを行うクラス.
 *
 */
public class AWapiRequestDownloader {

    /** リクエスト格納変数. */
    public ArrayList<AWapiRequestDownloaderImpl> requests = new ArrayList<AWapiRequestDownloaderImpl>();
    /** 認証ユーザ名. */
    public String authUser;
    /** 認証パスワード. */
    public String authPassword;
    /** 真偽値による処理分岐格納変数. */
    public boolean flag;

    /** tag格納変数. */
    public String tag;

    /**
     * Parameter maps collected per request.
     */
    ArrayList<HashMap<String, Object>> paramMaps = new ArrayList<HashMap<String, Object>>();

    /**
     * コンストラクタ.
     */
    public AWapiRequestDownloader() {
    }

    /**
     * コンストラクタ.
     * @param config パラメータのマップ
     */
    public AWapiRequestDownloader(HashMap<String, String> config) {
        // Overwrites the global config shared by every downloader; keys absent from the map set
        // the value to null.
        AWapiConfig.baseUrl = config.get("BASE_URL");
        AWapiConfig.basicAuthUser = config.get("BASIC_AUTH_USER");
        AWapiConfig.basicAuthPassword = config.get("BASIC_AUTH_PASSWD");
    }

    /**
     * リクエスト結果をHashMapとして取得する.
     * @param url 取得ページURL
     * @param params リクエストパラメーター
     * @param resultKey 結果キー
     * @param listener レスポンスデリゲート
     */
    public final void requestMap(final String url, final HashMap<String, String> params, final String resultKey, final AWapiOnRequestResultListener<HashMap<String, String>> listener) {
        // Each call builds a fresh request object, so concurrent requests do not share listener or
        // result key.
        final AWapiRequestDownloaderImpl rd = new AWapiRequestDownloaderImpl();
        rd.mapListener = listener;
        rd.resultKey = resultKey;
        this.send(rd, url, params);
    }

    /**
     * リクエスト結果をBooleanとして取得する.
     * @param url 取得ページURL
     * @param params リクエストパラメーター
     * @param resultKey 結果キー
     * @param listener レスポンスデリゲート
     */
    public final void requestBoolean(final String url, final HashMap<String, String> params, final String resultKey, final AWapiOnRequestResultListener<Boolean> listener) {
        final AWapiRequestDownloaderImpl rd = new AWapiRequestDownloaderImpl();
        rd.booleanListener = listener;
        rd.resultKey = resultKey;
        this.send(rd, url, params);
    }

    /**
     * リクエスト結果をStringとして取得する.
     * @param url 取得ページURL
     * @param params リクエストパラメーター
     * @param tag tag
     * @param listener レスポンスデリゲート
     */
    public final void requestString(final String url, final HashMap<String, String> params, final String tag, final AWapiOnRequestResultListener<String> listener) {
        final AWapiRequestDownloaderImpl rd = new AWapiRequestDownloaderImpl();
        rd.stringListener = listener;
        // The tag is kept on this object too, so a later requestString call replaces it.
        this.tag = tag;
        rd.tag = tag;
        this.send(rd, url, params);
    }

    /**
     * リクエスト送信.
     * @param rd 送信クラス
     * @param url URL文字列
     * @param params パラメーターマップ
     */
    private void send(final AWapiRequestDownloaderImpl rd, final String url, final HashMap<String, String> params) {
        rd.stopped = false;
        rd.flag = this.flag;
        // Basic認証情報設定
        // Credentials set on this downloader win; otherwise the global config values are used.
        if (this.authUser == null) {
            rd.authUser = AWapiConfig.basicAuthUser;
            rd.authPassword = AWapiConfig.basicAuthPassword;
        } else {
            rd.authUser = this.authUser;
            rd.authPassword = this.authPassword;
        }
        // 相対パスの場合はベースURLを付加する
        String resolvedUrl = url;
        if (url.indexOf("http://") != 0 && url.indexOf("https://") != 0) {
            resolvedUrl = AWapiConfig.baseUrl + url;
        }
        // Both the resolved URL and the caller's original url are passed on.
        rd.request(resolvedUrl, url, params);
    }
}
