/*
 * Stand-in for Google Play Games services (play-services-games), which no registry here serves:
 * achievements and leaderboard scores are kept on the client that they are sent through.
 */
package com.google.android.gms.games;

import com.google.android.gms.common.api.GoogleApiClient;

public final class Games {

    public static final class Achievements {

        public static void unlock(GoogleApiClient client, String achievementId) {
            client.getUnlockedAchievements().add(achievementId);
        }

        public static void increment(GoogleApiClient client, String achievementId, int numSteps) {
            client.getAchievementSteps().merge(achievementId, numSteps, Integer::sum);
        }
    }

    public static final class Leaderboards {

        public static void submitScore(GoogleApiClient client, String leaderboardId, long score) {
            client.getSubmittedScores().put(leaderboardId, score);
        }
    }
}
