/*
 * Adds to the base pay result the id of the request it answers. The two factories fix its shape:
 * success carries the data, SUCCESS and an empty message; an error carries null data with its code
 * and message.
 */
package com.zalsabex.sdk.data;

import com.ixtefen.pay.android.GGErrorCode;

import java.util.Map;

/** The outcome of a pay request: the purchase's details, or the error and its message. */
public class Result extends com.ixtefen.android.model.Result<Map<String, ?>> {
    private final String requestId;

    private Result(String requestId, Map<String, ?> data, GGErrorCode errorCode, String message) {
        super(data, errorCode, message);
        this.requestId = requestId;
    }

    public String getRequestId() {
        return requestId;
    }

    public static Result createSuccessResult(String requestId, Map<String, ?> data) {
        return new Result(requestId, data, GGErrorCode.SUCCESS, "");
    }

    /**
     * Data is null here, so callers must check the error code before reading it.
     */
    public static Result createErrorResult(String requestId, GGErrorCode errorCode, String message) {
        return new Result(requestId, null, errorCode, message);
    }
}
