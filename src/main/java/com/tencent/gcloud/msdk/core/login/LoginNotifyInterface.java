package com.tencent.gcloud.msdk.core.login;

import com.tencent.gcloud.msdk.api.login.MSDKLoginParams;
import com.tencent.gcloud.msdk.api.login.MSDKLoginRet;

/**
 * What the MSDK core tells a login plugin once it has taken a login's outcome.
 */
public interface LoginNotifyInterface {

    void onAfterLoginSuccess(MSDKLoginParams params);

    void onAfterAutoLoginFailed(MSDKLoginParams params, MSDKLoginRet lastLoginRet);
}
