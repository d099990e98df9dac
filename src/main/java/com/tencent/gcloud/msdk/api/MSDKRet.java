package com.tencent.gcloud.msdk.api;

import com.tencent.gcloud.msdk.core.MSDKErrorCode;

/**
 * Result of an MSDK call, handed to the game through IT.onPluginRetCallback: its public fields
 * are what the game receives. retMsg starts as the text of retCode.
 */
public class MSDKRet {

    public int methodNameID;
    public int retCode;
    public String retMsg;
    public int thirdCode;
    public String thirdMsg;
    public String extraJson;

    public MSDKRet(int methodNameID, int retCode) {
        this.methodNameID = methodNameID;
        this.retCode = retCode;
        this.retMsg = MSDKErrorCode.get(retCode);
    }

    public MSDKRet(int methodNameID, int retCode, int thirdCode, String thirdMsg) {
        this(methodNameID, retCode);
        this.thirdCode = thirdCode;
        this.thirdMsg = thirdMsg;
    }

    /**
     * For results whose method id the caller fills in later.
     */
    public MSDKRet(int retCode, int thirdCode, String thirdMsg) {
        this(0, retCode, thirdCode, thirdMsg);
    }
}
