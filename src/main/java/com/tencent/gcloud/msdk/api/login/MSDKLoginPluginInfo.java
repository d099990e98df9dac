package com.tencent.gcloud.msdk.api.login;

import com.tencent.gcloud.msdk.api.MSDKRet;

/**
 * Login data a channel plugin hands the core after a successful sign-in.
 */
public class MSDKLoginPluginInfo extends MSDKRet {

    public String channel;
    public int channelID;
    public String channelOpenID;
    public String pluginData;

    public MSDKLoginPluginInfo(int methodNameID) {
        super(methodNameID, 0);
    }
}
