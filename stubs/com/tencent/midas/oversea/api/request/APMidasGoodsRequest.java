// Stand-in for the Midas oversea pay SDK's goods request (the SDK cannot be had here).
package com.tencent.midas.oversea.api.request;

public class APMidasGoodsRequest extends APMidasBaseRequest {
}
