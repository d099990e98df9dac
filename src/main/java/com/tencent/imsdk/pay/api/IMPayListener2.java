package com.tencent.imsdk.pay.api;

import com.tencent.imsdk.pay.entity.IMPayResponseInfo;

/**
 * Second listener for pay results.
 */
public interface IMPayListener2 {

    void onPayCallBack(IMPayResponseInfo response);

    void onLoginExpiry();
}
