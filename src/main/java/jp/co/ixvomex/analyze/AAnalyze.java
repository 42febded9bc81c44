package jp.co.ixvomex.analyze;

/**
 * ゲーム解析用ログ
 */
public class AAnalyze {
    
    /**
     * ゲームプレイ回数のログ
     */
    public static void logPlayGame(int level, int almostScore, int score) {
        // Event name format is "type,a,b,c,NAME", split into key1..key5 when analysis data is
        // sent.
        String log = String.format("4,%d,%d,%d,PLAY_GAME", level, almostScore, score);
            
    }

}
