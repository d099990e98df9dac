package com.tencent.tme.live.env;

import android.content.Context;

import java.io.File;

/**
 * Prepares the SDK's resource folder for a region and remembers whether it can be used.
 */
public class SdkEnvChecker {

    private static volatile boolean sAvailable = false;

    /** Makes files/tme_live/&lt;regionId&gt; if it is missing and returns its path. */
    public static String check(Context context, String regionId) {
        File dir = new File(context.getFilesDir(), "tme_live/" + regionId);
        sAvailable = dir.isDirectory() || dir.mkdirs();
        return dir.getPath();
    }

    /** Whether the last check found a usable resource folder. */
    public static boolean isAvailable() {
        return sAvailable;
    }
}
