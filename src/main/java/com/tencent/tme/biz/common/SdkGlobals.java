package com.tencent.tme.biz.common;

import android.app.Application;
import android.text.TextUtils;

import com.tencent.tme.biz.api.APIConstants;
import com.tencent.tme.live.config.GlobalConfig;
import com.tencent.tme.live.config.LiveConfigInfo;
import com.tencent.tme.live.env.EnvParams;
import com.tencent.tme.live.status.FullScreenStatus;

import java.util.Locale;

/**
 * The SDK process's state: the configs that ConfigLoader loads, the game's parameters from
 * initOrUpdate and the live screen's full-screen status.
 */
public class SdkGlobals {

    public static volatile GlobalConfig globalConfig;
    public static volatile LiveConfigInfo liveConfigInfo;
    public static volatile SdkConfig sdkConfig;
    public static volatile FullScreenStatus fullScreenStatus;
    public static volatile Application context;

    private static final ConfigState sConfigState = new ConfigState();
    private static final SdkGlobals sInstance = new SdkGlobals();

    public String gameUid = "";
    public String gameVersion = "";
    public String roleId = "";
    public int adultStatus;
    public boolean isGameDebug;
    public boolean fullScreenCheckEnabled;
    /** The live service's address, from the liveServer setting of initOrUpdate. */
    public String liveServer = "";

    public static SdkGlobals getInstance() {
        return sInstance;
    }

    public static ConfigState getConfigState() {
        return sConfigState;
    }

    /** Takes the player's token for the live pages; 14 when there is none. */
    public static int startLive(String token, int sourceType, int liveType) {
        if (TextUtils.isEmpty(token)) {
            return APIConstants._ERROR_USER_INFO_NULL;
        }
        EnvParams.token = token;
        return APIConstants._SUCCESS;
    }

    public static class ConfigState {
        /** Whether the global config came from the live service. */
        public volatile boolean loaded;
    }

    public static class SdkConfig {
        /** The language of the SDK screens; null keeps the system's. */
        public final Locale locale;

        public SdkConfig(Locale locale) {
            this.locale = locale;
        }
    }
}
