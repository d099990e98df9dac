// Stand-in for the Midas oversea pay SDK's pay result (the SDK cannot be had here): the fields the
// pay plugin reads.
package com.tencent.midas.oversea.api;

public class APMidasResponse {
    public static final int PAYRESULT_SUCC = 0;
    public static final int PAYRESULT_CANCEL = 2;

    public int resultCode;
    public int resultInerCode;
    public String billno;
    public String newbillno;
    public int realSaveNum;
    public String payChannel;
    public int payState;
    public int provideState;
    public String resultMsg;
    public String extendInfo;
    public String payReserve1;
    public String payReserve2;
    public String payReserve3;
}
