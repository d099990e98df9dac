/*
 * Compares the device's API level with Android 9 (P, 28) and Android 12 (S, 31) so callers can
 * choose which APIs to use.
 */
package com.zalsabex.sdk.helper;

import android.os.Build;

public final class BuildEnv {
    private BuildEnv() {
    }

    public static final class Version {
        private Version() {
        }

        public static boolean isAndroid9orAbove() {
            return Build.VERSION.SDK_INT >= Build.VERSION_CODES.P;
        }

        public static boolean isAndroid12orAbove() {
            return Build.VERSION.SDK_INT >= Build.VERSION_CODES.S;
        }
    }
}
