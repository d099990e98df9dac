// Stand-in for Play Games Services v2 (called members only): each board keeps its best score in
// memory; the leaderboard screen is a plain intent naming the board.
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.games.leaderboard.ScoreSubmissionData;
import com.google.android.gms.tasks.Task;

import java.util.HashMap;
import java.util.Map;

public class LeaderboardsClient {

    private final Map<String, Long> bestScores = new HashMap<>();

    public Task<Intent> getLeaderboardIntent(String leaderboardId) {
        return PlayGames.whenSignedIn(new Intent("com.google.android.gms.games.SHOW_LEADERBOARD")
                .putExtra("leaderboardId", leaderboardId));
    }

    public Task<ScoreSubmissionData> submitScoreImmediate(String leaderboardId, long score) {
        Task<ScoreSubmissionData> task = PlayGames.whenSignedIn(new ScoreSubmissionData());
        if (task.isSuccessful()) {
            bestScores.merge(leaderboardId, score, Math::max);
        }
        return task;
    }
}
