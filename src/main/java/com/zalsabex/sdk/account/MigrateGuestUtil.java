package com.zalsabex.sdk.account;

import android.content.Context;

import com.zalsabex.sdk.GGPlatform;
import com.zalsabex.sdk.cache.PersistentCache;

/** Moves the guest account that older SDK versions kept in plain preferences into encrypted ones. */
public final class MigrateGuestUtil {
    private MigrateGuestUtil() {
    }

    /** Opening the encrypted cache copies the plain file of the same name into it and clears that file. */
    public static void migrateGuestData(Context context) {
        GGPlatform.initialize(context);
        PersistentCache.getInstance().getGuestUID();
    }
}
