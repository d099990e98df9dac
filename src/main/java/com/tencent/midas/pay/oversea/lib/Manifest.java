/*
 * Holds two permission name strings as compile-time constants, nested under permission so callers
 * write Manifest.permission plus the field.
 */
package com.tencent.midas.pay.oversea.lib;

public final class Manifest {
    public static final class permission {
        public static final String KingsGlory = "com.subao.permission.USE_SDK.com.garena.game.kgvn.KingsGlory";
        public static final String C2D_MESSAGE = "com.ixtefen.game.kgvn.permission.C2D_MESSAGE";
    }
}
