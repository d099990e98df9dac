package com.zalsabex.sdk.networking.model

import com.google.gson.annotations.SerializedName
import com.zalsabex.sdk.networking.ResultCode

/** The answer to storing a session token under a Play Games recall id. */
class SaveTokenResponse(
    @field:SerializedName("error")
    val error: String? = null,
    @field:SerializedName("result")
    val result: Int = ResultCode.SUCCESS.code,
) {
    fun hasError(): Boolean = !error.isNullOrEmpty()

    fun isFailure(): Boolean = result != ResultCode.SUCCESS.code
}
