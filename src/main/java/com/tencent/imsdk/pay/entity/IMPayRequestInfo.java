package com.tencent.imsdk.pay.entity;

/**
 * A pay request from the game. resId names a drawable; extend is JSON text with optional settings
 * such as showChannel.
 */
public class IMPayRequestInfo {
    public String appId;
    public String openId;
    public String openKey;
    public String sessionId;
    public String sessionType;
    public String zoneId;
    public String resId;
    public String pf;
    public String pfKey;
    public String country;
    public String currencyType;
    public String productID;
    public String extend;
}
