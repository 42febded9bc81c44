package jp.co.ixvomex.common;

/**
 * The options of the game being played: its game id and the leaderboard that the ranking screen
 * opens when it is given none.
 */
public class GameOptions {
    /**
     * One shared instance, created when the class loads. getInstance and getLeaderBoardId both
     * read it.
     */
    private static final GameOptions instance = new GameOptions();

    public String gameId;
    public String leaderBoardId;

    public static GameOptions getInstance() {
        return instance;
    }

    public static String getLeaderBoardId() {
        return instance.leaderBoardId;
    }
}
