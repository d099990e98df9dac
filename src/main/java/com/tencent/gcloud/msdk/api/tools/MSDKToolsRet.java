package com.tencent.gcloud.msdk.api.tools;

import com.tencent.gcloud.msdk.api.MSDKRet;

/**
 * Result of an MSDKTools request; link carries the uri the request produced.
 */
public class MSDKToolsRet extends MSDKRet {

    public String link;

    public MSDKToolsRet(int retCode) {
        super(0, retCode);
    }
}
