package com.tencent.imsdk;

/**
 * The IMSDK configuration that the host sets when it starts and the plugins read.
 */
public class IMConfig {
    private static int gameId;

    public static int getGameId() {
        return gameId;
    }

    public static void setGameId(int id) {
        gameId = id;
    }
}
