/*
 * Wraps a Widevine MediaDrm session to read its vendor and device unique ID. It gives empty
 * strings when the session can't be opened or a property read fails. Callers should close it to
 * release the session.
 */
package com.zalsabex.sdk.deviceId

import android.media.MediaDrm
import com.zalsabex.sdk.helper.BuildEnv
import com.zalsabex.sdk.helper.LocaleHelper
import java.util.UUID

/**
 * A helper class for [MediaDrm] using the Widevine scheme.
 *
 * The wrapped [MediaDrm] is released by calling [close].
 */
internal class MediaDRM : AutoCloseable {
    private val widevineUUID = UUID.fromString("edef8ba9-79d6-4ace-a3c8-27dcd51d21ed")
    private val drm: MediaDrm? =
        runCatching {
            MediaDrm(widevineUUID)
        }.getOrNull()

    val vendor: String
        get() = runCatching { drm?.getPropertyString("vendor") }.getOrNull() ?: ""

    private fun ByteArray.toHexString() =
        joinToString("") {
            // Each signed byte is masked to 0..255 before formatting, so byte -1 becomes 255 and
            // prints as "ff". Every byte always gives two lowercase digits.
            String.format(LocaleHelper.getDefaultLocale(), "%02x", it.toInt() and 0xff)
        }

    val uID: String
        get() {
            val deviceUniqueID = runCatching { drm?.getPropertyByteArray(MediaDrm.PROPERTY_DEVICE_UNIQUE_ID) }.getOrDefault(null)
            return if (deviceUniqueID == null || deviceUniqueID.isEmpty()) {
                ""
            } else {
                deviceUniqueID.toHexString()
            }
        }

    override fun close() {
        if (BuildEnv.Version.isAndroid9orAbove()) {
            drm?.release()
        } else {
            @Suppress("DEPRECATION")
            drm?.release()
        }
    }
}
