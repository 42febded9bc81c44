/*
 * Stand-in for Play Games' Leaderboards (not served): keeps each board's best submitted score and
 * opens the plain GamesScreen for a board or for all boards.
 */
package com.google.android.gms.games.leaderboard;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesScreen;

import java.util.LinkedHashMap;
import java.util.Map;

public final class Leaderboards {
    private final Map<String, Long> scores = new LinkedHashMap<String, Long>();

    public synchronized void submitScore(GoogleApiClient client, String leaderboardId, long score) {
        Games.checkConnected(client);
        Long best = scores.get(leaderboardId);
        if (best == null || score > best) {
            scores.put(leaderboardId, score);
        }
    }

    public synchronized Intent getAllLeaderboardsIntent(GoogleApiClient client) {
        Games.checkConnected(client);
        return GamesScreen.intent(client, "Leaderboards", scores.toString());
    }

    public synchronized Intent getLeaderboardIntent(GoogleApiClient client, String leaderboardId) {
        Games.checkConnected(client);
        return GamesScreen.intent(client, "Leaderboard " + leaderboardId, String.valueOf(scores.get(leaderboardId)));
    }

    /** The best score submitted to each board. */
    public synchronized Map<String, Long> scores() {
        return new LinkedHashMap<String, Long>(scores);
    }
}
