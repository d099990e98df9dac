// Stand-in for Play Games Services v2 (called members only): unlocks and step counts are kept in
// memory; the achievements screen is a plain intent.
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.tasks.Task;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class AchievementsClient {

    private final Set<String> unlocked = new HashSet<>();
    private final Map<String, Integer> steps = new HashMap<>();

    public Task<Intent> getAchievementsIntent() {
        return PlayGames.whenSignedIn(new Intent("com.google.android.gms.games.SHOW_ACHIEVEMENTS"));
    }

    public Task<Void> unlockImmediate(String achievementId) {
        Task<Void> task = PlayGames.whenSignedIn(null);
        if (task.isSuccessful()) {
            unlocked.add(achievementId);
        }
        return task;
    }

    /**
     * The result tells whether the achievement was unlocked already.
     */
    public Task<Boolean> incrementImmediate(String achievementId, int numSteps) {
        Task<Boolean> task = PlayGames.whenSignedIn(unlocked.contains(achievementId));
        if (task.isSuccessful()) {
            steps.merge(achievementId, numSteps, Integer::sum);
        }
        return task;
    }
}
