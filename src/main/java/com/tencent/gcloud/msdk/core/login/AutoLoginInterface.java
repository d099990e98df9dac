package com.tencent.gcloud.msdk.core.login;

import com.tencent.gcloud.msdk.api.login.MSDKLoginParams;

/**
 * A login plugin that signs in again without the player, from what the channel kept.
 */
public interface AutoLoginInterface {

    void autoLogin(MSDKLoginParams loginParams);
}
