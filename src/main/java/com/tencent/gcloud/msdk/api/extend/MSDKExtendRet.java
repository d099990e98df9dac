package com.tencent.gcloud.msdk.api.extend;

import com.tencent.gcloud.msdk.api.MSDKRet;

/**
 * Result of a channel's extend method, named by channel and method name.
 */
public class MSDKExtendRet extends MSDKRet {

    public String channel;
    public String extendMethodName;

    public MSDKExtendRet(int methodNameID, int retCode, String channel, String extendMethodName) {
        super(methodNameID, retCode);
        this.channel = channel;
        this.extendMethodName = extendMethodName;
    }
}
