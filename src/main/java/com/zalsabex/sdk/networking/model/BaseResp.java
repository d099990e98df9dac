package com.zalsabex.sdk.networking.model;

import android.text.TextUtils;

import com.zalsabex.sdk.GGLoginSession;
import com.zalsabex.sdk.networking.ResultCode;
import com.ixtefen.pay.android.GGErrorCode;

import java.io.Serializable;
import java.util.Arrays;

import kotlin.collections.CollectionsKt;

import org.json.JSONObject;

/**
 * Shared status for parsed responses: errorCode is derived from the "error" string and resultCode
 * from the "result" number. The two are independent, so a response can carry a success errorCode
 * with a failing resultCode.
 */
public class BaseResp implements Serializable {
    protected int errorCode;
    protected String errorMessage;
    protected int resultCode;

    public int getErrorCode() {
        return errorCode;
    }

    public int getResultCode() {
        return resultCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public boolean isFailure() {
        // Only errorCode is checked here and in isSuccessful, which are exact opposites;
        // resultCode is ignored.
        return errorCode != GGErrorCode.SUCCESS.getCode();
    }

    public boolean isSuccessful() {
        return errorCode == GGErrorCode.SUCCESS.getCode();
    }

    int parseResultCode(final JSONObject json) {
        // A missing or non-numeric "result" yields the ERR_PARSE code rather than 0.
        return json.optInt("result", ResultCode.ERR_PARSE.getCode());
    }

    /**
     * Matching is by substring, and the first branch that matches wins, so reordering the branches
     * changes the result for strings that contain several keys. A null string, or one without
     * "error" or "ssl_failure" in it, counts as success.
     */
    int parseErrorCode(final String error) {
        // errorMessage is never left null; a null or empty input stores "".
        this.errorMessage = TextUtils.isEmpty(error) ? "" : error;
        if (null == error) {
            return GGErrorCode.SUCCESS.getCode();
        } else {
            if (!error.contains("error") && !error.contains("ssl_failure")) {
                return GGErrorCode.SUCCESS.getCode();
            } else if (error.contains("error_params")) {
                return GGErrorCode.ERROR_IN_PARAMS.getCode();
            } else if (error.contains("error_scope")) {
                return GGErrorCode.GOP_ERROR_SCOPE.getCode();
            } else if (error.contains("server_error")) {
                return GGErrorCode.GOP_ERROR_SERVER.getCode();
            } else if (error.contains("error_token")) {
                // This has a side effect beyond the return value: the session's token is removed
                // before the code is returned.
                GGLoginSession.removeInvalidToken();
                return GGErrorCode.GOP_ERROR_TOKEN.getCode();
            } else if (error.contains("ssl_failure")) {
                return GGErrorCode.NETWORK_CONNECTION_EXCEPTION.getCode();
            } else if (error.contains("error_too_many_requests")) {
                return GGErrorCode.TOO_MANY_REQUESTS.getCode();
            } else {
                return GGErrorCode.UNKNOWN_ERROR.getCode();
            }
        }
    }

    public void populateStatusCode(final JSONObject json) {
        final String errorStr = json.optString("error");
        // optString returns "" for a missing key. Turning "" into null makes both a missing and an
        // empty "error" count as success; any other "error" value is a failure.
        this.errorCode = parseErrorCode(errorStr.isEmpty() ? null : errorStr);
        if (!errorStr.isEmpty() && this.errorCode == GGErrorCode.SUCCESS.getCode()) {
            this.errorCode = GGErrorCode.UNKNOWN_ERROR.getCode();
        }
        this.resultCode = parseResultCode(json);
    }

    /**
     * Linear scan of all enum values. A status code that matches no constant becomes
     * UNKNOWN_ERROR, never null.
     */
    public static GGErrorCode toGGErrorCode(int statusCode) {
        GGErrorCode error = CollectionsKt.firstOrNull(Arrays.asList(GGErrorCode.values()),
                input -> input.getCode().intValue() == statusCode);
        return error != null ? error : GGErrorCode.UNKNOWN_ERROR;
    }
}
