package com.zalsabex.sdk.networking

import com.google.gson.JsonParseException
import com.ixtefen.pay.android.GGErrorCode
import com.ixtefen.pay.android.exception.GGException

/**
 * Runs a request and reads its body into [type] with Gson. A failed request throws
 * NETWORK_EXCEPTION; a body that is not JSON of that shape throws NETWORK_RESPONSE_PARSE_FAIL.
 */
@Throws(GGException::class)
fun <T> requestApi(requestType: HttpRequestTask.RequestType, url: String, params: Map<String, *>, type: Class<T>): T {
    val json = HttpRequestTask(requestType, params).executeStringSync(url)
        ?: throw GGException(GGErrorCode.NETWORK_EXCEPTION)
    return try {
        HttpRequestTask.GLOBAL_GSON.fromJson(json, type) ?: throw GGException(GGErrorCode.NETWORK_RESPONSE_PARSE_FAIL)
    } catch (e: JsonParseException) {
        throw GGException(GGErrorCode.NETWORK_RESPONSE_PARSE_FAIL, e.message ?: "")
    }
}
