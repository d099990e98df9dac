package com.zalsabex.sdk.helper

import java.security.MessageDigest
import java.security.SecureRandom
import javax.crypto.Cipher
import javax.crypto.SecretKey
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.SecretKeySpec

/**
 * AES-256-GCM with a random 12-byte IV written before the ciphertext. Failures give null.
 */
internal object AesGcmCrypto {
    private const val TRANSFORMATION = "AES/GCM/NoPadding"
    private const val IV_SIZE = 12
    private const val TAG_BITS = 128

    /** The same seed always gives the same key: the SHA-256 digest of its UTF-8 bytes. */
    fun deriveKey(seed: String): SecretKey =
        SecretKeySpec(MessageDigest.getInstance("SHA-256").digest(seed.toByteArray(Charsets.UTF_8)), "AES")

    fun encrypt(key: SecretKey, plaintext: ByteArray): ByteArray? = runCatching {
        val iv = ByteArray(IV_SIZE).also { SecureRandom().nextBytes(it) }
        val cipher = Cipher.getInstance(TRANSFORMATION)
        cipher.init(Cipher.ENCRYPT_MODE, key, GCMParameterSpec(TAG_BITS, iv))
        iv + cipher.doFinal(plaintext)
    }.getOrNull()

    fun decrypt(key: SecretKey, combined: ByteArray): ByteArray? = runCatching {
        val cipher = Cipher.getInstance(TRANSFORMATION)
        cipher.init(Cipher.DECRYPT_MODE, key, GCMParameterSpec(TAG_BITS, combined, 0, IV_SIZE))
        cipher.doFinal(combined, IV_SIZE, combined.size - IV_SIZE)
    }.getOrNull()
}
