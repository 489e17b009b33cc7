// Stand-in for Google Play Games (sign-in and leaderboard service, not to be had here): keeps the
// best score per leaderboard and logs it.
package com.google.android.gms.games;

import android.content.Intent;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashMap;
import java.util.Map;

public final class Games {
    public static final String API = "Games.API";
    public static final String SCOPE_GAMES = "https://www.googleapis.com/auth/games";

    public static final class Leaderboards {
        private static final Map<String, Long> bestScores = new HashMap<String, Long>();

        /**
         * The client is ignored, so this works disconnected; Play Games needs it connected.
         */
        public static void submitScore(GoogleApiClient client, String leaderboardId, long score) {
            Long best = bestScores.get(leaderboardId);
            if (best == null || score > best) bestScores.put(leaderboardId, best = score);
            Log.i("Games", "score " + score + " on " + leaderboardId + ", best " + best);
        }

        public static Intent getLeaderboardIntent(GoogleApiClient client, String leaderboardId) {
            return new Intent("com.google.android.gms.games.SHOW_LEADERBOARD").putExtra("leaderboardId", leaderboardId);
        }
    }
}
