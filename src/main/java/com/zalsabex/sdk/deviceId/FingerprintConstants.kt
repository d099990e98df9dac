/*
 * Shared prefix for the preferences file names used by the device ID code.
 */
package com.zalsabex.sdk.deviceId

internal object FingerprintConstants {
    const val STORAGE_NAME_PREFIX = "com.ixtefen.msdk"
}
