package com.tencent.gcloud.msdk.api.login;

import com.tencent.gcloud.msdk.api.MSDKRet;

/**
 * Result of a login call for request seqID; channelInfo holds the channel's token data as JSON.
 */
public class MSDKLoginRet extends MSDKRet {

    public String channelInfo;
    public String seqID;

    public MSDKLoginRet(int methodNameID, int retCode, int thirdCode, String thirdMsg) {
        super(methodNameID, retCode, thirdCode, thirdMsg);
    }

    public MSDKLoginRet(int methodNameID, int retCode, String retMsg, int thirdCode, String thirdMsg) {
        super(methodNameID, retCode, thirdCode, thirdMsg);
        this.retMsg = retMsg;
    }
}
