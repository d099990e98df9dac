/*
 * Builds one stable text fingerprint of the app's signing certificates from PackageManager and
 * SHA-256, with "" when none can be had.
 */
package com.zalsabex.sdk.helper

import android.content.pm.PackageManager
import android.content.pm.Signature
import com.zalsabex.sdk.GGPlatform
import java.security.MessageDigest

internal object AppManager {

    private fun sha256Hex(bytes: ByteArray): String =
        MessageDigest.getInstance("SHA-256").digest(bytes).joinToString("") { "%02x".format(it) }

    /**
     * The SHA-256 digest of the app's sorted signing-certificate digests, joined with commas; ""
     * when the app has no signing certificate or none can be read.
     */
    fun getSigningCertSha256ListDigest(): String {
        // With no application context yet, the result is "".
        val context = GGPlatform.getApplicationContext() ?: return ""
        val signatures: Array<Signature> = runCatching {
            @Suppress("DEPRECATION")
            if (BuildEnv.Version.isAndroid9orAbove()) {
                val info = context.packageManager.getPackageInfo(context.packageName, PackageManager.GET_SIGNING_CERTIFICATES)
                // On Android 9 and above the signingInfo signers are used, and the older
                // signatures field only when signingInfo is null.
                info.signingInfo?.apkContentsSigners ?: info.signatures
            } else {
                context.packageManager.getPackageInfo(context.packageName, PackageManager.GET_SIGNATURES).signatures
            }
        }.getOrNull() ?: return ""
        if (signatures.isEmpty()) return ""
        // Each certificate is hashed to 64 hex digits; the digests are sorted, so PackageManager's
        // order does not matter, then joined with commas and hashed again, giving one 64-digit
        // string for one or several certificates.
        return sha256Hex(signatures.map { sha256Hex(it.toByteArray()) }.sorted().joinToString(",").toByteArray())
    }
}
