/*
 * Device model and Android release, read once from Build when the class loads.
 */
package com.tencent.tme.live.device;

import android.os.Build;

public class DeviceInfo {
    public static final String model = Build.MODEL;
    public static final String osVersion = Build.VERSION.RELEASE;
}
