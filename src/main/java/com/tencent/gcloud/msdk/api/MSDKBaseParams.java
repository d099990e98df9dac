package com.tencent.gcloud.msdk.api;

/**
 * Parameters the MSDK core hands a plugin with each request.
 */
public class MSDKBaseParams {

    public String seqID;
    public int methodID;
    public String subChannel;
    public String extraJson;
}
