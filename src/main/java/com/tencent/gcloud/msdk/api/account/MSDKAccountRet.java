package com.tencent.gcloud.msdk.api.account;

import com.tencent.gcloud.msdk.api.MSDKRet;

/**
 * Result of an account call; isReceiveEmail is 1 when the account has agreed to receive emails.
 */
public class MSDKAccountRet extends MSDKRet {

    public int isReceiveEmail;

    public MSDKAccountRet(int methodNameID, int retCode) {
        super(methodNameID, retCode);
    }
}
