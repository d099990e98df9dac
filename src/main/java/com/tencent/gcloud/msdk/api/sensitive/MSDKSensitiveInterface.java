package com.tencent.gcloud.msdk.api.sensitive;

/**
 * A module that MSDKSensitive tells of each new sensitive-info setting.
 */
public interface MSDKSensitiveInterface {

    void setCouldCollectSensitiveInfo(boolean couldCollect);

    void setSensitiveInfo(String jsonInfo);
}
