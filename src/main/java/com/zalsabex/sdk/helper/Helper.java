package com.zalsabex.sdk.helper;

import android.content.Context;
import android.content.pm.PackageManager;

import com.zalsabex.sdk.GGPlatform;

public final class Helper {
    private Helper() {
    }

    /** The app id the platform was given, as a number. */
    public static int getIntegerAppId(Context context) {
        return GGPlatform.getAppIdInt();
    }

    /** Whether the package is installed on the device. */
    public static boolean isPackageInstalled(String packageName, Context context) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
