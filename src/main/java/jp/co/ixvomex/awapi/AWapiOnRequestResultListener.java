package jp.co.ixvomex.awapi;

/**
 * 通信リクエストの結果を受け取るリスナ.
 * @param <T> 結果の型
 */
public interface AWapiOnRequestResultListener<T> {
    /**
     * 成功時.
     * @param status HTTPステータス
     * @param result パースした結果
     */
    void onResponse(int status, T result);

    /**
     * 失敗時.
     * @param errCode エラーの種類 (AWapiRequestDownloaderImpl.ERROR_*)
     * @param responseCode HTTPステータス (応答がなければ0)
     */
    void onError(int errCode, int responseCode);
}
