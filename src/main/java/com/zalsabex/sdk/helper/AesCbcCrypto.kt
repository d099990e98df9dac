package com.zalsabex.sdk.helper

import javax.crypto.Cipher
import javax.crypto.Mac
import javax.crypto.SecretKey
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

/**
 * Deterministic AES-256-CBC: the IV is the HMAC-SHA256 of the plaintext under the key, cut to 16
 * bytes and written before the ciphertext, so equal plaintexts give equal output (stored keys can
 * be looked up by their encryption). Failures give null.
 */
internal object AesCbcCrypto {
    private const val TRANSFORMATION = "AES/CBC/PKCS5Padding"
    private const val IV_SIZE = 16

    fun deriveKey(seed: String): SecretKey = AesGcmCrypto.deriveKey(seed)

    fun encrypt(key: SecretKey, plaintext: ByteArray): ByteArray? = runCatching {
        val mac = Mac.getInstance("HmacSHA256")
        mac.init(SecretKeySpec(key.encoded, "HmacSHA256"))
        val iv = mac.doFinal(plaintext).copyOf(IV_SIZE)
        val cipher = Cipher.getInstance(TRANSFORMATION)
        cipher.init(Cipher.ENCRYPT_MODE, key, IvParameterSpec(iv))
        iv + cipher.doFinal(plaintext)
    }.getOrNull()

    fun decrypt(key: SecretKey, combined: ByteArray): ByteArray? = runCatching {
        val cipher = Cipher.getInstance(TRANSFORMATION)
        cipher.init(Cipher.DECRYPT_MODE, key, IvParameterSpec(combined, 0, IV_SIZE))
        cipher.doFinal(combined, IV_SIZE, combined.size - IV_SIZE)
    }.getOrNull()
}
