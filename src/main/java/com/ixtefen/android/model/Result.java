/*
 * Pairs a value with the GGErrorCode that says whether it can be used; only the SUCCESS code
 * counts as success, so a null or any other code reads as failure.
 */
package com.ixtefen.android.model;

import com.ixtefen.pay.android.GGErrorCode;

/** A value or the error that stood in its way. */
public class Result<T> {
    private final T value;
    private final GGErrorCode errorCode;
    private final String extraErrorInfo;

    public Result(T value, GGErrorCode errorCode, String extraErrorInfo) {
        this.value = value;
        this.errorCode = errorCode;
        this.extraErrorInfo = extraErrorInfo;
    }

    public boolean isSucceed() {
        return errorCode == GGErrorCode.SUCCESS;
    }

    public boolean isFailed() {
        return !isSucceed();
    }

    /**
     * Returns the value whatever the code is, so callers check isSucceed first.
     */
    public T unwrap() {
        return value;
    }

    public GGErrorCode getErrorCode() {
        return errorCode;
    }

    public String getExtraErrorInfo() {
        return extraErrorInfo;
    }

    @Override
    public String toString() {
        // Shows the value on success and the extra error info otherwise, e.g. Result{SUCCESS, 5}.
        return "Result{" + errorCode + ", " + (isSucceed() ? value : extraErrorInfo) + "}";
    }
}
