package com.zalsabex.sdk;

/** Where a login session stands. */
public enum SessionStatus {
    /** Built, not opened yet. */
    INACTIVE,
    OPENING,
    TOKEN_AVAILABLE,
    /** The sign-in failed; the session's error code tells why. */
    CLOSED_WITH_ERROR
}
