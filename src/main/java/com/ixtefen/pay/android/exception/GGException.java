/*
 * An exception that carries a GGErrorCode. The one-argument constructor uses the code's lower-case
 * name as its message.
 */
package com.ixtefen.pay.android.exception;

import com.ixtefen.pay.android.GGErrorCode;

/** A failure that carries the {@link GGErrorCode} the caller reports. */
public class GGException extends Exception {
    private final GGErrorCode errorCode;

    public GGException(GGErrorCode errorCode) {
        // E.g. NO_AUTH gives the message no_auth.
        this(errorCode, errorCode.getStringValue());
    }

    public GGException(GGErrorCode errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public GGErrorCode getErrorCode() {
        return errorCode;
    }
}
