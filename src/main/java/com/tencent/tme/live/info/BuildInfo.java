package com.tencent.tme.live.info;

import android.os.Build;

import com.tencent.tme.biz.common.Constants;

/**
 * The Android version the SDK runs on and the SDK's own version.
 */
public class BuildInfo {
    public static final int sdkInt = Build.VERSION.SDK_INT;
    public static final String sdkVersion = String.valueOf(Constants.Biz.LIVE_VERSION);
}
