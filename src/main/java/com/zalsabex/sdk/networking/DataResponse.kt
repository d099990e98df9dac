package com.zalsabex.sdk.networking

import com.google.gson.JsonParser

/**
 * The envelope of the GG server's newer APIs: {"code": n, "error": "...", "data": {...}}. A
 * missing code reads as [ResponseCode.UNKNOWN].
 */
class DataResponse<T>(
    val code: Int = ResponseCode.UNKNOWN,
    val error: String? = null,
    private val data: T? = null,
) {
    fun isSucceed(): Boolean = code == ResponseCode.SUCCESS && error.isNullOrEmpty()

    fun unwrap(): T? = data

    companion object {
        /** Null when the text is not a JSON object or its data does not fit [type]. */
        @JvmStatic
        fun <T> parse(json: String, type: Class<T>): DataResponse<T>? = runCatching {
            val obj = JsonParser.parseString(json).asJsonObject
            DataResponse(
                obj.get("code")?.takeUnless { it.isJsonNull }?.asInt ?: ResponseCode.UNKNOWN,
                obj.get("error")?.takeUnless { it.isJsonNull }?.asString,
                obj.get("data")?.takeUnless { it.isJsonNull }?.let { HttpRequestTask.GLOBAL_GSON.fromJson(it, type) },
            )
        }.getOrNull()
    }
}
