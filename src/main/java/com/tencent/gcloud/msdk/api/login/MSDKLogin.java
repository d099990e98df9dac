package com.tencent.gcloud.msdk.api.login;

/**
 * MSDK's login API: the login the MSDK core holds. The core keeps each login it accepts (its
 * channelInfo is the channel plugin's pluginData) and drops it on logout.
 */
public class MSDKLogin {

    private static volatile MSDKLoginRet sLoginRet;

    /**
     * The core's current login, or null when nobody is logged in.
     */
    public static MSDKLoginRet getLoginRet() {
        return sLoginRet;
    }

    public static void setLoginRet(MSDKLoginRet loginRet) {
        sLoginRet = loginRet;
    }
}
