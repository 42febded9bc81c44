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
     * @param p パラメータのマップ
     */
    public AWapiRequestDownloader(HashMap<String, String> p) {
        // Overwrites the global config shared by every downloader; keys absent from the map set
        // the value to null.
        AWapiConfig.baseUrl = p.get("BASE_URL");
        AWapiConfig.basicAuthUser = p.get("BASIC_AUTH_USER");
        AWapiConfig.basicAuthPassword = p.get("BASIC_AUTH_PASSWD");
    }

    /**
     * リクエスト結果をHashMapとして取得する.
     * @param url 取得ページURL
     * @param nvc リクエストパラメーター
     * @param sp 結果キー
     * @param p レスポンスデリゲート
     */
    public final void requestMap(final String url, final HashMap<String, String> nvc, final String sp, final AWapiOnRequestResultListener<HashMap<String, String>> p) {
        // Each call builds a fresh request object, so concurrent requests do not share listener or
        // result key.
        final AWapiRequestDownloaderImpl rd = new AWapiRequestDownloaderImpl();
        rd.mapListener = p;
        rd.resultKey = sp;
        this.send(rd, url, nvc);
    }

    /**
     * リクエスト結果をBooleanとして取得する.
     * @param url 取得ページURL
     * @param nvc リクエストパラメーター
     * @param sp 結果キー
     * @param p レスポンスデリゲート
     */
    public final void requestBoolean(final String url, final HashMap<String, String> nvc, final String sp, final AWapiOnRequestResultListener<Boolean> p) {
        final AWapiRequestDownloaderImpl rd = new AWapiRequestDownloaderImpl();
        rd.booleanListener = p;
        rd.resultKey = sp;
        this.send(rd, url, nvc);
    }

    /**
     * リクエスト結果をStringとして取得する.
     * @param url 取得ページURL
     * @param nvc リクエストパラメーター
     * @param sp tag
     * @param p レスポンスデリゲート
     */
    public final void requestString(final String url, final HashMap<String, String> nvc, final String sp, final AWapiOnRequestResultListener<String> p) {
        final AWapiRequestDownloaderImpl rd = new AWapiRequestDownloaderImpl();
        rd.stringListener = p;
        // Basic認証情報設定
        if (this.authUser != null) {
            rd.authUser = this.authUser;
            rd.authPassword = this.authPassword;
        }
        // The tag is kept on this object too, so a later requestString call replaces it.
        this.tag = sp;
        rd.tag = sp;
        this.send(rd, url, nvc);
    }

    /**
     * リクエスト送信.
     * @param rd 送信クラス
     * @param url URL文字列
     * @param nvc パラメーターマップ
     */
    private void send(final AWapiRequestDownloaderImpl rd, final String url, final HashMap<String, String> nvc) {
        rd.stopped = false;
        rd.flag = this.flag;
        // Credentials set on this downloader win; otherwise the global config values are used.
        if (this.authUser == null) {
            rd.authUser = AWapiConfig.basicAuthUser;
            rd.authPassword = AWapiConfig.basicAuthPassword;
        } else {
            rd.authUser = this.authUser;
            rd.authPassword = this.authPassword;
        }
        // 相対パスの場合はベースURLを付加する
        String rs = url;
        if (url.indexOf("http://") != 0 && url.indexOf("https://") != 0) {
            rs = AWapiConfig.baseUrl + url;
        }
        // Both the resolved URL and the caller's original url are passed on.
        rd.request(rs, url, nvc);
    }
}
