/*
 * Holds the keys, names and ids shared by the Garena integration. Config keys are read by
 * GarenaUtil.initialize and are package-private, so only this package can use them. Sub-channel
 * names are matched against the switch in GarenaUtil.getLoginPlatformByChannel. The Recall entries
 * name the SharedPreferences file and the boolean keys that GarenaUtil reads and writes.
 */
package com.tencent.gcloud.msdk.common;

public class GarenaConst {

    public static final String GARENA_OFFICIAL_SITE = "https://www.garena.sg/";

    public static final String SUB_CHANNEL_NAME = "subChannel";
    public static final String EXTRA_KEY_GAME_DATA = "game_data";
    public static final int GARENA_PAY_RESULT_CODE = 0x1232;

    public static class AutoLoginExtra {
        public static final String AUTO_LOGIN_SOURCE = "autoLoginSource";

        public static final String RECALL_ENABLE = "recallEnable";
        public static final String SOURCE_RECALL = "recall";
        public static final String SOURCE_LOCAL = "local";
    }

    public static class Config {
        /**
         * Read through IT.getDebugConfig; true selects the TEST environment and false selects
         * PRODUCTION.
         */
        static final String MSDK_GARENA_DEBUG = "Garena";
        static final String MSDK_GARENA_APP_SDK_KEY = "GARENA_APP_SDK_KEY";
        static final String MSDK_GARENA_APP_SDK_ASSIGN_ID = "GARENA_APP_SDK_ASSIGN_ID";
        static final String MSDK_GARENA_LOGIN_TITLE = "GARENA_LOGIN_TITLE";
        /**
         * Only takes effect when the debug config above is also true; on its own it does nothing.
         */
        static final String MSDK_GARENA_DEBUG_LOG_ENABLE = "GARENA_DEBUG_LOG_ENABLE";
        /**
         * Empty by default, so initialize only calls setGarenaLoginTitle when a title is
         * configured.
         */
        static final String MSDK_GARENA_DEFAULT_LOGIN_TITLE = "";
    }
    public static class Channel {
        public static final String MSDK_GARENA_CHANNEL = "Garena";
        /**
         * Returned by GarenaUtil.GetChannelFromGGPlatform for platform type 1.
         */
        public static final int MSDK_GARENA_CHANNEL_ID = 10;
        //* support platform of  Garena
        public static final String MSDK_GARENA_SUB_CHANNEL_GARENA = "Garena";
        public static final String MSDK_GARENA_SUB_CHANNEL_FACEBOOK = "Facebook";
        public static final String MSDK_GARENA_SUB_CHANNEL_GUEST = "Guest";
        public static final String MSDK_GARENA_SUB_CHANNEL_LINE = "Line";
        public static final String MSDK_GARENA_SUB_CHANNEL_GOOGLE = "Google";
        public static final String MSDK_GARENA_SUB_CHANNEL_EMAIL = "Email";
        public static final String MSDK_GARENA_SUB_CHANNEL_TWITTER = "Twitter";
        /**
         * GameFriends and ZalsaBex have no case in getLoginPlatformByChannel, so they take its
         * default branch.
         */
        public static final String MSDK_GARENA_SUB_CHANNEL_GAME_FRIEND = "GameFriends";
        public static final String MSDK_GARENA_SUB_CHANNEL_ZALSABEX = "ZalsaBex";
        /**
         * Returned by GarenaUtil.GetChannelFromGGPlatform for platform type 3.
         */
        public static final int MSDK_GARENA_SUB_CHANNEL_FACEBOOK_ID = 4;
        //facebook messenger
        public static final String MSDK_GARENA_SUB_CHANNEL_FACEBOOK_PACKAGE ="com.facebook.orca";

    }

    public static class LoginField {

        public static final String MSDK_GARENA_TOKEN = "token";
        public static final String MSDK_GARENA_SUB_CHANNEL_ID = "sub_channelid";
        public static final String MSDK_GARENA_UID = "uid";
        public static final String MSDK_GARENA_SUB_CHANNEL_INFO = "sub_channel_info";
        public static final String MSDK_GARENA_SUB_CHANNEL_ACCESS_TOKEN = "access_token";
    }

    public static class Recall {
        public static final String LOG_TAG = "[GarenaRecall] ";

        // recall 是否打开
        public static final String SP_KEY_RECALL_ENABLE = "recall_enable";
        public static final String SP_KEY_SAVE_TOKEN_ENABLE = "save_token_enable";
        public static final String SP_KEY_RECALL_SUCCESS_FLAG = "recall_success_flag";

        // 存储Recall配置放的SharePreferences名称
        public static final String SP_NAME = "msdk_garena_recall";

        // SDK Recall配置项扩展字段方法名称
        public static final String EXTEND_METHOD_SET_RECALL_CONFIG = "setGarenaRecallConfig";
        public static final String EXTEND_METHOD_GET_RECALL_CONFIG = "getGarenaRecallConfig";

    }
}
