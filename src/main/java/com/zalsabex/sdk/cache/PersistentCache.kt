/*
 * Keeps the guest account's uid and password in encrypted preferences that are looked up again
 * from the platform's application context on every access, so GGPlatform must be initialised
 * before any read or write.
 */
package com.zalsabex.sdk.cache

import androidx.core.content.edit
import com.zalsabex.sdk.GGPlatform
import com.zalsabex.sdk.exts.getCryptoSharedPreferences

/**
 * What the SDK keeps across launches, in encrypted preferences: the guest account's credentials.
 */
class PersistentCache private constructor() {

    private val preferences
        get() = GGPlatform.getApplicationContext().getCryptoSharedPreferences(STORAGE_NAME)

    /**
     * Setting goes through the androidx edit helper, which applies the change asynchronously
     * rather than committing it.
     */
    var guestUID: String?
        get() = preferences.getString(KEY_GUEST_UID, null)
        set(value) = preferences.edit { putString(KEY_GUEST_UID, value) }

    var guestPassword: String?
        get() = preferences.getString(KEY_GUEST_PASSWORD, null)
        set(value) = preferences.edit { putString(KEY_GUEST_PASSWORD, value) }

    companion object {
        private const val STORAGE_NAME = "com.zalsabex.sdk.PERSISTENT_CACHE"
        private const val KEY_GUEST_UID = "guest_uid"
        private const val KEY_GUEST_PASSWORD = "guest_password"
        /**
         * Built eagerly when the companion is loaded; it holds no state of its own.
         */
        private val INSTANCE = PersistentCache()

        @JvmStatic
        fun getInstance(): PersistentCache = INSTANCE
    }
}
