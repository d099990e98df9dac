package com.tencent.tme.live.env;

import com.tencent.tme.biz.common.Constants;

/**
 * The player's and the game's parameters from initOrUpdate, and the token from start, that the
 * live pages ask for.
 */
public class EnvParams {
    public static String openId = "";
    public static String channel = "";
    public static String partition = "";
    public static String area = "";
    public static String platId = Constants.Biz.PLATID;
    public static int clientType = Constants.Biz.CLIENT_TYPE;
    public static String clientVersion = "";
    public static int lang = Constants.Language.EN;
    public static String regionId = "";
    public static String stoken = "";
    public static String loginKit = "";
    public static String token = "";
    public static String nickName = "";
}
