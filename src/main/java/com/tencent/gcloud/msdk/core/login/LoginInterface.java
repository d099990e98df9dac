package com.tencent.gcloud.msdk.core.login;

import com.tencent.gcloud.msdk.api.MSDKBaseParams;
import com.tencent.gcloud.msdk.api.login.MSDKLoginParams;

/**
 * A channel's login plugin, created by the MSDK core by class name; each call answers through
 * IT.onPluginRetCallback with the request's seqID.
 */
public interface LoginInterface {

    void login(MSDKLoginParams loginParams);

    void logout(MSDKBaseParams params);
}
