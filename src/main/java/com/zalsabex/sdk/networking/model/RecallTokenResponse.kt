/*
 * Gson model of the recall tokens answer. It holds an error text and a list of RecallToken, each
 * with an access token, ids, three platform codes, and create and expiry times.
 */
package com.zalsabex.sdk.networking.model

import com.google.gson.annotations.SerializedName

/** The tokens the server kept for a Play Games recall id. */
class RecallTokenResponse(
    @field:SerializedName("error")
    val error: String? = null,
    @field:SerializedName("tokens")
    val tokens: List<RecallToken> = emptyList(),
) {
    /**
     * A missing or empty error field counts as no error.
     */
    fun hasError(): Boolean = !error.isNullOrEmpty()
}

/**
 * Absent fields keep these defaults, since the all-default constructor gives Gson a no-argument
 * one.
 */
class RecallToken(
    @field:SerializedName("access_token")
    val accessToken: String? = null,
    @field:SerializedName("uid")
    val uid: String? = null,
    @field:SerializedName("open_id")
    val openId: String? = null,
    @field:SerializedName("platform")
    val platform: Int = 0,
    @field:SerializedName("login_platform")
    val loginPlatform: Int = 0,
    @field:SerializedName("primary_platform")
    val primaryPlatform: Int = 0,
    @field:SerializedName("create_time")
    val createTime: Long = 0,
    @field:SerializedName("expiry_time")
    val expiryTime: Long = 0,
)
