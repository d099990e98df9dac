package com.zalsabex.sdk.exts

import android.content.Context
import android.content.SharedPreferences
import com.zalsabex.sdk.cache.CryptoSharedPreferenceV2

/** Preferences of the given name whose keys and values are stored encrypted. */
fun Context.getCryptoSharedPreferences(name: String): SharedPreferences =
    CryptoSharedPreferenceV2.getInstance(this, name)

