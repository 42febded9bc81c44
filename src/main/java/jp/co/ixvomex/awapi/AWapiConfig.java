package jp.co.ixvomex.awapi;

/**
 * 通信の共通設定. AWapiRequestDownloader(HashMap) が書き換える.
 */
public class AWapiConfig {
    /** 相対URLに付加するベースURL. */
    public static String baseUrl;
    /** Basic認証のユーザ名. */
    public static String basicAuthUser;
    /** Basic認証のパスワード. */
    public static String basicAuthPassword;
}
