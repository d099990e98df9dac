/*
 * Keeps preferences encrypted in a separate file named after the given name, and moves any entries
 * from the plain file of that name into it on construction. Each preference name is encrypted with
 * AES-CBC and each value with AES-GCM, and both are Base64-encoded before being stored as strings
 * in the delegate. Reads encrypt the requested name again and look it up. Writes go through an
 * inner editor that tags each value with its type before encrypting it. Both keys come from the
 * package name, the signing-certificate digest, the file name and a fixed purpose string.
 */
package com.zalsabex.sdk.cache

import android.content.Context
import android.content.SharedPreferences
import android.util.Base64
import androidx.core.content.edit
import com.zalsabex.sdk.helper.AesCbcCrypto
import com.zalsabex.sdk.helper.AesGcmCrypto
import com.zalsabex.sdk.helper.AppManager
import com.zalsabex.sdk.helper.copyAllTo
import com.zalsabex.sdk.helper.noOpSharedPreferences
import org.json.JSONArray
import javax.crypto.SecretKey

internal class CryptoSharedPreferenceV2 private constructor(
    private val context: Context,
    private val fileName: String,
    signingCertSha256ListDigest: String,
    private val delegate: SharedPreferences =
        context.getSharedPreferences(fileName + FILE_NAME_SUFFIX_V2, Context.MODE_PRIVATE),
) : SharedPreferences {

    companion object {
        private const val FILE_NAME_SUFFIX_V2 = "_crypto_v2"
        private const val KEY_PURPOSE = "com.ixtefen.sdk.android.security.CryptoSharedPreferenceV2.v1"

        // ===== Public entry =====
        @Synchronized
        fun getInstance(context: Context, fileName: String): SharedPreferences {
            // Any exception during construction, including key derivation or migration, gives
            // callers a no-op store instead of a crash.
            return try {
                val signingCertSha256ListDigest = AppManager.getSigningCertSha256ListDigest()
                if (signingCertSha256ListDigest.isEmpty()) {
                    return noOpSharedPreferences()
                }
                CryptoSharedPreferenceV2(context, fileName, signingCertSha256ListDigest)
            } catch (_: Exception) {
                noOpSharedPreferences()
            }
        }
    }

    /**
     * The four parts are joined with ":", so the same app, signing certificates and file name give
     * the same seed on every launch. If the digest changes, stored entries no longer decrypt and
     * reads return defaults.
     */
    private val keySeed: String = listOf(
        context.packageName,
        signingCertSha256ListDigest,
        fileName,
        KEY_PURPOSE,
    ).joinToString(":")

    private val secretKey: SecretKey = AesGcmCrypto.deriveKey(keySeed)

    // Separate key for encrypting preference keys (CBC mode)
    private val keyEncryptionKey: SecretKey = AesCbcCrypto.deriveKey("$keySeed:keys")

    /**
     * This must stay below the key properties, because migration writes through this object and
     * needs both keys to be initialized already.
     */
    init {
        migrateFromNormalIfNeeded(context.getSharedPreferences(fileName, Context.MODE_PRIVATE))
    }

    // ===== Migration =====
    private fun migrateFromNormalIfNeeded(normalSp: SharedPreferences) {
        // The plain file is cleared only when the copy reports success, so a failed copy leaves
        // the original data in place.
        if (normalSp.copyAllTo(this)) {
            normalSp.edit { clear() }
        }
    }

    // ===== Crypto helpers =====

    // Value encryption: AES-GCM with type prefix embedded in plaintext
    private fun encrypt(plaintext: String): String? {
        val encrypted = AesGcmCrypto.encrypt(secretKey, plaintext.toByteArray(Charsets.UTF_8))
            ?: return null
        return Base64.encodeToString(encrypted, Base64.NO_WRAP)
    }

    private fun decrypt(encoded: String): String? {
        val combined = runCatching { Base64.decode(encoded, Base64.NO_WRAP) }.getOrNull()
            ?: return null
        val plaintext = AesGcmCrypto.decrypt(secretKey, combined) ?: return null
        return String(plaintext, Charsets.UTF_8)
    }

    // Key encryption: AES-CBC
    private fun encryptKey(key: String?): String? {
        if (key == null) return null
        val combined = AesCbcCrypto.encrypt(keyEncryptionKey, key.toByteArray(Charsets.UTF_8))
            ?: return null
        return Base64.encodeToString(combined, Base64.NO_WRAP)
    }

    private fun decryptKey(encrypted: String?): String? {
        if (encrypted == null) return null
        val combined = runCatching { Base64.decode(encrypted, Base64.NO_WRAP) }.getOrNull()
            ?: return null
        val plaintext = AesCbcCrypto.decrypt(keyEncryptionKey, combined) ?: return null
        return String(plaintext, Charsets.UTF_8)
    }

    /**
     * The value is stored as a one-character type tag, a colon and the text form of the value. For
     * example, Int 42 becomes "i:42" and setOf("a", "b") becomes S:["a","b"]. Set items that are
     * not strings are dropped.
     */
    private fun encode(value: Any?): String {
        return when (value) {
            null -> "N:"
            is String -> "s:$value"
            is Int -> "i:$value"
            is Long -> "l:$value"
            is Float -> "f:$value"
            is Boolean -> "b:$value"
            is Set<*> -> {
                val array = JSONArray()
                for (item in value) {
                    if (item is String) {
                        array.put(item)
                    }
                }
                "S:$array"
            }
            else -> throw IllegalArgumentException("Unsupported type: ${value.javaClass}")
        }
    }

    /**
     * The first character selects the type and the body starts after the colon. Bodies that do not
     * parse, such as "i:x", throw here, and callers catch this. An unknown tag or text shorter
     * than two characters returns null. For "b", any body other than "true" (ignoring case)
     * becomes false.
     */
    private fun decode(encoded: String): Any? {
        if (encoded.length < 2) return null
        val body = encoded.substring(2)
        return when (encoded[0]) {
            'N' -> null
            's' -> body
            'i' -> body.toInt()
            'l' -> body.toLong()
            'f' -> body.toFloat()
            'b' -> body.toBoolean()
            'S' -> {
                val array = JSONArray(body)
                LinkedHashSet<String>().apply {
                    for (index in 0 until array.length()) {
                        add(array.optString(index))
                    }
                }
            }
            else -> null
        }
    }

    /**
     * A value stored as another type fails the cast and gives null, so the getter returns its
     * default. For Set<String> only the Set type is checked at runtime.
     */
    private inline fun <reified T> decryptValue(key: String): T? {
        val encryptedKey = encryptKey(key) ?: return null
        val encoded = delegate.all[encryptedKey] as? String ?: return null
        return try {
            val plaintext = decrypt(encoded) ?: return null
            decode(plaintext) as? T
        } catch (_: Exception) {
            null
        }
    }

    // ===== SharedPreferences API =====
    override fun getAll(): Map<String, *> {
        val raw = delegate.all
        // Entries whose names cannot be decrypted are left out. Entries whose values cannot be
        // decrypted or decoded stay in the map with a null value.
        return raw.mapNotNull { (encryptedKey, _) ->
            val key = decryptKey(encryptedKey) ?: return@mapNotNull null
            val value = try {
                raw[encryptedKey]?.let { decrypt(it as? String ?: return@let null) }?.let { decode(it) }
            } catch (_: Exception) {
                null
            }
            key to value
        }.toMap()
    }

    override fun getString(key: String, defValue: String?): String? = decryptValue<String>(key) ?: defValue
    override fun getStringSet(key: String, defValues: Set<String>?): Set<String>? = decryptValue<Set<String>>(key) ?: defValues
    override fun getInt(key: String, defValue: Int): Int = decryptValue<Int>(key) ?: defValue
    override fun getLong(key: String, defValue: Long): Long = decryptValue<Long>(key) ?: defValue
    override fun getFloat(key: String, defValue: Float): Float = decryptValue<Float>(key) ?: defValue
    override fun getBoolean(key: String, defValue: Boolean): Boolean = decryptValue<Boolean>(key) ?: defValue
    override fun contains(key: String): Boolean {
        val encryptedKey = encryptKey(key) ?: return false
        return delegate.contains(encryptedKey)
    }

    // ===== Editor =====
    private inner class EncryptingEditor(private val delegate: SharedPreferences.Editor) : SharedPreferences.Editor {

        /**
         * A null value removes the entry. If the name or value cannot be encrypted, the call
         * changes nothing and still returns this editor so calls can be chained.
         */
        private fun putEncryptedValue(key: String, value: Any?): SharedPreferences.Editor {
            val encryptedKey = encryptKey(key) ?: return this
            if (value == null) {
                delegate.remove(encryptedKey)
            } else {
                val encoded = encode(value)
                val encryptedValue = encrypt(encoded) ?: return this
                delegate.putString(encryptedKey, encryptedValue)
            }
            return this
        }

        override fun putString(key: String, value: String?) = putEncryptedValue(key, value)
        override fun putStringSet(key: String, values: Set<String>?) = putEncryptedValue(key, values)
        override fun putInt(key: String, value: Int) = putEncryptedValue(key, value)
        override fun putLong(key: String, value: Long) = putEncryptedValue(key, value)
        override fun putFloat(key: String, value: Float) = putEncryptedValue(key, value)
        override fun putBoolean(key: String, value: Boolean) = putEncryptedValue(key, value)
        override fun remove(key: String): SharedPreferences.Editor {
            val encryptedKey = encryptKey(key) ?: return this
            delegate.remove(encryptedKey)
            return this
        }
        override fun apply() = delegate.apply()
        /**
         * Clears the whole encrypted file, including entries whose names this instance can no
         * longer decrypt.
         */
        override fun clear(): SharedPreferences.Editor {
            delegate.clear()
            return this
        }
        /**
         * Staged changes are held by the delegate editor, so commit and apply write them exactly
         * as the delegate does.
         */
        override fun commit(): Boolean = delegate.commit()
    }

    override fun edit(): SharedPreferences.Editor {
        return EncryptingEditor(delegate.edit())
    }

    /**
     * Listeners are attached to the delegate, so the keys they receive are the encrypted,
     * Base64-encoded names.
     */
    override fun registerOnSharedPreferenceChangeListener(listener: SharedPreferences.OnSharedPreferenceChangeListener?) {
        delegate.registerOnSharedPreferenceChangeListener(listener)
    }
    override fun unregisterOnSharedPreferenceChangeListener(listener: SharedPreferences.OnSharedPreferenceChangeListener?) {
        delegate.unregisterOnSharedPreferenceChangeListener(listener)
    }
}
