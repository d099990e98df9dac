/*
 * Maps each SDK error to a fixed integer code and a lower-case name taken from the constant
 * itself. Lookups from an integer go through BaseResp.toGGErrorCode, and the string lookup builds
 * on that.
 */
package com.ixtefen.pay.android;

import com.zalsabex.sdk.networking.model.BaseResp;

import java.util.Locale;

/**
 * Errors the GG SDK reports to the game; {@link #getCode()} is the number handed across, the string
 * value its readable name.
 */
public enum GGErrorCode {
    SUCCESS(0),
    UNKNOWN_ERROR(1),
    ERROR(2),
    USER_CANCELLED(3),
    ERROR_IN_PARAMS(4),
    NETWORK_EXCEPTION(5),
    NETWORK_CONNECTION_EXCEPTION(6),
    NETWORK_REQUEST_TIME_OUT(7),
    NETWORK_RESPONSE_PARSE_FAIL(8),
    UNSUPPORTED_API(9),
    REQUEST_EXCEEDS_LIMIT(10),
    TOO_MANY_REQUESTS(11),
    INVALID_SIGNATURE(12),
    NO_AUTH(13),
    INVALID_LOGIN_STATUS(14),
    ERROR_TOKEN_SESSION(15),
    ACCESS_TOKEN_INVALID_GRANT(16),
    ACCESS_TOKEN_EXPIRED(17),
    REFRESH_TOKEN_FAILED(18),
    ERROR_GUEST_LOGIN(19),
    ERROR_USER_BANNED(20),
    ACCOUNT_SECURITY_ALREADY_SWAPPED(21),
    PLATFORM_ALREADY_LINKED(22),
    PROFILE_ALREADY_LINKED(23),
    GOP_ERROR_TOKEN(24),
    GOP_ERROR_SCOPE(25),
    GOP_ERROR_SERVER(26),
    GOP_RESTRICTED_CURRENCY(27),
    GOP_TOPUP_EXCEEDED(28),
    PAYMENT_GENERAL_ERROR(29),
    PAYMENT_USER_CANCELLED(30),
    PAYMENT_ERROR_PENDING_TRANSACTION(31),
    PAYMENT_ERROR_SUBSCRIPTION_BINDING(32);

    private final int code;

    GGErrorCode(int code) {
        this.code = code;
    }

    /**
     * The codes are given explicitly and run 0 to 32 in declaration order, so reordering constants
     * changes no code the game sees.
     */
    public Integer getCode() {
        return code;
    }

    public String getStringValue() {
        // Locale.ROOT keeps the lower-casing the same whatever the device language is, so
        // ERROR_IN_PARAMS always gives error_in_params.
        return name().toLowerCase(Locale.ROOT);
    }

    /** A code that matches no constant gives UNKNOWN_ERROR. */
    public static GGErrorCode getErrorFromCode(int code) {
        return BaseResp.toGGErrorCode(code);
    }

    /**
     * Resolves the constant first, so a number that matches no constant yields unknown_error
     * rather than failing.
     */
    public static String getErrorStringFromCode(int code) {
        return getErrorFromCode(code).getStringValue();
    }
}
