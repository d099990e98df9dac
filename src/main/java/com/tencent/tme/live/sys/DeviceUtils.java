/*
 * Builds a one-line device description for stat reports from DeviceInfo and the display size.
 */
package com.tencent.tme.live.sys;

import android.content.Context;
import android.util.DisplayMetrics;

import com.tencent.tme.live.device.DeviceInfo;

public class DeviceUtils {

    /** "model;Android version;widthxheight" of this device, for stat reports. */
    public static String getDeviceInfo(Context context) {
        // The size is the one the context's resources report now, so the width and height can swap
        // with orientation, for example "1080x2400" becoming "2400x1080".
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return DeviceInfo.model + ";Android " + DeviceInfo.osVersion + ";" + metrics.widthPixels + "x" + metrics.heightPixels;
    }
}
