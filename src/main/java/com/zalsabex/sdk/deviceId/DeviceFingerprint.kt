/*
 * Reads device and build identifiers. Most values come straight from Build constants on each
 * access. Android ID and several vendor-named values come from secure settings through one helper
 * that turns failures into an empty string. The IMEI read checks the phone state permission first,
 * and the SoC fields return empty below Android 12. A random UUID is created once and kept in an
 * encrypted preferences store named by the shared prefix, so later calls return the same value.
 */
package com.zalsabex.sdk.deviceId

import android.annotation.SuppressLint
import android.content.Context
import android.content.SharedPreferences
import android.os.Build
import android.provider.Settings
import android.telephony.TelephonyManager
import androidx.core.telephony.TelephonyManagerCompat
import com.zalsabex.sdk.GGPlatform
import com.zalsabex.sdk.exts.getCryptoSharedPreferences
import com.zalsabex.sdk.helper.BuildEnv
import com.zalsabex.sdk.helper.PermissionUtils
import java.util.UUID

internal object DeviceFingerprint {

    val fingerprint: String
        get() = Build.FINGERPRINT

    val androidReleaseVersion: String
        get() = Build.VERSION.RELEASE

    val androidSdkVersion: Int
        get() = Build.VERSION.SDK_INT

    val deviceName: String
        get() = Build.MODEL

    val brandName: String
        get() = Build.MANUFACTURER

    val productName: String
        get() = Build.PRODUCT

    val buildDate: Long
        get() = Build.TIME

    val buildId: String
        get() = Build.ID

    val buildDisplay: String
        get() = Build.DISPLAY

    /**
     * The ABIs are joined with commas and no spaces, and an empty ABI array yields an empty
     * string.
     */
    val cpuABIs: String
        get() = Build.SUPPORTED_ABIS.joinToString(",")

    val hardware: String
        get() = Build.HARDWARE

    @SuppressLint("HardwareIds")
    @Suppress("DEPRECATION")
    private fun getSettingField(
        context: Context,
        fieldName: String,
    ): String =
        try {
            // Any exception from the resolver lookup is swallowed and reported as an empty string,
            // so callers can't tell a missing value from a failed read.
            Settings.Secure.getString(context.contentResolver, fieldName)
        } catch (ex: Exception) {
            ""
        }

    fun getAndroidId(context: Context): String {
        return getSettingField(context, Settings.Secure.ANDROID_ID)
    }

    fun getRandomUUID(): String {
        val context = GGPlatform.getApplicationContext()
        val storageName = FingerprintConstants.STORAGE_NAME_PREFIX
        val sharedPreferences: SharedPreferences = context.getCryptoSharedPreferences(storageName)
        val uuid = sharedPreferences.getString("uuid", "")
        // A stored non-empty value wins, so the UUID stays stable across calls and restarts, and
        // only a missing or empty entry makes a new one.
        if (!uuid.isNullOrEmpty()) return uuid

        val newUUID = UUID.randomUUID().toString()
        val edit = sharedPreferences.edit()
        edit.putString("uuid", newUUID)
        // apply writes asynchronously, so the new value is returned before it reaches disk.
        edit.apply()
        return newUUID
    }

    fun getGcboosterUUID(context: Context): String {
        return getSettingField(context, "gcbooster_uuid")
    }

    fun getMqsUUID(context: Context): String {
        return getSettingField(context, "key_mqs_uuid")
    }

    fun getAdAAID(context: Context): String {
        return getSettingField(context, "ad_aaid")
    }

    val socManufacturer: String
        get() =
            if (BuildEnv.Version.isAndroid12orAbove()) {
                Build.SOC_MANUFACTURER
            } else {
                ""
            }

    val socModel: String
        get() =
            if (BuildEnv.Version.isAndroid12orAbove()) {
                Build.SOC_MODEL
            } else {
                ""
            }

    fun getImei(context: Context): String {
        var imei: String? = ""
        // Without the permission, nothing is queried and an empty string is returned.
        if (!PermissionUtils.checkReadPhoneStatePermission(context)) return ""

        try {
            imei =
                (context.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager)
                    ?.let { TelephonyManagerCompat.getImei(it) }
        } catch (ignored: SecurityException) {
        }

        // A missing telephony service, a null IMEI or a caught SecurityException all end here as
        // an empty string.
        return imei ?: ""
    }
}
