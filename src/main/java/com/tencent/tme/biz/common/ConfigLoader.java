/*
 * Turns the game's init JSON into the SDK's shared state in SdkGlobals and EnvParams, then fetches
 * the global config over HTTP from the liveServer that this JSON named. loadConfig runs
 * synchronously and returns a status code. loadGlobalConfig relies on loadConfig having set
 * liveServer first; it runs its request on an OkHttp thread and moves every outcome onto the main
 * thread before it touches SdkGlobals or calls back.
 */
package com.tencent.tme.biz.common;

import android.app.Application;
import android.text.TextUtils;

import com.tencent.tme.biz.api.APIConstants;
import com.tencent.tme.live.config.GlobalConfig;
import com.tencent.tme.live.config.LiveConfigInfo;
import com.tencent.tme.live.env.EnvParams;
import com.tencent.tme.live.env.SdkEnvChecker;
import com.tencent.tme.live.log.SdkLogger;
import com.tencent.tme.live.thread.MainThreadScheduler;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.Locale;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Loads the SDK's configuration: the game's initOrUpdate JSON, and the global config from the
 * live service.
 */
public class ConfigLoader {

    private static final String TAG = "ConfigLoader";
    /**
     * One shared client, so every request reuses its connection pool and threads.
     */
    private static final OkHttpClient sClient = new OkHttpClient();

    public interface GlobalConfigCallback {
        /** On the main thread; null when the live service could not be asked or did not answer. */
        void onResult(GlobalConfig globalConfig);
    }

    /**
     * Takes the initOrUpdate JSON: 0, 5 when it is no JSON object, 411 without a regionid.
     */
    public static int loadConfig(Application app, String json) {
        JSONObject config;
        try {
            config = new JSONObject(json);
        } catch (JSONException e) {
            return APIConstants._ERROR_PARAM_PARSE_EXCEPTION;
        }
        String regionId = config.optString("regionid");
        // This check comes before anything is stored, so a rejected call leaves the earlier
        // globals as they were.
        if (TextUtils.isEmpty(regionId)) {
            return APIConstants._ERROR_NO_REGION;
        }
        SdkGlobals.context = app;
        SdkGlobals globals = SdkGlobals.getInstance();
        // For a missing key, optString, optInt and optBoolean give "", 0 and false, so a later
        // call without a key clears what an earlier call set.
        globals.gameUid = config.optString("gameUid");
        globals.gameVersion = config.optString("gameVersion");
        globals.roleId = config.optString("roleid");
        globals.adultStatus = config.optInt("adultStatus");
        globals.isGameDebug = config.optBoolean("isGameDebug");
        globals.fullScreenCheckEnabled = config.optBoolean("fullScreenCheck");
        globals.liveServer = config.optString("liveServer");
        EnvParams.openId = config.optString("openid");
        EnvParams.channel = config.optString("channel");
        EnvParams.partition = config.optString("partition");
        EnvParams.area = config.optString("area");
        // Only platid, client_type and lang fall back to Constants defaults when missing.
        EnvParams.platId = config.optString("platid", Constants.Biz.PLATID);
        EnvParams.clientType = config.optInt("client_type", Constants.Biz.CLIENT_TYPE);
        EnvParams.clientVersion = config.optString("client_ver");
        EnvParams.lang = config.optInt("lang", Constants.Language.EN);
        EnvParams.regionId = regionId;
        EnvParams.stoken = config.optString("tme_stoken");
        EnvParams.loginKit = config.optString("loginKit");
        EnvParams.nickName = config.optString("nickName");
        String locale = config.optString("locale");
        // An empty locale passes null to SdkConfig; otherwise it is a language tag, such as
        // "en-US", read by Locale.forLanguageTag.
        SdkGlobals.sdkConfig = new SdkGlobals.SdkConfig(TextUtils.isEmpty(locale) ? null : Locale.forLanguageTag(locale));
        SdkEnvChecker.check(app, regionId);
        return APIConstants._SUCCESS;
    }

    /**
     * Asks the live service for its global config with the live config in it, and keeps them in
     * SdkGlobals when they come.
     */
    public static void loadGlobalConfig(final GlobalConfigCallback callback) {
        String server = SdkGlobals.getInstance().liveServer;
        if (TextUtils.isEmpty(server)) {
            SdkLogger.error(TAG, "no liveServer set");
            // Posted rather than called directly, so the callback runs on the main thread on this
            // path as well.
            MainThreadScheduler.getInstance().post(() -> callback.onResult(null));
            return;
        }
        // The URL is liveServer with "/globalConfig" appended; enqueue runs the request
        // asynchronously and answers on an OkHttp worker thread.
        sClient.newCall(new Request.Builder().url(server + "/globalConfig").build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                SdkLogger.error(TAG, "loadGlobalConfig failed: " + e.getMessage());
                MainThreadScheduler.getInstance().post(() -> callback.onResult(null));
            }

            @Override
            public void onResponse(Call call, Response response) {
                GlobalConfig globalConfig = null;
                LiveConfigInfo liveConfigInfo = null;
                // The try-with-resources closes the response on every path.
                try (Response r = response) {
                    // A status outside 2xx leaves globalConfig null, which reaches the callback as
                    // a failure.
                    if (r.isSuccessful()) {
                        JSONObject json = new JSONObject(r.body().string());
                        // tvEnabled and enabled read as false when their keys are missing.
                        globalConfig = new GlobalConfig(json.optBoolean("tvEnabled"), json.optBoolean("enabled"));
                        JSONObject live = json.optJSONObject("liveConfig");
                        if (live != null) {
                            // Without liveConfig, liveConfigInfo stays null and still replaces the
                            // stored value below.
                            liveConfigInfo = new LiveConfigInfo(live.optString("appId"), live.optString("url"));
                        }
                    }
                } catch (IOException | JSONException e) {
                    SdkLogger.error(TAG, "loadGlobalConfig: " + e.getMessage());
                    globalConfig = null;
                }
                final GlobalConfig loaded = globalConfig;
                final LiveConfigInfo loadedLive = liveConfigInfo;
                MainThreadScheduler.getInstance().post(() -> {
                    // Only a loaded config overwrites SdkGlobals and sets loaded, so a failed
                    // fetch keeps whatever an earlier fetch stored.
                    if (loaded != null) {
                        SdkGlobals.globalConfig = loaded;
                        SdkGlobals.liveConfigInfo = loadedLive;
                        SdkGlobals.getConfigState().loaded = true;
                    }
                    // Called after the globals are updated, so the callback already sees the new
                    // values.
                    callback.onResult(loaded);
                });
            }
        });
    }
}
