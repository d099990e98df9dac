/*
 * Wraps Gson parsing and serializing so that failures return null or a caller-chosen default
 * instead of throwing.
 */
package com.zalsabex.sdk.exts

import com.google.gson.Gson

/**
 * Null or empty input returns null without calling Gson. T::class.java drops any generic arguments
 * of T, so parsing uses the raw class.
 */
inline fun <reified T> Gson.fromJsonOrNull(json: String?): T? {
    return try {
        if (json.isNullOrEmpty()) {
            null
        } else {
            fromJson(json, T::class.java)
        }
    } catch (e: Exception) {
        null
    }
}

inline fun <reified T> Gson.fromJsonOrElse(json: String?, default: T): T {
    return try {
        if (json.isNullOrEmpty()) {
            default
        } else {
            fromJson(json, T::class.java)
        }
    } catch (e: Exception) {
        default
    }
}

fun Gson.toJsonOrEmpty(obj: Any?): String = toJsonOrElse(obj, "")

/**
 * A null obj returns default before Gson is called, and any exception from toJson is turned into
 * default.
 */
fun Gson.toJsonOrElse(obj: Any?, default: String): String {
    if (obj == null) {
        return default
    }
    return try {
        toJson(obj)!!
    } catch (e: Exception) {
        default
    }
}
