/*
 * Declares two permission name strings as static final constants, reachable as Manifest.permission
 * fields from this package's code.
 */
package com.tencent.imsdk.pay.library;

public final class Manifest {
    public static final class permission {
        public static final String KingsGlory = "com.subao.permission.USE_SDK.com.garena.game.kgvn.KingsGlory";
        public static final String C2D_MESSAGE = "com.ixtefen.game.kgvn.permission.C2D_MESSAGE";
    }
}
