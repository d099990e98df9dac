/*
 * Provides two permission name strings as constants; the outer class only serves as a namespace
 * for the nested permission class.
 */
package com.tencent.imsdk.webview.qq.library;

public final class Manifest {
    public static final class permission {
        public static final String KingsGlory = "com.subao.permission.USE_SDK.com.garena.game.kgvn.KingsGlory";
        public static final String C2D_MESSAGE = "com.ixtefen.game.kgvn.permission.C2D_MESSAGE";
    }
}
