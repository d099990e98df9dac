// Stand-in for the Midas oversea pay SDK's request fields (the SDK cannot be had here): what the
// pay plugin fills in, with a non-null mpInfo for the channel and product filter.
package com.tencent.midas.oversea.api.request;

public abstract class APMidasBaseRequest {
    public String offerId;
    public String openId;
    public String openKey;
    public String sessionId;
    public String sessionType;
    public String zoneId;
    public String pf;
    public String pfKey;
    public String country;
    public String currency_type;
    public int resId;
    public String extras;
    public final MpInfo mpInfo = new MpInfo();

    public static class MpInfo {
        public String payChannel;
        public String productid;
    }
}
