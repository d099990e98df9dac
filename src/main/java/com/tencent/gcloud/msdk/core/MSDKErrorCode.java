/*
 * Maps a numeric MSDK return code to a short readable text that logs and results can show.
 */
package com.tencent.gcloud.msdk.core;

/**
 * The MSDK return codes that the plugins report, with their text.
 */
public class MSDKErrorCode {

    public static String get(int retCode) {
        switch (retCode) {
            case 0:
                return "success";
            case 2:
                return "cancelled";
            case 3:
                return "system error";
            case 4:
                return "network error";
            case 7:
                return "not supported";
            case 8:
                return "operation failed";
            case 10:
                return "need login";
            case 11:
                return "invalid argument";
            case 17:
                return "not initialized";
            case 9999:
                return "third-party error";
            default:
                // Any code not listed, negative ones included, falls through to here and keeps its
                // number in the text; for example, 5 gives "unknown error 5".
                return "unknown error " + retCode;
        }
    }
}
