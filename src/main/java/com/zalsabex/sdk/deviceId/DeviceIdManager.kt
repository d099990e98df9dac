/*
 * Keeps a server-issued device ID in an encrypted preferences store as serialized JSON. Production
 * and sandbox use different keys, so the two environments never share an ID. getDeviceId answers
 * at once from that cache and, if the cache is empty, asks the API for a new ID on a background
 * task. refreshDeviceId replaces a cached ID once its refresh time has passed. Both background
 * paths run under a lock on this object and reread the cache inside it, and the enable flag turns
 * both public calls into no-ops.
 */
package com.zalsabex.sdk.deviceId

import android.content.SharedPreferences
import androidx.core.content.edit
import bolts.Task
import com.zalsabex.sdk.GGPlatform
import com.zalsabex.sdk.deviceId.api.DeviceIdApi
import com.zalsabex.sdk.deviceId.api.DeviceIdResponse
import com.zalsabex.sdk.exts.getCryptoSharedPreferences
import com.zalsabex.sdk.exts.toJsonOrEmpty
import com.zalsabex.sdk.helper.BBLogger
import com.zalsabex.sdk.networking.HttpRequestTask
import java.util.concurrent.atomic.AtomicBoolean

/**
 * DeviceIdManager is responsible for managing the device ID,
 * including generating a new device ID if one does not exist,
 * and refreshing the existing device ID if it has expired.
 */
object DeviceIdManager {

    private const val DEVICE_ID_KEY = "deviceId"
    private const val DEVICE_ID_SANDBOX_KEY = "deviceId.sandbox"
    /**
     * The flag starts true. Once it is set false, getDeviceId returns an empty string and
     * refreshDeviceId does nothing until it is enabled again.
     */
    private val enable = AtomicBoolean(true)

    private fun getDeviceIdSp(): SharedPreferences {
        val context = GGPlatform.getApplicationContext()
        val storageName = FingerprintConstants.STORAGE_NAME_PREFIX + ".SERVICE_PREF"
        return context.getCryptoSharedPreferences(storageName)
    }

    private fun getDeviceIdKey(): String {
        return if (GGPlatform.GGGetEnvironment().isProduction) {
            DEVICE_ID_KEY
        } else {
            DEVICE_ID_SANDBOX_KEY
        }
    }

    private fun getCachedDeviceIdData(): DeviceIdResponse {
        val sp = getDeviceIdSp()
        val key = getDeviceIdKey()
        val deviceIdJson = sp.getString(key, "") ?: ""
        return if (deviceIdJson.isNotEmpty()) {
            // Corrupt or unparseable JSON falls back to a default response instead of throwing.
            runCatching {
                val gson = HttpRequestTask.GLOBAL_GSON
                gson.fromJson(deviceIdJson, DeviceIdResponse::class.java)
            }.getOrDefault(DeviceIdResponse())
        } else {
            DeviceIdResponse()
        }
    }

    private fun saveDeviceIdData(response: DeviceIdResponse) {
        val sp = getDeviceIdSp()
        val key = getDeviceIdKey()
        val gson = HttpRequestTask.GLOBAL_GSON
        val deviceIdJson = gson.toJsonOrEmpty(response)
        sp.edit {
            putString(key, deviceIdJson)
        }
    }

    private fun getCachedDeviceId(): String {
        return getCachedDeviceIdData().deviceId
    }

    /**
     * This function will return the current cached device ID immediately,
     * and then request a new device ID in the background if needed.
     */
    @JvmStatic
    fun getDeviceId(): String {
        if (!enable.get()) {
            return ""
        }
        // This value is read before any generation, so a caller with an empty cache gets the new
        // ID only on a later call, after the background save.
        val cachedDeviceId = getCachedDeviceId()

        Task.callInBackground {
            synchronized(this@DeviceIdManager) {
                // The cache is checked again under the lock so that overlapping calls don't each
                // generate an ID. A failed API call is dropped and tried again on the next
                // getDeviceId.
                if (getCachedDeviceId().isEmpty()) {
                    runCatching {
                        DeviceIdApi.generateDeviceId()
                    }.getOrNull()?.let {
                        saveDeviceIdData(it)
                    }
                }
            }
        }

        return cachedDeviceId
    }

    /**
     * This function will refresh the current cached device ID if needed in the background.
     */
    @JvmStatic
    fun refreshDeviceId() {
        if (!enable.get()) {
            return
        }
        Task.callInBackground {
            synchronized(this@DeviceIdManager) {
                val cachedDeviceIdData = getCachedDeviceIdData()
                // Times are in epoch seconds. With nextRefreshTimeInSeconds 1000 and now 999 the
                // refresh is skipped, and at 1000 or later it goes ahead.
                if (cachedDeviceIdData.nextRefreshTimeInSeconds > System.currentTimeMillis() / 1000) {
                    BBLogger.i("too early to refresh device id, skip")
                } else if (cachedDeviceIdData.deviceId.isEmpty()) {
                    BBLogger.i("device id is empty, skip to refresh device id")
                } else {
                    val newDeviceId =
                        DeviceIdApi.refreshDeviceId(
                            cachedDeviceIdData.deviceId,
                        )
                    if (newDeviceId != null) {
                        saveDeviceIdData(newDeviceId)
                    } else {
                        BBLogger.d("refresh device id failed")
                    }
                }
            }
        }
    }

    @JvmStatic
    fun setEnable(enable: Boolean) {
        this.enable.set(enable)
    }
}
