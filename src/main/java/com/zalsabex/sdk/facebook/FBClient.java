package com.zalsabex.sdk.facebook;

import android.content.Context;

import com.zalsabex.server.ProviderSignIn;

/** The GG SDK's side of the Facebook sign-in. */
public final class FBClient {
    private FBClient() {
    }

    /** Signs out of Facebook on this device, so that the next Facebook login asks the player again. */
    public static void clearSession(Context context) {
        ProviderSignIn.deviceSignOut(ProviderSignIn.FACEBOOK);
    }
}
