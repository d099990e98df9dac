package com.tencent.gcloud.msdk.tools;

import android.content.Context;

public class MSDKDeviceInfo {

    /**
     * The app's package name, or "" without a context.
     */
    public static String getPackageName(Context context) {
        return context == null ? "" : context.getPackageName();
    }
}
