// Stand-in for Play Games Services v2 (called members only). No player is signed in unless a
// test sets one with setCurrentPlayer, or one with setPlayerAtPrompt who signs in at the sign-in
// prompt; sign-in then answers as that player, and the other clients fail while nobody is signed
// in. Scores and unlocks are kept in memory.
package com.google.android.gms.games;

import android.app.Activity;

import com.google.android.gms.tasks.Task;

public class PlayGames {

    private static Player currentPlayer;
    private static Player playerAtPrompt;
    private static final GamesSignInClient SIGN_IN_CLIENT = new GamesSignInClient();
    private static final PlayersClient PLAYERS_CLIENT = new PlayersClient();
    private static final LeaderboardsClient LEADERBOARDS_CLIENT = new LeaderboardsClient();
    private static final AchievementsClient ACHIEVEMENTS_CLIENT = new AchievementsClient();

    /**
     * A test's own call: the player signed in on the device, or null for none.
     */
    public static void setCurrentPlayer(Player player) {
        currentPlayer = player;
    }

    /**
     * A test's own call: the player who signs in at the sign-in prompt, or null when the player
     * dismisses it.
     */
    public static void setPlayerAtPrompt(Player player) {
        playerAtPrompt = player;
    }

    static void signInAtPrompt() {
        if (currentPlayer == null) {
            currentPlayer = playerAtPrompt;
        }
    }

    static Player currentPlayer() {
        return currentPlayer;
    }

    /**
     * The result when a player is signed in, otherwise a failed task.
     */
    static <T> Task<T> whenSignedIn(T result) {
        if (currentPlayer == null) {
            return Task.forException(new IllegalStateException("no player is signed in"));
        }
        return Task.forResult(result);
    }

    public static GamesSignInClient getGamesSignInClient(Activity activity) {
        return SIGN_IN_CLIENT;
    }

    public static PlayersClient getPlayersClient(Activity activity) {
        return PLAYERS_CLIENT;
    }

    public static LeaderboardsClient getLeaderboardsClient(Activity activity) {
        return LEADERBOARDS_CLIENT;
    }

    public static AchievementsClient getAchievementsClient(Activity activity) {
        return ACHIEVEMENTS_CLIENT;
    }
}
