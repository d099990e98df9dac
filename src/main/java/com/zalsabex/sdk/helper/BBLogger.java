/*
 * Writes every SDK message under one tag through android.util.Log. Only debug messages depend on
 * the flag that enableDebug sets, and nothing clears it again.
 */
package com.zalsabex.sdk.helper;

import android.util.Log;

/** The GG SDK's log; messages with arguments are String.format patterns. */
public final class BBLogger {
    private static final String TAG = "GGSDK";
    /**
     * Volatile, so enabling on one thread is seen by logging on any other.
     */
    private static volatile boolean debug;

    private BBLogger() {
    }

    private static String format(String message, Object... args) {
        // Without arguments the message is logged as is, so a literal % needs no escaping; with
        // arguments the default locale formats them.
        return args.length == 0 ? message : String.format(LocaleHelper.getDefaultLocale(), message, args);
    }

    /** Debug messages are logged once the game enables them. */
    public static void enableDebug() {
        debug = true;
    }

    public static void d(String message, Object... args) {
        if (debug) {
            Log.d(TAG, format(message, args));
        }
    }

    public static void i(String message, Object... args) {
        Log.i(TAG, format(message, args));
    }

    public static void w(String message, Object... args) {
        Log.w(TAG, format(message, args));
    }

    public static void e(Throwable throwable) {
        // String.valueOf turns a null message into the text "null".
        Log.e(TAG, String.valueOf(throwable.getMessage()), throwable);
    }
}
