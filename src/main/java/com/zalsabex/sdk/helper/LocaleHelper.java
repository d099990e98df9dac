/*
 * Gives the JVM's current default locale, read again on each call.
 */
package com.zalsabex.sdk.helper;

import java.util.Locale;

public final class LocaleHelper {
    private LocaleHelper() {
    }

    public static Locale getDefaultLocale() {
        return Locale.getDefault();
    }
}
