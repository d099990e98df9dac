package com.zalsabex.sdk;

/** How the Garena account sign-in may run; the legacy sign-in form stays allowed. */
public enum AuthMode {
    LEGACY_ENABLED
}
