package com.tencent.tme.live.log;

import android.util.Log;

/**
 * The SDK's logger. Debug lines are written only while debug is on.
 */
public class SdkLogger {

    private static final String TAG = "TMELive";
    private static volatile boolean debug = true;

    /** Sets debug logging and notes the resource folder that SdkEnvChecker prepared. */
    public static void init(boolean debug, String resourceDir) {
        setDebug(debug);
        Log.i(TAG, "init, resources in " + resourceDir);
    }

    public static void setDebug(boolean debug) {
        SdkLogger.debug = debug;
    }

    public static void d(String msg) {
        debug(TAG, msg);
    }

    public static void debug(String tag, String msg) {
        if (debug) {
            Log.d(tag, msg);
        }
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void info(String tag, String msg) {
        i(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void error(String tag, String msg) {
        e(tag, msg);
    }

    public static void error(String msg) {
        e(TAG, msg);
    }
}
