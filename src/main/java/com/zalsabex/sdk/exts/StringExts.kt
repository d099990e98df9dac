/*
 * Small string helpers: parsing numbers with fallbacks, casing, quote escaping, file extensions,
 * hex color checks and URL schemes.
 */
package com.zalsabex.sdk.exts

import android.webkit.URLUtil
import java.util.Locale
import java.util.regex.Pattern

fun String?.toIntOrElse(default: Int): Int = this?.toIntOrNull() ?: default

fun String?.toLongOrElse(default: Long): Long = this?.toLongOrNull() ?: default

fun String?.wordCase(): String =
    if (this != null) {
        // The whole string is lowercased first, so only its first character ends up capitalized;
        // "hELLO wORLD" becomes "Hello world".
        lowercase(Locale.ROOT).replaceFirstChar { it.titlecase(Locale.getDefault()) }
    } else ""


fun String.escapeSingleQuotes(): String = replace("'", "\\'")


fun String?.takeIfNotEmpty(): String? {
    return if (!isNullOrEmpty()) {
        this
    } else {
        null
    }
}

/**
 * This is the text after the last dot, or empty when there is no dot; "a.tar.gz" gives "gz".
 */
val CharSequence.fileNameExtension get() = toString().substringAfterLast(".", "")

/**
 * Ensure this string has a file extension, fallback to [extension]
 */
fun CharSequence.fallbackFileExtension(extension: () -> String): String =
    if (fileNameExtension.isEmpty()) {
        // A leading dot is stripped from the fallback, so "photo" with ".png" becomes "photo.png".
        // A name that ends in a dot has an empty extension, so it gets a second dot.
        val ext = extension.invoke().removePrefix(".")
        "$this.$ext"
    } else {
        this.toString()
    }


fun String?.isHexColor(): Boolean {
    if (this == null) {
        return false
    }
    // Only '#' followed by exactly 3 or 6 hex digits matches; "#FFF" and "#a1b2c3" pass, while
    // "#FFFF" and 8-digit forms do not.
    val pattern = Pattern.compile("^#([A-Fa-f0-9]{6}|[A-Fa-f0-9]{3})$")
    val matcher = pattern.matcher(this)

    return matcher.matches()
}

/**
 * Attempts to prepend the urlScheme for the provided url if it is missing, otherwise returns the provided url
 */
fun String.withUrlScheme(ssl: Boolean = false): String {
    var url = this
    // Strings that URLUtil.isNetworkUrl accepts (http or https) are returned as they are; ssl
    // chooses which scheme is prepended to the rest.
    if (!URLUtil.isNetworkUrl(url)) {
        url = if (ssl) "https://$url" else "http://$url"
    }
    return url
}
