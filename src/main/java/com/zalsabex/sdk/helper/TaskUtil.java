/*
 * Runs a parser and turns a JSONException into a GGException carrying NETWORK_RESPONSE_PARSE_FAIL
 * and the original message; any other exception passes through unchanged.
 */
package com.zalsabex.sdk.helper;

import com.ixtefen.pay.android.GGErrorCode;
import com.ixtefen.pay.android.exception.GGException;

import org.json.JSONException;

import java.util.concurrent.Callable;

public final class TaskUtil {
    private TaskUtil() {
    }

    /** Runs a parser; JSON it cannot read fails as NETWORK_RESPONSE_PARSE_FAIL. */
    public static <T> T parseJson(Callable<T> parser) throws Exception {
        try {
            return parser.call();
        } catch (JSONException e) {
            throw new GGException(GGErrorCode.NETWORK_RESPONSE_PARSE_FAIL, e.getMessage());
        }
    }
}
