package com.tencent.imsdk.pay.api;

import com.tencent.imsdk.pay.entity.IMPayResponseInfo;

/**
 * Receives the results of the pay plugin's plain requests.
 */
public interface IMPayListener {

    void onGetMpCallBack(IMPayResponseInfo response);

    void onGetSkuCallBack(IMPayResponseInfo response);

    void onPayCallBack(IMPayResponseInfo response);

    void onLoginExpiry();
}
