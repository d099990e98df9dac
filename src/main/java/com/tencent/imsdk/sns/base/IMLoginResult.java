package com.tencent.imsdk.sns.base;

/**
 * The IMSDK login state: retCode is IMErrorDef.SUCCESS while a user is logged in, through the
 * login channel, with openId.
 */
public class IMLoginResult {
    public int retCode;
    public String openId;
    public String channel;
}
