// Stand-in for Play Games Services v2 (called members only): the signed-in player.
package com.google.android.gms.games;

public class Player {

    private final String playerId;
    private final String displayName;
    private final String title;
    private final String iconImageUrl;
    private final String hiResImageUrl;

    /**
     * A plain class that tests build themselves, whereas in Play Games Services Player is an
     * interface that the SDK supplies.
     */
    public Player(String playerId, String displayName, String title, String iconImageUrl, String hiResImageUrl) {
        this.playerId = playerId;
        this.displayName = displayName;
        this.title = title;
        this.iconImageUrl = iconImageUrl;
        this.hiResImageUrl = hiResImageUrl;
    }

    public String getPlayerId() {
        return playerId;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getTitle() {
        return title;
    }

    public String getIconImageUrl() {
        return iconImageUrl;
    }

    public String getHiResImageUrl() {
        return hiResImageUrl;
    }
}
