/*
 * Holds the device id issued by the server and the next refresh time, in seconds.
 */
package com.zalsabex.sdk.deviceId.api

import com.google.gson.annotations.SerializedName

class DeviceIdResponse {
    @SerializedName("next_refresh_time")
    var nextRefreshTimeInSeconds: Long = 0L

    @SerializedName("device_id")
    var deviceId: String = ""
}
