// Stand-in for Play Games Services v2 (called members only): sign-in shows no dialog; it signs in
// the player set at the prompt, if any, and answers whether a player is signed in (see PlayGames).
package com.google.android.gms.games;

import com.google.android.gms.tasks.Task;

public class GamesSignInClient {

    public Task<AuthenticationResult> isAuthenticated() {
        return Task.forResult(new AuthenticationResult(PlayGames.currentPlayer() != null));
    }

    public Task<AuthenticationResult> signIn() {
        PlayGames.signInAtPrompt();
        return isAuthenticated();
    }
}
