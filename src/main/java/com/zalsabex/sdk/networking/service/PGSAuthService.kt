/*
 * Posts form parameters to paths under the SDK root URL and turns the JSON reply into a response
 * object with the shared Gson instance. Each function builds a parameter map, sends it through
 * SimpleNetworkClient, treats a null or empty body as a GGException with
 * NETWORK_RESPONSE_PARSE_FAIL, and then deserializes the body. The two public functions store a
 * session access token under a recall id and later recall it by that id, both scoped by the app
 * id.
 */
@file:JvmName("PGSAuthService")

package com.zalsabex.sdk.networking.service

import com.zalsabex.sdk.GGPlatform
import com.zalsabex.sdk.SDKConstants
import com.zalsabex.sdk.networking.HttpRequestTask
import com.zalsabex.sdk.networking.SimpleNetworkClient
import com.zalsabex.sdk.networking.model.RecallTokenResponse
import com.zalsabex.sdk.networking.model.SaveTokenResponse
import com.ixtefen.pay.android.GGErrorCode
import com.ixtefen.pay.android.exception.GGException

/**
 * Because R is reified, R::class.java is resolved at each call site, so one body can deserialize
 * into any response type.
 */
@Throws(GGException::class)
private inline fun <reified R> makePostRequest(url: String, params: Map<String, Any>): R {
    // The elvis operator turns a null reply into an empty string, so the single isEmpty check
    // below covers both no body and an empty body.
    val json = SimpleNetworkClient.getInstance().makePostRequest(SDKConstants.getRootUrl() + url, null, params, false, null, null, false) ?: ""
    if(json.isEmpty()) {
        throw GGException(GGErrorCode.NETWORK_RESPONSE_PARSE_FAIL)
    }
    return HttpRequestTask.GLOBAL_GSON.fromJson(json, R::class.java)
}

@Throws(GGException::class)
fun recallPGSSessionToken(recallId: String): RecallTokenResponse {
    // The app id is sent here as a string, while the store call sends it as an int from
    // getAppIdInt.
    val params: Map<String, String> = mapOf("recall_id" to recallId, "app_id" to GGPlatform.getAppId())
    val json = SimpleNetworkClient.getInstance().makePostRequest(SDKConstants.getRootUrl() + "/oauth/user/recall", null, params, false, null, null, false) ?: ""
    if(json.isEmpty()) {
        throw GGException(GGErrorCode.NETWORK_RESPONSE_PARSE_FAIL)
    }
    return HttpRequestTask.GLOBAL_GSON.fromJson<RecallTokenResponse>(json, RecallTokenResponse::class.java)
}

@Throws(GGException::class)
fun uploadPGSSessionId(accessToken: String, recallId: String): SaveTokenResponse {
    val params: Map<String, Any> = mapOf("access_token" to accessToken, "recall_id" to recallId, "app_id" to GGPlatform.getAppIdInt())
    val json = SimpleNetworkClient.getInstance().makePostRequest(SDKConstants.getRootUrl() + "/oauth/user/store", null, params, false, null, null, false) ?: ""
    if(json.isEmpty()) {
        throw GGException(GGErrorCode.NETWORK_RESPONSE_PARSE_FAIL)
    }
    return HttpRequestTask.GLOBAL_GSON.fromJson<SaveTokenResponse>(json, SaveTokenResponse::class.java)
}
