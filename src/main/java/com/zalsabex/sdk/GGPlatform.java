package com.zalsabex.sdk;

import android.content.Context;

/** The GG SDK's entry: the application, the app's id and key, and the server environment. */
public final class GGPlatform {

    /** Receives a result on the thread the SDK names. */
    public interface Callback<T> {
        void onPluginResult(T result);
    }

    /** The channel this build is distributed through; this build has one. */
    private static final Integer CHANNEL_SOURCE = 0;

    private static volatile Context applicationContext;
    private static volatile String appId = "";
    private static volatile String appKey = "";

    private GGPlatform() {
    }

    public static void initialize(Context context) {
        applicationContext = context.getApplicationContext();
    }

    public static Context getApplicationContext() {
        return applicationContext;
    }

    public static void setAppId(String id) {
        appId = id;
    }

    public static String getAppId() {
        return appId;
    }

    public static int getAppIdInt() {
        return Integer.parseInt(appId);
    }

    public static void setAppKey(String key) {
        appKey = key;
    }

    public static String getAppKey() {
        return appKey;
    }

    public static Integer getChannelSource() {
        return CHANNEL_SOURCE;
    }

    public static void GGSetEnvironment(SDKConstants.GGEnvironment environment) {
        SDKConstants.environment = environment;
    }

    public static SDKConstants.GGEnvironment GGGetEnvironment() {
        return SDKConstants.getEnvironment();
    }
}
