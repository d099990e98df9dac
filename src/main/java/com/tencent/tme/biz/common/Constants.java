/*
 * Holds fixed values shared across the SDK, grouped into business identifiers, numbered language
 * codes and network keys.
 */
package com.tencent.tme.biz.common;

import com.tencent.protocol.tme.common.ClientType;

public class Constants {

    public static class Biz {
        public final static String PLATID = "1";
        public final static String TME_GAMEID = "aov";
        public final static int LIVE_VERSION = 80003712;

        public final static int LIVE_TV = 1;

        /**
         * Live type values matched in SDKAPIImplement.checkConfig; any other value passes that
         * check.
         */
        public static final int GAME_TO_TV = 1;
        public static final int GAME_TO_POP = 2;

        /**
         * Computed from the ClientType enum when Biz is first loaded, so unlike its neighbours it
         * is not a compile-time constant.
         */
        public static final int CLIENT_TYPE = ClientType.SDK_AOV_ANDROID.getValue();
    }

    public static class Language {
        /**
         * Language codes run from 1 through 23 without gaps.
         */
        public static final int EN = 1;
        public static final int CHT = 2;//中文
        public static final int VN = 3;
        public static final int CHS = 4;
        public static final int TH = 5;
        public static final int KO = 6;
        public static final int FR = 7;
        public static final int DE = 8;
        public static final int RU = 9;
        public static final int TR = 10;
        public static final int PTEU = 11;
        public static final int PTLT = 12;
        public static final int ESEU = 13;
        public static final int ESLT = 14;
        public static final int IT = 15;
        public static final int NL = 16;
        public static final int MY = 17;
        public static final int ID = 18;//印尼
        public static final int AR = 19;
        public static final int JA = 20;
        public static final int UR = 21;
        public static final int BN = 22;
        public static final int HI = 23;
    }

    public static class Net {
        public final static String HTTP_KEY = "YOUR_HTTP_KEY";
        public final static String SOCKET_DEFAULT_KEY = "YOUR_SOCKET_KEY";
    }

}
