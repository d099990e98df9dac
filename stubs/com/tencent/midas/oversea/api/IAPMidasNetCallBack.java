// Stand-in for the Midas oversea pay SDK's net callback (the SDK cannot be had here): one of the
// three methods answers each net request.
package com.tencent.midas.oversea.api;

public interface IAPMidasNetCallBack {

    void MidasNetStop(String script);

    void MidasNetFinish(String script, String result);

    void MidasNetError(String script, int errorCode, String reason);
}
