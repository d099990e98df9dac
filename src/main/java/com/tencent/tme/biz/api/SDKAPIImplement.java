/*
 * Acts as the SDK side of a command channel. A process service passes in host commands; this class
 * checks whether live streaming can run, opens the live screen, and reports start results back to
 * the host asynchronously. init must run first, because it caches the service, its application
 * context and a config load code that every later availability check returns when nonzero. start
 * validates through available, then either launches at once or, when the global config is not
 * loaded yet, requests it and races the response against a two-second timer. Each path ends in
 * callAsyncStartCallback, which sends the status to the host through the service.
 */
package com.tencent.tme.biz.api;

import android.app.Application;
import android.content.Intent;
import android.text.TextUtils;

import com.tencent.tme.biz.activities.TMELiveActivity;
import com.tencent.tme.biz.common.SdkGlobals;
import com.tencent.tme.biz.common.ConfigLoader;
import com.tencent.tme.biz.common.Constants;
import com.tencent.tme.live.event.LiveEventReporter;
import com.tencent.tme.live.config.LiveConfigInfo;
import com.tencent.tme.live.env.SdkEnvChecker;
import com.tencent.tme.live.thread.MainThreadScheduler;
import com.tencent.tme.live.json.JsonIntReader;
import com.tencent.tme.live.log.SdkLogger;

import org.json.JSONObject;

public class SDKAPIImplement {
    /**
     * Volatile so the double-checked locking in getInstance hands other threads a fully
     * constructed instance.
     */
    private static volatile SDKAPIImplement sInstance;

    private SDKProcessService mSDKProcessService;
    private Application mContext;
    private final String TAG = "SDKAPIImplement";
    /**
     * Result of the config load in init; while nonzero, every availability check returns this code
     * unchanged.
     */
    private int mAvailableCode;
    /**
     * Volatile so the flag the timeout runnable sets is seen when the config callback reads it.
     */
    private volatile boolean isConfigTimeOut = false;

    public static SDKAPIImplement getInstance() {
        if (sInstance == null) {
            synchronized (SDKAPIImplement.class) {
                if (sInstance == null) {
                    sInstance = new SDKAPIImplement();
                }
            }
        }
        return sInstance;
    }

    // Checks the loaded configuration for the given live type; 0 means usable
    private int checkConfig(int liveType) {
        int code = 0;
        // Live types other than GAME_TO_TV and GAME_TO_POP, including the default 0, match no case
        // and return 0. For GAME_TO_TV a missing global config passes, and only an explicit
        // tvEnabled false fails.
        switch (liveType) {
            case Constants.Biz.GAME_TO_TV:
                if (SdkGlobals.globalConfig != null && !SdkGlobals.globalConfig.tvEnabled) {
                    code = APIConstants._ERROR_MATCH_LIVE_CONFIG_CLOSED;
                }
                break;
            case Constants.Biz.GAME_TO_POP:
                if (SdkGlobals.globalConfig == null) {
                    code = APIConstants._ERROR_SERVER_CONFIG_INVALID;
                } else {
                    if (!SdkGlobals.globalConfig.enabled) {
                        code = APIConstants._ERROR_POP_LIVE_CONFIG_CLOSED;
                    }
                    // This check runs after the enabled check, so a disabled feature with an empty
                    // appId yields _ERROR_POP_INFO_NULL rather than the closed code.
                    LiveConfigInfo liveConfigInfo = SdkGlobals.liveConfigInfo;
                    if (liveConfigInfo == null || TextUtils.isEmpty(liveConfigInfo.appId)) {
                        code = APIConstants._ERROR_POP_INFO_NULL; // 后台配置 AOV 游戏 AppId：【appid】
                    }
                }
                break;
        }
        return code;
    }

    private int startActivity(int sourceType) {
        int code = 0;
        // Only source type 1 opens a screen; any other value, including the 0 that optInt gives
        // for a missing sourceType, yields _ERROR_INNER.
        switch (sourceType) {
            case 1:
                Intent intent = new Intent(mContext, TMELiveActivity.class);
                // Starting an activity from an application context requires
                // FLAG_ACTIVITY_NEW_TASK; CLEAR_TOP reuses an existing TMELiveActivity in the task
                // by finishing the activities above it.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                mContext.startActivity(intent);
                break;
            default:
                code = APIConstants._ERROR_INNER;
        }
        return code;
    }

    /**
     * Must precede start: without it mContext is null, so startInner returns
     * _ERROR_GAME_SERVICE_NULL, and mSDKProcessService is null, so result callbacks are dropped.
     */
    public int init(String json, SDKProcessService sdkProcessService) {
        mSDKProcessService = sdkProcessService;
        mContext = sdkProcessService.getApplication();
        mAvailableCode = ConfigLoader.loadConfig(mContext, json);
        SdkLogger.debug(TAG, "init str:" + json + ",code:" + mAvailableCode);
        return mAvailableCode;
    }

    private int exit() {
        LiveEventReporter.report("liveSdkExit", null);
        return 0;
    }

    /**
     * Unknown types return _ERROR_EVENT_INVALID; init reaches this class through the service's
     * INIT_OR_UPDATE branch instead.
     */
    public int sendCommand(String type, String message) {
        SdkLogger.debug(TAG, "[sendCommand]event:" + type);
        switch (type) {
            case APIConstants.AVAILABLE:
                return available(message);
            case APIConstants.START:
                return start(message);
            case APIConstants.EXIT:
                return exit();
        }
        return APIConstants._ERROR_EVENT_INVALID;
    }

    public int available(String message) {
        try {
            JSONObject jsonObject = new JSONObject(message);
            // A missing liveType reads as 0, which checkConfig passes, so only the init code and
            // the environment check apply.
            int liveType = JsonIntReader.getInt(jsonObject, "liveType", 0);
            return available(liveType);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return APIConstants._ERROR_PARAM_PARSE_EXCEPTION;
    }

    /**
     * Checks run in order: init result, per-type config, then runtime environment, and the first
     * nonzero code wins. Reaching the end means mAvailableCode is 0.
     */
    public int available(int liveType) {
        SdkLogger.debug(TAG, "available liveType:" + liveType + ",code:" + mAvailableCode);
        if (mAvailableCode != 0) {
            return mAvailableCode;
        }
        int code = checkConfig(liveType);
        if (code != 0) {
            return code;
        }
        if (!SdkEnvChecker.isAvailable()) {
            return APIConstants._ERROR_RESOURCE_PATH_INVALID;
        }
        return mAvailableCode;
    }

    /**
     * An accepted call returns 0; the real outcome, including parse failures, reaches the host
     * later through callAsyncStartCallback.
     */
    public int start(String json) {
        try {
            final JSONObject jsonObject = new JSONObject(json);
            final String token = jsonObject.optString("token");
            final int sourceType = jsonObject.optInt("sourceType");
            final int liveType = JsonIntReader.getInt(jsonObject, "liveType", 0);
            int code = available(liveType);
            if (code != 0) {
                callAsyncStartCallback(code);
                return 0;
            }
            // The timer is posted before the request so that an early response can cancel it. A
            // response that arrives in time removes the timer, and one arriving after the timer
            // fired is dropped.
            if (!SdkGlobals.getConfigState().loaded) {
                SdkLogger.info(TAG, "mGlobalConfig is null");
                // Cleared for each request so that a timeout from an earlier start does not cause
                // this response to be ignored.
                isConfigTimeOut = false;
                MainThreadScheduler.getInstance().postDelayed(mConfigTimeOutRun, 2000L);
                ConfigLoader.loadGlobalConfig(globalConfig -> {
                    SdkLogger.info(TAG, "loadGlobalConfig is called isConfigTimeOut: " + isConfigTimeOut);
                    if (isConfigTimeOut) {
                        return; // 超过2秒 globalConfig 回来 直接忽略
                    }
                    MainThreadScheduler.getInstance().remove(mConfigTimeOutRun);
                    int resultCode;
                    if (globalConfig == null) {
                        resultCode = APIConstants._ERROR_SERVER_CONFIG_INVALID;
                    } else {
                        resultCode = startInner(token, sourceType, liveType);
                    }
                    callAsyncStartCallback(resultCode);
                });
                return 0;
            } else {
                SdkLogger.info(TAG, "mGlobalConfig is not null");
                code = startInner(token, sourceType, liveType);
                callAsyncStartCallback(code);
                return 0;
            }
        } catch (Exception e) {
            e.printStackTrace();
            callAsyncStartCallback(APIConstants._ERROR_PARAM_PARSE_EXCEPTION);
            return 0;
        }
    }

    /**
     * Fires two seconds after a config request, marks it timed out so the late response is
     * ignored, and reports _ERROR_SERVER_CONFIG_INVALID.
     */
    private final Runnable mConfigTimeOutRun = new Runnable() {
        @Override
        public void run() {
            SdkLogger.info(TAG, "mConfigTimeOutRun is called");
            isConfigTimeOut = true;
            callAsyncStartCallback(APIConstants._ERROR_SERVER_CONFIG_INVALID);
        }
    };

    /**
     * Rechecks config because the global config may have just arrived, and opens the activity only
     * when SdkGlobals.startLive returns 0.
     */
    private int startInner(String token, int sourceType, int liveType) {
        int code = checkConfig(liveType);
        if (code != 0) {
            return code;
        }
        if (mContext == null) {
            return APIConstants._ERROR_GAME_SERVICE_NULL;
        }
        code = SdkGlobals.startLive(token, sourceType, liveType);
        if (code != 0) {
            return code;
        }
        return startActivity(sourceType);
    }

    public void callAsyncStartCallback(int status) {
        SdkLogger.info(TAG, "callAsyncStartCallback:" + status);
        callHostEngine(APIConstants.getAsyncCallbackInfo(APIConstants.START_CALLBACK, status));
    }

    /**
     * Does nothing before init has stored the service.
     */
    public void callHostEngine(String message) {
        if (mSDKProcessService != null) {
            mSDKProcessService.sendMessageToHost(APIConstants.CALL_HOST_ENGINE, message);
        }
    }

    public void callGameCommonFun(String type, String message) {
        if (mSDKProcessService != null) {
            mSDKProcessService.sendMessageToHost(type, message);
        }
    }
}
