package com.zalsabex.sdk.networking.model

import com.google.gson.annotations.SerializedName

/** An account's friends, one group for each platform they are friends on. */
class GetFriendGroupsResponse(
    @field:SerializedName("error")
    val error: String? = null,
    @field:SerializedName("groups")
    val groups: List<FriendGroup> = emptyList(),
)

class FriendGroup(
    @field:SerializedName("platform")
    val platform: Int = 0,
    @field:SerializedName("friends")
    val friends: List<Friend> = emptyList(),
)

/** A friend; the open id is set only where the friend has played the app. */
class Friend(
    @field:SerializedName("uid")
    val uid: Long = 0,
    @field:SerializedName("open_id")
    val openId: String? = null,
    @field:SerializedName("nickname")
    val nickname: String? = null,
)
