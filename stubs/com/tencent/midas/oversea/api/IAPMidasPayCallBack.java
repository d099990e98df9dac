// Stand-in for the Midas oversea pay SDK's pay callback (the SDK cannot be had here).
package com.tencent.midas.oversea.api;

public interface IAPMidasPayCallBack {

    void MidasPayNeedLogin();

    void MidasPayCallBack(APMidasResponse response);
}
