/*
 * Gson models of an account's platform binding. The response holds the platform codes still open
 * for binding, plus one BoundedAccount for each bound account, whose optional AccountInfo carries
 * that account's profile.
 */
package com.zalsabex.sdk.networking.model

import com.google.gson.annotations.SerializedName

/** The app's platform binding of an account: platforms it may still bind, and the accounts bound. */
class BindPlatformInfoResponse(
    @field:SerializedName("error")
    val error: String? = null,
    @field:SerializedName("available_platforms")
    val availablePlatforms: List<Int> = emptyList(),
    @field:SerializedName("bounded_accounts")
    val boundedAccounts: List<BoundedAccount> = emptyList(),
)

/**
 * Every parameter has a default, so Kotlin also emits a no-argument constructor, and fields absent
 * from the JSON keep these defaults.
 */
class BoundedAccount(
    @field:SerializedName("uid")
    val uid: Long = 0,
    @field:SerializedName("platform_type")
    val platformType: Int = 0,
    @field:SerializedName("create_time")
    val createTime: Long = 0,
    @field:SerializedName("account_info")
    val accountInfo: AccountInfo? = null,
)

/**
 * All fields are optional: strings stay null and gender stays 0 when the JSON lacks them.
 */
class AccountInfo(
    @field:SerializedName("email")
    val email: String? = null,
    @field:SerializedName("gender")
    val gender: Int = 0,
    @field:SerializedName("icon")
    val icon: String? = null,
    @field:SerializedName("nick_name")
    val nickName: String? = null,
)
