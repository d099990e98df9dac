package com.zalsabex.sdk.helper;

import android.content.Context;

import com.zalsabex.sdk.GGPlatform;

public final class Helper {
    private Helper() {
    }

    /** The app id the platform was given, as a number. */
    public static int getIntegerAppId(Context context) {
        return GGPlatform.getAppIdInt();
    }
}
