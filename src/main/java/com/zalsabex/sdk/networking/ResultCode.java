/*
 * Maps each numeric result of the legacy responses to a readable message; lookups go by number,
 * not by name.
 */
package com.zalsabex.sdk.networking;

/** The "result" numbers of the GG server's legacy responses. */
public enum ResultCode {
    SUCCESS(0, "Success"),
    ERR_PARSE(1, "The response could not be read"),
    ERR_PARAMS(2, "Invalid parameters"),
    ERR_TOKEN(3, "Invalid or expired token"),
    ERR_SCOPE(4, "The token does not allow this request"),
    NO_AUTH(5, "Not authorised"),
    INVALID_SIGNATURE(6, "Invalid signature"),
    PENDING_TRANSACTION(7, "The transaction is pending"),
    ERR_SUBS_BINDING(8, "The subscription belongs to another account");

    private final int code;
    private final String message;

    ResultCode(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    /**
     * Scans the nine values in order and returns the message of the first whose number matches.
     */
    public static String getMessageFromCode(int code) {
        for (ResultCode value : values()) {
            if (value.code == code) {
                return value.message;
            }
        }
        // A number with no entry gives a message naming it, so 42 gives "Unknown result 42" rather
        // than null.
        return "Unknown result " + code;
    }
}
