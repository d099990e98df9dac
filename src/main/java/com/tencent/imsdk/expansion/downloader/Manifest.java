/*
 * Keeps two permission name strings as constants so this package can name them without repeating
 * the literal text.
 */
package com.tencent.imsdk.expansion.downloader;

public final class Manifest {
    public static final class permission {
        public static final String KingsGlory = "com.subao.permission.USE_SDK.com.garena.game.kgvn.KingsGlory";
        public static final String C2D_MESSAGE = "com.ixtefen.game.kgvn.permission.C2D_MESSAGE";
    }
}
