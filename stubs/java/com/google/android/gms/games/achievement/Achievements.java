/*
 * Stand-in for Play Games' Achievements (not served): keeps the unlocked achievements and the steps
 * set on incremental ones, and opens the plain GamesScreen for them.
 */
package com.google.android.gms.games.achievement;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesScreen;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public final class Achievements {
    private final Set<String> unlocked = new LinkedHashSet<String>();
    private final Map<String, Integer> steps = new LinkedHashMap<String, Integer>();

    public synchronized void unlock(GoogleApiClient client, String id) {
        Games.checkConnected(client);
        unlocked.add(id);
    }

    public synchronized void setSteps(GoogleApiClient client, String id, int numSteps) {
        Games.checkConnected(client);
        Integer now = steps.get(id);
        if (now == null || numSteps > now) {
            steps.put(id, numSteps);
        }
    }

    public synchronized Intent getAchievementsIntent(GoogleApiClient client) {
        Games.checkConnected(client);
        return GamesScreen.intent(client, "Achievements", "unlocked " + unlocked + ", steps " + steps);
    }

    public synchronized Set<String> unlocked() {
        return new LinkedHashSet<String>(unlocked);
    }

    public synchronized Map<String, Integer> steps() {
        return new LinkedHashMap<String, Integer>(steps);
    }
}
