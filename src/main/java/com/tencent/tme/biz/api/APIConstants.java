/*
 * Shared string keys for API event names and the integer result codes returned to the game, plus a
 * helper that builds the JSON text of an asynchronous callback.
 */
package com.tencent.tme.biz.api;

import org.json.JSONException;
import org.json.JSONObject;

public class APIConstants {
    public static final String EVENT = "event";
    public static final String START_CALLBACK = "startCallback";
    public static final String QUIT_CALLBACK = "quitCallback";
    public static final String INIT_OR_UPDATE = "initOrUpdate";
    public static final String START = "start";
    public static final String EXIT = "exit";
    //sdk回调engine方法
    public static final String CALL_HOST_ENGINE = "callHostEngine";
    public static final String AVAILABLE = "available";

    //异步回调结果
    public static final int _SUCCESS = 0;
    /**
     * Codes 1 to 15 below report general event, parameter, state and configuration failures; only
     * the success code is 0.
     */
    public static final int _ERROR_EVENT_NULL = 1;
    public static final int _ERROR_EVENT_INVALID = 2;
    public static final int _ERROR_PARAM_NULL = 3;
    public static final int _ERROR_PARAM_INVALID = 4;
    public static final int _ERROR_PARAM_PARSE_EXCEPTION = 5;
    public static final int _ERROR_REINIT = 6;
    //重复start
    public static final int _ERROR_RESTART = 7;
    //无效的srcType
    public static final int _ERROR_SOURCETYPE_INVALID = 8;
    public static final int _ERROR_START_UNMAIN = 9;
    //服务器端配置错误
    public static final int _ERROR_SERVER_CONFIG_INVALID = 10;
    //直播开关为false
    public static final int _ERROR_MATCH_LIVE_CONFIG_CLOSED = 11;
    public static final int _ERROR_POP_LIVE_CONFIG_CLOSED = 12;
    public static final int _ERROR_POP_LIVE_TIMEOUT = 13;
    public static final int _ERROR_USER_INFO_NULL = 14;
    public static final int _ERROR_POP_INFO_NULL = 15;

    /**
     * The Android-specific codes 401 to 412 sit just above this base, and 100 is a separate code
     * between the two ranges.
     */
    public static final int _ANDROID_ERROR_BASE = 400;
    //无效的资源路径
    public static final int _ERROR_RESOURCE_PATH_INVALID = 100;

    public static final int _ERROR_SYSTEM_VERSION_INVALID = 401;
    public static final int _ERROR_UNITY_ACTIVITY_NULL = 402;
    public static final int _ERROR_CREATE_TME_PROCESS_INVALID = 403;
    public static final int _ERROR_TME_PROCESS_CONTROLLER_NULL = 404;
    public static final int _ERROR_TME_PROCESS_BINDER_INVALID = 405;
    public static final int _ERROR_TME_PROCESS_BINDER_EXCEPTION = 406;
    public static final int _ERROR_PARAM_LACK = 407;
    public static final int _ERROR_INIT_UNREADY = 408;
    public static final int _ERROR_GAME_SERVICE_NULL = 409;
    public static final int _ERROR_NOT_GAME_PROCESS = 410;
    public static final int _ERROR_NO_REGION = 411;
    public static final int _ERROR_REGION_INVALID = 412;

    //////////////////////////////常用错误码的值/////////////////////////////////
    public static final int _ERROR_INNER = 999;

    /**
     * Shorthand that builds the callback text in a fresh JSON object.
     */
    public static String getAsyncCallbackInfo(String event, int result) {
        return getAsyncCallbackInfo(event, null, result);
    }

    /**
     * Writes the event and the result into the given object, or into a new one when container is
     * null, and returns its text; a caller's container is changed in place. The result is stored
     * as a string, so ("start", 7) gives event "start" and result "7", not the number 7.
     */
    public static String getAsyncCallbackInfo(String event, JSONObject container, int result) {
        JSONObject jsonObject = container;
        if (jsonObject == null) {
            jsonObject = new JSONObject();
        }
        try {
            jsonObject.put(EVENT, event);
            jsonObject.put("result", String.valueOf(result));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

}
