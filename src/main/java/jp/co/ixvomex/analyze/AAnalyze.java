package jp.co.ixvomex.analyze;

import android.content.Context;

/**
 * ゲーム解析用ログ
 */
public class AAnalyze {

    /** The one analyzer, which the app creates (AppBean.onCreate); every event goes to it. */
    public static AdprofitAnalyzer analyzer;
    
    /**
     * ゲームプレイ回数のログ
     */
    public static void logPlayGame(int level, int almostScore, int score) {
        // Event name format is "type,a,b,c,NAME", split into key1..key5 when analysis data is
        // sent.
        String log = String.format("4,%d,%d,%d,PLAY_GAME", level, almostScore, score);
        analyzer.recordEvent(analyzer.context, log);
    }

    /**
     * その日の最初の利用 (APP_ACTIVE_DAY) のログ
     */
    public static void logActiveDay(Context ctx) {
        analyzer.recordActiveDay(ctx);
    }

    /**
     * イベントのログ. eventName is "type,a,b,c,NAME".
     */
    public static void logEvent(Context ctx, String eventName) {
        analyzer.recordEvent(ctx, eventName);
    }

    /**
     * 保持データをファイルに保存
     */
    public static void save(Context ctx) {
        analyzer.saveAnalyzeData(ctx);
    }

}
