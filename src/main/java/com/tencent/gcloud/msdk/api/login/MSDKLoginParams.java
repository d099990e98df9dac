package com.tencent.gcloud.msdk.api.login;

import com.tencent.gcloud.msdk.api.MSDKBaseParams;

/**
 * Parameters of a login request; permissions is a comma-separated list.
 */
public class MSDKLoginParams extends MSDKBaseParams {

    public String permissions;
}
