/*
 * Static entry point on the host side that forwards the context and commands to the HostAPIWrapper
 * singleton.
 */
package com.tencent.tme.biz.api;

import android.content.Context;

import com.tencent.tme.live.log.SdkLogger;

public class TMELiveSDKManager {

    private static final String TAG = "TMESDKManager";

    /**
     * Passes the host context to the SDK wrapper.
     * @param context
     */
    public static void setContext(Context context) {
        HostAPIWrapper.getInstance().setContext(context);
    }

    /**
     * Returns the wrapper's result code unchanged and logs it with the command type.
     */
    public static long sendCommand(String type, String message) {
        long resultCode = HostAPIWrapper.getInstance().sendCommand(type, message);
        SdkLogger.debug(TAG, "sendCommand event:" + type + ",code:" + resultCode);
        return resultCode;
    }

}
