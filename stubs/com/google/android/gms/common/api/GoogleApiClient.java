/*
 * Stand-in for Google Play Games services (play-services), which no registry here serves: a client
 * that is connected once connect() is called, and that keeps what Games sends through it.
 */
package com.google.android.gms.common.api;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class GoogleApiClient {

    private boolean connected;
    private final Set<String> unlockedAchievements = new HashSet<>();
    private final Map<String, Integer> achievementSteps = new HashMap<>();
    private final Map<String, Long> submittedScores = new HashMap<>();

    public void connect() {
        connected = true;
    }

    public boolean isConnected() {
        return connected;
    }

    /** The achievement ids unlocked through this client. */
    public Set<String> getUnlockedAchievements() {
        return unlockedAchievements;
    }

    /** The steps incremented through this client, added up per achievement id. */
    public Map<String, Integer> getAchievementSteps() {
        return achievementSteps;
    }

    /** The last score submitted through this client, per leaderboard id. */
    public Map<String, Long> getSubmittedScores() {
        return submittedScores;
    }
}
