package com.zalsabex.sdk;

import com.ixtefen.pay.android.GGErrorCode;
import com.zalsabex.sdk.data.AuthToken;

/** Results of the GG token exchanges. */
public final class AuthClient {
    private AuthClient() {
    }

    /** The token a provider's credentials were exchanged for, or the error code. */
    public static final class Result extends com.ixtefen.android.model.Result<AuthToken> {
        private Result(AuthToken token, GGErrorCode errorCode) {
            super(token, errorCode, errorCode.getStringValue());
        }

        public static Result createTokenResult(AuthToken token) {
            return new Result(token, GGErrorCode.SUCCESS);
        }

        public static Result createErrorResult(int errorCode) {
            return new Result(null, GGErrorCode.getErrorFromCode(errorCode));
        }
    }
}
