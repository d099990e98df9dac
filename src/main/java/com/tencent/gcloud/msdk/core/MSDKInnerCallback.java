package com.tencent.gcloud.msdk.core;

import com.tencent.gcloud.msdk.api.MSDKRet;

/**
 * Callback of an inner MSDK step: onNotify carries its data, onResult its failure.
 */
public interface MSDKInnerCallback<T> {

    void onNotify(T data);

    void onResult(MSDKRet ret);
}
