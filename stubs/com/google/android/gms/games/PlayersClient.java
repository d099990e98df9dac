// Stand-in for Play Games Services v2 (called members only): the signed-in player.
package com.google.android.gms.games;

import com.google.android.gms.tasks.Task;

public class PlayersClient {

    public Task<Player> getCurrentPlayer() {
        return PlayGames.whenSignedIn(PlayGames.currentPlayer());
    }
}
