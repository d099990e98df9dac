package com.tencent.imsdk.api;

import com.tencent.imsdk.sns.base.IMLoginResult;

public class IMSDKApi {

    public static class Login {
        private static final IMLoginResult loginResult = new IMLoginResult();

        /**
         * The login result that the host keeps up to date: not logged in until a login fills it.
         */
        public static IMLoginResult getLoginResult() {
            return loginResult;
        }
    }
}
