/*
 * Asks the server to create or renew a device id by POSTing the app id and a fresh
 * DeviceFingerprintData snapshot as a JSON body. Both calls build their URL from the new root URL
 * and send it through the shared SimpleNetworkClient with the app key. Each returns the unwrapped
 * DeviceIdResponse, or null.
 */
package com.zalsabex.sdk.deviceId.api

import com.zalsabex.sdk.GGPlatform
import com.zalsabex.sdk.SDKConstants
import com.zalsabex.sdk.networking.DataResponse
import com.zalsabex.sdk.networking.SimpleNetworkClient

interface DeviceIdApi {
    companion object {
        fun generateDeviceId(): DeviceIdResponse? {
            val baseUrl = SDKConstants.getNewRootUrl()
            val url = "$baseUrl/device/api/v1/android/device-id:generate"

            val params = mapOf(
                    "app_id" to GGPlatform.getAppIdInt(),
                    "data" to DeviceFingerprintData()
            )
            // The result is null when the request yields nothing, when the body fails to parse, or
            // when the parsed response does not report success.
            return SimpleNetworkClient.getInstance().makePostRequest(url, null, params, true, GGPlatform.getAppKey(), null, true, SimpleNetworkClient.RequestBodyFormat.JSON)?.let {
                DataResponse.parse(it, DeviceIdResponse::class.java)?.takeIf { it.isSucceed() }?.unwrap()
            }
        }

        fun refreshDeviceId(deviceId: String): DeviceIdResponse? {
            val baseUrl = SDKConstants.getNewRootUrl()
            val url = "$baseUrl/device/api/v1/android/device-id:refresh"

            // This is the same body as generation, plus the existing device_id that the server is
            // asked to renew.
            val params = mapOf(
                    "device_id" to deviceId,
                    "app_id" to GGPlatform.getAppIdInt(),
                    "data" to DeviceFingerprintData()
            )
            return SimpleNetworkClient.getInstance().makePostRequest(url, null, params, true, GGPlatform.getAppKey(), null, true, SimpleNetworkClient.RequestBodyFormat.JSON)?.let {
                DataResponse.parse(it, DeviceIdResponse::class.java)?.takeIf { it.isSucceed() }?.unwrap()
            }
        }
    }
}
