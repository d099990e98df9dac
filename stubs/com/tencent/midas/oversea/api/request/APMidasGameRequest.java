// Stand-in for the Midas oversea pay SDK's game currency request (the SDK cannot be had here).
package com.tencent.midas.oversea.api.request;

public class APMidasGameRequest extends APMidasBaseRequest {
}
