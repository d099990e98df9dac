/*
 * Gathers build details, hardware details and several per-device identifiers into one object that
 * Gson can serialize. With no arguments, each constructor parameter defaults to the current value
 * read from DeviceFingerprint. The body fields are filled in init from the application context and
 * from a MediaDRM instance. The serialized names set the JSON keys the server receives.
 */
package com.zalsabex.sdk.deviceId.api

import com.zalsabex.sdk.GGPlatform
import com.zalsabex.sdk.deviceId.DeviceFingerprint
import com.zalsabex.sdk.deviceId.MediaDRM
import com.google.gson.annotations.SerializedName

class DeviceFingerprintData(
    @field:SerializedName("random_uuid")
    val randomUUID: String = DeviceFingerprint.getRandomUUID(),
    @field:SerializedName("fingerprint")
    val fingerprint: String = DeviceFingerprint.fingerprint,
    @field:SerializedName("android_version_release")
    val androidReleaseVersion: String = DeviceFingerprint.androidReleaseVersion,
    @field:SerializedName("android_version_sdk")
    val androidSdkVersion: String = DeviceFingerprint.androidSdkVersion.toString(),
    @field:SerializedName("model")
    val model: String = DeviceFingerprint.deviceName,
    @field:SerializedName("brand")
    val brand: String = DeviceFingerprint.brandName,
    @field:SerializedName("product_name")
    val productName: String = DeviceFingerprint.productName,
    @field:SerializedName("build_date")
    val buildDate: String = DeviceFingerprint.buildDate.toString(),
    @field:SerializedName("build_id")
    val buildId: String = DeviceFingerprint.buildId,
    @field:SerializedName("build_display")
    val buildDisplay: String = DeviceFingerprint.buildDisplay,
    @field:SerializedName("cpu_abis")
    val cpuABIs: String = DeviceFingerprint.cpuABIs,
    @field:SerializedName("soc_manufacturer")
    val socManufacturer: String = DeviceFingerprint.socManufacturer,
    @field:SerializedName("soc_model")
    val socModel: String = DeviceFingerprint.socModel,
    @field:SerializedName("hardware")
    val hardware: String = DeviceFingerprint.hardware
) {
    /**
     * These fields have no initializers and are each assigned exactly once in init, so every one
     * of them must be set there.
     */
    @SerializedName("android_id")
    val androidId: String
    @SerializedName("gcbooster_uuid")
    val gcboosterUUID: String
    @SerializedName("key_mqs_uuid")
    val mqsUUID: String
    @SerializedName("ad_aaid")
    val adAAID: String
    @SerializedName("imei")
    val imei: String
    @SerializedName("drm_id")
    val drmID: String
    @SerializedName("drm_vendor")
    val drmVendor: String

    init {
        // The !! throws if GGPlatform has no application context yet, so this object can only be
        // built after that context is set.
        GGPlatform.getApplicationContext()!!.let { context ->
            androidId = DeviceFingerprint.getAndroidId(context)
            gcboosterUUID = DeviceFingerprint.getGcboosterUUID(context)
            mqsUUID = DeviceFingerprint.getMqsUUID(context)
            adAAID = DeviceFingerprint.getAdAAID(context)
            imei = DeviceFingerprint.getImei(context)
        }
        // use closes the MediaDRM once its id and vendor are read, and it also closes it when
        // reading throws.
        MediaDRM().use {
            drmID = it.uID
            drmVendor = it.vendor
        }
    }
}
